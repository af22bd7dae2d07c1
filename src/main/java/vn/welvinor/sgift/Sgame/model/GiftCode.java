/*
 * Serializable record for one gift code: its id, name, price, code, time and game name, all kept
 * as strings. Each field starts as an empty string, so a getter returns non-null until a setter is
 * given null. The setters store the value as passed, with no checks.
 */
package vn.welvinor.sgift.Sgame.model;

import java.io.Serializable;

public class GiftCode implements Serializable {
    private String GiftID = "";
    private String GiftName = "";
    private String Price = "";
    /**
     * This field has the same name as the class. Inside the class body, a bare GiftCode in an
     * expression refers to this field, as in setGiftCode.
     */
    private String GiftCode = "";
    private String Time = "";
    private String GameName = "";
    public GiftCode() {
    }

    public String getGiftID() {
        return GiftID;
    }

    public void setGiftID(String giftID) {
        GiftID = giftID;
    }

    public String getGiftName() {
        return GiftName;
    }

    public void setGiftName(String giftName) {
        GiftName = giftName;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getGiftCode() {
        return GiftCode;
    }

    public void setGiftCode(String giftCode) {
        GiftCode = giftCode;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getGameName() {
        return GameName;
    }

    public void setGameName(String gameName) {
        GameName = gameName;
    }
}
