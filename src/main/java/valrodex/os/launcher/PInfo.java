/*
 * Holds one launcher-visible activity per instance, and the whole set of them in a shared static
 * list. getPackages starts an AsyncTask. Its onPreExecute clears that list and stamps a start
 * time, doInBackground rebuilds the list from a PackageManager query, and onPostExecute sorts it
 * by label and calls Constant.loadPinfo. Only when Constant reports a first launch does
 * addToHomeApp match the sorted entries against known dialer, camera and messaging activities plus
 * Chrome, then save the picks as the dock list. The static apps list is the state every step
 * shares.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PInfo {
    /**
     * Shared by every PInfo instance: onPreExecute clears it in place, doInBackground swaps in a
     * new list, and onPostExecute sorts that new list, so a reference taken before a reload can be
     * left holding the old, emptied list.
     */
    public static ArrayList<PInfo> apps = new ArrayList<>();
    private static String url = "http://launcher-vendor.example/apps/index.php/app/social_pk";
    /**
     * Filled from ApplicationInfo.category only on API 26 and up; on older devices it keeps the
     * int default of 0.
     */
    private int category;
    private Drawable icon;
    /**
     * name holds the activity label, pname the package name and launchName the activity class
     * name; all start as empty strings rather than null.
     */
    private String name = "";
    private String pname = "";
    private String versionName = "";
    private String launchName = "";
    /**
     * Stays null when the package lookup in getInstalledApps fails.
     */
    private Date installDate;
    private int versionCode = 0;
    /**
     * Wall-clock milliseconds stamped by the task in onPreExecute and onPostExecute; their
     * difference is only printed and logged.
     */
    long startTime;
    long endTime;

    /**
     * Set in onPreExecute from Constant.isItemFirstTimeLaunch; onPostExecute asks Constant again
     * rather than reading this field.
     */
    boolean isFirstTIme = false;

    /**
     * Returns at once, and the shared list is filled later on a worker thread; AsyncTask.execute
     * must be called from the main thread, and each call starts a separate task over the same
     * static list.
     */
    public void getPackages(Context context) {
        new LongOperation2(context).execute();
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Builds a fresh list from every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, so
     * a package with two launcher activities gives two entries with the same pname and different
     * launchName values. Icon, versionName and versionCode are not filled here and keep their
     * defaults. The result is unsorted; ordering happens in onPostExecute. It does a package
     * lookup for each activity, which is why the task runs it off the main thread.
     */
    public ArrayList<PInfo> getInstalledApps(Context context) {


        ArrayList<PInfo> res = new ArrayList<PInfo>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packs = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < packs.size(); i++) {

            ResolveInfo resolveInfo = packs.get(i);

            PInfo newInfo = new PInfo();
            // The label loaded here becomes the sort key used in onPostExecute.
            newInfo.name = resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString();
            newInfo.pname = resolveInfo.activityInfo.packageName;
            // activityInfo.name is the fully qualified activity class, which addToHomeApp compares
            // with the part after the slash in its tables.
            newInfo.launchName = resolveInfo.activityInfo.name;

            // ApplicationInfo.category was added in API 26, hence the guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int category = resolveInfo.activityInfo.applicationInfo.category;
                Log.e("app_category", "" + category);
                newInfo.setCategory(category);
            }

            // firstInstallTime is epoch milliseconds; a NameNotFoundException, for example when
            // the package is removed between the query and this lookup, only prints the trace and
            // leaves installDate null while the entry is still added.
            try {
                newInfo.installDate = new Date((context.getPackageManager().getPackageInfo(newInfo.pname, 0).firstInstallTime));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            newInfo.getPname();
            newInfo.getLaunchName();

            res.add(newInfo);

        }
        return res;
    }

    /**
     * Tests the FLAG_SYSTEM bit of the package's application flags, which is set for packages
     * installed in the system image.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getPname() {

        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getLaunchName() {
        return launchName;
    }

    public void setLaunchName(String launchName) {
        this.launchName = launchName;
    }

    public Date getInstallDate() {
        return installDate;
    }

    /**
     * Runs only on first launch and only after apps is sorted by label. So the winner for each of
     * the dialer, camera and messaging slots is the first matching app in alphabetical label
     * order, not the first entry in the tables below. Each table entry is "package/activity", and
     * a match needs both parts to equal the app's pname and launchName, ignoring case.
     */
    private void addToHomeApp(Context context, ArrayList<PInfo> apps) {
        // Lookup tables of known launcher activities per role; the order inside a table does not
        // decide the winner, and a repeated entry adds nothing once its slot is filled.
        List<String> dialer_apps = new ArrayList<>();
        List<String> camera_apps = new ArrayList<>();
        List<String> messgeApps = new ArrayList<>();

        dialer_apps.add("com.android.contacts/com.android.contacts.BbDialtactsMainFrameActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.CallDialtactsActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.CallLog");
        dialer_apps.add("com.android.contacts/com.android.contacts.CallLogActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.CallLogShortcut");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialerActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsActivityAlias");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsCallListEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsCallLogActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsCallLogEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsCallsEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsContactsEntryActivityForDialpad");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsContactsEntryActivityForRecentCalls");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsDialerEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsPhoneEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsRecentCallEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsRecentCallsEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.DialtactsRecentEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.PhoneContactsActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.PhoneDialtactsActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.RecentCallsLauncherActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.SmartDialerActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.TwelveKeyDialer");
        dialer_apps.add("com.android.contacts/com.android.contacts.activities.CallLogActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.activities.DialtactsActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.activities.PCUDialtactsActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.activities.PhoneFrontDoor");
        dialer_apps.add("com.android.contacts/com.android.contacts.activities.TwelveKeyDialer");
        dialer_apps.add("com.android.contacts/com.android.contacts.activities.WtDialerActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.dialer.DialerPhoneActivity");
        dialer_apps.add("com.android.contacts/com.android.dialer.DialtactsActivity");
        dialer_apps.add("com.android.contacts/com.oneplus.contacts.activities.OPDialtactsActivity");
        dialer_apps.add("com.android.contacts/com.oppo.contacts.OppoDialtactsActivity");
        dialer_apps.add("com.android.contacts/com.sec.android.app.contacts.DialerEntryActivity");
        dialer_apps.add("com.android.dialer/com.android.dialer.DialtactsActivity");
        dialer_apps.add("com.android.dialer/com.android.dialer.DialtactsActivityKc");
        dialer_apps.add("com.android.dialer/com.android.dialer.HQDialtactsActivity");
        dialer_apps.add("com.android.dialer/com.android.dialer.TwelveKeyDialer");
        dialer_apps.add("com.android.dialer/com.android.dialer.calllog.CallLogActivity");
        dialer_apps.add("com.android.dialer/com.google.android.dialer.extensions.GoogleDialtactsActivity");
        dialer_apps.add("com.android.dialer/com.oneplus.contacts.activities.OPDialtactsActivity");
        dialer_apps.add("com.android.htccontacts/com.android.htccontacts.ContactsSearch");
        dialer_apps.add("com.android.htccontacts/com.android.htccontacts.ContactsTabActivity");
        dialer_apps.add("com.android.htccontacts/com.android.htccontacts.DialerTabActivity");
        dialer_apps.add("com.android.htccontacts/com.android.htccontacts.HtcDialer");
        dialer_apps.add("com.android.htcdialer/com.android.htcdialer.Dialer");
        dialer_apps.add("com.android.incallui/com.android.incallui.DialerLauncher");
        dialer_apps.add("com.android.phone/com.android.phone.DialerSClass");
        dialer_apps.add("com.android.phone/com.android.phone.DialtactsCallLogActivity");
        dialer_apps.add("com.android.phone/com.android.phone.DialtactsContactsEntryActivity");
        dialer_apps.add("com.android.phone/com.android.phone.LaunchCallInterface");
        dialer_apps.add("com.android.phone/com.android.phone.LaunchRecentCallsActivity");
        dialer_apps.add("com.android.phone/com.android.phone.PhoneApp");
        dialer_apps.add("com.android.phone/com.android.phone.RecentCallsListActivity");
        dialer_apps.add("com.android.phone/com.android.phone.Settings");
        dialer_apps.add("com.android.phone/com.android.phone.TwDialer");
        dialer_apps.add("com.android.phone/com.android.phone.dualsim.SmartCallActivity");
        dialer_apps.add("com.android.phone/com.android.phone.firewall.PhoneFireWall");
        dialer_apps.add("com.android.phone/com.samsung.android.incallui");
        dialer_apps.add("com.asus.contacts/com.android.contacts.activities.DialtactsActivity");
        dialer_apps.add("com.cootek.smartdialer/com.cootek.smartdialer.TDialer");
        dialer_apps.add("com.cyngn.dialer/com.android.dialer.DialtactsActivity");
        dialer_apps.add("com.google.android.dialer/com.google.android.dialer.extensions.GoogleDialtactsActivity");
        dialer_apps.add("com.htc.contacts/com.htc.contacts.DialerTabActivity");
        dialer_apps.add("com.htc.htcdialer/com.htc.htcdialer.HomeDialing" + " Activity");
        dialer_apps.add("com.huawei.android.dialer/com.huawei.android.dialer.TwelveKeyDialer");
        dialer_apps.add("com.huawei.systemmanager/com.huawei.systemmanager.SystemManagerMainActivity");
        dialer_apps.add("com.lenovo.ideafriend/com.lenovo.ideafriend.alias.DialtactsActivity");
        dialer_apps.add("com.motorola.blur/com.motorola.blur.ViewIdentitiesFacetActivity");
        dialer_apps.add("com.motorola.dialer/com.motorola.dialer.CallLogShortcut");
        dialer_apps.add("com.motorola.dialer/com.motorola.dialer.DialtactsContactsEntryActivity");
        dialer_apps.add("com.samsung.android.app.dialertab/com.samsung.android.app.dialertab.DialerTabActivity");
        dialer_apps.add("com.samsung.android.contacts/com.android.dialer.DialtactsActivity");
        dialer_apps.add("com.samsung.dialer/com.samsung.dialer.SplashScreen");
        dialer_apps.add("com.sec.android.app.dialertab/com.sec.android.app.dialertab.DialerTabActivity");
        dialer_apps.add("com.sec.android.app.dialertab/com.sec.android.app.dialertab.DialerTabDialerActivity");
        dialer_apps.add("com.simpler.dialer/com.simpler.ui.activities.DialerActivity");
        dialer_apps.add("com.sonyericsson.android.socialphonebook/com.sonyericsson.android.socialphonebook.DialerEntryActivity");
        dialer_apps.add("com.sonymobile.android.dialer/com.android.dialer.DialtactsActivity");
        dialer_apps.add("com.yulong.android.contacts/com.yulong.android.contacts.dial.DialActivity");
        dialer_apps.add("com.yulong.coolmessage/com.yulong.android.contacts.dial.DialActivity");
        dialer_apps.add("com.zui.contacts/com.android.newcontact.vl.activity.DialpadShutcut");
        dialer_apps.add("com.sonyericsson.android.socialphonebook/com.sonyericsson.android.socialphonebook.DialerEntryActivity");
        dialer_apps.add("com.android.contacts/com.android.contacts.TwelveKeyDialer");
        dialer_apps.add("com.android.contacts/com.android.contacts.activities.DialtactsActivity");


        /*** CAMERA ***/

        camera_apps.add("com.android.camera2/com.android.camera.CameraActivity");
        camera_apps.add("com.android.camera2/com.android.camera.CameraActivity");
        camera_apps.add("com.android.camera2/com.android.camera.CameraLauncher");
        camera_apps.add("com.android.camera/com.android.camera.ArcCamera");
        camera_apps.add("com.android.camera/com.android.camera.CamcorderEntry");
        camera_apps.add("com.android.camera/com.android.camera.Camera");
        camera_apps.add("com.android.camera/com.android.camera.CameraEntry");
        camera_apps.add("com.android.camera/com.android.camera.CameraLauncher");
        camera_apps.add("com.android.camera/com.android.camera.IfHdmi");
        camera_apps.add("com.android.gallery3d/com.android.camera.CameraLauncher");
        camera_apps.add("com.android.gallery3d/com.android.hwcamera");
        camera_apps.add("com.android.hwcamera/com.android.hwcamera.Camera");
        camera_apps.add("com.asus.camera/com.asus.camera.CameraApp");
        camera_apps.add("com.bellabytes.xcamlg/com.bellabytes.xcamlg.CameraAppLauncher");
        camera_apps.add("com.cyngn.cameranext/com.android.camera.CameraLauncher");
        camera_apps.add("com.cyngn.cameranextmod2/com.android.camera.CameraLauncher");
        camera_apps.add("com.dama.camera2/com.dama.camera2.MainActivity");
        camera_apps.add("com.google.android.camera/com.android.camera.Camera");
        camera_apps.add("com.google.android.gallery3d/com.android.camera.CameraLauncher");
        camera_apps.add("com.htc.camera2/com.htc.camera2.CameraEntry");
        camera_apps.add("com.htc.camera/com.htc.camera.CameraEntry");
        camera_apps.add("com.huawei.camera/com.huawei.camera");
        camera_apps.add("com.jrdcom.android.gallery3d/com.android.jrdcamera.CameraLauncher");
        camera_apps.add("com.lenovo.scg/com.android.camera.CameraLauncher");
        camera_apps.add("com.lenovo.scg/com.lenovo.minicamera.activity.MiniCameraActivity");
        camera_apps.add("com.lenovo.scg/com.lenovo.scg.camera.CameraLauncher");
        camera_apps.add("com.lge.camera8i8h/com.lge.camera8i8h.CameraAppLauncher");
        camera_apps.add("com.lge.camera/com.lge.camera.CamLoading");
        camera_apps.add("com.lge.camera/com.lge.camera.CamcorderLoading");
        camera_apps.add("com.lge.camera/com.lge.camera.CameraApp");
        camera_apps.add("com.lge.camera/com.lge.camera.CameraAppLauncher");
        camera_apps.add("com.lge.camera/com.lge.camera.CameraLoading");
        camera_apps.add("com.lge.camera/com.lge.camera.CameraMain");
        camera_apps.add("com.mediatek.camera/com.mediatek.camera.Camera");
        camera_apps.add("com.mediatek.camera/com.mediatek.camera.CameraIndex");
        camera_apps.add("com.mediatek.camera/com.mediatek.camera.LaunchCamera");
        camera_apps.add("com.mediatek.camera/com.mediatek.camera.VideoCamera");
        camera_apps.add("com.miui.camera1/com.miui.camera1.Camera");
        camera_apps.add("com.miui.camera/com.miui.camera.Camera");
        camera_apps.add("com.moblynx.cameraicsplus/com.moblynx.cameraics.Camera");
        camera_apps.add("com.modaco.cameralauncher/com.modaco.cameralauncherActivity");
        camera_apps.add("com.motorola.camera/com.motorola.camera.Camera");
        camera_apps.add("com.netco.camera/com.netco.camera.Main");
        camera_apps.add("com.oneplus.camera/com.oneplus.camera.OPCameraActivity");
        camera_apps.add("com.oppo.camera/com.oppo.camera.Camera");
        camera_apps.add("com.oppo.camera/com.oppo.camera.CameraLauncher");
        camera_apps.add("com.oppo.camera/com.oppo.camera.OppoCamera");
        camera_apps.add("com.oppo.camera/com.oppo.camera.activity.CameraActivity");
        camera_apps.add("com.pantech.app.skycamera/com.pantech.app.skycamera.Camera");
        camera_apps.add("com.radcam.camera/com.android.camera.CameraLauncher");
        camera_apps.add("com.samsung.camera/com.samsung.camera.Camera");
        camera_apps.add("com.sec.android.app.camera/com.sec.android.app.camera.Camera");
        camera_apps.add("com.sec.android.app.latin.launcher.camera/com.sec.android.app.latin.launcher.camera.Launcher");
        camera_apps.add("com.sonyericsson.android.camera3d/com.sonyericsson.android.camera3d.CameraActivity");
        camera_apps.add("com.sonyericsson.android.camera3d/com.sonyericsson.android.camera3d.viewer.Browser");
        camera_apps.add("com.sonyericsson.android.camera/com.sonyericsson.android.camera.CameraActivity");
        camera_apps.add("com.sonyericsson.camera/com.sonyericsson.camera.photo.Camera");
        camera_apps.add("com.vertu.camera/com.vertu.camera.CameraLauncher");
        camera_apps.add("net.sourceforge.opencamera/net.sourceforge.opencamera.MainActivity");
        camera_apps.add("zte.com.cn.camera/zte.com.cn.camera.Camera");
        camera_apps.add("com.oneplus.camera/com.oneplus.camera.OPCameraActivity");


        /*** Message ***/
        messgeApps.add("com.android.messaging/com.android.messaging.ui.conversationlist.ConversationListActivity");
        messgeApps.add("com.android.mms/com.android.mms.mainUISelection");
        messgeApps.add("com.android.mms/com.android.mms.ui.BootActivity");
        messgeApps.add("com.android.mms/com.android.mms.ui.ConversationComposer");
        messgeApps.add("com.android.mms/com.android.mms.ui.ConversationList");
        messgeApps.add("com.android.mms/com.android.mms.ui.EntryActivity");
        messgeApps.add("com.android.mms/com.android.mms.ui.MessageTabActivity");
        messgeApps.add("com.android.mms/com.android.mms.ui.MmsTabActivity");
        messgeApps.add("com.android.mms/com.android.mms.ui.UiController");
        messgeApps.add("com.android.mms/com.android.mms.ui.traditional.MessageLaunchActivity");
        messgeApps.add("com.android.mms/com.yulong.android.mms.ui.MmsMainListFormActivity");
        messgeApps.add("com.asus.message/com.android.mms.ui.ConversationList");
        messgeApps.add("com.htc.sense.mms/com.htc.sense.mms.ui.CmasListActivityShortCut");
        messgeApps.add("com.htc.sense.mms/com.htc.sense.mms.ui.ConversationList");
        messgeApps.add("com.htc.sense.mms/com.htc.sense.mms.ui.MessageTabActivity");
        messgeApps.add("com.lenovo.ideafriend/com.lenovo.ideafriend.alias.MmsActivity");
        messgeApps.add("com.lge.message/com.lge.message.ui.ConversationList");
        messgeApps.add("com.mobile9.messaging/com.mobile9.messaging.MainActivity");
        messgeApps.add("com.motorola.blur.conversations/com.motorola.blur.conversations.ui.ConversationList");
        messgeApps.add("com.motorola.blur.messaging/com.motorola.blur.messaging.MessagingActivity");
        messgeApps.add("com.motorola.messaging/com.android.mms.ui.ConversationList");
        messgeApps.add("com.motorola.messaging/com.motorola.messaging.activity.ConversationListActivity");
        messgeApps.add("com.rim.messaging/com.rim.messaging.NativeSmsMms");
        messgeApps.add("com.samsung.android.messaging/com.android.mms.ui.ConversationComposer");
        messgeApps.add("com.sonyericsson.conversations/com.sonyericsson.conversations.ui.ConversationListActivity");
        messgeApps.add("com.android.contacts/com.android.mms.ui.ConversationList");

        // ArrayHelper persists the finished list under Constant.DOCK_LIST at the end of this
        // method.
        ArrayHelper arrayHelper = new ArrayHelper(context);


        // Collects dock entries in the order they are found: at most one each for dialer, camera
        // and messaging, plus every Chrome match.
        ArrayList<String> home_list_array = new ArrayList<>();
        // Only the first match of each kind (dialer, camera, messaging) goes to the dock
        boolean dialer_app = false;
        boolean camera_app = false;
        boolean message_app = false;

        // The parameter apps shadows the static field of the same name; onPostExecute passes that
        // same list.
        for (int a = 0; a < apps.size(); a++) {
            PInfo app = apps.get(a);
            String launchName = app.getLaunchName();
            String pname = app.getPname();

            for (int i = 0; i < dialer_apps.size(); i++) {

                String item = dialer_apps.get(i);
                // Splitting "com.android.dialer/com.android.dialer.DialtactsActivity" on "/" gives
                // two parts: the package, then the activity class.
                String[] app_item = item.split("/");

                // An entry without a slash gives one part and is skipped instead of failing on
                // app_item[1].
                if (app_item.length > 1) {
                    String app_pname = app_item[0];
                    String app_launchName = app_item[1];

                    if (!dialer_app) {
                        // For pname "com.google.android.dialer" and launchName
                        // "com.google.android.dialer.extensions.GoogleDialtactsActivity", this
                        // matches the table entry with the same text and fills the dialer slot.
                        if (pname.equalsIgnoreCase(app_pname) && launchName.equalsIgnoreCase(app_launchName)) {

                            // TAG_APP, the package and the activity are joined by "//"; the
                            // camera, messaging and Chrome picks below use the same layout.
                            String item_app = Constant.TAG_APP + "//" + app.getPname() + "//" + app.getLaunchName();
                            home_list_array.add(item_app);
                            dialer_app = true;

                        }
                    }
                }
            }


            // Checked for the same app even if it already filled the dialer slot, so one activity
            // listed in two tables could fill two slots.
            for (int i = 0; i < camera_apps.size(); i++) {

                String item = camera_apps.get(i);
                String[] app_item = item.split("/");

                if (app_item.length > 1) {
                    String app_pname = app_item[0];
                    String app_launchName = app_item[1];

                    // The camera_app flag guards the camera slot, so only one camera is added.
                    if (!camera_app) {
                        if (pname.equalsIgnoreCase(app_pname) && launchName.equalsIgnoreCase(app_launchName)) {

                            String item_app = Constant.TAG_APP + "//" + app.getPname() + "//" + app.getLaunchName();
                            home_list_array.add(item_app);
                            camera_app = true;
                        }
                    }
                }
            }


            // Same matching as the dialer loop, guarded by message_app.
            for (int i = 0; i < messgeApps.size(); i++) {

                String item = messgeApps.get(i);
                String[] app_item = item.split("/");

                if (app_item.length > 1) {
                    String app_pname = app_item[0];
                    String app_launchName = app_item[1];

                    if (!message_app) {
                        if (pname.equalsIgnoreCase(app_pname) && launchName.equalsIgnoreCase(app_launchName)) {

                            String item_app = Constant.TAG_APP + "//" + app.getPname() + "//" + app.getLaunchName();
                            home_list_array.add(item_app);
                            message_app = true;

                        }
                    }
                }
            }

            // Uses contains rather than an exact match and sets no flag, so every launcher
            // activity whose package name has this text as a substring is added.
            if (pname.contains("com.android.chrome")) {
                String item = Constant.TAG_APP + "//" + app.getPname() + "//" + app.getLaunchName();

                home_list_array.add(item);

            }

        }
        // Reversal turns the found order into the saved order: with sorted labels Camera, Chrome,
        // Messages, Phone matching those roles, the list is built as camera, Chrome, messaging,
        // dialer and saved as dialer, messaging, Chrome, camera.
        Collections.reverse(home_list_array);
        // Called unconditionally, so when nothing matched an empty list is still saved.
        arrayHelper.saveArray(Constant.DOCK_LIST, home_list_array);
    }

    /**
     * Inner, non-static task: it reads and writes the outer instance's startTime, endTime and
     * isFirstTIme, and calls that instance's getInstalledApps and addToHomeApp. doInBackground
     * ignores its String params and returns null.
     */
    public class LongOperation2 extends AsyncTask<String, Void, String> {

        Context context;

        /**
         * Private, so only PInfo can create the task; the context is kept for every phase,
         * including the main-thread callbacks.
         */
        private LongOperation2(Context contextvalue) {
            this.context = contextvalue;
        }

        @Override
        protected String doInBackground(final String... params) {
            // Runs on a worker thread and replaces the shared list reference rather than adding to
            // the list that onPreExecute cleared.
            apps = getInstalledApps(context);

            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

            // Elapsed time uses integer division by 1000, so 2750 ms is reported as 2 and anything
            // under a second as 0.
            endTime = System.currentTimeMillis();

            System.out.println((endTime - startTime) / 1000);

            Log.e("timetaken", ((endTime - startTime) / 1000) + " sec");

            // Sorting by label, ignoring case, must come before addToHomeApp because this order
            // decides which app wins each dock slot; equal labels keep their query order because
            // Collections.sort is stable.
            Collections.sort(apps, new Comparator<PInfo>() {
                public int compare(PInfo c1, PInfo c2) {
                    return c1.getname().compareToIgnoreCase(c2.getname());
                }
            });

            // Runs only after the list is sorted and before the dock is built.
            Constant.loadPinfo(context);

            // Queried again here instead of reusing isFirstTIme from onPreExecute; the dock is
            // built only when this returns true.
            boolean is1sttime = Constant.isItemFirstTimeLaunch(context);

            if (is1sttime) {
                addToHomeApp(context, apps);
            }


        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground, so the timer start and the clear both
            // happen before the query begins.
            startTime = System.currentTimeMillis();

            isFirstTIme = Constant.isItemFirstTimeLaunch(context);

            if (apps != null) {
                apps.clear();
            }
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
        }

    }
}
