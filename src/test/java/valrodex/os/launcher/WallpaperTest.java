/*
 * Checks the wallpaper screens reached from LauncherSettings against a local HTTP server process
 * that serves the image files in its walls folder. The server starts once for the class and stops
 * after it; unreachableServerLeavesEmptyGrid stops and restarts it itself. Downloads, Glide loads
 * and uCrop work on real threads, so tests poll with waitFor, which advances the main looper until
 * a condition holds. openFull holds back the download task until the activity is set up. Expected
 * images are read from the same folder and compared by the colour at each bitmap's centre.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Wallpapers from LauncherSettings' tiles, against the stand-in server in stubs/wallpaper-server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * Folder of images that the server serves and that the tests read to know what it should list
     * and return.
     */
    private static final Path WALLS = Paths.get("stubs/wallpaper-server/walls");
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server as a separate JVM from its single source file, using the source-file
        // launcher of the current Java installation; the server's stderr goes to this process's
        // stderr.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/wallpaper-server/WallpaperServer.java", WALLS.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server writes its first line to stdout. A line starting with listening
        // means it is ready; anything else, or end of stream, fails the class.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening")) throw new IllegalStateException("wallpaper server did not start");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // destroy asks the process to end and waitFor blocks until it has, so no server outlives
        // the class or the restart in unreachableServerLeavesEmptyGrid.
        server.destroy();
        server.waitFor();
    }

    @Before
    public void reset() {
        // Both are static flags that the wallpaper flow changes; clearing them before each test
        // lets the crop tests show that showAdMain was set during that test.
        Constant.showAdMain = false;
        Constant.APPLY_CHANGES = false;
    }

    @Test
    public void wallpaperTileListsServerImagesAsThumbnails() throws Exception {
        WallpaperFragment wall = (WallpaperFragment) openTile(1, "wall_frag");
        // The progress bar shows while the list is fetched and hides when the fetch ends, whether
        // it succeeded or failed.
        assertEquals(View.VISIBLE, wall.prBar1.getVisibility());
        waitFor(() -> wall.prBar1.getVisibility() == View.GONE);

        List<String> files = wallFiles();
        // The fragment keeps the server's order, which equals wallFiles' sorted names.
        assertEquals(files, wall.wallpaperList.stream().map(WallpaperSingleList::getMainUrl).collect(Collectors.toList()));
        assertEquals(files.size(), wall.wallpaper_recyler.getAdapter().getItemCount());
        // Glide fetches each thumbnail over HTTP: the cell shows the served image's colour.
        for (int i = 0; i < files.size(); i++) {
            ImageView thumb = thumbnail(wall, i);
            // A thumbnail is ready once Glide has put in a bitmap whose centre differs from the
            // loading icon's. The instanceof check runs first, so centre never gets a drawable
            // that is not a bitmap.
            waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && centre(thumb.getDrawable()) != centre(drawable(R.drawable.loading_icon)));
            assertEquals(centre(served(files.get(i))), centre(thumb.getDrawable()));
        }
    }

    @Test
    public void unreachableServerLeavesEmptyGrid() throws Exception {
        // With the server down the fetch fails; the finally block restarts the server so later
        // tests in the class still have one.
        stopServer();
        try {
            WallpaperFragment wall = (WallpaperFragment) openTile(1, "wall_frag");
            waitFor(() -> wall.prBar1.getVisibility() == View.GONE);
            assertEquals(0, wall.wallpaper_recyler.getAdapter().getItemCount());
        } finally {
            startServer();
        }
    }

    /** The device's wallpaper service: it asks for a square of the display's longer side (Robolectric's answers 0). */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        protected int getDesiredMinimumWidth() {
            DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
            // For a 1080 × 2340 display both sizes return 2340, so a wallpaper set under this
            // shadow should come out 2340 wide.
            return Math.max(m.widthPixels, m.heightPixels);
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return getDesiredMinimumWidth();
        }
    }

    @Test
    @Config(shadows = DeviceWallpaperManager.class)
    public void tappedWallpaperIsDownloadedCroppedAndSet() throws Exception {
        WallpaperFragment wall = (WallpaperFragment) openTile(1, "wall_frag");
        // Waits for the list to arrive, then taps the second thumbnail.
        waitFor(() -> wall.wallpaper_recyler.getAdapter().getItemCount() > 0);
        thumbnail(wall, 1).performClick();
        Intent started = shadowOf(wall.getActivity()).getNextStartedActivity();
        // The full-screen activity receives the item's path joined to the fixed host prefix as its
        // main_url extra.
        assertEquals("http://launcher-host.example/alpha/al/a1/" + wall.wallpaperList.get(1).getMainUrl(), started.getStringExtra("main_url"));

        WallpaperFullActivity full = openFull(started);
        ShadowActivity.IntentForResult crop = download(full);
        // The downloaded file is sent to uCrop for a result under uCrop's own request code.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);

        // uCrop (jetified at build time) really runs: load, crop, and hand back its result.
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        UCropView cropView = ucrop.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // uCrop loads the image off the main thread; the crop menu item is pressed only once the
        // image view has a drawable.
        waitFor(() -> cropView.getCropImageView().getDrawable() != null);
        shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitFor(ucrop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ucrop).getResultCode());

        // The crop result is handed back to the full-screen activity, which sets it as the system
        // wallpaper, starts the home screen and finishes.
        shadowOf(full).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(ucrop).getResultIntent());
        waitFor(full::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
        WallpaperManager system = WallpaperManager.getInstance(full);
        Bitmap set = shadowOf(system).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The width matches the shadow's desired minimum width, the longer display side.
        assertEquals(system.getDesiredMinimumWidth(), set.getWidth());
        // uCrop saves a JPEG: the colour comes back within a few levels.
        int expected = centre(served(wall.wallpaperList.get(1).getMainUrl())), actual = set.getPixel(set.getWidth() / 2, set.getHeight() / 2);
        // Checks the blue, green and red bytes in turn (shifts 0, 8 and 16), each within 4 levels;
        // alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals((expected >> shift) & 0xff, (actual >> shift) & 0xff, 4);
        // reset cleared showAdMain, so true here means the flow set it.
        assertTrue(Constant.showAdMain);
    }

    @Test
    public void cancelledCropSetsNoWallpaper() throws Exception {
        // Starts the full-screen activity directly with the first served file.
        Intent intent = new Intent(context(), WallpaperFullActivity.class)
                .putExtra("main_url", "http://launcher-host.example/alpha/al/a1/" + wallFiles().get(0));
        WallpaperFullActivity full = openFull(intent);
        ShadowActivity.IntentForResult crop = download(full);
        // A cancelled crop with no data sets no wallpaper and starts no activity, though
        // showAdMain is still set.
        shadowOf(full).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        Device.idle(1000);
        assertNull(shadowOf(WallpaperManager.getInstance(full)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(shadowOf(full).getNextStartedActivity());
        assertTrue(Constant.showAdMain);
    }

    @Test
    public void wallpaperThatCannotBeHadOpensNoCrop() throws Exception {
        // A path with no file on the server: the download fails, a toast says so and the activity
        // finishes without starting uCrop.
        Intent missing = new Intent(context(), WallpaperFullActivity.class)
                .putExtra("main_url", "http://launcher-host.example/alpha/al/a1/wall/missing.png");
        WallpaperFullActivity full = openFull(missing);
        ((AsyncTask<?, ?, ?>) full.downloadGif).get();
        // get() above blocks until the background download has ended; the idle then lets its
        // main-thread completion run.
        Device.idle(100);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertTrue(full.isFinishing());
        assertNull(shadowOf(full).getNextStartedActivity());

        // With wallpapers reported unsupported, the activity finishes during create and never
        // starts a download, leaving downloadGif null.
        shadowOf(WallpaperManager.getInstance(context())).setIsWallpaperSupported(false);
        Intent intent = new Intent(context(), WallpaperFullActivity.class)
                .putExtra("main_url", "http://launcher-host.example/alpha/al/a1/" + wallFiles().get(0));
        full = Robolectric.buildActivity(WallpaperFullActivity.class, intent).create().get();
        assertTrue(full.isFinishing());
        assertNull(full.downloadGif);
    }

    @Test
    public void usePhoneWallpaperOpensSystemChooser() {
        WallpaperFragment wall = (WallpaperFragment) openTile(1, "wall_frag");
        // use_phone_wall opens a chooser that wraps ACTION_SET_WALLPAPER.
        wall.use_phone_wall.performClick();
        Intent chooser = shadowOf(wall.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void liveWallpaperTileOffersLiveWallService() {
        // Tile 2 shows the live wallpaper fragment; the first child of its root is the view that
        // offers LiveWallService.
        LiveWallpaperFragment live = (LiveWallpaperFragment) openTile(2, "live_wall_frag");
        ((ViewGroup) live.getView()).getChildAt(0).performClick();
        Intent intent = shadowOf(live.getActivity()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(context(), LiveWallService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void runningLiveWallpaperLeavesHomeImageOutAndUsesDockColour() {
        // Turns blurring on, stores a dock colour and reports LiveWallService as running. The home
        // screen then leaves its wallpaper image empty and colours the navigation bar with the
        // stored dock colour.
        Constant.setBlurringOn(context(), true);
        Constant.setDockColor(context(), "#c5ebc6");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context(), LiveWallService.class);
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Device.installUsualApps();
        MainActivity home = Device.startHome();
        assertNull(((ImageView) home.findViewById(R.id.main_wallpaper)).getDrawable());
        assertEquals(Constant.getDockColor(context()), home.getWindow().getNavigationBarColor());
    }

    /** Opens LauncherSettings, taps the tile at the position and returns the fragment it shows. */
    private static androidx.fragment.app.Fragment openTile(int position, String tag) {
        // No intent is given, so Robolectric builds a default one for LauncherSettings.
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        RecyclerView grid = settings.findViewById(R.id.settings_recylerview);
        // The grid binds its holders during layout on the looper; the wait keeps the lookup below
        // from returning null.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.singleList).performClick();
        // 100 ms of looper time lets the tile's delayed action run before the fragment is looked
        // up.
        Device.idle(100);
        return settings.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits until the row at the position is bound, then returns its thum_nail image view.
     */
    private static ImageView thumbnail(WallpaperFragment wall, int position) {
        waitFor(() -> wall.wallpaper_recyler.findViewHolderForAdapterPosition(position) != null);
        return wall.wallpaper_recyler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thum_nail);
    }

    /** Starts WallpaperFullActivity with its download held back, so that its progress can be watched. */
    private static WallpaperFullActivity openFull(Intent intent) {
        List<Runnable> held = new ArrayList<>();
        // While the executor is overridden, executing an AsyncTask only appends it to held, so
        // setup returns before any download work runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            return Robolectric.buildActivity(WallpaperFullActivity.class, intent).setup().get();
        } finally {
            // The executor is restored in finally even if setup throws. Each held task then runs
            // on its own thread, so the download proceeds while the test steps the main looper.
            ShadowPausedAsyncTask.reset();
            held.forEach(task -> new Thread(task).start());
        }
    }

    /** Waits for the download, checks its progress reached 100 % and returns the crop request. */
    private static ShadowActivity.IntentForResult download(WallpaperFullActivity full) throws Exception {
        ((AsyncTask<?, ?, ?>) full.downloadGif).get();
        // Records the loading text before each main-looper task while the progress bar is visible,
        // for up to 100 tasks. The last text seen before the bar hides must read Loading 100%; if
        // the bar never showed, shown stays null and the assert fails.
        String shown = null;
        for (int i = 0; i < 100 && full.progress_bar.getVisibility() == View.VISIBLE; i++) {
            shown = full.loadingText.getText().toString();
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("Loading 100%", shown);
        ShadowActivity.IntentForResult crop = shadowOf(full).getNextStartedActivityForResult();
        // The crop intent was started for a result, and the shadow also reports it as a started
        // activity; this check takes it off both queues.
        assertEquals(crop.intent, shadowOf(full).getNextStartedActivity());
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        return crop;
    }

    /** Server paths ("wall/NAME") of the image files in the server's folder, as it lists them. */
    private static List<String> wallFiles() throws Exception {
        try (Stream<Path> files = Files.list(WALLS)) {
            // Keeps only png, jpg, jpeg and webp names in any letter case, prefixed with wall/ and
            // sorted: "Beach.JPG" becomes "wall/Beach.JPG", and "notes.txt" is dropped.
            return files.map(p -> "wall/" + p.getFileName()).filter(n -> n.toLowerCase().matches(".+\\.(png|jpe?g|webp)")).sorted().collect(Collectors.toList());
        }
    }

    private static Drawable served(String path) throws Exception {
        // Strips the wall/ prefix to find the local file: "wall/a.png" reads a.png in the walls
        // folder; any format BitmapFactory decodes works.
        byte[] png = Files.readAllBytes(WALLS.resolve(path.substring("wall/".length())));
        return new BitmapDrawable(context().getResources(), BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    private static Drawable drawable(int id) {
        return context().getDrawable(id);
    }

    /**
     * Colour of the pixel at the bitmap's middle; throws ClassCastException for a drawable that is
     * not a BitmapDrawable.
     */
    private static int centre(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, advancing its clock, until the condition holds (network and tasks run on real threads). */
    private static void waitFor(BooleanSupplier condition) {
        // 15 s of wall-clock time, not looper time, before the wait gives up with an
        // AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round advances the main looper by 20 ms, then sleeps 5 ms of real time so the
            // worker threads can make progress.
            Device.idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt during the sleep is reported as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
