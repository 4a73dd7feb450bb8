/*
 * Plain holder that pairs a package name with a float total time through getters and setters.
 */
package valrodex.os.launcher;

public class UsageList {
    private String packName;
    private float totaltime;

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public float getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(float totaltime) {
        this.totaltime = totaltime;
    }
}
