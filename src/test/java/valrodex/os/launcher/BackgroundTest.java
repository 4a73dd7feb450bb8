/*
 * Robolectric tests of the launcher's background work: sorting the app scan and seeding the dock,
 * reacting to package broadcasts, the set-as-default notification, and choosing between icon-pack
 * and system icons. Before each test, reset() clears static state and installs six launcher apps
 * through Device. Most tests then call Device.startHome, which blocks until PInfo.apps is filled
 * and the dock fragment has a view. Broadcasts are sent and the main looper is idled so receivers
 * finish before any assertion runs. The icon-pack tests fake the pack's Resources and its
 * appfilter parser instead of installing a real package.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Dock entries take the form "TAG_APP//package//activity". These four, in the order PHONE,
     * MESSAGES, CHROME, CAMERA, are the default dock the tests expect.
     */
    static final String PHONE = "TAG_APP//com.android.dialer//com.android.dialer.DialtactsActivity";
    static final String CAMERA = "TAG_APP//com.android.camera2//com.android.camera.CameraLauncher";
    static final String MESSAGES = "TAG_APP//com.android.messaging//com.android.messaging.ui.conversationlist.ConversationListActivity";
    static final String CHROME = "TAG_APP//com.android.chrome//com.google.android.apps.chrome.Main";
    static final String PACK = "com.example.iconpack";
    /**
     * A single drawable instance, so assertSame can tell an icon that came from the pack apart
     * from a system icon.
     */
    static final Drawable PACK_ICON = new ColorDrawable(0xff00ff00);
    Application app;

    @Before
    public void reset() {
        // Constant and ArcIconManager keep their state in static fields, so each test clears it
        // first. Later assertions on APPLY_CHANGES depend on it starting false.
        Constant.APPLY_CHANGES = false;
        ArcIconManager.clearIconPackStuff();
        app = RuntimeEnvironment.getApplication();
        // Installs dialer, camera, messaging, Chrome, WhatsApp and YouTube. The dock-seeding
        // assertion picks four of these six.
        Device.installUsualApps();
    }

    private ArrayList<String> dockList() {
        // Reads the persisted dock list fresh on each call, so it shows what the app saved rather
        // than what the views display.
        return new ArrayHelper(app).getArray(Constant.DOCK_LIST);
    }

    private static boolean scanned(String pkg) {
        // Iterates a copy, so the loop itself is not disturbed if a background rescan changes
        // PInfo.apps while waitFor is polling.
        for (PInfo p : new ArrayList<>(PInfo.apps)) if (p.getPname().equals(pkg)) return true;
        return false;
    }

    private void packageBroadcast(String action, String pkg) {
        // Package broadcasts carry the package in a "package:<name>" data URI. The idle() that
        // follows runs the receivers queued on the main looper before the caller continues.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanSortsAppsAndSeedsDockOnFirstLaunch() {
        // The label is lowercase so the test checks case-insensitive sorting: with a plain String
        // sort it would come after "YouTube".
        Device.installApp("com.example.notes", "com.example.notes.Main", "aardvark notes");
        Device.startHome();
        List<String> names = new ArrayList<>();
        for (PInfo p : PInfo.apps) names.add(p.getname());
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        assertEquals("aardvark notes", names.get(0));
        // On a first launch the dock is seeded with Phone, Messages, Chrome and Camera in that
        // order. WhatsApp, YouTube and the notes app are left out.
        assertEquals(Arrays.asList(PHONE, MESSAGES, CHROME, CAMERA), dockList());
    }

    @Test
    public void uninstalledAppLeavesAppListDockAndRecents() {
        Device.startHome();
        Constant.addToRecentAppsList(app, "com.android.chrome//com.google.android.apps.chrome.Main");
        Constant.addToRecentAppsList(app, "com.whatsapp//com.whatsapp.Main");
        // With EXTRA_REPLACING set to true the removal counts as an update, so the dock must keep
        // Chrome.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.chrome")).putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(PHONE, MESSAGES, CHROME, CAMERA), dockList());
        // The package is deleted before the broadcast is sent, so the app's handling finds it
        // really gone.
        Device.packages().deletePackage("com.android.chrome");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.android.chrome");

        assertFalse(scanned("com.android.chrome"));
        assertEquals(Arrays.asList(PHONE, MESSAGES, CAMERA), dockList());
        // Only the recent entry of the removed package is dropped; WhatsApp stays.
        assertEquals(Arrays.asList("com.whatsapp//com.whatsapp.Main"), Constant.getRecentAppsList(app));
        // Removal sets APPLY_CHANGES, which reset() had cleared.
        assertTrue(Constant.APPLY_CHANGES);
    }

    @Test
    public void installedAppTriggersRescanButDockIsNotSeededAgain() {
        Device.startHome();
        // Replaces the seeded dock with Chrome alone. After the rescan the dock must still hold
        // only that entry, which shows the seeding runs only once.
        new ArrayHelper(app).saveArray(Constant.DOCK_LIST, new ArrayList<>(Arrays.asList(CHROME)));
        Device.installApp("com.example.notes", "com.example.notes.Main", "Notes");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        // The rescan runs off the main thread, so the test polls until the new package appears in
        // PInfo.apps.
        Device.waitFor(() -> scanned("com.example.notes"));
        assertEquals(Arrays.asList(CHROME), dockList());
    }

    @Test
    public void setAsDefaultNotificationOpensSetAsDefault() throws Exception {
        // Installs another launcher and makes it the preferred HOME activity, so this app is not
        // the default home when it starts.
        ComponentName other = new ComponentName("com.other.launcher", "com.other.launcher.Home");
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = other.getPackageName();
        PackageInfo info = new PackageInfo();
        info.packageName = other.getPackageName();
        info.applicationInfo = appInfo;
        Device.packages().installPackage(info);
        ActivityInfo activity = Device.packages().addActivityIfNotPresent(other);
        activity.applicationInfo = appInfo;
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        Device.packages().addIntentFilterForActivity(other, homeFilter);
        app.getPackageManager().addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);

        Device.startHome();
        // Takes the notification posted with id 0 by the home start.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        // The content PendingIntent must be immutable.
        assertTrue(shown.contentIntent.isImmutable());
        assertEquals("Set as default home", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Select Always", shown.extras.getString(Notification.EXTRA_TEXT));

        // Clears the activities started during startup, so the next recorded start is the one the
        // notification sent.
        shadowOf(app).clearNextStartedActivities();
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SetAsDefault.class.getName(), opened.getComponent().getClassName());
        // Creating SetAsDefault is enough to start the app-details screen of the current default
        // launcher, where its defaults can be cleared.
        SetAsDefault setAsDefault = Robolectric.buildActivity(SetAsDefault.class, opened).create().get();
        Intent clearDefaults = shadowOf(setAsDefault).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, clearDefaults.getAction());
        assertEquals("package:com.other.launcher", clearDefaults.getDataString());
    }

    /** An installed icon pack whose appfilter maps Chrome to its own icon and Messages to a drawable it lacks. */
    private void installIconPack() throws Exception {
        PackageInfo pack = new PackageInfo();
        pack.packageName = PACK;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = PACK;
        Device.packages().installPackage(pack);
        // The appfilter XML is parsed from a string with the standard pull parser.
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader("<resources>"
                + "<item component=\"ComponentInfo{com.android.chrome/com.google.android.apps.chrome.Main}\" drawable=\"chrome\"/>"
                + "<item component=\"ComponentInfo{com.android.messaging/com.android.messaging.ui.conversationlist.ConversationListActivity}\" drawable=\"missing\"/>"
                + "</resources>"));
        // Forwards each XmlResourceParser call to the XmlPullParser method with the same name and
        // parameter types. A method that XmlPullParser does not declare fails in getMethod.
        XmlResourceParser appfilter = (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                new Class<?>[]{XmlResourceParser.class},
                (proxy, method, args) -> XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
        Resources own = app.getResources();
        // Puts a custom Resources for PACK into ShadowPackageManager's static map, so resource
        // lookups for the pack package return these overrides.
        ShadowPackageManager.resources.put(PACK, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override public int getIdentifier(String name, String type, String pkg) {
                // Maps "appfilter" to 1 and "chrome" to 2. Any other name, including "missing",
                // and any other package gives 0. So Messages' pack drawable resolves to id 0.
                return !PACK.equals(pkg) ? 0 : name.equals("appfilter") ? 1 : name.equals("chrome") ? 2 : 0;
            }
            // Both overrides ignore the id: getXml returns the single appfilter and getDrawable
            // returns PACK_ICON.
            @Override public XmlResourceParser getXml(int id) { return appfilter; }
            @Override public Drawable getDrawable(int id) { return PACK_ICON; }
        });
    }

    @Test
    public void iconsComeFromChosenPackElseFromSystem() throws Exception {
        // Gives each app a distinct system icon so the fallback can be identified.
        Drawable chromeIcon = new ColorDrawable(1), messagesIcon = new ColorDrawable(2);
        Device.packages().addActivityIcon(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"), chromeIcon);
        Device.packages().addActivityIcon(new ComponentName("com.android.messaging",
                "com.android.messaging.ui.conversationlist.ConversationListActivity"), messagesIcon);
        installIconPack();
        Constant.setIconPack(app, PACK);
        MainActivity home = Device.startHome();
        // Chrome gets PACK_ICON from the pack. Messages gets its system icon because its pack
        // drawable resolves to 0.
        assertSame(PACK_ICON, dockIcon(home, CHROME));
        assertSame(messagesIcon, dockIcon(home, MESSAGES));

        // "Default_APP" switches back to system icons. loadPinfo and the idle redraw the dock, and
        // the same activity then shows Chrome's system icon.
        Constant.setIconPack(app, "Default_APP");
        Constant.loadPinfo(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(chromeIcon, dockIcon(home, CHROME));
    }

    @Test
    public void iconIdOfAPackThatIsNotInstalledIsNone() throws Exception {
        MainActivity home = Device.startHome();
        // As at a fresh start: no pack's resources were ever loaded.
        Field loaded = ArcIconManager.class.getDeclaredField("iconPackres");
        loaded.setAccessible(true);
        loaded.set(null, null);
        // A pack that is not installed gives id 0 instead of throwing.
        assertEquals(0, ArcIconManager.getDrawableId(home, "com.example.missing", "com.android.chrome", null));
    }

    private Drawable dockIcon(MainActivity home, String entry) {
        // Dock children follow the saved list's order, so the entry's index in the list selects
        // its cell. The cell's first child is the icon ImageView.
        ViewGroup cell = (ViewGroup) ((ViewGroup) home.findViewById(R.id.app_container)).getChildAt(dockList().indexOf(entry));
        return ((ImageView) cell.getChildAt(0)).getDrawable();
    }
}
