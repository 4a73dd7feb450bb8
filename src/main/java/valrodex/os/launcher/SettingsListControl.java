/*
 * Holds an image id, a string id and a setting key for one settings control. The no-arg
 * constructor leaves them 0 and null until the setters run.
 */
package valrodex.os.launcher;

public class SettingsListControl {
    private  int imageId;
    private String stringId,settingKey;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    public String getSettingKey() {
        return settingKey;
    }

    public void setSettingKey(String settingKey) {
        this.settingKey = settingKey;
    }

    public SettingsListControl(){

    }

}
