/*
 * Serializable holder for one game's gift-code summary, which the tests pass between screens as
 * the "game" intent extra. The defaults keep the getters from returning null until a field is set,
 * but the setters accept null.
 */
package vn.welvinor.sgift.Sgame.model;

import java.io.Serializable;

/**
 * Serializable entry for one game that has gift codes. Strings default to empty and the count to 0.
 */
public class ListGiftCode implements Serializable {
    private String GameID = "";
    private String GameName = "";
    private int NumberGifts = 0;
    private String GameAvatar = "";

    /**
     * The no-argument constructor keeps the defaults, so an entry with only its id set still has
     * an empty name and a count of 0.
     */
    public ListGiftCode() {
    }

    public String getGameID() {
        return GameID;
    }

    public void setGameID(String gameID) {
        GameID = gameID;
    }

    public String getGameName() {
        return GameName;
    }

    public void setGameName(String gameName) {
        GameName = gameName;
    }

    public int getNumberGifts() {
        return NumberGifts;
    }

    public void setNumberGifts(int numberGifts) {
        NumberGifts = numberGifts;
    }

    public String getGameAvatar() {
        return GameAvatar;
    }

    public void setGameAvatar(String gameAvatar) {
        GameAvatar = gameAvatar;
    }
}
