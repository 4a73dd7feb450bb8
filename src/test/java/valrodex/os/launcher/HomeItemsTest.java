/*
 * Robolectric tests for items on the home pages. They cover what start attaches, page swiping with
 * wallpaper offsets, taps on apps, folders and contacts, drag and drop within a page, across pages
 * and from the dock, and the popup menus for apps, folders and contacts. setUp resets the shared
 * static flags and recorded state, installs the usual apps and starts a fresh home for each test.
 * The helpers read saved lists by slot index. They find grid cells by view id, because a cell's
 * child position can differ from its slot. They dispatch touches directly and call
 * HomeWindows.onDrag directly for drops.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrodex.os.launcher.Device.drag;
import static valrodex.os.launcher.Device.idle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.ArrayList;
import java.util.List;

/** Home screen items: start, page swipe, taps, drag and drop, item menus. */
@RunWith(RobolectricTestRunner.class)
public class HomeItemsTest {

    /**
     * The assertions show this app in slot 0 of the first page.
     */
    private static final String WHATSAPP = "com.whatsapp";
    private MainActivity home;
    private Context ctx;

    @Before
    public void setUp() {
        Constant.OTHER_PAGE_ITEM = false;
        Constant.PICK_PAGE_NAME = "";
        Constant.APPLY_CHANGES = false;
        HomeWindows.popupWindowApp = null;
        DockFragment.popupWindowApp = null;
        // RecordingWallpaper.offsets and Device.Shortcuts.started are static, so they are cleared
        // here before each test.
        RecordingWallpaper.offsets.clear();
        Device.Shortcuts.started.clear();
        ctx = RuntimeEnvironment.getApplication();
        Device.installUsualApps();
        home = Device.startHome();
    }

    // ---- start ----

    @Test
    public void startAttachesNotificationsQuickSettingsAndAppListener() {
        // The notifications fragment is attached at start, inside notification_lay.
        Fragment notifications = home.getSupportFragmentManager().findFragmentByTag("noti_frag");
        assertTrue(notifications instanceof NotificationFragment);
        assertEquals(home.findViewById(R.id.notification_lay), notifications.getView().getParent());

        // The quick-settings fragment is looked up only after the end drawer has been opened.
        MainActivity.mainDrawer.openDrawer(Gravity.END, false);
        idle(100);
        Fragment quick = home.getSupportFragmentManager().findFragmentByTag("settings_frag");
        assertTrue(quick instanceof SlideBarQuickSettings);
        assertEquals(home.findViewById(R.id.settings_frag), quick.getView().getParent());

        assertTrue(dock().toString().contains("com.android.chrome"));
        // A package-removed broadcast for Chrome drops it from the dock list and from PInfo.apps,
        // and sets APPLY_CHANGES.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.chrome")));
        idle(0);
        assertFalse(dock().toString().contains("com.android.chrome"));
        assertTrue(Constant.APPLY_CHANGES);
        for (PInfo app : PInfo.apps) assertFalse(app.getPname().equals("com.android.chrome"));
    }

    // ---- swipe ----

    @Test
    @Config(shadows = RecordingWallpaper.class)
    public void swipeMovesToNextPageAndScrollsWallpaper() {
        ViewPager pager = MainActivity.view_pager;
        assertNotNull(pager.getWindowToken());
        // A fake drag three quarters of the width to the left settles on page 1, and 0.75 appears
        // among the recorded wallpaper x offsets.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.75f);
        pager.endFakeDrag();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(RecordingWallpaper.offsets.contains(0.75f));
    }

    // ---- taps ----

    @Test
    public void tapAppLaunchesIt() {
        tap(cell(0, 0));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WHATSAPP, started.getComponent().getPackageName());
        assertEquals("com.whatsapp.Main", started.getComponent().getClassName());
    }

    @Test
    public void tapLockedAppAsksForPinOrFingerprint() {
        // Once the app is locked, a tap starts nothing and asks for a PIN instead.
        Constant.addApptoLock(ctx, WHATSAPP);
        tap(cell(0, 0));
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        assertEquals("Enter PIN", shadowOf(pin).getTitle().toString());
        pin.dismiss();

        android.hardware.fingerprint.FingerprintManager fingerprints = ctx.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        ShadowFingerprintManager fingerprint = Shadow.extract(fingerprints);
        // With fingerprint hardware, one enrolled print and a secure keyguard, the tap starts
        // FingerPrintActivity. Its extra is "package//activity".
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        shadowOf(ctx.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        tap(cell(0, 0));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FingerPrintActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(WHATSAPP + "//com.whatsapp.Main", started.getStringExtra("pNameAndlName"));
    }

    @Test
    public void tapFolderOpensItsContent() {
        // Slot 4 holds a folder entry. Field 1 of it is the id, which is sent along with the page
        // name FIRST_HOME.
        String folder = page(0, 4);
        tap(cell(0, 4));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(folder.split("//")[1], started.getStringExtra("folder_name"));
        assertEquals(Constant.FIRST_HOME, started.getStringExtra("home_name"));
    }

    @Test
    public void tapContactViewsIt() {
        // Puts contact 7, "Ann", into slot 10 of the first page.
        showContact(10);
        assertEquals("Ann", label(cell(0, 10)));
        tap(cell(0, 10));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(7, "key7"), started.getData());
    }

    // ---- drag and drop ----

    @Test
    public void dropOnAnotherCellSwapsThem() {
        // Dropping the app on the empty slot 12 leaves slot 0 as TAG_EMPTY and shows WhatsApp in
        // slot 12.
        View app = longPress(cell(0, 0));
        drop(0, cell(0, 12), app);
        assertEquals(Constant.TAG_EMPTY, page(0, 0));
        assertTrue(page(0, 12).startsWith(Constant.TAG_APP + "//" + WHATSAPP));
        assertEquals("WhatsApp", label(cell(0, 12)));
    }

    @Test
    public void dropAppOnFolderPutsItInside() {
        String folderId = page(0, 4).split("//")[1];
        String entry = page(0, 0);
        // Long-pressing the folder starts a drag of its own. The DRAG_ENDED calls end it before
        // the app is picked up.
        View folder = longPress(cell(0, 4));
        HomeWindows first = (HomeWindows) MainActivity.fragmentsList.get(0);
        first.onDrag(cell(0, 1), drag(DragEvent.ACTION_DRAG_ENDED, folder)); // every listening view gets it
        first.onDrag(cell(0, 2), drag(DragEvent.ACTION_DRAG_ENDED, folder));
        idle(0);
        View app = longPress(cell(0, 0));
        drop(0, cell(0, 4), app);
        assertEquals(Constant.TAG_EMPTY, page(0, 0));
        // The folder's list becomes exactly the moved entry, and the page slot it came from is
        // emptied.
        assertEquals(List.of(entry), new ArrayHelper(ctx).getArray(folderId));
    }

    @Test
    public void holdOverEdgeCarriesItemToNextPage() {
        String entry = page(0, 0);
        View app = longPress(cell(0, 0));
        HomeWindows first = (HomeWindows) MainActivity.fragmentsList.get(0);
        View edge = first.getView().findViewById(R.id.go_to_right);
        // Holding over the right edge for a second turns to page 1 and sets OTHER_PAGE_ITEM. The
        // drop that follows happens on page 1.
        first.onDrag(edge, drag(DragEvent.ACTION_DRAG_ENTERED, app));
        idle(1000);
        assertEquals(1, MainActivity.view_pager.getCurrentItem());
        assertTrue(Constant.OTHER_PAGE_ITEM);

        drop(1, cell(1, 1), app);
        idle(0);
        assertEquals(entry, page(1, 1));
        assertEquals(Constant.TAG_EMPTY, page(0, 0));
        assertFalse(labels(0).contains("WhatsApp"));
        assertTrue(labels(1).contains("WhatsApp"));
    }

    @Test
    public void holdOverEdgeThenDropOnOccupiedSlotKeepsBothPages() {
        // Slot 1 of page 1 is filled first. A cross-page drop onto it then changes neither page.
        putOnPage(1, 1, Constant.TAG_APP + "//com.android.camera2//com.android.camera.CameraLauncher//0.0//0.0");
        String entry = page(0, 0);
        View app = longPress(cell(0, 0));
        HomeWindows first = (HomeWindows) MainActivity.fragmentsList.get(0);
        first.onDrag(first.getView().findViewById(R.id.go_to_right), drag(DragEvent.ACTION_DRAG_ENTERED, app));
        idle(1000);
        drop(1, cell(1, 1), app);
        assertEquals(entry, page(0, 0));
        assertTrue(page(1, 1).contains("com.android.camera2"));
    }

    @Test
    public void dockIconDroppedOnPageLeavesDock() {
        ViewGroup dockIcons = home.findViewById(R.id.app_container);
        View icon = dockIcons.getChildAt(0);
        String entry = dock().get(0);
        int dockSize = dock().size();
        // Dock icons need the GestureDetector long press. It tags the icon as DOCK_DRAG_VIEW.
        longPressGesture(icon);
        assertEquals(Constant.DOCK_DRAG_VIEW, icon.getTag());
        drop(0, cell(0, 0), icon);
        idle(0);
        assertEquals(entry, page(0, 0));
        assertEquals(dockSize - 1, dock().size());
        // After the drop, both the saved dock list and the dock's icon views shrink by one.
        assertEquals(dockSize - 1, ((ViewGroup) home.findViewById(R.id.app_container)).getChildCount());
    }

    // ---- app menu ----

    @Test
    public void lockAsksForPinFirstThenLocksAndUnlocks() {
        longPress(cell(0, 0));
        // The row label is "Lock " with a trailing space, and findRow needs an exact match. With
        // no PIN set, the first Lock only asks to create one.
        clickRow("Lock ");
        assertEquals("Create Pin to Lock Apps", ShadowToast.getTextOfLatestToast());
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Create PIN", shadowOf(create).getTitle().toString());
        assertTrue(Constant.getLockedList(ctx).isEmpty());

        // The positive button stores the typed PIN. The next Lock then locks the app straight
        // away.
        findEdit(create.getWindow().getDecorView()).setText("1234");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("1234", Constant.getLockPin(ctx));

        longPress(cell(0, 0));
        clickRow("Lock ");
        assertEquals("App Locked", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(WHATSAPP), Constant.getLockedList(ctx));

        longPress(cell(0, 0));
        clickRow("Unlock ");
        // The wrong PIN "0000" keeps the lock. "1234", the one created above, removes it.
        Device.answer("Enter PIN", "0000", "Unlock");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(WHATSAPP), Constant.getLockedList(ctx));
        Device.answer("Enter PIN", "1234", "Unlock");
        assertEquals("App Unlocked", ShadowToast.getTextOfLatestToast());
        assertTrue(Constant.getLockedList(ctx).isEmpty());
    }

    @Test
    public void hideAppIsPaid() {
        // Unpaid, Hide App shows a toast and the prime dialog, and hides nothing.
        longPress(cell(0, 0));
        clickRow("Hide App");
        assertEquals("Prime Feature", ShadowToast.getTextOfLatestToast());
        AlertDialog prime = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prime.isShowing());
        assertEquals("Prime feature", shadowOf(prime).getTitle().toString());
        assertTrue(Constant.getHiddenApp(ctx).isEmpty());

        // Once paid, Hide App adds WhatsApp to the hidden list, starts BlackActivity and sets
        // APPLY_CHANGES. The page reload below shows the cell gone.
        Constant.setItemPurchased(ctx, true);
        longPress(cell(0, 0));
        clickRow("Hide App");
        assertEquals(List.of(WHATSAPP), Constant.getHiddenApp(ctx));
        assertEquals("App hidden", ShadowToast.getTextOfLatestToast());
        assertEquals(BlackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Constant.APPLY_CHANGES);
        // Sending "load_home_" plus the page name makes the page reload, the same way putOnPage
        // does it.
        Constant.loadHomeApps(ctx, "load_home_" + Constant.FIRST_HOME);
        idle(0);
        assertFalse(labels(0).contains("WhatsApp"));
    }

    @Test
    public void appInfoRemoveAndUninstall() {
        longPress(cell(0, 0));
        clickRow("App Info");
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals(Uri.parse("package:" + WHATSAPP), info.getData());

        // Slot 1 holds YouTube. Uninstall hands its package to UninstallActivity.
        longPress(cell(0, 1));
        clickRow("Uninstall");
        Intent uninstall = shadowOf(home).getNextStartedActivity();
        assertEquals(UninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        assertEquals("com.google.android.youtube", uninstall.getStringExtra("package_name"));

        longPress(cell(0, 0));
        // Remove empties the slot once its delayed work has run, hence idle(1000).
        clickRow("Remove");
        idle(1000);
        assertEquals(Constant.TAG_EMPTY, page(0, 0));
        assertFalse(labels(0).contains("WhatsApp"));
    }

    @Test
    @Config(shadows = Device.Shortcuts.class)
    public void shortcutsShowOnlyForUnlockedAppsOfTheDefaultLauncher() throws Exception {
        // The shadowed LauncherApps serves a dynamic WhatsApp shortcut, and Device.Shortcuts
        // records started ones as "package/id".
        assertTrue(LauncherUtil.isLauncherDefault(ctx));
        Context whatsapp = ctx.createPackageContext(WHATSAPP, 0);
        ShortcutInfo chat = new ShortcutInfo.Builder(whatsapp, "chat").setShortLabel("New chat")
                .setIntent(new Intent(Intent.ACTION_VIEW)).build();
        shadowOf(ctx.getSystemService(android.content.pm.LauncherApps.class)).addDynamicShortcut(chat);

        longPress(cell(0, 0));
        clickRow("New chat");
        assertEquals(List.of(WHATSAPP + "/chat"), Device.Shortcuts.started);

        // A locked app's menu lists no shortcuts.
        Constant.addApptoLock(ctx, WHATSAPP);
        longPress(cell(0, 0));
        assertNull(row("New chat"));

        Constant.unlockApp(ctx, WHATSAPP + "//com.whatsapp.Main");
        Device.answer("Enter PIN", "", "Unlock");
        // A second home activity with filter priority 1 stops this launcher being the default. The
        // menu still has "Lock " but no shortcut row.
        Device.installApp("com.other.home", "com.other.home.Home", "Other Home");
        android.content.IntentFilter homeFilter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        homeFilter.setPriority(1);
        Device.packages().addIntentFilterForActivity(new android.content.ComponentName("com.other.home", "com.other.home.Home"), homeFilter);
        assertFalse(LauncherUtil.isLauncherDefault(ctx));
        longPress(cell(0, 0));
        assertNotNull(row("Lock "));
        assertNull(row("New chat"));
    }

    // ---- folder and contact menu ----

    @Test
    public void renameFolderFollowsEachKeystroke() {
        // a contact without READ_CONTACTS adds no cell, so list index and child index differ
        putOnPage(0, 2, Constant.TAG_CONTACT + "//content://com.android.contacts/contacts/7");
        // Splitting the folder entry on "//" gives its id at index 1, which is kept to build the
        // renamed entry.
        String[] folder = page(0, 4).split("//");
        longPress(cell(0, 4));
        clickRow("Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = findEdit(dialog.getWindow().getDecorView());
        assertEquals("New Folder", name.getHint().toString());
        // Each change of the text updates the cell label at once. The saved entry gains the name
        // as a third field: "TAG//id//Games".
        name.setText("G");
        assertEquals("G", label(cell(0, 4)));
        name.setText("Games");
        assertEquals("Games", label(cell(0, 4)));
        assertEquals(Constant.TAG_FOLDER + "//" + folder[1] + "//Games", page(0, 4));
        assertTrue(labels(0).contains("Games"));
        // After clearing the name and reloading, the label is "". The next Rename dialog's hint is
        // also "", not "New Folder".
        name.setText("");
        Constant.loadHomeApps(ctx, "load_home_" + MainActivity.HOME_NAMES.get(0));
        idle(0);
        assertEquals("", label(cell(0, 4)));
        longPress(cell(0, 4));
        clickRow("Rename");
        assertEquals("", findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getHint().toString());
    }

    @Test
    public void removeFolderLeavesItsContent() {
        // A contact's menu offers Remove but not Rename.
        showContact(10);
        longPress(cell(0, 10));
        assertNull(row("Rename"));
        assertNotNull(row("Remove"));

        String folderId = page(0, 4).split("//")[1];
        // The folder is given content. Removing the folder empties its page slot but leaves that
        // content stored under the folder id.
        ArrayList<String> content = new ArrayList<>(List.of(page(0, 1)));
        new ArrayHelper(ctx).saveArray(folderId, content);
        longPress(cell(0, 4));
        clickRow("Remove");
        idle(1000);
        assertEquals(Constant.TAG_EMPTY, page(0, 4));
        assertFalse(labels(0).contains("New Folder"));
        assertEquals(content, new ArrayHelper(ctx).getArray(folderId));
    }

    // ---- helpers ----

    private ArrayList<String> dock() {
        // Read fresh from storage on each call.
        return new ArrayHelper(ctx).getArray(Constant.DOCK_LIST);
    }

    private String page(int page, int slot) {
        // The list index is the slot number.
        return new ArrayHelper(ctx).getArray(MainActivity.HOME_NAMES.get(page)).get(slot);
    }

    /** Saves an entry into a page's list and reloads that page the way the app does. */
    private void putOnPage(int page, int slot, String entry) {
        String name = MainActivity.HOME_NAMES.get(page);
        ArrayHelper lists = new ArrayHelper(ctx);
        ArrayList<String> slots = lists.getArray(name);
        // The page's list must already have an index for the slot; set() does not grow it.
        slots.set(slot, entry);
        lists.saveArray(name, slots);
        Constant.loadHomeApps(ctx, "load_home_" + name);
        idle(0);
    }

    /** Grants READ_CONTACTS, registers contact 7, Ann, and puts it on the first page. */
    private void showContact(int slot) {
        ContactsProvider.register(new Object[]{7, "Ann", 0, 0});
        putOnPage(0, slot, Constant.TAG_CONTACT + "//content://com.android.contacts/contacts/7");
    }

    private View cell(int page, int slot) {
        ViewGroup grid = MainActivity.fragmentsList.get(page).getView().findViewById(R.id.home_lay);
        // Matches the child's view id to the slot and fails with an AssertionError if none
        // matches.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i).getId() == slot) return grid.getChildAt(i);
        throw new AssertionError("no cell for slot " + slot);
    }

    private static String label(View cell) {
        List<String> texts = Device.texts(cell);
        // null when the cell has no text, e.g. an empty slot.
        return texts.isEmpty() ? null : texts.get(0);
    }

    private List<String> labels(int page) {
        return Device.texts(MainActivity.fragmentsList.get(page).getView().findViewById(R.id.home_lay));
    }

    private static MotionEvent touch(int action, long down) {
        // Always at (10, 10) inside the view. The event time is now, while the down time comes
        // from the caller.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    private void tap(View cell) {
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time. idle(500) lets the launch or dialog happen.
        cell.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, down));
        cell.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, down));
        idle(500);
    }

    /** Holds a home cell down for its long press (popup + drag start) and returns the dragged view. */
    private View longPress(View cell) {
        // Only a down is sent. The press is still held when the drag or drop follows, and the
        // pressed cell is returned as the dragged view.
        cell.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis()));
        idle(600);
        return cell;
    }

    /** A long press recognised by a GestureDetector (dock icons). */
    private void longPressGesture(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, down));
        // The detector needs the up after the one-second hold. idle(0) then runs what it posted.
        idle(1000);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, down));
        idle(0);
    }

    private void drop(int page, View target, View dragged) {
        ((HomeWindows) MainActivity.fragmentsList.get(page)).onDrag(target, drag(DragEvent.ACTION_DROP, dragged));
        // Runs the work the drop posted before the caller reads storage.
        idle(0);
    }

    private View row(String text) {
        // Fails if no page popup was ever shown, and returns null if the text is absent, which
        // several tests assert.
        assertNotNull(HomeWindows.popupWindowApp);
        return findRow(HomeWindows.popupWindowApp.getContentView(), text);
    }

    private static View findRow(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Returns the group holding the matching TextView, i.e. the whole row, so that a
                // click goes to the row.
                if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) return group;
                View found = findRow(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void clickRow(String text) {
        View row = row(text);
        // The message names the missing row.
        assertNotNull(text, row);
        row.performClick();
        idle(300);
    }

    private static EditText findEdit(View view) {
        // Depth-first; returns the first EditText found, or null.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Records the wallpaper offsets the home screen sets (the framework call has no readable state). */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaper extends ShadowWallpaperManager {
        /**
         * Static, so it is shared across tests; setUp clears it.
         */
        static final List<Float> offsets = new ArrayList<>();

        @Implementation
        protected void setWallpaperOffsets(IBinder token, float x, float y) {
            // Only the x offset is kept; y is dropped.
            offsets.add(x);
        }
    }
}
