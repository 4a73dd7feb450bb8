/*
 * Holds one settings entry for a list, namely a display name, an icon drawable and a checked flag,
 * each read and written through plain getters and setters with no checks.
 */
package valrodex.os.launcher;

import android.graphics.drawable.Drawable;

public class MainSettingsList {
    private String settginsName;
    private Drawable settingsIcon;

    public String getSettginsName() {
        return settginsName;
    }

    public void setSettginsName(String settginsName) {
        this.settginsName = settginsName;
    }

    public Drawable getSettingsIcon() {
        return settingsIcon;
    }

    public void setSettingsIcon(Drawable settingsIcon) {
        this.settingsIcon = settingsIcon;
    }

    /**
     * Defaults to false until setChecked is called.
     */
    private boolean isChecked;
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

}
