/*
 * Robolectric tests drive the end-drawer quick-settings grid the way a user would and check what
 * each action changes. Each test first seeds device state or the saved "settings_list" tile keys.
 * It then opens the drawer and taps, long-presses, drags or touches slots by index. Finally it
 * asserts the saved list, tile labels and highlight, started intents, toasts and system settings.
 * The tests share the static flashOn flag, the saved list and the application's queue of started
 * activities, which nextAction() drains one entry per call in start order.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrodex.os.launcher.Device.drag;
import static valrodex.os.launcher.Device.idle;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Quick settings in the end drawer (SlideBarQuickSettings). */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {
    /**
     * The nine tile keys the grid is expected to seed on first open, in slot order; index 4 is
     * "empty" yet is shown as the Settings tile.
     */
    private static final List<String> SEEDED = Arrays.asList("KEY_WIFI", "KEY_BLUETOOTH", "KEY_DATA", "KEY_AIRPLANE",
            "empty", "KEY_FLASHLIGHT", "KEY_ROTATESCREEN", "KEY_LOCATION", "KEY_HOME ");
    private MainActivity home;
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // flashOn is static, so it outlives a single test; resetting it keeps a torch left on by
        // one test from lighting the flashlight tile in the next.
        SlideBarQuickSettings.flashOn = false;
        Device.installUsualApps();
        home = Device.startHome();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Drops the activities startHome() launched, so that nextAction() in each test sees only
        // intents started by the quick-settings taps.
        shadowOf(app).clearNextStartedActivities();
    }

    // ---- helpers ----

    /** Opens the end drawer, which puts a new SlideBarQuickSettings in settings_frag. */
    private SlideBarQuickSettings open() {
        // Opens without animation, so the fragment is attached after one idle rather than after a
        // drawer slide.
        MainActivity.mainDrawer.openDrawer(Gravity.END, false);
        idle(0);
        return (SlideBarQuickSettings) home.getSupportFragmentManager().findFragmentByTag("settings_frag");
    }

    private void saveTiles(String... keys) {
        new ArrayHelper(app).saveArray("settings_list", new ArrayList<>(Arrays.asList(keys)));
    }

    private List<String> savedTiles() {
        return new ArrayHelper(app).getArray("settings_list");
    }

    /**
     * Slots are the direct children of flowLay, indexed 0 to 8 in saved-list order; the tile view
     * is each slot's first child, and its second child is the label.
     */
    private static ViewGroup slot(SlideBarQuickSettings qs, int i) {
        return (ViewGroup) qs.flowLay.getChildAt(i);
    }

    private static ViewGroup tile(SlideBarQuickSettings qs, int i) {
        return (ViewGroup) slot(qs, i).getChildAt(0);
    }

    private static String label(SlideBarQuickSettings qs, int i) {
        TextView tv = (TextView) tile(qs, i).getChildAt(1);
        // A hidden label reads as "", which is how the tests recognise an empty slot.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    private boolean lit(SlideBarQuickSettings qs, int i) {
        GradientDrawable background = (GradientDrawable) tile(qs, i).getBackground();
        // A tile counts as on when its background fill equals the accent colour; any other fill,
        // including the off colour, reads as false.
        return background.getColor().getDefaultColor() == Constant.getAccentColor(app);
    }

    /** Taps a slot and lets its delayed work (flash, panel, drawer close) run. */
    private static void tap(SlideBarQuickSettings qs, int i) {
        slot(qs, i).performClick();
        idle(400);
    }

    /**
     * Each call consumes one started activity, so successive calls return intents in the order
     * they were started; null means nothing more was started.
     */
    private String nextAction() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    /** Drops the long-pressed slot `from` on `target`, sending the events a real drag sends. */
    private static void dragSlot(SlideBarQuickSettings qs, View from, View target) {
        // The same target receives all three events in the order a real drop delivers them;
        // skipping ACTION_DRAG_ENDED would leave the dragged slot hidden.
        qs.onDrag(target, drag(DragEvent.ACTION_DRAG_ENTERED, from));
        qs.onDrag(target, drag(DragEvent.ACTION_DROP, from));
        qs.onDrag(target, drag(DragEvent.ACTION_DRAG_ENDED, from));
        idle(400);
    }

    private static void touch(View view, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up carry the same timestamp and point, on the horizontal centre at height y, so
        // a slider sees a single tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
    }

    private void writeSettingsAllowed(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED stands for a refused grant; the rotation and brightness tests switch
        // between the two modes to check both paths.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    // ---- 1. the grid ----

    @Test
    public void gridShowsSeededTilesWithLiveState() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowSettings.setAirplaneMode(true);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.Secure.putInt(resolver, "location_mode", Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        // Wifi is seeded off, while Bluetooth, airplane mode, auto-rotate (1) and high-accuracy
        // location are seeded on, so the expected on/off pattern below follows from these five
        // settings.
        SlideBarQuickSettings qs = open();

        assertEquals(SEEDED, savedTiles());
        List<String> labels = new ArrayList<>();
        List<Boolean> on = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            labels.add(label(qs, i));
            on.add(lit(qs, i));
        }
        assertEquals(Arrays.asList("Wifi Off", "Bluetooth On", "Data Off", "Airplane", "Settings", "Flashlight",
                "Rotate Screen", "Location", "Home"), labels);
        // Flashlight reads off because setUp cleared flashOn; the Settings and Home tiles never
        // light.
        assertEquals(Arrays.asList(false, true, false, true, false, false, true, true, false), on);
    }

    /**
     * The centre slot holds "empty" in the seeded list, but tapping it starts the system settings
     * screen instead of a tile chooser.
     */
    @Test
    public void centreTileOpensSystemSettings() {
        SlideBarQuickSettings qs = open();
        tap(qs, 4);
        assertEquals(Settings.ACTION_SETTINGS, nextAction());
    }

    // ---- 2. chooser, reorder, remover ----

    @Test
    public void emptyTileIsFilledFromTheChooser() {
        // Slot 2 is made empty here; slot 4 is also "empty" but acts as the Settings tile, so only
        // slot 2 tests the chooser.
        saveTiles("KEY_WIFI", "KEY_BLUETOOTH", "empty", "KEY_AIRPLANE", "empty", "KEY_FLASHLIGHT",
                "KEY_ROTATESCREEN", "KEY_LOCATION", "KEY_HOME ");
        SlideBarQuickSettings qs = open();
        assertEquals("", label(qs, 2));

        tap(qs, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recyler_view);
        View recent = null;
        // Scans only the rows the RecyclerView has laid out; if no row reads "Recent", recent
        // stays null and the click below throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.text1);
            if (text.getText().toString().equals("Recent")) recent = rows.getChildAt(i);
        }
        recent.findViewById(R.id.mainlay).performClick();
        idle(100);

        // Picking a row writes its key into the tapped index, updates the label in place and
        // dismisses the chooser.
        assertEquals("KEY_RECENT", savedTiles().get(2));
        assertEquals("Recent", label(qs, 2));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void draggingASlotOntoAnotherSwapsThem() {
        SlideBarQuickSettings qs = open();
        View wifi = slot(qs, 0);
        // A long click starts the drag and is expected to reveal the remover drop target.
        assertTrue(wifi.performLongClick());
        assertEquals(View.VISIBLE, qs.removeImage.getVisibility());

        dragSlot(qs, wifi, slot(qs, 3));

        // Dropping slot 0 on slot 3 swaps the two keys in the saved list and leaves the other
        // seven where they were.
        List<String> expected = new ArrayList<>(SEEDED);
        expected.set(0, "KEY_AIRPLANE");
        expected.set(3, "KEY_WIFI");
        assertEquals(expected, savedTiles());
        assertEquals("Airplane", label(qs, 0));
        // Only the prefix is checked, because the Wifi label carries an on/off suffix that depends
        // on the adapter state.
        assertTrue(label(qs, 3).startsWith("Wifi"));
    }

    @Test
    public void dragEndedWithoutDropShowsTheSlotAgainUnchanged() {
        SlideBarQuickSettings qs = open();
        View bluetooth = slot(qs, 1);
        bluetooth.performLongClick();
        // The dragged slot is hidden while the drag is in progress.
        assertEquals(View.INVISIBLE, bluetooth.getVisibility());

        // Ends the drag on another slot without a drop: the slot must reappear, take back the
        // STILL_VIEW tag and leave the saved list untouched.
        qs.onDrag(slot(qs, 2), drag(DragEvent.ACTION_DRAG_ENDED, bluetooth));
        idle(400);

        assertEquals(View.VISIBLE, bluetooth.getVisibility());
        assertEquals(Constant.STILL_VIEW, bluetooth.getTag());
        assertEquals(SEEDED, savedTiles());
        // The slot takes drops again.
        View data = slot(qs, 2);
        data.performLongClick();
        // A second drag back onto the restored slot proves it still accepts drops; the swap puts
        // KEY_DATA at index 1.
        dragSlot(qs, data, bluetooth);
        assertEquals("KEY_DATA", savedTiles().get(1));
    }

    @Test
    public void droppingASlotOnTheRemoverEmptiesIt() {
        SlideBarQuickSettings qs = open();
        View bluetooth = slot(qs, 1);
        bluetooth.performLongClick();

        dragSlot(qs, bluetooth, qs.removeImage);

        assertEquals("empty", savedTiles().get(1));
        // The remover replaces the key with "empty" rather than deleting it, so the list keeps
        // nine entries and later slots keep their indexes.
        assertEquals(9, savedTiles().size());
        assertEquals("", label(qs, 1));
    }

    // ---- 3. accessibility actions ----

    private static final String[] ACTION_TILES = {"KEY_HOME ", "KEY_RECENT", "KEY_BACK", "KEY_NOTIFICATION", "empty",
            "KEY_SCREEN_SHOT", "KEY_POWER", "KEY_LOCK", "empty"};

    /**
     * Builds and connects the accessibility service in-process so its shadow can record the global
     * actions it performs.
     */
    private AccessibilityService connectService() {
        MyAccService service = Robolectric.buildService(MyAccService.class).create().get();
        service.onServiceConnected();
        return service;
    }

    @Test
    public void actionTilesReachTheAccessibilityService() {
        // Listing the service in ENABLED_ACCESSIBILITY_SERVICES is what makes the tiles treat it
        // as on.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MyAccService.class).flattenToString());
        AccessibilityService service = connectService();
        saveTiles(ACTION_TILES);
        SlideBarQuickSettings qs = open();

        // Taps every slot except the two empty ones, 4 and 8, since slot 4 would open system
        // settings instead.
        for (int i : new int[]{0, 1, 2, 3, 5, 6, 7}) tap(qs, i);

        // The Home tile starts an activity with the home category instead of asking the service
        // for a global action.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The other six tiles map one-to-one to global actions, recorded in tap order.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());
    }

    /**
     * The service is connected but not listed as enabled, so both the Recent and Home tiles are
     * expected to open accessibility settings and perform no global action.
     */
    @Test
    public void actionTilesOpenAccessibilitySettingsWhenTheServiceIsOff() {
        AccessibilityService service = connectService();
        saveTiles(ACTION_TILES);
        SlideBarQuickSettings qs = open();

        tap(qs, 1);
        tap(qs, 0);

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextAction());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextAction());
        // Exactly two activities were started, one per tap.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }

    // ---- 4. toggles and settings screens ----

    @Test
    public void bluetoothTileTogglesTheAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        SlideBarQuickSettings qs = open();

        tap(qs, 1);

        // The tap changes both the adapter and the tile, so the label and highlight are refreshed
        // without reopening the drawer.
        assertTrue(adapter.isEnabled());
        assertEquals("Bluetooth On", label(qs, 1));
        assertTrue(lit(qs, 1));
    }

    @Test
    public void networkAndLocationTilesOpenTheirSettings() {
        SlideBarQuickSettings qs = open();
        tap(qs, 0);
        // Wifi and Data share the internet connectivity panel.
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, nextAction());
        tap(qs, 2);
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, nextAction());
        tap(qs, 3);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextAction());
        tap(qs, 7);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextAction());
    }

    @Test
    public void airplaneTileFallsBackToWirelessSettingsThenToAMessage() {
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // which forces the airplane tile down its fallbacks.
        shadowOf(app).checkActivities(true);
        SlideBarQuickSettings qs = open();
        tap(qs, 3);
        // No settings activity resolves at all, so the tile ends with this toast.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());

        Device.installApp("com.android.settings", "com.android.settings.Wireless", "Settings");
        IntentFilter filter = new IntentFilter(Settings.ACTION_WIRELESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Device.packages().addIntentFilterForActivity(
                new ComponentName("com.android.settings", "com.android.settings.Wireless"), filter);
        // The airplane-mode screen still does not resolve, so the tile falls back to wireless
        // settings, now registered.
        tap(qs, 3);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextAction());
    }

    @Test
    public void rotationTileAsksForWriteSettingsThenToggles() {
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        // Auto-rotate starts off and write-settings access is refused, so the first tap must ask
        // for access and leave the setting at 0.
        writeSettingsAllowed(false);
        SlideBarQuickSettings qs = open();

        tap(qs, 6);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextAction());
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));

        writeSettingsAllowed(true);
        tap(qs, 6);
        // With access granted, each tap flips ACCELEROMETER_ROTATION 0→1→0 and updates the
        // highlight.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertTrue(lit(qs, 6));
        tap(qs, 6);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        // Turning auto-rotate off also writes USER_ROTATION 0.
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.USER_ROTATION, -1));
        assertFalse(lit(qs, 6));
    }

    @Test
    public void flashlightTileAsksForTheCameraThenTogglesTheTorch() {
        SlideBarQuickSettings qs = open();
        tap(qs, 5);
        // Without the camera permission the tap requests it and leaves the torch state off.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(SlideBarQuickSettings.flashOn);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap(qs, 5);
        // The permission alone is not enough; without the flash feature and a camera the tile only
        // shows this toast.
        assertEquals("Flashlight Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(SlideBarQuickSettings.flashOn);

        Device.packages().setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" gives the torch a target; the flash feature flag plus this camera lets the
        // next taps switch the torch on and off.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        tap(qs, 5);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(lit(qs, 5));
        tap(qs, 5);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertFalse(SlideBarQuickSettings.flashOn);
    }

    // ---- 5. sliders ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void volumeSlidersSetTheStreamVolumes() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // All three streams start at 3, so moving to the maximum or to 0 is a visible change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        saveTiles("KEY_VOLUME", "KEY_BRIGHTNESS", "empty", "empty", "empty", "empty", "empty", "empty", "empty");
        SlideBarQuickSettings qs = open();

        // Tapping the volume tile reveals the three vertical sliders: music, alarm and ring.
        tap(qs, 0);
        assertEquals(View.VISIBLE, qs.boxlay.getVisibility());
        // A touch at the top (y = 0) sets the stream to its maximum, and a touch at the bottom
        // edge sets it to 0.
        touch(qs.box1, 0);
        touch(qs.box2, qs.box2.getHeight());
        touch(qs.box3, 0);

        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));

        // the full and the empty slider show on the drawer and differ from each other
        int drawer = ((ColorDrawable) home.findViewById(R.id.drawer_container).getBackground()).getColor() | 0xff000000;
        // Samples the centre pixel of the full music slider and of the empty alarm slider, each
        // drawn over the opaque drawer colour; the OR above forces full alpha so the colours can
        // be compared.
        int full = centreOn(drawer, qs.box1), empty = centreOn(drawer, qs.box2);
        // Each pair must differ by more than 60 in summed RGB distance, so neither slider blends
        // into the drawer or into the other.
        assertTrue(distance(full, drawer) > 60 && distance(empty, drawer) > 60 && distance(full, empty) > 60);
    }

    private static int centreOn(int background, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Filling with the background first means translucent parts of the view blend onto the
        // drawer colour, as they do on screen; this needs native graphics mode to produce real
        // pixels.
        bitmap.eraseColor(background);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static int distance(int a, int b) {
        // Manhattan distance over the RGB channels, ignoring alpha; black against white gives 765.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void ringSliderIsLeftUnboundInDoNotDisturb() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        // zen_mode 1 puts the device in Do Not Disturb, so the ring slider refuses the touch,
        // shows a toast and keeps the volume at 3.
        Settings.Global.putInt(resolver, "zen_mode", 1);
        saveTiles("KEY_VOLUME", "KEY_BRIGHTNESS", "empty", "empty", "empty", "empty", "empty", "empty", "empty");
        SlideBarQuickSettings qs = open();

        tap(qs, 0);
        touch(qs.box3, 0);

        assertEquals("zen mode on", ShadowToast.getTextOfLatestToast());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void brightnessSliderSetsTheScreenBrightnessOnTheSettingScale() {
        // Brightness starts at 200 on the 0–255 setting scale.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        saveTiles("KEY_VOLUME", "KEY_BRIGHTNESS", "empty", "empty", "empty", "empty", "empty", "empty", "empty");
        SlideBarQuickSettings qs = open();

        tap(qs, 1);
        assertEquals(View.VISIBLE, qs.boxLay2.getVisibility());
        // A touch at mid-height is expected to map to 128 and to switch the brightness mode to
        // manual.
        touch(qs.brightnessBox, qs.brightnessBox.getHeight() / 2f);

        assertEquals(128, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void brightnessSliderAsksForWriteSettingsWithoutPermission() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        writeSettingsAllowed(false);
        saveTiles("KEY_VOLUME", "KEY_BRIGHTNESS", "empty", "empty", "empty", "empty", "empty", "empty", "empty");
        SlideBarQuickSettings qs = open();

        tap(qs, 1);
        touch(qs.brightnessBox, qs.brightnessBox.getHeight() / 2f);

        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextAction());
        // Without write-settings access the touch opens the permission screen and leaves
        // brightness at 200.
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
    }
}
