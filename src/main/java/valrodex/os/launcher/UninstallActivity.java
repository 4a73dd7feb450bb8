/*
 * Shows the system uninstall dialog for the package named in the "package_name" extra. If the
 * result is RESULT_OK, it removes that package from the cached PInfo.apps list, the saved dock
 * list and the saved recent-apps list, then finishes. The activity sets no layout and hides its
 * action bar. onCreate starts the uninstall and onActivityResult does the cleanup, with
 * uninstallPackageStr carrying the package name between them.
 */
package valrodex.os.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class UninstallActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the uninstall reply.
     */
    public static int FROM_UNINSTALL = 101;
    String uninstallPackageStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Set before the dialog opens, so the flag is raised even when the user cancels the
        // uninstall.
        Constant.APPLY_CHANGES = true;

        Bundle bundle = getIntent().getExtras();
        // If the intent carries no extras, no uninstall is started.
        if (bundle != null) {
            uninstallPackageStr = bundle.getString("package_name");
            Uri uninstall_packageUri = Uri.parse("package:" + uninstallPackageStr);
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uninstall_packageUri);
            // Asks the system installer to report the outcome, so RESULT_OK means the package was
            // actually removed.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, FROM_UNINSTALL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FROM_UNINSTALL) {
            if (resultCode == RESULT_OK) {
                // The match ignores case, and only the first matching entry is removed before the
                // loop stops.
                if (PInfo.apps != null) {
                    for (int i = 0; i < PInfo.apps.size(); i++) {
                        if (PInfo.apps.get(i).getPname().equalsIgnoreCase(uninstallPackageStr)) {
                            PInfo.apps.remove(i);
                            Constant.APPLY_CHANGES = true;
                            break;
                        }
                    }
                }

                ArrayHelper arrayHelper = new ArrayHelper(UninstallActivity.this);
                ArrayList<String> toBeFavoriteString = arrayHelper.getArray(Constant.DOCK_LIST);

                for (int i = 0; i < toBeFavoriteString.size(); i++) {
                    String whileString = toBeFavoriteString.get(i);
                    // The package is matched as the whole field between "//" separators, so the
                    // first dock entry of that package is removed. Only one entry is removed and
                    // saved.
                    if (whileString.contains("//" + uninstallPackageStr + "//")) {
                        toBeFavoriteString.remove(whileString);
                        arrayHelper.saveArray(Constant.DOCK_LIST, toBeFavoriteString);
                        break;
                    }
                }


                // Recent apps lose their first entry of the package, the field before "//".
                ArrayList<String> toBeRecentString = arrayHelper.getArray("RECENT_APPS");
                for (int i = 0; i < toBeRecentString.size(); i++) {
                    String whileString = toBeRecentString.get(i);
                    if (whileString.startsWith(uninstallPackageStr + "//")) {
                        toBeRecentString.remove(whileString);
                        arrayHelper.saveArray("RECENT_APPS", toBeRecentString);
                        break;
                    }
                }

                // Both result branches finish, closing this layout-less activity once the system
                // dialog returns.
                finish();
            } else {
                finish();
            }
        }
    }
}
