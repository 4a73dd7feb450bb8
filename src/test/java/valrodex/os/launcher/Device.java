package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper that plays the device's part (installed launcher apps, waiting on the app's background work) and the small helpers the test classes share. */
final class Device {
    private Device() {
    }

    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs a package with one MAIN/LAUNCHER activity. */
    static void installApp(String pkg, String activity, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        // A non-localized label needs no string resource.
        app.nonLocalizedLabel = label;
        app.enabled = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        packages().installPackage(info);
        ComponentName component = new ComponentName(pkg, activity);
        ActivityInfo activityInfo = packages().addActivityIfNotPresent(component);
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = app;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter is what makes the launcher query list the activity.
        packages().addIntentFilterForActivity(component, filter);
    }

    /** A phone's usual apps: dialer, camera, messaging, browser, and two apps the first page picks up. */
    static void installUsualApps() {
        installApp("com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone");
        installApp("com.android.camera2", "com.android.camera.CameraLauncher", "Camera");
        installApp("com.android.messaging", "com.android.messaging.ui.conversationlist.ConversationListActivity", "Messages");
        installApp("com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome");
        // These two are not seeded into the dock.
        installApp("com.whatsapp", "com.whatsapp.Main", "WhatsApp");
        installApp("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity", "YouTube");
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    static void waitFor(BooleanSupplier condition) {
        // The test fails after 10 seconds rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Lets callbacks that background threads posted to the main looper run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the background threads time between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass runs work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks due within the next ms milliseconds. */
    static void idle(long ms) {
        // Advances the clock, so delayed posts due within ms also run. A 600 ms idle, for example,
        // runs a post delayed by 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the home screen the way the system does and waits for the app scan and the dock. */
    static MainActivity startHome() {
        return startHomeController().get();
    }

    /** startHome(), keeping the controller for later resumes or closing. */
    static ActivityController<MainActivity> startHomeController() {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Done only when the app list is filled and the dock fragment has a view.
        waitFor(() -> PInfo.apps != null && !PInfo.apps.isEmpty()
                && activity.getSupportFragmentManager().findFragmentByTag("dock_frag") != null
                && activity.getSupportFragmentManager().findFragmentByTag("dock_frag").getView() != null);
        return controller;
    }

    /** For screens opened without the home screen: an empty app list and no pending changes. */
    static Application withoutHome() {
        // An empty list rather than null, so the screens can iterate it.
        PInfo.apps = new ArrayList<>();
        Constant.APPLY_CHANGES = false;
        return RuntimeEnvironment.getApplication();
    }

    /** The event a drag delivers to onDrag, built through DragEvent's hidden obtain(...). */
    /** Types pin into the latest dialog, which must have this title and positive button, and taps that button. */
    static void answer(String title, String pin, String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        assertEquals(button, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted.
        idle(0);
    }

    static DragEvent drag(int action, Object localState) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(localState).build();
    }

    /** Texts shown under a view, in layout order, as a new list. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    /** Texts shown under a view, in layout order. */
    static void texts(View view, List<String> out) {
        // Only visible TextViews count. Buttons are TextViews too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** Records started shortcuts (Robolectric's LauncherApps cannot start them). */
    @Implements(LauncherApps.class)
    public static class Shortcuts extends ShadowLauncherApps {
        /**
         * Static, so entries from earlier tests remain unless a test clears it.
         */
        static final List<String> started = new ArrayList<>();

        /**
         * Takes effect only in tests whose config lists this shadow.
         */
        @Implementation
        protected void startShortcut(String pkg, String id, Rect bounds, Bundle options, UserHandle user) {
            started.add(pkg + "/" + id);
        }
    }
}
