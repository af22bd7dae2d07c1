/*
 * Serializable record for one game entry: id, name, download count, points received, avatar and
 * reference URLs, an installed flag and a package name. The strings start empty, the counts start
 * at 0 and the flag starts true. The setters store the value as passed, with no range or null
 * checks.
 */
package vn.welvinor.sgift.Sgame.model;

import java.io.Serializable;

public class ListGames implements Serializable {
    private String GameID = "";
    private String GameName = "";
    /**
     * A plain int that defaults to 0, so an entry that was never set reads as zero downloads.
     */
    private int DownloadNumber = 0;
    private int PointReceived = 0;
    private String UrlAvatar = "";
    private String UrlReference = "";
    /**
     * A boxed Boolean that starts as true. setInstalled(null) is accepted, and after that,
     * unboxing the result of isInstalled, for example in an if, throws NullPointerException.
     */
    private Boolean Installed = true;
    private String PackageName = "";

    public ListGames() {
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

    public int getDownloadNumber() {
        return DownloadNumber;
    }

    public void setDownloadNumber(int downloadNumber) {
        DownloadNumber = downloadNumber;
    }

    public int getPointReceived() {
        return PointReceived;
    }

    public void setPointReceived(int pointReceived) {
        PointReceived = pointReceived;
    }

    public String getUrlAvatar() {
        return UrlAvatar;
    }

    public void setUrlAvatar(String urlAvatar) {
        UrlAvatar = urlAvatar;
    }

    public String getUrlReference() {
        return UrlReference;
    }

    public void setUrlReference(String urlReference) {
        UrlReference = urlReference;
    }

    /**
     * Returns the boxed value, which can be null if setInstalled was given null.
     */
    public Boolean isInstalled() {
        return Installed;
    }

    public void setInstalled(Boolean installed) {
        Installed = installed;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }
}
