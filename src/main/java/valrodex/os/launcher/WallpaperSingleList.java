/*
 * Holds two strings for one wallpaper entry, a main URL and a thumNail value, each with a plain
 * getter and setter.
 */
package valrodex.os.launcher;

public class WallpaperSingleList {
    private String mainUrl,thumNail;

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getThumNail() {
        return thumNail;
    }

    public void setThumNail(String thumNail) {
        this.thumNail = thumNail;
    }
}
