/*
 * Plain holder for one settings row: a name, two drawables, a description, a package name and a
 * thumbnail string. Each is read and written through unchecked getters and setters.
 */
package valrodex.os.launcher;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;

@SuppressLint("ParcelCreator")
public class SettingsList{
    private String widgetName;
    private Drawable hideUnhide,imageUrl;
    private String desc,packName,thumbnail;

    /**
     * Leaves every field null until its setter is called.
     */
    public SettingsList() {
    }

    /**
     * Sets only the name and the two drawables; desc, packName and thumbnail stay null until set.
     */
    public SettingsList(String widgetName, Drawable hideUnhide,Drawable  imageUrl)  {
        super();
        this.widgetName = widgetName;
        this.hideUnhide = hideUnhide;
        this.imageUrl = imageUrl;
    }


    public String getWidgetName() {
        return widgetName;
    }
    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public Drawable getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(Drawable imageUrl) { this.imageUrl = imageUrl; }

    public Drawable getHideUnhide() {

        return hideUnhide;
    }
    public void setHideUnhide(Drawable hideUnhide) {
        this.hideUnhide = hideUnhide;
    }



    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPackName() {
        return packName;
    }
    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
