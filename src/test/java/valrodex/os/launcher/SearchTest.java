/*
 * Robolectric tests of the search screen opened from the home icon. They cover app matching and
 * ordering, hidden apps, the app, contact and suggestion settings, contact results, the web
 * buttons and saved recent searches. They also cover the recent panel and the long-press app menus
 * with their lock, hide, info, uninstall, add-to-home and shortcut rows. Static helpers both drive
 * views through raw touch events and find menu rows by label. The checkAppMenu and checkAddToHome
 * helpers reopen a menu through a Supplier before every tap, because each tap closes it. Static
 * lists and flags are reset before each test.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Package and activity of the Chrome entry the shared menu checks use; add-to-home expects
     * exactly these two names in the saved home entry.
     */
    static final String CHROME = "com.android.chrome", CHROME_MAIN = "com.google.android.apps.chrome.Main";

    @Before
    public void reset() {
        // The contact list and the started-shortcut list are static, so they are cleared here to
        // keep one test's contacts or shortcut starts from reaching the next.
        Constant.APPLY_CHANGES = false;
        SearchActivity2.allContactList.clear();
        Device.Shortcuts.started.clear();
        Device.installUsualApps();
    }

    // ---- helpers also used by AllAppsTest and FolderTest ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View v) {
        // Touches at (1, 1), just inside the top-left corner, so the point lands on the view
        // whatever its size.
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
        idle(500);
    }

    static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        // The press is held across 700 ms of looper time, so a long-press callback posted on
        // ACTION_DOWN runs before ACTION_UP.
        idle(700);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
        idle(100);
    }

    /**
     * Depth-first pre-order search that checks the root first and returns the first match, or null
     * if no view matches.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null) return found;
            }
        return null;
    }

    /** The menu row whose label is text. */
    static View row(View menu, String text) {
        View label = find(menu, v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text));
        // Returns the label's parent as the clickable row, or null when no label matches; trimming
        // lets labels with padding spaces match.
        return label == null ? null : (View) label.getParent();
    }

    /** Taps a home screen icon and starts the activity it asks for. */
    static <T extends Activity> ActivityController<T> start(MainActivity home, int iconId, Class<T> cls) {
        home.findViewById(iconId).performClick();
        idle(150);
        Intent intent = started();
        // Checks that the icon asked for cls before building that activity from the very same
        // intent, so any extras the icon set reach it.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before the extra idle lets
        // posted work finish.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(300);
        return controller;
    }

    static <T extends Activity> T open(MainActivity home, int iconId, Class<T> cls) {
        return start(home, iconId, cls).get();
    }

    static void assertLaunched(String pkg) {
        Intent intent = started();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals(pkg, intent.getComponent().getPackageName());
    }

    /**
     * Runs the Lock, Unlock, App Info, Uninstall and Hide rows of an app menu that open() shows,
     * waiting ms after each tap: no PIN asks for one, the PIN dialog saves it, then the app locks
     * and unlocks; Hide is refused until Prime is bought.
     */
    static void checkAppMenu(Supplier<View> open, String pkg, int ms) {
        // Each row access calls open.get() again, because tapping a row closes the menu; ms is how
        // long the menu's delayed work gets.
        row(open.get(), "Lock").performClick();
        idle(ms);
        assertEquals("Create Pin to Lock Apps", ShadowToast.getTextOfLatestToast());
        assertTrue(Constant.getLockedList(app()).isEmpty());
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(pinDialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("1234");
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("1234", Constant.getLockPin(app()));

        row(open.get(), "Lock").performClick();
        idle(ms);
        assertEquals(Arrays.asList(pkg), Constant.getLockedList(app()));
        row(open.get(), "Unlock").performClick();
        idle(ms);
        assertEquals(Arrays.asList(pkg), Constant.getLockedList(app()));
        // Locking needs no PIN re-entry, but unlocking leaves the list unchanged until the PIN
        // dialog is answered with the saved PIN.
        Device.answer("Enter PIN", "1234", "Unlock");
        assertTrue(Constant.getLockedList(app()).isEmpty());

        row(open.get(), "App Info").performClick();
        idle(ms);
        Intent info = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + pkg, info.getDataString());
        row(open.get(), "Uninstall").performClick();
        idle(ms);
        Intent uninstall = started();
        assertEquals(UninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        assertEquals(pkg, uninstall.getStringExtra("package_name"));

        // The first Hide tap is refused with a toast and a dialog; after the purchase flag is set,
        // the same row hides the app and starts BlackActivity.
        row(open.get(), "Hide App").performClick();
        idle(ms);
        assertEquals("Prime Feature", ShadowToast.getTextOfLatestToast());
        assertEquals("Prime feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(Constant.getHiddenApp(app()).isEmpty());
        Constant.setItemPurchased(app(), true);
        row(open.get(), "Hide App").performClick();
        idle(ms);
        assertEquals(Arrays.asList(pkg), Constant.getHiddenApp(app()));
        assertEquals(BlackActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("App hidden", ShadowToast.getTextOfLatestToast());
    }

    /** The first page's list and what it shows, after the "Add to Home" row of open() ran. */
    static void checkAddToHome(Supplier<View> open, int ms) {
        ArrayList<String> before = new ArrayHelper(app()).getArray(Constant.FIRST_HOME);
        // The entry must land in the first empty slot of the first home page; if the page has no
        // empty slot, indexOf gives -1 and after.get(-1) throws.
        int free = before.indexOf(Constant.TAG_EMPTY);
        row(open.get(), "Add to Home").performClick();
        idle(ms);
        ArrayList<String> after = new ArrayHelper(app()).getArray(Constant.FIRST_HOME);
        assertEquals(Constant.TAG_APP + "//" + CHROME + "//" + CHROME_MAIN + "//0.0//0.0", after.get(free));
        assertTrue(texts(MainActivity.fragmentsList.get(0).getView()).contains("Chrome"));
    }

    // ---- search ----

    private static void type(SearchActivity2 search, String text) throws InterruptedException {
        search.search_edit.setText(text);
        // Sleeps 300 ms of real time and then idles the main looper for 50 ms; the assertions that
        // follow read the result lists only after both.
        Thread.sleep(300);
        idle(50);
    }

    private static View result(RecyclerView list, int i) {
        // Null for a position that is not laid out, so shown() works only while every result is
        // bound.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> shown(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) result(list, i).findViewById(id)).getText().toString());
        return names;
    }

    @Test
    public void typingFindsAppsPrefixFirstAndTapOpensAndRemembers() throws Exception {
        SearchActivity2 search = open(Device.startHome(), R.id.search_icon, SearchActivity2.class);
        type(search, "me");
        assertEquals(View.VISIBLE, search.apps_search_container.getVisibility());
        assertEquals(View.GONE, search.recent_search_container.getVisibility());
        // Apps match "me" anywhere in the name, and the one starting with it comes first:
        // Messages, then Camera and Chrome.
        assertEquals(Arrays.asList("Messages", "Camera", "Chrome"), shown(search.apps_search_recylerview, R.id.text1));

        tap(result(search.apps_search_recylerview, 1));
        assertLaunched("com.android.camera2");
        // Tapping a result records "package//activity" in the recent apps list.
        assertEquals(Arrays.asList("com.android.camera2//com.android.camera.CameraLauncher"), Constant.getRecentAppsList(search));
    }

    @Test
    public void searchLeavesOutHiddenAppsAndObeysTheAppSetting() throws Exception {
        MainActivity home = Device.startHome();
        Constant.hideApp(home, "com.android.messaging");
        SearchActivity2 search = open(home, R.id.search_icon, SearchActivity2.class);
        type(search, "me");
        assertEquals(Arrays.asList("Camera", "Chrome"), shown(search.apps_search_recylerview, R.id.text1));

        // The setting is read when a search screen opens, so a new one is opened to see app search
        // turned off.
        Constant.setAppSearchEnabled(home, false);
        search = open(home, R.id.search_icon, SearchActivity2.class);
        type(search, "ca");
        assertEquals(0, search.apps_search_recylerview.getAdapter().getItemCount());
        assertEquals(View.GONE, search.apps_search_container.getVisibility());
    }

    @Test
    public void contactsAreFoundStarredFirstAndOpeningOneRemembersIt() throws Exception {
        // Bob Amberson contains "am" only in a later word and is not expected; of the two names
        // starting with it, Amos Burr, the only row flagged 1, comes first.
        ContactsProvider.register(new Object[]{1, "Amy Adams", 0, 3}, new Object[]{2, "Amos Burr", 1, 0},
                new Object[]{3, "Bob Amberson", 0, 9});
        MainActivity home = Device.startHome();
        Constant.setContactSearchEnabled(home, true);
        SearchActivity2 search = open(home, R.id.search_icon, SearchActivity2.class);
        Device.waitFor(() -> SearchActivity2.allContactList.size() == 3);
        // A search walking the contacts while a newly opened search reloads them keeps its list whole.
        Iterator<ContactsSingle> searching = SearchActivity2.allContactList.iterator();
        searching.next();
        search.Contactlist(search);
        // The second next() is the check: the reload by Contactlist must not disturb an iteration
        // already under way.
        searching.next();
        type(search, "am");
        assertEquals(View.VISIBLE, search.contacts_search_container.getVisibility());
        assertEquals(Arrays.asList("Amos Burr", "Amy Adams"), shown(search.contacts_search_recylerview, R.id.app_name));

        result(search.contacts_search_recylerview, 1).performClick();
        idle(150);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Opening a contact views its content URI by id and records that id as a recent contact.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/1", view.getDataString());
        assertEquals(Arrays.asList("1"), Constant.getRecentContactList(home));

        // Text that is only spaces counts as empty, so both result sections hide.
        type(search, "  ");
        assertEquals(View.GONE, search.contacts_search_container.getVisibility());
        assertEquals(View.GONE, search.apps_search_container.getVisibility());
    }

    @Test
    public void withoutContactPermissionContactSearchIsSwitchedOff() throws Exception {
        MainActivity home = Device.startHome();
        Constant.setContactSearchEnabled(home, true);
        Constant.setContactRecentSearchEnabled(home, true);
        SearchActivity2 search = open(home, R.id.search_icon, SearchActivity2.class);
        // No contacts permission is granted here, so opening the search switches both contact
        // settings off instead of searching.
        assertFalse(Constant.isContactSearchEnabled(home));
        assertFalse(Constant.isContactRecentSearchEnabled(home));
        type(search, "am");
        assertEquals(View.GONE, search.contacts_search_container.getVisibility());
    }

    @Test
    public void webButtonsSearchTheTypedTextAndHideWhenSuggestionsAreOff() throws Exception {
        MainActivity home = Device.startHome();
        SearchActivity2 search = open(home, R.id.search_icon, SearchActivity2.class);
        type(search, "fish & chips #1 ");
        assertEquals(View.VISIBLE, search.search_string_container.getVisibility());
        // The typed text is shown verbatim, with the trailing space kept inside the quotes.
        assertEquals("Search  \"fish & chips #1 \" on", search.search_string_text.getText().toString());
        search.button_1.performClick();
        idle(150);
        // Maps and web search keep the trailing space (%20), but the Play query is trimmed; all
        // three percent-encode spaces, & and #.
        assertEquals("http://maps.google.co.in/maps?q=fish%20%26%20chips%20%231%20", started().getDataString());
        search.button_2.performClick();
        idle(150);
        assertEquals("market://search?q=fish%20%26%20chips%20%231", started().getDataString());
        search.button_3.performClick();
        idle(150);
        assertEquals("http://www.google.com/search?q=fish%20%26%20chips%20%231%20", started().getDataString());
        // Recent searches are stored as "text//tag", newest first, so the order is the reverse of
        // the taps.
        assertEquals(Arrays.asList("fish & chips #1 //TAG_GOOGLE", "fish & chips #1 //TAG_PLAY", "fish & chips #1 //TAG_MAP"),
                new ArrayHelper(home).getArray("RECENT_SEARCHED"));

        Constant.setSearchSugEnabled(home, false);
        search = open(home, R.id.search_icon, SearchActivity2.class);
        type(search, "pizza");
        assertEquals(View.GONE, search.search_string_container.getVisibility());
    }

    @Test
    public void recentPanelShowsEightAppsAndFourContactsAndTapsOpenThem() throws Exception {
        ContactsProvider.register(new Object[]{1, "Ann", 0, 0}, new Object[]{2, "Ben", 0, 0}, new Object[]{3, "Cy", 0, 0},
                new Object[]{4, "Di", 0, 0}, new Object[]{5, "Ed", 0, 0});
        for (int i = 1; i <= 9; i++) Device.installApp("app.n" + i, "app.n" + i + ".Main", "App " + i);
        MainActivity home = Device.startHome();
        Constant.setContactRecentSearchEnabled(home, true);
        // Apps are added 9 down to 1 and the hidden one last; the panel is expected to show the
        // newest eight visible apps, App 1 to App 8.
        for (int i = 9; i >= 1; i--) Constant.addToRecentAppsList(home, "app.n" + i + "//app.n" + i + ".Main");
        Constant.addToRecentAppsList(home, "com.whatsapp//com.whatsapp.Main");
        Constant.hideApp(home, "com.whatsapp");
        for (int i = 5; i >= 1; i--) Constant.addToRecentContactList(home, "" + i);
        // Id 77 matches no registered contact and is skipped, so the four newest existing
        // contacts, Ann to Di, are shown.
        Constant.addToRecentContactList(home, "77");

        SearchActivity2 search = open(home, R.id.search_icon, SearchActivity2.class);
        RecentSearchFragment recent = (RecentSearchFragment) search.getSupportFragmentManager().findFragmentByTag("RECENT_FRAG");
        assertEquals(Arrays.asList("App 1", "App 2", "App 3", "App 4", "App 5", "App 6", "App 7", "App 8"),
                texts(recent.recent_apps_lay));
        assertEquals(Arrays.asList("Ann", "Ben", "Cy", "Di"), texts(recent.recent_contacts_lay));

        type(search, "a");
        assertEquals(View.GONE, search.recent_search_container.getVisibility());
        type(search, "");
        // Clearing the text brings the recent panel back.
        assertEquals(View.VISIBLE, search.recent_search_container.getVisibility());

        tap(recent.recent_apps_lay.getChildAt(1));
        assertLaunched("app.n2");
        View contact = recent.recent_contacts_lay.getChildAt(1);
        tap(contact);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(2, "key2"), view.getData());
        // After the tap, the tile's press effect is undone: scale and alpha return to 1.
        assertEquals(1f, contact.getScaleX(), 0);
        assertEquals(1f, contact.getAlpha(), 0);
    }

    @Test
    public void resultPopupAddsToHomeLocksHidesAndOpensInfoAndUninstall() throws Exception {
        MainActivity home = Device.startHome();
        SearchActivity2 search = open(home, R.id.search_icon, SearchActivity2.class);
        type(search, "chr");
        Supplier<View> popup = () -> {
            longPress(result(search.apps_search_recylerview, 0));
            return search.popupWindowApp.getContentView();
        };
        checkAddToHome(popup, 300);
        // Add to Home also closes the popup.
        assertFalse(search.popupWindowApp.isShowing());
        checkAppMenu(popup, CHROME, 300);
    }

    @Test
    public void recentTilePopupAddsToHomeLocksHidesAndOpensInfoAndUninstall() throws Exception {
        MainActivity home = Device.startHome();
        Constant.addToRecentAppsList(home, CHROME + "//" + CHROME_MAIN);
        SearchActivity2 search = open(home, R.id.search_icon, SearchActivity2.class);
        RecentSearchFragment recent = (RecentSearchFragment) search.getSupportFragmentManager().findFragmentByTag("RECENT_FRAG");
        Supplier<View> popup = () -> {
            longPress(recent.recent_apps_lay.getChildAt(0));
            return recent.popupWindowApp.getContentView();
        };
        checkAddToHome(popup, 300);
        checkAppMenu(popup, CHROME, 300);
    }

    @Test
    @Config(shadows = Device.Shortcuts.class)
    public void popupListsAndStartsTheAppsShortcutsUnlessLocked() throws Exception {
        MainActivity home = Device.startHome();
        // A dynamic shortcut registered through the Device.Shortcuts shadow is expected to appear
        // as a popup row under its short label.
        ShortcutInfo chat = new ShortcutInfo.Builder(home.createPackageContext(CHROME, 0), "incognito")
                .setShortLabel("New incognito tab").setIntent(new Intent(Intent.ACTION_VIEW)).build();
        ((Device.Shortcuts) Shadow.extract(home.getSystemService(LauncherApps.class))).addDynamicShortcut(chat);
        SearchActivity2 search = open(home, R.id.search_icon, SearchActivity2.class);
        type(search, "chr");
        longPress(result(search.apps_search_recylerview, 0));
        row(search.popupWindowApp.getContentView(), "New incognito tab").performClick();
        // Starting it records "package/id" in the shadow's started list.
        assertEquals(Arrays.asList(CHROME + "/incognito"), Device.Shortcuts.started);

        Constant.addApptoLock(home, CHROME);
        longPress(result(search.apps_search_recylerview, 0));
        // Once the app is locked, its shortcuts are left out of the popup and the menu offers
        // Unlock.
        assertNull(row(search.popupWindowApp.getContentView(), "New incognito tab"));
        assertNotNull(row(search.popupWindowApp.getContentView(), "Unlock"));
    }
}
