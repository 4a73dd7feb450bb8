/*
 * Drives the launcher's PIN, app-locking and hidden-apps flows end to end under Robolectric,
 * asserting on toasts, stored lists, started intents and popup menus. Each test builds activities,
 * taps settings tiles or long-presses a hidden tile, answers PIN dialogs through Device.answer,
 * then checks what Constant reports as stored. The helpers popup and choose are used as a pair:
 * popup opens the long-press menu on the first hidden tile, and choose clicks one item and expects
 * the menu to close. reset runs before every test, clearing Constant.APPLY_CHANGES and calling
 * Device.installUsualApps so each test starts from the same flag value.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannedString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockAndHideTest {

    @Before
    public void reset() {
        // APPLY_CHANGES is a static flag, so it survives from one test to the next; clearing it
        // lets later assertions tell whether a flow set it.
        Constant.APPLY_CHANGES = false;
        Device.installUsualApps();
    }

    /**
     * Tile 4 of the settings list asks for a new PIN. A two-digit entry is refused with a toast
     * and nothing is stored, while a four-digit entry is stored. Tapping the tile again shows
     * lock_view: a wrong PIN clears the field and keeps lock_apps_lay hidden, and the right PIN
     * lists the one locked app. Tapping that app unlocks it until the list shows only its
     * empty-state text.
     */
    @Test
    public void appLockerAsksForNewPinThenRightPinShowsLockedAppsAndTapUnlocks() {
        Device.startHome();
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        Constant.addApptoLock(settings, "com.whatsapp");
        LauncherSettingsTest.tap(settings, 4);
        Device.answer("Create PIN", "12", "Save");
        // "12" has only two digits, so the four-digit rule rejects it and no PIN is saved.
        assertEquals("Enter 4 digits", ShadowToast.getTextOfLatestToast());
        assertEquals("", Constant.getLockPin(settings));
        Device.answer("Create PIN", "1234", "Save");
        assertEquals("1234", Constant.getLockPin(settings));
        // Once the PIN is saved, frag_container is expected to hold no fragment.
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.frag_container));

        LauncherSettingsTest.tap(settings, 4);
        ViewGroup lockView = settings.findViewById(R.id.lock_view);
        // The PIN field is found by position as child 1 of lock_view, so reordering that layout
        // breaks this lookup.
        EditText pin = (EditText) lockView.getChildAt(1);
        // No button is pressed after setText, so the toast must come from the check that runs as
        // the text is entered.
        pin.setText("9999");
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertEquals("", pin.getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.lock_apps_lay).getVisibility());
        pin.setText("1234");
        View lockedApps = settings.findViewById(R.id.lock_apps_lay);
        assertEquals(Collections.singletonList("WhatsApp"), Device.texts(lockedApps));

        LauncherSettingsTest.clickText(lockedApps, "WhatsApp");
        // Lets 150 ms pass before the toast and stored list are checked.
        Device.idle(150);
        assertEquals("App Unlocked", ShadowToast.getTextOfLatestToast());
        assertTrue(Constant.getLockedList(settings).isEmpty());
        // With its only locked app removed, the list's sole text is the empty-state message.
        assertEquals(Collections.singletonList("No apps found!"), Device.texts(lockedApps));
    }

    /**
     * Tile 5 needs a PIN, so the first tap creates one. The second tap asks for it: a wrong entry
     * shows a toast and starts nothing, and the right one starts HiddenAppsActivity, whose
     * flowLayout must list only the hidden package.
     */
    @Test
    public void hiddenAppsTileGoesThroughPinToHiddenAppsListingOnlyHiddenApps() {
        Device.startHome();
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        LauncherSettingsTest.tap(settings, 5);
        Device.answer("Create PIN", "1234", "Save");
        Constant.hideApp(settings, "com.whatsapp");
        // Gives the hidden package a fixed label so the tile text can be compared with a known
        // string.
        Device.packages().getInternalMutablePackageInfo("com.whatsapp").applicationInfo.nonLocalizedLabel = new SpannedString("WhatsApp");

        LauncherSettingsTest.tap(settings, 5);
        Device.answer("Enter PIN", "0000", "Open");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // Nothing has been started yet, which shows that the wrong PIN did not open the hidden
        // list.
        assertNull(shadowOf(settings).getNextStartedActivity());
        Device.answer("Enter PIN", "1234", "Open");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(HiddenAppsActivity.class.getName(), intent.getComponent().getClassName());

        // The hidden list is built from the same intent that the settings screen started, so any
        // extras it carries reach the activity.
        HiddenAppsActivity hidden = Robolectric.buildActivity(HiddenAppsActivity.class, intent).setup().get();
        assertEquals(Collections.singletonList("WhatsApp"), Device.texts(hidden.flowLayout));
    }

    /**
     * With fingerprint hardware detected, a fingerprint enrolled and a secure keyguard, tile 5
     * starts FingerPrintActivity instead of showing a PIN dialog, and passes "open_hidden_apps" in
     * the pNameAndlName extra. A successful scan starts HiddenAppsActivity and finishes the
     * scanner. A failed scan starts nothing until the PIN is entered.
     */
    @Test
    public void fingerprintOpensHiddenAppsOnSuccessAndFallsBackToPinOnFailure() {
        Context app = RuntimeEnvironment.getApplication();
        // The fingerprint state is held by the shadow of the application's system service, so it
        // has to be set before LauncherSettings is built.
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setHasEnrolledFingerprints(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        createPin(settings, "1234");

        LauncherSettingsTest.tap(settings, 5);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FingerPrintActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("open_hidden_apps", intent.getStringExtra("pNameAndlName"));

        FingerPrintActivity finger = Robolectric.buildActivity(FingerPrintActivity.class, intent).setup().get();
        fingerprint.authenticationSucceeds();
        LauncherSettingsTest.assertStarted(finger, HiddenAppsActivity.class);
        assertTrue(finger.isFinishing());

        // A fresh FingerPrintActivity is built from the same intent, so the failure path does not
        // reuse the scanner that already finished.
        finger = Robolectric.buildActivity(FingerPrintActivity.class, intent).setup().get();
        fingerprint.authenticationFails();
        assertNull(shadowOf(finger).getNextStartedActivity());
        Device.answer("Enter PIN", "1234", "Open");
        LauncherSettingsTest.assertStarted(finger, HiddenAppsActivity.class);
    }

    /**
     * Long-pressing a hidden tile shows four items. Choosing lock with no PIN yet opens the create
     * dialog and locks nothing. Once a PIN exists, the same item locks the package, and the menu
     * then offers unlock, which asks for the PIN before it empties the locked list.
     */
    @Test
    public void hiddenAppPopupLocksAndUnlocksAndAsksForPinFirstWhenNoneExists() {
        Device.startHome();
        Constant.hideApp(RuntimeEnvironment.getApplication(), "com.whatsapp");
        HiddenAppsActivity hidden = Robolectric.buildActivity(HiddenAppsActivity.class).setup().get();

        // The lock and unlock labels end with a trailing space ("Lock ", "Unlock "), so matching
        // them needs the exact string.
        assertEquals(Arrays.asList("Lock ", "unhide App", "App Info", "Uninstall"), popup(hidden));
        choose(hidden, "Lock ");
        assertEquals("Create PIN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(Constant.getLockedList(hidden).isEmpty());
        Device.answer("Create PIN", "1234", "Save");

        // The popup is reopened before each choice because choose leaves it closed.
        popup(hidden);
        choose(hidden, "Lock ");
        assertEquals("App Locked", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("com.whatsapp"), Constant.getLockedList(hidden));

        assertEquals(Arrays.asList("Unlock ", "unhide App", "App Info", "Uninstall"), popup(hidden));
        choose(hidden, "Unlock ");
        Device.answer("Enter PIN", "1234", "Unlock");
        assertTrue(Constant.getLockedList(hidden).isEmpty());
    }

    /**
     * Checks the other three menu items. App Info starts the system details screen for "package:"
     * plus the package name, and Uninstall starts UninstallActivity with package_name. Unhide
     * shows a toast, empties the stored hidden list and the tile layout, shows the empty text and
     * starts BlackActivity. BlackActivity finishes at once and sets APPLY_CHANGES.
     */
    @Test
    public void hiddenAppPopupOpensAppInfoUninstallsAndUnhidesThroughBlackActivity() {
        Device.startHome();
        Constant.hideApp(RuntimeEnvironment.getApplication(), "com.whatsapp");
        // Cleared again after hiding, so the value checked later does not depend on what hideApp
        // did.
        Constant.APPLY_CHANGES = false;
        HiddenAppsActivity hidden = Robolectric.buildActivity(HiddenAppsActivity.class).setup().get();

        popup(hidden);
        choose(hidden, "App Info");
        Intent info = shadowOf(hidden).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.whatsapp", info.getDataString());

        popup(hidden);
        choose(hidden, "Uninstall");
        Intent uninstall = shadowOf(hidden).getNextStartedActivity();
        assertEquals(UninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        assertEquals("com.whatsapp", uninstall.getStringExtra("package_name"));

        popup(hidden);
        choose(hidden, "unhide App");
        assertEquals("App unhidden", ShadowToast.getTextOfLatestToast());
        assertTrue(Constant.getHiddenApp(hidden).isEmpty());
        assertEquals(0, hidden.flowLayout.getChildCount());
        assertEquals(View.VISIBLE, hidden.empty_text_view.getVisibility());
        assertEquals("No hidden apps found!", hidden.empty_text_view.getText().toString());
        Intent black = shadowOf(hidden).getNextStartedActivity();
        assertEquals(BlackActivity.class.getName(), black.getComponent().getClassName());
        // Cleared just before BlackActivity is built, so the true value asserted below can come
        // only from that activity.
        Constant.APPLY_CHANGES = false;
        BlackActivity blackActivity = Robolectric.buildActivity(BlackActivity.class, black).setup().get();
        assertTrue(blackActivity.isFinishing());
        assertTrue(Constant.APPLY_CHANGES);
    }

    /**
     * After a PIN is created and one package is locked, launching another package starts it at
     * once. Launching the locked package starts nothing until the PIN dialog is answered. The
     * intent started after that names the exact component and carries the launcher category.
     */
    @Test
    public void lockedAppAsksForPinThenStartsWhileOthersStartAtOnce() {
        MainActivity home = Device.startHome();
        createPin(home, "1234");
        Constant.addApptoLock(home, "com.whatsapp");

        LaunchApp.launcheActivity(home, "com.android.chrome", "com.google.android.apps.chrome.Main");
        assertEquals("com.android.chrome", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        LaunchApp.launcheActivity(home, "com.whatsapp", "com.whatsapp.Main");
        assertNull(shadowOf(home).getNextStartedActivity());
        Device.answer("Enter PIN", "1234", "Open");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp/com.whatsapp.Main", started.getComponent().flattenToString());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    // ---- helpers ----

    /** Fills the latest dialog's PIN field and presses the named button. */
    private static void createPin(Context activity, String pin) {
        // Device.answer looks for a dialog titled "Create PIN", and this call is expected to open
        // it.
        Constant.createpin(activity);
        Device.answer("Create PIN", pin, "Save");
    }

    /** Long-presses the first hidden app tile and returns the labels of the popup it opens. */
    private static java.util.List<String> popup(HiddenAppsActivity hidden) {
        // Always presses the first tile; every test that uses this helper hides exactly one
        // package.
        View tile = hidden.flowLayout.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A DOWN at (10,10) with no matching UP yet starts the view's long-press timer.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Waits the platform long-press timeout plus 200 ms so the long press fires before the
        // finger lifts; with a shorter wait the gesture would count as a tap.
        Device.idle(ViewConfiguration.getLongPressTimeout() + 200);
        // The UP event reuses the DOWN time as its downTime, so the two events form one gesture.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Device.idle(500);
        assertTrue(hidden.popupWindowApp.isShowing());
        // Returns the texts of the popup's content view in the order Device.texts collects them.
        return Device.texts(hidden.popupWindowApp.getContentView());
    }

    private static void choose(HiddenAppsActivity hidden, String item) {
        LauncherSettingsTest.clickText(hidden.popupWindowApp.getContentView(), item);
        // Lets 250 ms pass before checking that the menu has closed.
        Device.idle(250);
        assertFalse(hidden.popupWindowApp.isShowing());
    }
}
