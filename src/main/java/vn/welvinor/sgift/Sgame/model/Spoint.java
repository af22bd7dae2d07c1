package vn.welvinor.sgift.Sgame.model;

import java.io.Serializable;

/**
 * Serializable entry for one change of the user's points: how many, for which game, why
 * ("install" or an exchange) and when.
 */
public class Spoint implements Serializable {
    /**
     * A field may share the class name. Time and Reason stay as strings, as received.
     */
    private int Spoint = 0;
    private String Game = "";
    private String Reason = "";
    private String Time = "";

    public Spoint() {
    }

    public int getSpoint() {
        return Spoint;
    }

    public void setSpoint(int spoint) {
        Spoint = spoint;
    }

    public String getGame() {
        return Game;
    }

    public void setGame(String game) {
        Game = game;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
