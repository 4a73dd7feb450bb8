package valrodex.os.launcher;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started right after an app is hidden or unhidden. It finishes at once, without animation, so the
 * screen underneath comes back; APPLY_CHANGES makes MainActivity rebuild its pages and dock on
 * resume.
 */
public class BlackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before finish so MainActivity sees it when it resumes.
        Constant.APPLY_CHANGES = true;
        finish();
        // Called right after finish, with 0 and 0, to skip the closing animation.
        overridePendingTransition(0, 0);
    }
}
