/*
 * Opens apps from the launcher. Packages on the locked list, and the hidden-apps screen, go
 * through an unlock step instead of opening at once.
 */
package valrodex.os.launcher;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.widget.Toast;

public class LaunchApp {

    public static void openHiddenApps(Context context) {
        whereToGo(context, "open_hidden_apps");
    }

    /**
     * The explicit component is tried first. On any exception the package's own launch intent is
     * used, and if that also fails, including when no launch intent exists, a toast is shown.
     */
    public static void launcheActivity(Context context, String packageName, String activityName) {

        if (Constant.getLockedList(context).contains(packageName)) {
            // Package and activity are joined with "//" into one destination string that the
            // unlock step receives.
            whereToGo(context, packageName + "//" + activityName);
            return;
        }

        try {
            ComponentName cn = new ComponentName(packageName, activityName);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(cn);

            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(launchIntent);
            } catch (Exception e1) {
                Toast.makeText(context, "Unable to open app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The fingerprint screen opens only on API 23 or later, with fingerprint hardware present, at
     * least one fingerprint enrolled and a secure keyguard. Every other case goes to
     * Constant.pinToStart with the same destination.
     */
    private static void whereToGo(Context context, String toWhere) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

            if (fingerprintManager == null) {
                Constant.pinToStart(context, toWhere);
            } else {
                if (fingerprintManager.isHardwareDetected()) {
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        if (!keyguardManager.isKeyguardSecure()) {
                            Constant.pinToStart(context, toWhere);
                        } else {
                            Intent i = new Intent(context, FingerPrintActivity.class);
                            i.putExtra("pNameAndlName", toWhere);
                            context.startActivity(i);
                        }
                    } else {
                        Constant.pinToStart(context, toWhere);
                    }
                } else {
                    Constant.pinToStart(context, toWhere);
                }
            }
        } else {

            Constant.pinToStart(context, toWhere);
        }
    }

}
