/*
 * Robolectric tests that drive the launcher's home screen with real touch events dispatched to the
 * activity. A long press on an empty cell of the first page opens the page menu, and each test
 * taps one row, then checks the slot list saved under the page's name, the views rebuilt on the
 * page, toasts and started activities. The widget tests register a fake clock widget provider and
 * either bind a widget through the menu or save one before start. They then press, drag and swipe
 * it to check the edit overlay, the stored position and size, page turns, the app panel and
 * search. setUp clears static launcher fields before each test so nothing carries over from an
 * earlier one, and tearDown closes the home activity the test started.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrodex.os.launcher.Device.idle;
import static valrodex.os.launcher.Device.texts;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The page menu (long-press on an empty cell) and widgets on a page. */
@RunWith(RobolectricTestRunner.class)
public class HomePageMenuTest {
    /**
     * Package of the fake clock app that owns the widget provider used by the widget tests.
     */
    private static final String CLOCK = "com.android.deskclock";
    /**
     * Kept so tearDown can take the home activity through pause, stop and destroy; it stays null
     * in a test that never starts the home screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void setUp() {
        // Static fields survive between tests, so the cached app list, the apply-changes flag,
        // widget edit mode and both popup references are cleared before each test.
        PInfo.apps = null;
        Constant.APPLY_CHANGES = false;
        Constant.WIDGET_LONG_CLICK = false;
        HomeWindows.popupWindowApp = null;
        DockFragment.popupWindowApp = null;
        // The usual apps must be installed before the home screen starts, because expectations
        // such as WhatsApp and YouTube on the first page and Camera in the Add Apps list depend on
        // them.
        Device.installUsualApps();
    }

    @After
    public void tearDown() {
        // Only closes an activity that this test actually started.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Device.startHome, keeping the controller so the screen is closed after the test. */
    private MainActivity startHome() {
        controller = Device.startHomeController();
        return controller.get();
    }

    /**
     * Every event of one gesture shares the same downTime while its event time is the current
     * uptime, so an ACTION_UP carries how long the finger was down; meta state is 0, and
     * dispatching through the activity runs its whole touch path.
     */
    private void touch(long downTime, int action, float x, float y) {
        home.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Converts fractions of a view's size to window coordinates, e.g. a 100x50 view placed at
     * window (20, 300) with fx = fy = .5 gives (70, 325).
     */
    private static float[] at(View v, float fx, float fy) {
        int[] l = new int[2];
        v.getLocationInWindow(l);
        return new float[]{l[0] + v.getWidth() * fx, l[1] + v.getHeight() * fy};
    }

    private static View page(int i) {
        // Reads the root view of the fragment at index i in the static fragment list that backs
        // the pager.
        return MainActivity.fragmentsList.get(i).getView();
    }

    /** The clickable row holding the given text. */
    private static View row(View root, String text) {
        // Depth-first search that returns the parent of the first TextView whose characters equal
        // text, because the clickable row is the label's parent; it returns null when no label
        // matches, so callers that click the result fail with a NullPointerException on a missing
        // row.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (View) root.getParent();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Long-presses an empty cell of the first page, as a finger would, and returns the menu shown. */
    private View pageMenu() {
        // Child 10 of the first page's grid, taken at its centre, is the cell these tests expect
        // to be empty on a fresh start.
        float[] p = at(((ViewGroup) page(0).findViewById(R.id.home_lay)).getChildAt(10), .5f, .5f);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Letting 600 ms pass between down and up makes the press a long press instead of a tap,
        // which is what opens the page menu.
        idle(600);
        touch(t, MotionEvent.ACTION_UP, p[0], p[1]);
        // The menu must be showing, or the content view returned below would not be the menu the
        // caller inspects.
        assertTrue(HomeWindows.popupWindowApp.isShowing());
        return HomeWindows.popupWindowApp.getContentView();
    }

    private void pageMenu(String rowText) {
        // After a row is tapped the menu is expected to close on its own within 300 ms.
        row(pageMenu(), rowText).performClick();
        idle(300);
        assertFalse(HomeWindows.popupWindowApp.isShowing());
    }

    private ArrayList<String> slots(String pageName) {
        // Reads the slot list saved under the page's name afresh on each call, so assertions see
        // what the last action stored.
        return new ArrayHelper(home).getArray(pageName);
    }

    private static void tapDialogRow(String text) {
        // Searches the decor view of the most recently shown dialog, which is the picker opened by
        // the last menu row.
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void menuRowsAndAddAppsPutsTheTappedAppInTheFirstFreeSlot() {
        home = startHome();
        // Expected rows in menu order; "Set as Default Home" is absent because this launcher is
        // the default home here.
        assertEquals(Arrays.asList("Add Apps", "Add New Contact", "New Widget", "Create Folder", "Add New Page",
                "Remove Page", "Refresh", "Phone Settings", "Launcher Settings"), texts(pageMenu()));
        HomeWindows.popupWindowApp.dismiss();

        pageMenu("Add Apps");
        tapDialogRow("Camera");
        idle(150);

        // WhatsApp and YouTube fill slots 0 and 1, so slot 2 is the first free one; an app entry
        // joins its tag, package, activity class and two 0.0 fields with "//".
        assertEquals(Constant.TAG_APP + "//com.android.camera2//com.android.camera.CameraLauncher//0.0//0.0",
                slots(Constant.FIRST_HOME).get(2));
        assertEquals("Camera added to home", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("WhatsApp", "YouTube", "Camera", "New Folder"), texts(page(0).findViewById(R.id.home_lay)));
    }

    @Test
    public void addContactAsksForThePermissionThenPicksAContact() {
        home = startHome();
        pageMenu("Add New Contact");
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(ask.requestedPermissions));
        // Before the grant, the only started activity is the permission request itself, not the
        // contact picker.
        assertEquals("no picker yet", PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is simulated by calling onRequestPermissionsResult directly with the request
        // code and permissions that were asked for.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());

        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // Returning a contact data URI stores it in the first free slot as the contact tag, "//"
        // and the URI.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals(Constant.TAG_CONTACT + "//" + contact, slots(Constant.FIRST_HOME).get(2));
    }

    @Test
    public void createFolderFillsTheFirstFreeSlot() {
        home = startHome();
        pageMenu("Create Folder");
        String folder = slots(Constant.FIRST_HOME).get(2);
        // A new folder entry holds the folder tag, a numeric id and the default name "New Folder".
        assertTrue(folder, folder.matches(Constant.TAG_FOLDER + "//\\d+//New Folder"));
        assertEquals(Arrays.asList("WhatsApp", "YouTube", "New Folder", "New Folder"), texts(page(0).findViewById(R.id.home_lay)));
    }

    @Test
    public void addPageIsPaidAndRemovePageDropsThisPage() {
        home = startHome();
        pageMenu("Add New Page");
        // For an unpaid user Add New Page only shows the "Prime feature" dialog, and the page list
        // keeps its two entries.
        assertEquals("Prime feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(2, slots(Constant.HOME_FRAGMENT_LIST).size());

        // Once purchased, the new page is appended as "HOME_" plus digits, a fragment is added and
        // the pager moves to it at index 2.
        Constant.setItemPurchased(home, true);
        pageMenu("Add New Page");
        ArrayList<String> pages = slots(Constant.HOME_FRAGMENT_LIST);
        assertEquals(3, pages.size());
        assertTrue(pages.get(2).matches("HOME_\\d+"));
        assertEquals(3, MainActivity.fragmentsList.size());
        assertEquals(2, MainActivity.view_pager.getCurrentItem());

        // Remove Page drops the page being shown, so the pager is moved to the first page before
        // removing it, leaving the other two names in order.
        MainActivity.view_pager.setCurrentItem(0, false);
        idle(100);
        pageMenu("Remove Page");
        assertEquals(Arrays.asList("SECOND_HOME", pages.get(2)), slots(Constant.HOME_FRAGMENT_LIST));
        assertEquals(2, MainActivity.fragmentsList.size());
        assertEquals(0, MainActivity.view_pager.getCurrentItem());

        // Removing again leaves a single page, and then the menu no longer offers Remove Page at
        // all.
        pageMenu("Remove Page");
        assertEquals(Collections.singletonList(pages.get(2)), slots(Constant.HOME_FRAGMENT_LIST));
        assertNull("the last page cannot be removed", row(pageMenu(), "Remove Page"));
    }

    @Test
    public void refreshCleansMemoryAndToastsTheFreedMemory() {
        home = startHome();
        ActivityManager am = home.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 multiplies by 1,048,576, so these are 700 MB available of 2000 MB; the
        // shadow reports this same info on every read, and the test expects the toast to say 0 mb.
        memory.availMem = 700L << 20;
        memory.totalMem = 2000L << 20;
        shadowOf(am).setMemoryInfo(memory);

        pageMenu("Refresh");
        // The loading cursor appears on the page as soon as Refresh is tapped.
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.loading_cursor).getVisibility());
        // The clean-up finishes later than the tap, so this waits until a toast has been shown
        // before reading it.
        Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("0 mb free", ShadowToast.getTextOfLatestToast());
        // A non-null background package shows that background processes were asked to be killed.
        assertNotNull(shadowOf(am).getBackgroundPackage());
        // After about a second the loading cursor is hidden again.
        idle(1100);
        assertEquals(View.GONE, page(0).findViewById(R.id.loading_cursor).getVisibility());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        home = startHome();
        pageMenu("Launcher Settings");
        assertEquals(new ComponentName(home, LauncherSettings.class), shadowOf(home).getNextStartedActivity().getComponent());
        pageMenu("Phone Settings");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull("already the default home", row(pageMenu(), "Set as Default Home"));
    }

    @Test
    public void setAsDefaultHomeShowsWhileAnotherLauncherIsDefault() {
        // Installs another launcher, gives it a main/home/default filter and makes it the
        // preferred home activity, so this launcher is not the default when home starts.
        ComponentName other = new ComponentName("com.other.launcher", "com.other.launcher.Home");
        Device.installApp(other.getPackageName(), other.getClassName(), "Other");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        Device.packages().addIntentFilterForActivity(other, homeFilter);
        RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
        home = startHome();

        pageMenu("Set as Default Home");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The row opens the details screen of the current default launcher's package, not of this
        // app.
        assertEquals(Uri.parse("package:com.other.launcher"), started.getData());
    }

    // ---- widgets ----

    private static AppWidgetProviderInfo clockWidget() {
        // Installs the clock app, then registers a widget provider with the widget manager shadow;
        // providerInfo reuses the installed app's ApplicationInfo so lookups through the provider
        // reach that package.
        Device.installApp(CLOCK, CLOCK + ".DeskClock", "Clock");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(CLOCK, CLOCK + ".ClockWidget");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = CLOCK;
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.nonLocalizedLabel = "Clock";
        info.providerInfo.applicationInfo = Device.packages().getInternalMutablePackageInfo(CLOCK).applicationInfo;
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(manager).addInstalledProvider(info);
        return info;
    }

    private static WidgetView widgetOn(int pageIndex) {
        // Each page under test must hold exactly one widget container, and the WidgetView is the
        // container's child at index 1.
        ViewGroup widgets = page(pageIndex).findViewById(R.id.home_widget_lay);
        assertEquals(1, widgets.getChildCount());
        return (WidgetView) ((ViewGroup) widgets.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void newWidgetAsksTheUserToAllowTheBindThenShowsTheWidget() {
        AppWidgetProviderInfo clock = clockWidget();
        home = startHome();
        pageMenu("New Widget");
        tapDialogRow("Clock");
        // When binding needs the user's consent, a "widget configure" toast is shown and the bind
        // request is started for a result.
        assertEquals("widget configure", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult bind = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.intent.getAction());
        assertEquals(clock.provider, bind.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
        // The allocated widget id travels in the bind intent; -1 marks it missing.
        int id = bind.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        // Answering RESULT_OK with the same id stands for the user allowing the bind.
        shadowOf(home).receiveResult(bind.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        ArrayList<String> slots = slots(Constant.FIRST_HOME);
        // The widget entry is appended after the 35 cell slots, at index 35, as the widget tag,
        // "//" and the id.
        assertEquals(36, slots.size());
        assertEquals(Constant.TAG_WIDGET + "//" + id, slots.get(35));
        WidgetView shown = widgetOn(0);
        assertEquals(id, shown.getAppWidgetId());
        assertEquals(clock.provider, shown.getAppWidgetInfo().provider);
    }

    @Test
    public void newWidgetWhenBindingIsAllowedOrRefused() {
        clockWidget();
        home = startHome();
        // With binding already allowed no bind activity is started and the widget is saved at
        // once.
        shadowOf(MainActivity.mAppWidgetManager).setAllowedToBindAppWidgets(true);
        pageMenu("New Widget");
        tapDialogRow("Clock");
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertTrue(slots(Constant.FIRST_HOME).get(35).startsWith(Constant.TAG_WIDGET + "//"));

        // With binding refused and the request cancelled, a "not given" toast shows and no slot is
        // added, so the list stays at 36 with only the first widget.
        shadowOf(MainActivity.mAppWidgetManager).setAllowedToBindAppWidgets(false);
        pageMenu("New Widget");
        tapDialogRow("Clock");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("not given", ShadowToast.getTextOfLatestToast());
        assertEquals(36, slots(Constant.FIRST_HOME).size());
    }

    /** A bound widget saved on the given page, as a widget picked earlier; its content has a tap action. */
    private static void savedWidget(String pageName, int id) {
        // Binds the id straight on the shadow and saves 35 empty cells plus the widget entry, so
        // the page builds the widget when home starts.
        AppWidgetProviderInfo clock = clockWidget();
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).bindAppWidgetId(id, clock.provider);
        ArrayList<String> slots = new ArrayList<>(Collections.nCopies(35, Constant.TAG_EMPTY));
        slots.add(Constant.TAG_WIDGET + "//" + id);
        new ArrayHelper(RuntimeEnvironment.getApplication()).saveArray(pageName, slots);
    }

    private static void widgetContent(WidgetView widget) {
        // Any layout of this app serves as content; the click pending intent on one of its views
        // gives the content a tap action, so touches on the widget meet a clickable child.
        RemoteViews views = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(), R.layout.dock_fragment);
        views.setOnClickPendingIntent(R.id.blur_con, PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE));
        widget.updateAppWidget(views);
        idle(50);
    }

    /**
     * A drag is one down, a single move and an up at the moved point, all sharing one downTime.
     */
    private void drag(float[] from, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(t, MotionEvent.ACTION_MOVE, from[0] + dx, from[1] + dy);
        idle(50);
        touch(t, MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy);
        idle(50);
    }

    /** The widget takes a still press held past the long-press timeout as a long press, on release. */
    private void longPressWidget(WidgetView widget) throws InterruptedException {
        float[] p = at(widget, .5f, .5f);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // The finger is held in real time for 100 ms past the system long-press timeout before it
        // is released.
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        touch(t, MotionEvent.ACTION_UP, p[0], p[1]);
        idle(50);
    }

    @Test
    public void widgetOverlayMovesResizesAndDeletesTheWidget() throws InterruptedException {
        savedWidget(Constant.FIRST_HOME, 7);
        home = startHome();
        WidgetView widget = widgetOn(0);
        widgetContent(widget);
        ViewGroup container = (ViewGroup) widget.getParent();

        longPressWidget(widget);
        // The long press enters edit mode, setting the flag and adding two overlay views to the
        // container, which goes from 2 to 4 children.
        assertTrue(Constant.WIDGET_LONG_CLICK);
        assertEquals(4, container.getChildCount());
        // Dragging the container by (30, 40) moves the widget; dragging the resize handle by (40,
        // 30) changes its size, and both are stored in the widget's slot entry.
        drag(at(container, .5f, .5f), 30, 40);
        drag(at(Constant.REMOVEVIEW, .5f, .5f), 40, 30);
        assertEquals(Constant.TAG_WIDGET + "//7//LOC_X_30.0//LOC_Y_40.0//SIZE_X_200//SIZE_Y_126", slots(Constant.FIRST_HOME).get(35));

        // Back leaves edit mode and removes the two overlay views again.
        home.onBackPressed();
        assertFalse(Constant.WIDGET_LONG_CLICK);
        assertEquals(2, container.getChildCount());

        // Reloading the page from the saved slots must restore the container's position and size
        // exactly as stored in the entry.
        Constant.loadHomeApps(home, "load_home_" + Constant.FIRST_HOME);
        idle(50);
        container = (ViewGroup) widgetOn(0).getParent();
        assertEquals(30f, container.getX(), 0);
        assertEquals(40f, container.getY(), 0);
        assertEquals(200, container.getLayoutParams().width);
        assertEquals(126, container.getLayoutParams().height);

        widget = widgetOn(0);
        widgetContent(widget);
        longPressWidget(widget);
        ((ViewGroup) Constant.REMOVEVIEW2).getChildAt(0).performClick();
        assertEquals(35, slots(Constant.FIRST_HOME).size());
        assertEquals(0, ((ViewGroup) page(0).findViewById(R.id.home_widget_lay)).getChildCount());
    }

    /**
     * A swipe is a down, a hold and an up at the offset point with no move events, so only the
     * start and end points count.
     */
    private void swipe(View on, float dx, float dy, long heldMs) throws InterruptedException {
        float[] p = at(on, .5f, .5f);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, p[0], p[1]);
        Thread.sleep(heldMs);
        touch(t, MotionEvent.ACTION_UP, p[0] + dx, p[1] + dy);
        idle(50);
    }

    @Test
    public void swipesOnAWidgetTurnPagesShowTheAppPanelOrOpenSearch() throws InterruptedException {
        // Three pages are saved so the widget on the middle page has a page on each side to turn
        // to.
        new ArrayHelper(RuntimeEnvironment.getApplication()).saveArray(Constant.HOME_FRAGMENT_LIST,
                new ArrayList<>(Arrays.asList(Constant.FIRST_HOME, "SECOND_HOME", "HOME_3")));
        savedWidget("SECOND_HOME", 9);
        home = startHome();
        WidgetView widget = widgetOn(1);
        widgetContent(widget);

        MainActivity.view_pager.setCurrentItem(1, false);
        // A left swipe held past the long-press timeout still turns to the next page and never
        // enters edit mode, as the last assertion confirms.
        swipe(widget, -60, 0, ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals(2, MainActivity.view_pager.getCurrentItem());
        MainActivity.view_pager.setCurrentItem(1, false);
        swipe(widget, 60, 0, 0);
        assertEquals(0, MainActivity.view_pager.getCurrentItem());
        MainActivity.view_pager.setCurrentItem(1, false);
        // An upward swipe shows the app panel; the downward swipe after it starts the search
        // activity from the application context.
        swipe(widget, 0, -60, 0);
        assertEquals(View.VISIBLE, MainActivity.all_apps_lay.getVisibility());
        swipe(widget, 0, 60, 0);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(home, SearchActivity2.class), search.getComponent());
        assertFalse("no long press", Constant.WIDGET_LONG_CLICK);
    }
}
