/*
 * An empty Activity subclass that overrides nothing and adds no behaviour.
 */
package valrodex.os.launcher;

import android.app.Activity;

public class FakeLauncherActivity extends Activity {
}
