package valrodex.os.launcher;

import android.app.Application;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application Robolectric creates for each test (robolectric.properties). LocalBroadcastManager
 * keeps one process-wide instance bound to the first application it saw, which Robolectric does not
 * reset between tests; dropping it gives each test its own receivers and context.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared before any test code runs, so the next getInstance binds to this test's
        // application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
