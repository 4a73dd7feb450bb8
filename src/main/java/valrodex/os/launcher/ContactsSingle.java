/*
 * Plain data holder for one contact's fields, each read and written only through its getter and
 * setter, with no validation or derived values.
 */
package valrodex.os.launcher;

public class ContactsSingle {

    /**
     * Each field keeps its Java default, 0 or null, until its setter is called, and nothing here
     * requires any setter to be called.
     */
    private long CONTACT_ID;
    private String CONTACT_NAME;
    private String CONTACT_IMAGE;
    /**
     * Kept as an int rather than a boolean, and the setter accepts any value.
     */
    private int STARRED;
    private int TIMES_CONTACTED;
    private String LOOK_UP_KEY;


    public String getCONTACT_NAME() {
        return CONTACT_NAME;
    }

    public void setCONTACT_NAME(String CONTACT_NAME) {
        this.CONTACT_NAME = CONTACT_NAME;
    }

    public String getCONTACT_IMAGE() {
        return CONTACT_IMAGE;
    }

    public void setCONTACT_IMAGE(String CONTACT_IMAGE) {
        this.CONTACT_IMAGE = CONTACT_IMAGE;
    }

    public long getCONTACT_ID() {
        return CONTACT_ID;
    }

    public void setCONTACT_ID(long CONTACT_ID) {
        this.CONTACT_ID = CONTACT_ID;
    }

    public int getSTARRED() {
        return STARRED;
    }

    public void setSTARRED(int STARRED) {
        this.STARRED = STARRED;
    }

    public int getTIMES_CONTACTED() {
        return TIMES_CONTACTED;
    }

    public void setTIMES_CONTACTED(int TIMES_CONTACTED) {
        this.TIMES_CONTACTED = TIMES_CONTACTED;
    }

    public String getLOOK_UP_KEY() {
        return LOOK_UP_KEY;
    }

    public void setLOOK_UP_KEY(String LOOK_UP_KEY) {
        this.LOOK_UP_KEY = LOOK_UP_KEY;
    }
}
