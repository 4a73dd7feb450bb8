/*
 * Robolectric tests for the app drawer, AllAppsActivity, and for the edit-category dialog opened
 * from the home screen's apps panel. Each test starts a home screen with the usual apps installed
 * by Device, opens the drawer through the windows icon, then drives views directly and checks
 * labels, launched intents, saved arrays and toasts. Timing rests on idle and waitFor so that
 * background loading and delayed handlers finish before assertions.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static valrodex.os.launcher.Device.idle;
import static valrodex.os.launcher.SearchTest.CHROME;
import static valrodex.os.launcher.SearchTest.CHROME_MAIN;
import static valrodex.os.launcher.SearchTest.app;
import static valrodex.os.launcher.SearchTest.longPress;
import static valrodex.os.launcher.SearchTest.open;
import static valrodex.os.launcher.SearchTest.row;
import static valrodex.os.launcher.SearchTest.started;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {

    /**
     * APPLY_CHANGES is static and outlives a test, so it is cleared before each one along with the
     * installed apps.
     */
    @Before
    public void reset() {
        Constant.APPLY_CHANGES = false;
        Device.installUsualApps();
    }

    /**
     * Idles 50 ms, then reads the label of each attached child only, so it lists the rows laid
     * out, not every adapter item.
     */
    private static List<String> names(AllAppsActivity drawer) {
        idle(50);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.recyler_view.getChildCount(); i++)
            names.add(((TextView) drawer.recyler_view.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        return names;
    }

    private static View cell(AllAppsActivity drawer, String name) {
        return SearchTest.find(drawer.recyler_view, v -> v.getId() == R.id.mainlay
                && ((TextView) v.findViewById(R.id.text1)).getText().toString().equals(name));
    }

    /**
     * Waits until the adapter holds exactly count items instead of asserting at once after
     * setText.
     */
    private static void filter(AllAppsActivity drawer, String text, int count) {
        drawer.search_bar.setText(text);
        Device.waitFor(() -> drawer.recyler_view.getAdapter().getItemCount() == count);
    }

    @Test
    public void gridListsAppsThatAreNotHiddenWithIconsAndTapOpens() {
        MainActivity home = Device.startHome();
        // The hidden WhatsApp must be left out, leaving six names in alphabetical order.
        Constant.hideApp(home, "com.whatsapp");
        AllAppsActivity drawer = open(home, R.id.windows_icon, AllAppsActivity.class);
        assertEquals(Arrays.asList("Camera", "Chrome", "Messages", "OS Launcher", "Phone", "YouTube"), names(drawer));
        RecyclerView grid = drawer.recyler_view;
        // Child 4 is Phone; its icon may appear later, so the test waits for a drawable before
        // tapping.
        Device.waitFor(() -> ((ImageView) grid.getChildAt(4).findViewById(R.id.icon1)).getDrawable() != null);

        SearchTest.tap(cell(drawer, "Phone"));
        SearchTest.assertLaunched("com.android.dialer");
    }

    @Test
    public void searchBarFiltersByPrefixThenBySubstring() {
        AllAppsActivity drawer = open(Device.startHome(), R.id.windows_icon, AllAppsActivity.class);
        // Per the expected counts, "ch" finds Chrome, "ss" finds nothing although "Messages"
        // contains it, "sag" finds Messages, and an empty query brings back all seven apps.
        filter(drawer, "ch", 1);
        assertEquals(Arrays.asList("Chrome"), names(drawer));
        filter(drawer, "ss", 0);
        filter(drawer, "sag", 1);
        assertEquals(Arrays.asList("Messages"), names(drawer));
        filter(drawer, "", 7);
    }

    @Test
    public void indexBarJumpsToTheTouchedLetter() {
        // Forty apps named Quiz 10 to Quiz 49 all start with Q and push later letters off the
        // first screen.
        for (int i = 10; i < 50; i++) Device.installApp("quiz.n" + i, "quiz.n" + i + ".Main", "Quiz " + i);
        AllAppsActivity drawer = open(Device.startHome(), R.id.windows_icon, AllAppsActivity.class);
        RecyclerView grid = drawer.recyler_view;
        Object[] sections = drawer.homeSearchAdapter.getSections();
        assertEquals(Arrays.asList("C", "M", "O", "P", "Q", "W", "Y"), Arrays.asList(sections));
        LinearLayoutManager layout = (LinearLayoutManager) grid.getLayoutManager();
        assertEquals(0, layout.findFirstVisibleItemPosition());

        // x sits 2 px inside the right edge; y is the middle of the fifth of seven equal bands,
        // the "Q" section, e.g. 700 px high gives 700 * 4.5 / 7 = 450.
        float x = grid.getWidth() - 2, y = grid.getHeight() * 4.5f / sections.length;
        SearchTest.touch(grid, MotionEvent.ACTION_DOWN, x, y);
        SearchTest.touch(grid, MotionEvent.ACTION_UP, x, y);
        idle(50);
        // The test expects position 4 first visible and position 5 to hold Quiz 10, the first Q
        // app.
        assertEquals(4, layout.findFirstVisibleItemPosition());
        assertEquals("Quiz 10", ((TextView) grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void settingsIconOpensLauncherSettings() {
        AllAppsActivity drawer = open(Device.startHome(), R.id.windows_icon, AllAppsActivity.class);
        drawer.settings_icon.performClick();
        assertTrue(drawer.isFinishing());
        assertEquals(LauncherSettings.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void longPressMenuAddsToHomeLocksHidesAndOpensInfoAndUninstall() {
        AllAppsActivity drawer = open(Device.startHome(), R.id.windows_icon, AllAppsActivity.class);
        // Reopens the long-press menu on Chrome each time it is called, so the shared checks can
        // use it after each action closes the menu.
        Supplier<View> menu = () -> {
            longPress(cell(drawer, "Chrome"));
            assertEquals(View.VISIBLE, drawer.longPressView.getVisibility());
            return drawer.info_container;
        };
        SearchTest.checkAddToHome(menu, 500);
        assertEquals(View.GONE, drawer.longPressView.getVisibility());
        SearchTest.checkAppMenu(menu, CHROME, 500);
        // After the shared app-menu checks, Chrome is expected to be gone from the grid while
        // WhatsApp is listed.
        assertEquals(Arrays.asList("Camera", "Messages", "OS Launcher", "Phone", "WhatsApp", "YouTube"), names(drawer));
    }

    @Test
    public void addToHomeTakesTheSlotOfAHiddenAppFirst() {
        MainActivity home = Device.startHome();
        ArrayList<String> page = new ArrayHelper(home).getArray(Constant.FIRST_HOME);
        int whatsApp = page.indexOf(Constant.TAG_APP + "//com.whatsapp//com.whatsapp.Main//0.0//0.0");
        // WhatsApp's slot on the first home page lies before the first empty slot, so Chrome
        // landing at that index shows the hidden app's slot is taken ahead of an empty one.
        assertTrue(whatsApp < page.indexOf(Constant.TAG_EMPTY));
        Constant.hideApp(home, "com.whatsapp");
        AllAppsActivity drawer = open(home, R.id.windows_icon, AllAppsActivity.class);
        longPress(cell(drawer, "Chrome"));
        row(drawer.info_container, "Add to Home").performClick();
        idle(500);
        assertEquals(Constant.TAG_APP + "//" + CHROME + "//" + CHROME_MAIN + "//0.0//0.0",
                new ArrayHelper(home).getArray(Constant.FIRST_HOME).get(whatsApp));
    }

    @Test
    public void unpaidHideKeepsTheMenuOpenAndReturningFromUninstallKeepsHiddenAppsOut() {
        MainActivity home = Device.startHome();
        Constant.hideApp(home, "com.whatsapp");
        ActivityController<AllAppsActivity> controller = SearchTest.start(home, R.id.windows_icon, AllAppsActivity.class);
        AllAppsActivity drawer = controller.get();
        longPress(cell(drawer, "Chrome"));
        row(drawer.info_container, "Hide App").performClick();
        idle(500);
        // Hiding without the paid feature only shows this toast and leaves the menu open.
        assertEquals("Prime Feature", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, drawer.longPressView.getVisibility());

        row(drawer.info_container, "Uninstall").performClick();
        idle(500);
        assertNotNull(started());
        // The full stop and restart cycle reloads the drawer; the hidden WhatsApp must still be
        // absent afterwards.
        controller.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("Camera", "Chrome", "Messages", "OS Launcher", "Phone", "YouTube"), names(drawer));
    }

    @Test
    public void editCategoryDialogFromThePanelListsAppsAndOnBackAppendsTheTickedOnesToThePanel() {
        for (int i = 10; i < 30; i++) Device.installApp("quiz.n" + i, "quiz.n" + i + ".Main", "Quiz " + i);
        MainActivity home = Device.startHome();
        Constant.hideApp(home, "com.whatsapp");
        // A prior entry lets the test see that newly ticked apps are appended after it rather than
        // replacing it.
        new ArrayHelper(home).saveArray(CategoryFirebaseFragment.WHAT_CATEGORY, new ArrayList<>(Arrays.asList("old.app")));

        MainActivity.all_apps_lay.findViewById(R.id.edit_category).performClick();
        idle(100);
        DialogEditCategory edit = (DialogEditCategory) home.getSupportFragmentManager().findFragmentByTag("edit_category");
        RecyclerView list = DialogEditCategory.recyclerView;
        assertTrue(edit.getDialog().isShowing());
        assertEquals("Camera", label(list, 0));
        Object[] sections = DialogEditCategory.allAppsAdapter.getSections();
        int q = Arrays.asList(sections).indexOf("Q");
        // y is the middle of the "Q" band: (q + 0.5) of the list height divided by the number of
        // sections.
        float x = list.getWidth() - 2, y = (q + 0.5f) * list.getHeight() / sections.length;
        SearchTest.touch(list, MotionEvent.ACTION_DOWN, x, y);
        SearchTest.touch(list, MotionEvent.ACTION_UP, x, y);
        idle(50);
        assertEquals("Quiz 10", label(list, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition()));

        edit.searchApp.setText("c");
        Device.waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle(50);
        // Camera is tapped three times, so a toggle leaves it ticked just like Chrome's single
        // tap.
        for (String name : new String[]{"Chrome", "Camera", "Camera", "Camera"}) {
            SearchTest.find(list, v -> v.getId() == R.id.singlelist
                    && ((TextView) v.findViewById(R.id.textView)).getText().toString().equals(name)).performClick();
            idle(100);
        }
        assertEquals(View.VISIBLE, SearchTest.find(list, v -> v.getId() == R.id.singlelist
                && ((TextView) v.findViewById(R.id.textView)).getText().toString().equals("Chrome")).findViewById(R.id.selected_image).getVisibility());

        edit.getDialog().onBackPressed();
        // Saved order is old.app, then Chrome, then Camera, following the ticks rather than the
        // list's alphabetical order.
        assertEquals(Arrays.asList("old.app", CHROME, "com.android.camera2"), new ArrayHelper(home).getArray(CategoryFirebaseFragment.WHAT_CATEGORY));
        idle(400);
        assertTrue(edit.getDialog() == null || !edit.getDialog().isShowing());
        // old.app is not installed, so the panel shows only the Edit entry and the two ticked
        // apps.
        assertEquals(Arrays.asList("Edit", "Chrome", "Camera"), Device.texts(MainActivity.all_apps_lay));
        row(MainActivity.all_apps_lay, "Chrome").performClick();
        SearchTest.assertLaunched(CHROME);
    }

    @Test
    public void editCategoryBackJustBeforeTheHomeScreenIsDestroyedSavesWithoutCrashing() {
        ActivityController<MainActivity> controller = Device.startHomeController();
        MainActivity.all_apps_lay.findViewById(R.id.edit_category).performClick();
        idle(100);
        DialogEditCategory edit = (DialogEditCategory) controller.get().getSupportFragmentManager().findFragmentByTag("edit_category");
        SearchTest.find(DialogEditCategory.recyclerView, v -> v.getId() == R.id.singlelist
                && ((TextView) v.findViewById(R.id.textView)).getText().toString().equals("Camera")).performClick();
        idle(100);
        edit.getDialog().onBackPressed();
        // The home screen is destroyed right after back, before the 400 ms idle, and the tick must
        // still be saved.
        controller.pause().stop().destroy();
        idle(400);
        assertEquals(Arrays.asList("com.android.camera2"), new ArrayHelper(controller.get()).getArray(CategoryFirebaseFragment.WHAT_CATEGORY));
    }

    /**
     * Reads the label at an adapter position; that holder must be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    private static String label(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView)).getText().toString();
    }
}
