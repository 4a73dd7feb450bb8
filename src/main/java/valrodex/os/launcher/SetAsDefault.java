/*
 * Activity that, on creation, hands itself to LauncherUtil to set or redirect the default
 * launcher.
 */
package valrodex.os.launcher;

import android.app.Activity;
import android.os.Bundle;

public class SetAsDefault extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LauncherUtil.resetPreferredLauncherAndOpenChooser(this);
    }
}
