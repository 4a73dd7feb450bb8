/*
 * Drives the launcher's settings panel under Robolectric and checks what each screen stores or
 * starts. Each test opens LauncherSettings through openSettings and taps a grid tile by adapter
 * position with tapTile. It then finds the fragment the tile shows by its tag and works that
 * fragment's views. Settings written through Constant last across activity instances within a
 * test, so several tests change a setting and then open a fresh panel to see the new state. The
 * rate-dialog tests instead start the home screen through Device after seeding the stored rate
 * count.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrodex.os.launcher.Device.idle;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** Launcher settings: gestures, search settings, feedback/rate/prime, the rate dialog, set as default home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Application returned by Device.withoutHome in setUp; tests read preferences and system
     * services through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the device state that
        // Device.withoutHome prepares.
        app = Device.withoutHome();
    }

    /** Starts the settings panel the way AllApps' settings icon and the home menu do. */
    private static LauncherSettings openSettings() {
        // Explicit intent naming LauncherSettings, built on the Robolectric application context.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherSettings.class);
        // setup() takes the activity through create, start, resume and visible, so its grid exists
        // before a tile is tapped.
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class, intent).setup().get();
        // Lets the main looper run work posted while the activity started, with no clock advance.
        idle(0);
        return settings;
    }

    /** Taps the grid tile at an adapter position; its action runs 100 ms later. */
    private static void tapTile(LauncherSettings settings, int position) {
        // The grid whose tiles are addressed by adapter position: 7 Gestures, 8 Search settings, 9
        // Feedback, 10 Rate App, 11 Prime Version.
        RecyclerView grid = settings.findViewById(R.id.settings_recylerview);
        // Clicks the singleList child of the tile's item view; findViewHolderForAdapterPosition
        // returns null, and this line throws, if that position has not been laid out.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.singleList).performClick();
        // 150 ms covers the 100 ms delay before the tile's action runs, so its fragment or started
        // activity exists on return.
        idle(150);
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * the type, or null when none matches. The rate tests use it to reach the dialog's RatingBar
     * and Button by class.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        // Views that are not groups end the search here; children are visited in index order, so
        // the earliest match in layout order wins.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Makes ActivityManager report MyAccService as the one running service, or report no services
     * at all; the gestures screen reads this to set its switch.
     */
    private void accessibilityServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MyAccService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : new ArrayList<>());
    }

    // ---- 7. Gestures ----

    @Test
    public void gesturesSpinnersStoreChosenActions_doubleTapOnlyWhenPaid() {
        // With the service reported running, the gestures screen shows its switch on and the
        // gesture options visible.
        accessibilityServiceRunning(true);
        LauncherSettings settings = openSettings();
        // Tile 7 is Gestures; the fragment it shows is found by the tag gesture_fragment.
        tapTile(settings, 7);
        View screen = settings.getSupportFragmentManager().findFragmentByTag("gesture_fragment").getView();
        assertTrue(((Switch) screen.findViewById(R.id.switch6)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_con).getVisibility());

        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.spinner3)).setSelection(1);
        // The spinners' item-selected callbacks are delivered through the main looper, so the
        // stored values are read only after it has run.
        idle(0);
        // The chosen spinner position is stored as a string: selection 3 reads "3" and selection 1
        // reads "1".
        assertEquals("3", Constant.getGestureSwipeUp(settings));
        assertEquals("1", Constant.getGestureSwipeDown(settings));

        // Unpaid: the double-tap row is dimmed, its spinner locked, and a tap offers Prime.
        assertFalse(screen.findViewById(R.id.spinner).isEnabled());
        screen.findViewById(R.id.double_tap_lay).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The double-tap setting keeps its stored "0" because the locked spinner was never
        // changed.
        assertEquals("0", Constant.getGestureDoubleTap(settings));

        // The purchase flag is stored, so a newly opened panel builds a gestures screen with the
        // double-tap spinner enabled; the first panel is not rebuilt.
        Constant.setItemPurchased(settings, true);
        LauncherSettings paid = openSettings();
        tapTile(paid, 7);
        Spinner doubleTap = paid.getSupportFragmentManager().findFragmentByTag("gesture_fragment").getView().findViewById(R.id.spinner);
        assertTrue(doubleTap.isEnabled());
        doubleTap.setSelection(5);
        idle(0);
        // Selection 5 is stored as "5".
        assertEquals("5", Constant.getGestureDoubleTap(paid));
    }

    @Test
    public void gestureSwitchMirrorsAccessibilityServiceAndOpensItsSettings() {
        // With no running services reported, the switch starts off and the gesture options are
        // hidden.
        accessibilityServiceRunning(false);
        LauncherSettings settings = openSettings();
        tapTile(settings, 7);
        View screen = settings.getSupportFragmentManager().findFragmentByTag("gesture_fragment").getView();
        Switch service = screen.findViewById(R.id.switch6);
        assertFalse(service.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.lay_con).getVisibility());

        // Clicking the switch starts the system accessibility settings screen.
        service.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    // ---- 8. Search settings ----

    @Test
    public void searchSwitchesStoreTheirSettings() {
        // READ_CONTACTS is granted before the panel opens, so the screen hides its permission
        // prompt and leaves the contacts switch usable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        LauncherSettings settings = openSettings();
        View screen = searchScreen(settings);
        assertEquals(View.GONE, screen.findViewById(R.id.enable_permission).getVisibility());
        // Each of the five switches is clicked once; afterwards three of the settings read off and
        // the two contact settings read on.
        for (int id : new int[]{R.id.switch1, R.id.switch2, R.id.switch3, R.id.switch4, R.id.switch5})
            screen.findViewById(id).performClick();

        assertFalse(Constant.isAppSearchEnabled(settings));
        assertFalse(Constant.isRecentAppSearchEnabled(settings));
        assertTrue(Constant.isContactSearchEnabled(settings));
        assertTrue(Constant.isContactRecentSearchEnabled(settings));
        assertFalse(Constant.isSearchSugEnabled(settings));
    }

    /**
     * Opens tile 8, Search settings, and returns the view of the fragment tagged
     * search_setting_frag.
     */
    private static View searchScreen(LauncherSettings settings) {
        tapTile(settings, 8);
        return settings.getSupportFragmentManager().findFragmentByTag("search_setting_frag").getView();
    }

    /**
     * Clicks the permission prompt, checks that READ_CONTACTS was requested, then hands the given
     * result to onRequestPermissionsResult with the request's own code. For a grant it first marks
     * the permission granted in the shadow application, so any later permission check by the
     * activity agrees with the reported result.
     */
    private static void answerPermission(LauncherSettings settings, View screen, int result) {
        screen.findViewById(R.id.enable_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void contactSearchNeedsPermission_grantTurnsBothOn_denyToasts() {
        // The stored setting says contact search is on, but READ_CONTACTS was never granted; the
        // asserts below show the screen turning it off and disabling the switch.
        Constant.setContactSearchEnabled(app, true);
        LauncherSettings settings = openSettings();
        View screen = searchScreen(settings);
        Switch contacts = screen.findViewById(R.id.switch3);
        assertFalse(contacts.isEnabled());
        assertFalse(contacts.isChecked());
        assertFalse(Constant.isContactSearchEnabled(settings));

        // A denial shows a toast and leaves contact search off.
        answerPermission(settings, screen, PackageManager.PERMISSION_DENIED);
        assertEquals("Grant Contact permission to Enable Contact Search", ShadowToast.getTextOfLatestToast());
        assertFalse(Constant.isContactSearchEnabled(settings));

        // A fresh panel and screen are opened before the grant, so the grant is answered from the
        // same no-permission state as the first attempt.
        settings = openSettings();
        screen = searchScreen(settings);
        answerPermission(settings, screen, PackageManager.PERMISSION_GRANTED);
        // A grant turns on both contact search and recent contact search, enables and checks the
        // switch, and hides the prompt.
        assertTrue(Constant.isContactSearchEnabled(settings));
        assertTrue(Constant.isContactRecentSearchEnabled(settings));
        contacts = screen.findViewById(R.id.switch3);
        assertTrue(contacts.isEnabled() && contacts.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.enable_permission).getVisibility());
    }

    // ---- 9. Feedback, Rate App, Prime Version, rate dialog ----

    @Test
    public void feedbackRateAndPrimeTilesOpenMailAndStorePages() {
        // Tile 9, Feedback, starts a chooser whose EXTRA_INTENT is a SENDTO mail intent; the
        // address is the scheme-specific part of its data.
        LauncherSettings settings = openSettings();
        tapTile(settings, 9);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());

        // Tile 10, Rate App, opens this package's store page through a market URI.
        tapTile(settings, 10);
        assertEquals("market://details?id=valrodex.os.launcher", shadowOf(settings).getNextStartedActivity().getDataString());

        // Tile 11, Prime Version, opens the prime package's store page and finishes the settings
        // activity.
        tapTile(settings, 11);
        assertTrue(settings.isFinishing());
        assertEquals("market://details?id=valrodex.os.launcher.prime", shadowOf(settings).getNextStartedActivity().getDataString());

        // Once purchased, the grid has 11 tiles, one fewer than the unpaid grid, whose position 11
        // was tapped above.
        Constant.setItemPurchased(app, true);
        RecyclerView grid = openSettings().findViewById(R.id.settings_recylerview);
        assertEquals(11, grid.getAdapter().getItemCount());
    }

    /** Drags a finger over the rating bar to the given fraction of its width. */
    private static void rate(RatingBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x lies inside the padded area: with width 500 and 10 px padding on each side, fraction
        // 0.3 gives 10 + 480 × 0.3 = 154, and fraction 1 gives 490, the right edge.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // A DOWN and then an UP 50 ms later at the same point, both at mid-height, make a tap that
        // sets the rating from x.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /**
     * Home activity started by homeAfterRateCount; the rate tests read the intents it starts.
     */
    private MainActivity home;

    private Dialog homeAfterRateCount() {
        // Seeds the stored rate count at 35 in the mypref preferences before home starts. With
        // that count the home screen shows the rate dialog, and the stored count must read -50
        // once it has.
        app.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putInt("RATE_COUNT", 35).commit();
        Device.installUsualApps();
        // The loop below drains what startHome started, so the next started activity a test reads
        // is the one the dialog's button starts.
        home = Device.startHome();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        assertEquals(-50, app.getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("RATE_COUNT", 0));
        // The latest dialog is taken to be the rate dialog, and it must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void rateDialogAfterCount_fiveStarsOpenStore_thenNeverAgain() {
        Dialog dialog = homeAfterRateCount();
        View content = dialog.getWindow().getDecorView();
        // Fraction 1 drags to the bar's right end, the highest rating, for which the dialog's
        // button reads rate_now.
        rate(find(content, RatingBar.class), 1f);
        Button button = find(content, Button.class);
        assertEquals(app.getString(R.string.rate_now), button.getText().toString());
        button.performClick();

        // Rate now starts this package's store page and dismisses the dialog.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=valrodex.os.launcher", store.getDataString());
        assertFalse(dialog.isShowing());
        // Calling showRateMe again adds no shown dialog once the user has rated.
        int shown = ShadowDialog.getShownDialogs().size();
        Constant.showRateMe(home);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogLowStarsAskForFeedbackMail() {
        Dialog dialog = homeAfterRateCount();
        View content = dialog.getWindow().getDecorView();
        // Fraction 0.3 gives a low rating, for which the button reads feedback_str and opens a
        // mail chooser instead of the store.
        rate(find(content, RatingBar.class), 0.3f);
        Button button = find(content, Button.class);
        assertEquals(app.getString(R.string.feedback_str), button.getText().toString());
        button.performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@app.example", mail.getData().getSchemeSpecificPart());
        assertFalse(dialog.isShowing());
    }

    // ---- 10. Set as default home ----

    private static void installOtherLauncher() {
        // Installs a second app whose activity answers MAIN with the HOME and DEFAULT categories,
        // so two home apps exist.
        Device.installApp("com.other.home", "com.other.home.Home", "Other Home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        Device.packages().addIntentFilterForActivity(new ComponentName("com.other.home", "com.other.home.Home"), home);
    }

    @Test
    public void bannerWhenNotDefault_tapTogglesFakeHomeAndStartsHome() {
        installOtherLauncher();
        Device.packages().setShouldShowActivityChooser(true); // two home apps, none chosen: the system resolver answers
        LauncherSettings settings = openSettings();
        // The banner starts hidden and appears after 1000 ms of looper time.
        View banner = settings.findViewById(R.id.set_as_default_text);
        assertEquals(View.GONE, banner.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Tapping hides the banner and starts a MAIN intent with the HOME category; afterwards the
        // fake launcher component's enabled setting reads DEFAULT.
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        ComponentName fake = new ComponentName(settings, FakeLauncherActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, settings.getPackageManager().getComponentEnabledSetting(fake));
    }

    @Test
    public void noBannerWhenDefault() {
        LauncherSettings settings = openSettings();
        // With no second home app installed, even 1500 ms of looper time shows no banner.
        idle(1500);
        assertEquals(View.GONE, settings.findViewById(R.id.set_as_default_text).getVisibility());
    }

    @Test
    public void notificationOpensSetAsDefault_otherDefaultLauncherGoesToHomeSettings() {
        installOtherLauncher();
        Device.packages().setShouldShowActivityChooser(true);
        Device.installUsualApps();
        // Starting home while another home app exists and none is chosen posts a notification, and
        // its content intent opens SetAsDefault.
        Device.startHome();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SetAsDefault.class.getName(), open.getComponent().getClassName());

        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Makes the other launcher the preferred home, then installs a settings app answering
        // ACTION_HOME_SETTINGS. The loop below drains activities already started, so only
        // SetAsDefault's are read.
        app.getPackageManager().addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName("com.other.home", "com.other.home.Home"));
        Device.installApp("com.android.settings", "com.android.settings.HomeSettings", "Settings");
        IntentFilter homeSettings = new IntentFilter(Settings.ACTION_HOME_SETTINGS);
        homeSettings.addCategory(Intent.CATEGORY_DEFAULT);
        Device.packages().addIntentFilterForActivity(new ComponentName("com.android.settings", "com.android.settings.HomeSettings"), homeSettings);
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // Opened from the notification's intent while another launcher is the default,
        // SetAsDefault starts home settings and nothing else.
        SetAsDefault screen = Robolectric.buildActivity(SetAsDefault.class, open).setup().get();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
