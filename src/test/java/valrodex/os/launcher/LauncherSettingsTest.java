/*
 * Robolectric tests for the launcher settings screen, a grid of tiles where a tap opens a fragment
 * in a panel that replaces the grid until back or the back arrow returns to it. Choices made in
 * those fragments (dock colour, wallpaper blur, icon pack, font) are stored through Constant, set
 * APPLY_CHANGES and start MainActivity. The home screen is then paused and resumed to check that
 * saved values reach its views. Prime-only paths are checked for both unpaid and paid users.
 * Helpers lay out the grid so its view holders exist, let the tiles' delayed action run, and find
 * views by their label text.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrodex.os.launcher.Device.idle;
import static valrodex.os.launcher.Device.texts;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingsTest {

    @Before
    public void reset() {
        // Both static flags are cleared so a value set by an earlier test cannot leak into the
        // next one.
        Constant.APPLY_CHANGES = false;
        Constant.showAdMain = false;
    }

    @Test
    public void gridOpensEachTileInThePanelAndBackLeavesScreenThenPanel() {
        LauncherSettings settings = openFromAllApps();
        // Twelve tiles for an unpaid user; several labels end with a space, and these strings must
        // match them exactly.
        assertEquals(Arrays.asList("Color Scheme", "Wallpaper", "Live Wallpaper", "Icon Packs", "App Locker", "Hidden Apps",
                "Fonts", "Gestures ", "Search Settings", "Feedback ", "Rate App ", "Prime Version "), texts(grid(settings)));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.unlock_prime).getVisibility());

        // Pairs of an adapter position in the list above and the fragment class its tile opens,
        // e.g. 3 is "Icon Packs" and opens IconPackFragment.
        Object[][] screens = {{0, ColorScheme.class}, {3, IconPackFragment.class}, {6, FontFragment.class},
                {7, GestureSettings.class}, {8, SearchSettingFragment.class}};
        for (Object[] screen : screens) {
            tap(settings, (Integer) screen[0]);
            Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.frag_container);
            assertEquals(screen[1], shown.getClass());
            assertEquals(View.VISIBLE, settings.findViewById(R.id.frag_container).getVisibility());
            assertEquals(View.GONE, grid(settings).getVisibility());
            // Back from an open panel hides the panel and brings the grid back instead of
            // finishing the screen.
            settings.onBackPressed();
            idle(0);
            assertEquals(View.GONE, settings.findViewById(R.id.frag_container).getVisibility());
            assertEquals(View.VISIBLE, grid(settings).getVisibility());
        }
        tap(settings, 7);
        // The back arrow inside the Gestures screen returns to the grid in the same way; only back
        // pressed from the grid finishes the activity.
        settings.findViewById(R.id.back_arrow).performClick();
        idle(150);
        assertEquals(View.VISIBLE, grid(settings).getVisibility());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void paidUserSeesNeitherPrimeTileNorUnlockBanner() {
        Constant.setItemPurchased(RuntimeEnvironment.getApplication(), true);
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        idle(0);
        // A paid user gets 11 tiles because the "Prime Version " tile is left out.
        assertEquals(11, grid(settings).getAdapter().getItemCount());
        assertFalse(texts(grid(settings)).contains("Prime Version "));
        assertEquals(View.GONE, settings.findViewById(R.id.unlock_prime).getVisibility());
    }

    @Test
    public void swatchSetsDockColourThatHomeAppliesOnResume() {
        Device.installUsualApps();
        ActivityController<MainActivity> home = Device.startHomeController();
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        // Tile 0 is Color Scheme; the clicked view is the first child of the second swatch in the
        // first swatch row.
        tap(settings, 0);
        ViewGroup swatches = settings.findViewById(R.id.color_flow_1);
        ((ViewGroup) swatches.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("Color Scheme Changed", ShadowToast.getTextOfLatestToast());
        idle(150);
        assertTrue(Constant.APPLY_CHANGES);
        assertStarted(settings, MainActivity.class);

        // Pausing and resuming home is what makes it apply the saved changes, now that
        // APPLY_CHANGES is set.
        home.pause().resume();
        idle(0);
        // The second swatch's colour must be the stored dock colour, the dock background and the
        // navigation bar colour.
        int colour = Color.parseColor("#f5d3d3");
        assertEquals(colour, Constant.getDockColor(settings));
        assertEquals(colour, ((ColorDrawable) home.get().findViewById(R.id.dock_lay).getBackground()).getColor());
        assertEquals(colour, home.get().getWindow().getNavigationBarColor());
    }

    @Test
    public void blurSwitchTurnsWallpaperBlurOnAndOff() {
        Device.installUsualApps();
        ActivityController<MainActivity> home = Device.startHomeController();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View dock = home.get().findViewById(R.id.dock_lay);
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        tap(settings, 0);
        Switch blur = settings.findViewById(R.id.blur_switch);
        blur.performClick();
        assertTrue(Constant.isBlurringOn(settings));
        // While blur is on the cont_1 section is hidden and the dock background is transparent;
        // turning blur off shows the section and restores the stored dock colour.
        assertEquals(View.GONE, settings.findViewById(R.id.cont_1).getVisibility());
        home.pause().resume();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) dock.getBackground()).getColor());

        blur.performClick();
        assertFalse(Constant.isBlurringOn(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cont_1).getVisibility());
        home.pause().resume();
        assertEquals(Constant.getDockColor(settings), ((ColorDrawable) dock.getBackground()).getColor());
    }

    @Test
    public void iconPacksListDefaultAndInstalledPacksAndSystemDefaultAppliesAtOnce() {
        installIconPack("com.example.icons", "Neon Icons");
        Constant.setIconPack(RuntimeEnvironment.getApplication(), "com.example.icons");
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        tap(settings, 3);
        // The pack list puts "System Default" first, followed by each installed pack under its
        // label.
        assertEquals(Arrays.asList("System Default", "Neon Icons"), packs(settings));

        clickText(settings.findViewById(R.id.frag_container), "System Default");
        // System Default is stored as "Default_APP" and applied straight away, without any prime
        // check.
        assertEquals("Default_APP", Constant.getIconPack(settings));
        assertTrue(Constant.APPLY_CHANGES);
        assertStarted(settings, MainActivity.class);
    }

    @Test
    public void otherIconPackAsksUnpaidUserForPrimeAndIsAppliedWhenPaid() {
        installIconPack("com.example.icons", "Neon Icons");
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        tap(settings, 3);
        clickText(settings.findViewById(R.id.frag_container), "Neon Icons");
        idle(150);
        // For an unpaid user a third-party pack only opens the "Prime feature" dialog: the stored
        // pack stays the default, nothing is flagged and no activity is started.
        assertEquals("Prime feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Default_APP", Constant.getIconPack(settings));
        assertFalse(Constant.APPLY_CHANGES);
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The same tap after purchase stores the pack's package name and restarts home.
        Constant.setItemPurchased(settings, true);
        clickText(settings.findViewById(R.id.frag_container), "Neon Icons");
        idle(150);
        assertEquals("com.example.icons", Constant.getIconPack(settings));
        assertTrue(Constant.APPLY_CHANGES);
        assertStarted(settings, MainActivity.class);
    }

    @Test
    public void chosenFontIsTheTypefaceOfTheNextScreenBuild() {
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        Typeface before = ((TextView) settings.findViewById(R.id.settings_text)).getTypeface();
        tap(settings, 6);
        clickText(settings.findViewById(R.id.frag_container), "serif");
        idle(150);
        assertTrue(Constant.APPLY_CHANGES);
        assertStarted(settings, MainActivity.class);

        Typeface serif = Typeface.create("serif", Typeface.NORMAL);
        // The chosen font is checked through Constant and on a freshly built settings screen,
        // since the one already open is not rebuilt.
        assertEquals(serif, Constant.getTypeface(settings));
        LauncherSettings next = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        assertEquals(serif, ((TextView) next.findViewById(R.id.settings_text)).getTypeface());
        // Ensures the font really changed, so the test cannot pass just because the default
        // already matched serif.
        assertNotEquals(before, serif);
    }

    // ---- helpers ----

    /** Starts the home screen, opens the app drawer activity and taps its settings icon. */
    private static LauncherSettings openFromAllApps() {
        Device.installUsualApps();
        Device.startHome();
        // The settings screen is reached the way a user reaches it, from the settings icon of the
        // app drawer activity.
        AllAppsActivity allApps = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        allApps.findViewById(R.id.settings_icon).performClick();
        Intent intent = shadowOf(allApps).getNextStartedActivity();
        assertEquals(LauncherSettings.class.getName(), intent.getComponent().getClassName());
        // The settings activity is built with the very intent the drawer started.
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class, intent).setup().get();
        idle(0);
        return settings;
    }

    static RecyclerView grid(LauncherSettings settings) {
        return settings.findViewById(R.id.settings_recylerview);
    }

    /** Taps the tile at an adapter position and runs the 100 ms delayed action. */
    static void tap(LauncherSettings settings, int position) {
        RecyclerView grid = grid(settings);
        // Measuring at 1080 px wide with an unbounded height and laying out makes the grid bind
        // every tile, so a view holder exists for any position; without it the lookup below
        // returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.singleList).performClick();
        // The tile's action runs after a 100 ms delay, so 150 ms of idling lets it complete.
        idle(150);
    }

    static void assertStarted(Activity from, Class<?> target) {
        // Consumes the next started intent, so each call checks exactly one start in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
    }

    static void clickText(View root, String text) {
        // Finds the first view whose whole text equals the label; a missing label leaves found
        // null and the climb below throws.
        View found = findText(root, text);
        // The pack tiles listen on the tile around the label.
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
    }

    private static View findText(View view, String text) {
        // Depth-first, first match in child order; returns null when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static List<String> packs(LauncherSettings settings) {
        // Every text in the panel, which for the icon pack screen is the list of pack labels.
        return texts(settings.findViewById(R.id.frag_container));
    }

    /** An icon pack: a package whose activity answers org.adw.launcher.THEMES. */
    private static void installIconPack(String pkg, String label) {
        // Installs the package, then registers one activity with the same ApplicationInfo and a
        // THEMES intent filter, so a query for that action finds the pack and reads the given
        // label.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        Device.packages().installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Theme");
        Device.packages().addActivityIfNotPresent(component).applicationInfo = app;
        Device.packages().addIntentFilterForActivity(component, new IntentFilter("org.adw.launcher.THEMES"));
    }
}
