/*
 * Robolectric tests of the dock fragment: which entries of the saved dock list it shows, what
 * taps, double taps and long presses do, the actions in its popup (shortcuts, lock, hide, app
 * info, remove, uninstall), and drag and drop. Gestures are raw MotionEvents sent to a cell view,
 * followed by advancing the main looper so timed handlers fire. Drags skip the framework: the
 * tests call DockFragment.onDrag with an event whose local state is the dragged view. After each
 * action the test reads the dock list saved through ArrayHelper and checks it.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrodex.os.launcher.Device.drag;
import static valrodex.os.launcher.Device.idle;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DockTest {
    static final String CHROME = "TAG_APP//com.android.chrome//com.google.android.apps.chrome.Main";
    static final String WHATSAPP = "TAG_APP//com.whatsapp//com.whatsapp.Main";
    /**
     * A contact dock entry pointing at data row 7, the contact that startWithContacts registers.
     */
    static final String CONTACT = "TAG_CONTACT//content://com.android.contacts/data/7";

    Application app;

    @Before
    public void reset() {
        // popupWindowApp and PICK_PAGE_NAME are static, so they are reset here to keep one test's
        // popup or picked page out of the next.
        DockFragment.popupWindowApp = null;
        Constant.PICK_PAGE_NAME = "";
        Constant.APPLY_CHANGES = false;
        app = RuntimeEnvironment.getApplication();
        Device.installUsualApps();
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and up are sent at point (5, 5) in the view with the same timestamp.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        // Advances the looper 600 ms so any delayed tap handling has run before the caller checks
        // the result.
        idle(600);
    }

    private static void doubleTap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        // The second tap comes 60 ms after the first, so the pair counts as one double tap.
        idle(60);
        tap(v);
    }

    private static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        // Holds the finger down for 1000 ms with no ACTION_UP, so the long-press handling fires.
        idle(1000);
    }

    private static DockFragment dockFragment(MainActivity home) {
        return (DockFragment) home.getSupportFragmentManager().findFragmentByTag("dock_frag");
    }

    private static ViewGroup dock(MainActivity home) {
        return home.findViewById(R.id.app_container);
    }

    private ArrayList<String> dockList() {
        return new ArrayHelper(app).getArray(Constant.DOCK_LIST);
    }

    private View dockIcon(MainActivity home, String entry) {
        return dock(home).getChildAt(dockList().indexOf(entry));
    }

    private static List<String> popupRows() {
        return Device.texts(DockFragment.popupWindowApp.getContentView());
    }

    private static TextView find(View view, String text) {
        // A depth-first search that returns the first TextView whose text matches exactly, or
        // null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void clickRow(String text) {
        ((View) find(DockFragment.popupWindowApp.getContentView(), text).getParent()).performClick();
        idle(1000);
    }

    private MainActivity startWithContacts() {
        // Contact id 7 named Ann, not starred and never contacted, which matches CONTACT.
        ContactsProvider.register(new Object[]{7, "Ann", 0, 0});
        return start();
    }

    /** The home page cell that shows the text. */
    private static View homeCell(ViewGroup page, String text) {
        for (int i = 0; i < page.getChildCount(); i++) {
            // A cell matches when any visible text under it equals the given text.
            if (Device.texts(page.getChildAt(i)).contains(text)) return page.getChildAt(i);
        }
        return null;
    }

    private static MainActivity start() {
        MainActivity home = Device.startHome();
        // Drops activity starts made during startup, so each test sees only the ones its own
        // actions cause.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    @Test
    public void dockShowsAppsAndContactsButNotHiddenApps() {
        MainActivity home = startWithContacts();
        List<String> saved = Arrays.asList(CHROME, WHATSAPP, CONTACT, Constant.TAG_EMPTY);
        new ArrayHelper(app).saveArray(Constant.DOCK_LIST, new ArrayList<>(saved));
        // WhatsApp is hidden after the list is saved, so the dock shows three cells while the
        // saved list keeps all four entries.
        Constant.hideApp(app, "com.whatsapp");
        Constant.loadDockApps(app);
        idle(100);

        ViewGroup dock = dock(home);
        assertEquals(3, dock.getChildCount());
        assertSame(Constant.DOCK_STILL_VIEW, dock.getChildAt(0).getTag());
        assertSame(Constant.DOCK_STILL_VIEW, dock.getChildAt(1).getTag());
        assertSame(Constant.DOCK_STILL_VIEW, dock.getChildAt(2).getTag());
        assertEquals(saved, dockList());

        // Child 1 is the contact because WhatsApp is skipped. The tap opens the lookup URI built
        // from id 7 and the key "key7" that the provider returns.
        tap(dock.getChildAt(1));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(7, "key7"), opened.getData());
    }

    @Test
    public void tapLaunchesAppButLockedAppAsksForPin() {
        MainActivity home = start();
        tap(dockIcon(home, CHROME));
        assertEquals(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"),
                shadowOf(home).getNextStartedActivity().getComponent());

        // Once Chrome is locked, a tap starts nothing and opens the PIN dialog instead.
        Constant.addApptoLock(app, "com.android.chrome");
        tap(dockIcon(home, CHROME));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Enter PIN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void popupOffersShortcutsAndAppActions() {
        // The wrapper reports Chrome's package name, so the shortcut built with it belongs to
        // Chrome.
        Context chrome = new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.android.chrome"; }
        };
        shadowOf(app.getSystemService(LauncherApps.class)).addDynamicShortcut(new ShortcutInfo.Builder(chrome, "tab")
                .setShortLabel("New tab").setIntent(new Intent(Intent.ACTION_VIEW))
                .setActivity(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main")).build());
        MainActivity home = start();

        longPress(dockIcon(home, CHROME));
        // Chrome's shortcuts come first, then the app actions. The trailing space in "Lock " is
        // part of the label.
        assertEquals(Arrays.asList("New tab", "Lock ", "Hide App", "App Info", "Remove", "Uninstall"), popupRows());
        clickRow("App Info");
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.android.chrome", info.getDataString());

        // A double tap opens the popup again after the earlier row click closed it.
        doubleTap(dockIcon(home, CHROME));
        clickRow("Uninstall");
        Intent uninstall = shadowOf(home).getNextStartedActivity();
        assertEquals(UninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        assertEquals("com.android.chrome", uninstall.getStringExtra("package_name"));

        doubleTap(dockIcon(home, CHROME));
        clickRow("Remove");
        assertFalse(dockList().contains(CHROME));
        // Removing Chrome leaves three of the four default cells.
        assertEquals(3, dock(home).getChildCount());
    }

    @Test
    public void lockNeedsPinAndUnlockFreesApp() {
        MainActivity home = start();
        doubleTap(dockIcon(home, CHROME));
        clickRow("Lock ");
        // With no LOCK_PIN in the "mypref" preferences, Lock refuses with a toast and locks
        // nothing.
        assertEquals("Create Pin to Lock Apps", ShadowToast.getTextOfLatestToast());
        assertTrue(Constant.getLockedList(app).isEmpty());

        // commit() writes the preference synchronously, so the next click already sees the PIN.
        app.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("LOCK_PIN", "1234").commit();
        doubleTap(dockIcon(home, CHROME));
        clickRow("Lock ");
        assertEquals(Collections.singletonList("com.android.chrome"), Constant.getLockedList(app));

        doubleTap(dockIcon(home, CHROME));
        // The row now reads "Unlock ", and unlocking needs the same PIN typed into the dialog.
        clickRow("Unlock ");
        Device.answer("Enter PIN", "1234", "Unlock");
        assertTrue(Constant.getLockedList(app).isEmpty());
    }

    @Test
    public void hideIsPrimeOnly() {
        MainActivity home = start();
        doubleTap(dockIcon(home, CHROME));
        clickRow("Hide App");
        // Hiding is refused until the purchase flag is set.
        assertEquals("Prime Feature", ShadowToast.getTextOfLatestToast());
        assertTrue(Constant.getHiddenApp(app).isEmpty());

        Constant.setItemPurchased(app, true);
        doubleTap(dockIcon(home, CHROME));
        clickRow("Hide App");
        assertEquals(Collections.singletonList("com.android.chrome"), Constant.getHiddenApp(app));
        // Hiding an app also starts BlackActivity.
        assertEquals(BlackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragReordersDockAndIconTakesDropsAfterAnEndedDrag() {
        MainActivity home = start();
        DockFragment fragment = dockFragment(home);
        ArrayList<String> before = dockList();
        View first = dock(home).getChildAt(0);
        View second = dock(home).getChildAt(1);

        longPress(first);
        // A long press marks the cell as being dragged through its tag.
        assertSame(Constant.DOCK_DRAG_VIEW, first.getTag());
        // An ended drag restores the still tag and visibility, so the icon can take drops again;
        // the later drop checks this.
        fragment.onDrag(second, drag(DragEvent.ACTION_DRAG_ENDED, first));
        idle(100);
        assertSame(Constant.DOCK_STILL_VIEW, first.getTag());
        assertEquals(View.VISIBLE, first.getVisibility());

        longPress(second);
        // Dropping the second icon on the first swaps entries 0 and 1 in the saved list.
        fragment.onDrag(first, drag(DragEvent.ACTION_DROP, second));
        Collections.swap(before, 0, 1);
        assertEquals(before, dockList());
    }

    @Test
    public void emptyDockSlotTakesADockIconAndAHomeItem() {
        MainActivity home = start();
        ArrayList<String> saved = dockList();
        // The default dock has four entries, so the added empty slot is index 4 and shows as child
        // 4.
        saved.add(Constant.TAG_EMPTY);
        new ArrayHelper(app).saveArray(Constant.DOCK_LIST, saved);
        Constant.loadDockApps(app);
        idle(100);
        DockFragment fragment = dockFragment(home);
        View first = dock(home).getChildAt(0);
        longPress(first);
        // Dropping icon 0 on the empty slot swaps the two entries.
        fragment.onDrag(dock(home).getChildAt(4), drag(DragEvent.ACTION_DROP, first));
        Collections.swap(saved, 0, 4);
        assertEquals(saved, dockList());

        ViewGroup page = MainActivity.fragmentsList.get(0).getView().findViewById(R.id.home_lay);
        View whatsapp = homeCell(page, "WhatsApp");
        longPress(whatsapp);
        fragment.onDrag(dock(home).getChildAt(0), drag(DragEvent.ACTION_DROP, whatsapp));
        // A home cell dropped on a dock icon is appended at the end, index 5, with "//0.0//0.0"
        // added after its entry.
        assertEquals(WHATSAPP + "//0.0//0.0", dockList().get(5));
    }

    @Test
    public void homeAppAndContactDroppedOnDockJoinIt() {
        MainActivity home = startWithContacts();
        DockFragment fragment = dockFragment(home);
        ArrayHelper lists = new ArrayHelper(app);
        ViewGroup page = MainActivity.fragmentsList.get(0).getView().findViewById(R.id.home_lay);
        View whatsapp = homeCell(page, "WhatsApp");
        // A home cell's id is its index in the FIRST_HOME list, so this reads the entry that will
        // move.
        String moved = lists.getArray(Constant.FIRST_HOME).get(whatsapp.getId());
        longPress(whatsapp);
        // Dropping on the dock container appends the entry at index 4, empties its home slot and
        // adds a fifth cell.
        fragment.onDrag(home.findViewById(R.id.dock_fragment_main), drag(DragEvent.ACTION_DROP, whatsapp));
        idle(100);
        assertEquals(moved, dockList().get(4));
        assertEquals(Constant.TAG_EMPTY, lists.getArray(Constant.FIRST_HOME).get(whatsapp.getId()));
        assertEquals(5, dock(home).getChildCount());

        ArrayList<String> cells = lists.getArray(Constant.FIRST_HOME);
        // Puts the contact into the slot WhatsApp freed and reloads the home page so it shows as a
        // cell.
        int slot = cells.indexOf(Constant.TAG_EMPTY);
        cells.set(slot, CONTACT);
        lists.saveArray(Constant.FIRST_HOME, cells);
        Constant.loadHomeApps(app, "load_home_" + Constant.FIRST_HOME);
        idle(100);
        View contact = null;
        // The contact's cell is found by the id that equals its slot index.
        for (int i = 0; i < page.getChildCount(); i++) if (page.getChildAt(i).getId() == slot) contact = page.getChildAt(i);
        longPress(contact);
        fragment.onDrag(dock(home).getChildAt(0), drag(DragEvent.ACTION_DROP, contact));
        idle(100);
        // The contact entry is appended at index 5 unchanged, and its home slot becomes empty.
        assertEquals(CONTACT, dockList().get(5));
        assertEquals(Constant.TAG_EMPTY, lists.getArray(Constant.FIRST_HOME).get(slot));
        assertEquals(6, dock(home).getChildCount());
    }
}
