/*
 * Holds one entry of the icon pack picker: display label, icon and package name, filled through
 * setters and read back when tiles are built.
 */
package valrodex.os.launcher;

import android.graphics.drawable.Drawable;

public class IconPackList {

    private String packName;
    private Drawable appImage;
    /**
     * Holds an installed package name or the "Default_APP" marker.
     */
    private String packPakage;


    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public Drawable getAppImage() {
        return appImage;
    }

    public void setAppImage(Drawable appImage) {
        this.appImage = appImage;
    }

    public String getPackPakage() {
        return packPakage;
    }

    public void setPackPakage(String packPakage) {
        this.packPakage = packPakage;
    }
}
