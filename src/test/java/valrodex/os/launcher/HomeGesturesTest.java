/*
 * Robolectric tests that drive MainActivity through raw touch and key events and through
 * pause/resume cycles. They cover page swipes, long presses, double taps, Back, the rebuild on
 * resume, blur and wallpaper, the rate dialog, the ad flag and billing state. The
 * ActivityController is kept so that resume() cycles the same activity and tearDown can shut it
 * down. setUp clears the static fields the activity and its popups share, so one test's leftovers
 * cannot satisfy another's assertions.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrodex.os.launcher.Device.idle;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Gestures on a page, Back, what each resume applies, and the paid state at start. */
@RunWith(RobolectricTestRunner.class)
public class HomeGesturesTest {
    /**
     * Set only by startHome(), so tearDown skips tests that never started home.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void setUp() {
        PInfo.apps = null;
        Constant.APPLY_CHANGES = false;
        Constant.showAdMain = false;
        HomeWindows.popupWindowApp = null;
        DockFragment.popupWindowApp = null;
        Device.installUsualApps();
    }

    @After
    public void tearDown() {
        // Shuts the activity down in lifecycle order: pause, stop, destroy.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Device.startHome, keeping the controller for later resumes. */
    private MainActivity startHome() {
        controller = Device.startHomeController();
        home = controller.get();
        return home;
    }

    private void resume() {
        // A pause/resume pair runs onResume again on the same instance. Idling the main looper
        // then runs whatever it posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(long downTime, long time, int action, float x, float y) {
        // The event goes to the activity rather than a view, so it takes the activity's dispatch
        // path. Coordinates are window coordinates and the meta state is 0.
        home.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /** Centre of an empty cell of the first page. */
    private static float[] emptyCell() {
        // Takes child index 17 of the first page's grid, which is its 18th child.
        View cell = ((ViewGroup) MainActivity.fragmentsList.get(0).getView().findViewById(R.id.home_lay)).getChildAt(17);
        int[] l = new int[2];
        cell.getLocationInWindow(l);
        // Returns window coordinates, matching what touch() sends to the activity.
        return new float[]{l[0] + cell.getWidth() / 2f, l[1] + cell.getHeight() / 2f};
    }

    /** A quick vertical fling at x, from fromY to toY, in window coordinates. */
    private void swipe(float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, fromY);
        // Four moves, 10 ms apart, each a quarter of the distance. From 100 to 300 they reach 150,
        // 200, 250 and 300, and the up follows at 50 ms, which makes a fast fling.
        for (int i = 1; i <= 4; i++) touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4);
        touch(t, t + 50, MotionEvent.ACTION_UP, x, toY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPress(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        // The finger stays down 600 ms before the up, long enough for a long press to fire.
        idle(600);
        touch(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
    }

    private void doubleTap(float[] p) {
        // Two down/up pairs, 50 ms apart, at the same point.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            touch(t, t, MotionEvent.ACTION_DOWN, p[0], p[1]);
            idle(50);
            touch(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[0], p[1]);
            idle(50);
        }
    }

    @Test
    public void swipesOnAPageRunTheChosenActions() {
        // A connected accessibility service is needed so the lock-screen global action can be
        // performed and recorded.
        MyAccService service = Robolectric.setupService(MyAccService.class);
        service.onServiceConnected();
        startHome();
        // Gesture choice "0" for swipe down maps to the lock-screen action. Swipe up is left at
        // its default, which opens AllAppsActivity without animation.
        Constant.setGestureSwipeDown(home, "0");
        swipe(160, 100, 300);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).getGlobalActionsPerformed());

        swipe(160, 300, 100);
        Intent allApps = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName(home, AllAppsActivity.class), allApps.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, allApps.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    @Test
    public void longPressOpensLauncherSettingsAboveTheGridAndThePageMenuOnIt() {
        startHome();
        // y = 10 lies above the grid. There a long press opens LauncherSettings and no page popup
        // appears.
        longPress(160, 10);
        assertEquals(new ComponentName(home, LauncherSettings.class), shadowOf(home).getNextStartedActivity().getComponent());
        assertNull(HomeWindows.popupWindowApp);

        float[] cell = emptyCell();
        // On an empty grid cell the long press shows the page popup instead and starts nothing.
        longPress(cell[0], cell[1]);
        assertTrue(HomeWindows.popupWindowApp.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void doubleTapIsPaidAndRunsTheChosenAction() {
        startHome();
        // Unpaid, a double tap only shows a toast. Once the purchase is set and the choice is "4",
        // it opens SearchActivity2.
        doubleTap(emptyCell());
        assertEquals("Go to Launcher Settings => Gestures", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        Constant.setItemPurchased(home, true);
        Constant.setGestureDoubleTap(home, "4");
        doubleTap(emptyCell());
        assertEquals(new ComponentName(home, SearchActivity2.class), shadowOf(home).getNextStartedActivity().getComponent());
    }

    private void back() {
        // Back is sent as a down and an up. Then, over 50 rounds of 20 ms, computeScroll is run on
        // the drawer so its open or close animation reaches its end.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 50; i++) {
            idle(20);
            MainActivity.mainDrawer.computeScroll();
        }
    }

    @Test
    public void backClosesThePopupTogglesTheDrawerAndSlidesTheAppPanelOut() {
        startHome();
        // Choice "5" for swipe down shows the all-apps panel, whose only text is "Edit".
        Constant.setGestureSwipeDown(home, "5");
        swipe(160, 100, 300);
        assertEquals(View.VISIBLE, MainActivity.all_apps_lay.getVisibility());
        assertEquals(Arrays.asList("Edit"), Device.texts(MainActivity.all_apps_lay));
        float[] cell = emptyCell();
        longPress(cell[0], cell[1]);

        // One Back closes the popup, hides the all-apps panel and leaves the end drawer open.
        back();
        assertFalse(HomeWindows.popupWindowApp.isShowing());
        assertTrue(MainActivity.mainDrawer.isDrawerOpen(Gravity.END));
        assertEquals(View.GONE, MainActivity.all_apps_lay.getVisibility());

        // A second Back closes the drawer. The activity is still not finishing.
        back();
        assertFalse(MainActivity.mainDrawer.isDrawerOpen(Gravity.END));
        assertFalse("Back never leaves the launcher", home.isFinishing());
    }

    private static List<String> pageTexts(int i) {
        return Device.texts(MainActivity.fragmentsList.get(i).getView().findViewById(R.id.home_lay));
    }

    @Test
    public void applyChangesOnResumeRebuildsPagesAndDock() {
        startHome();
        ArrayHelper lists = new ArrayHelper(home);
        // The second page's slot 0 is changed in storage and a dock colour is saved, but nothing
        // tells the activity yet.
        ArrayList<String> second = lists.getArray("SECOND_HOME");
        second.set(0, Constant.TAG_APP + "//com.android.chrome//com.google.android.apps.chrome.Main//0.0//0.0");
        lists.saveArray("SECOND_HOME", second);
        Constant.setDockColor(home, "#336699");
        Fragment dock = home.getSupportFragmentManager().findFragmentByTag("dock_frag");

        // With APPLY_CHANGES false, resuming rebuilds nothing: the page lacks Chrome and the dock
        // fragment is the same instance.
        resume();
        assertFalse(pageTexts(1).contains("Chrome"));
        assertSame(dock, home.getSupportFragmentManager().findFragmentByTag("dock_frag"));

        // With the flag set, resuming reloads the pages, replaces the dock fragment and applies
        // the dock colour to the status bar. After about 2 s the flag is back to false.
        Constant.APPLY_CHANGES = true;
        resume();
        assertTrue(pageTexts(1).contains("Chrome"));
        assertNotSame(dock, home.getSupportFragmentManager().findFragmentByTag("dock_frag"));
        assertEquals(Color.parseColor("#336699"), home.getWindow().getStatusBarColor());
        idle(2000);
        assertFalse(Constant.APPLY_CHANGES);
    }

    private static int dockBackground(MainActivity home) {
        // Expects the dock background to be a ColorDrawable; the cast fails otherwise.
        return ((ColorDrawable) home.findViewById(R.id.dock_lay).getBackground()).getColor();
    }

    @Test
    public void wallpaperFollowsTheBlurSetting() {
        startHome();
        ImageView wallpaper = home.findViewById(R.id.main_wallpaper);
        // With blur off, no wallpaper image is set and the dock uses the saved dock colour.
        assertNull(wallpaper.getDrawable());
        assertEquals(Constant.getDockColor(home), dockBackground(home));

        // Blur on with storage permission makes the dock transparent. The image stays null here
        // only because this WallpaperManager returns no drawable.
        Constant.setBlurringOn(home, true);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        resume();
        assertEquals(Color.TRANSPARENT, dockBackground(home));
        assertNull("this host's WallpaperManager hands out no drawable", WallpaperManager.getInstance(home).getDrawable());
        assertNull(wallpaper.getDrawable());
    }

    @Test
    public void blurWithoutPermissionShowsTheBundledWallpaperAndAsksOnTheThirdResume() {
        // Blur is enabled before start and without storage permission, so the bundled
        // R.drawable.wallpaper is shown.
        Constant.setBlurringOn(RuntimeEnvironment.getApplication(), true);
        startHome();
        ImageView wallpaper = home.findViewById(R.id.main_wallpaper);
        assertEquals(R.drawable.wallpaper, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
        // The start's own onResume is the first resume. This second one asks nothing; the next
        // one, the third, shows the permission dialog.
        resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        resume();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required for Blur Effect", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The request uses code 101. Granting and feeding the result back removes the bundled
        // image and makes the dock transparent.
        assertEquals(101, request.requestCode);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull("the bundled wallpaper gave way to the system one", wallpaper.getDrawable());
        assertEquals(Color.TRANSPARENT, dockBackground(home));
    }

    @Test
    public void rateDialogComesWhenTheResumeCountPasses35() {
        // A stored count of 34 becomes 35 at start with no dialog. The next resume passes 35,
        // shows the dialog and sets the count to -50.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putInt("RATE_COUNT", 34).commit();
        startHome();
        assertEquals(35, Constant.getRatePlusOne(home));
        assertNull(ShadowDialog.getLatestDialog());

        resume();
        assertEquals(-50, Constant.getRatePlusOne(home));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        List<String> texts = Device.texts(rate.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.get(0).startsWith("Greetings from"));
    }

    @Test
    public void adAfterSettingsFailsQuietlyForUnpaidAndIsSkippedWhenPaid() {
        // The flag is consumed at start. Unpaid, one "loadAdMob" log entry appears and the
        // activity keeps running.
        Constant.showAdMain = true;
        startHome();
        assertFalse(Constant.showAdMain);
        assertEquals(1, ShadowLog.getLogsForTag("loadAdMob").size());
        assertFalse(home.isFinishing());

        // Paid, the flag is still cleared but no ad load is logged, so the count stays at 1.
        Constant.setItemPurchased(home, true);
        Constant.showAdMain = true;
        resume();
        assertFalse(Constant.showAdMain);
        assertEquals(1, ShadowLog.getLogsForTag("loadAdMob").size());
    }

    @Test
    public void paidStateStaysUnpaidWhenNoStoreAnswers() {
        startHome();
        // A second after start, with no store to connect to, the billing client exists but is
        // disconnected, and no purchase is recorded.
        idle(1000);
        assertNotNull(home.billingClient);
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, home.billingClient.getConnectionState());
        assertFalse(Constant.isItemPurchased(home));
    }
}
