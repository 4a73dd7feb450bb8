package valrodex.os.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class AppListener extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {


        String dataString = intent.getData().toString();

        // The action is compared only against removed and added, so any other action registered
        // for this receiver falls through and does nothing. An update also sends removed, with
        // EXTRA_REPLACING; the app stays, so it keeps its dock and recent entries.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            Log.e(" BroadcastReceiver ", "onReceive called  PACKAGE_REMOVED ");

            Constant.APPLY_CHANGES = true;
            // The data URI has the form "package:<name>", so stripping the scheme prefix leaves
            // the bare package name used for matching.
            String pName = dataString.replace("package:", "");

            // remove from app list
            if (PInfo.apps != null) {
                for (int i = 0; i < PInfo.apps.size(); i++) {
                    if (PInfo.apps.get(i).getPname().equalsIgnoreCase(pName)) {
                        PInfo.apps.remove(i);
                        Constant.APPLY_CHANGES = true;
                        break;
                    }
                }
            }

            // remove from dock
            ArrayHelper helper = new ArrayHelper(context);
            ArrayList<String> arrayList = helper.getArray(Constant.DOCK_LIST);
            for (int i = 0; i < arrayList.size(); i++) {
                String current = arrayList.get(i);
                // The package is matched as the whole field between "//" separators, and only
                // the first such entry goes.
                if (current.contains("//" + pName + "//")) {
                    arrayList.remove(current);
                    helper.saveArray(Constant.DOCK_LIST, arrayList);
                    break;
                }
            }
            // remove from recent
            ArrayList<String> recent = helper.getArray("RECENT_APPS");
            for (int i = 0; i < recent.size(); i++) {
                String current = recent.get(i);
                if (current.startsWith(pName + "//")) {
                    recent.remove(current);
                    helper.saveArray("RECENT_APPS", recent);
                    // This returns rather than breaks, which is harmless only because nothing
                    // follows the recent-apps loop in this branch.
                    return;
                }
            }


        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            Log.e(" BroadcastReceiver ", "onReceive called PACKAGE_ADDED");

            PInfo pInfo = new PInfo();
            // An install rebuilds the whole app list through getPackages instead of inserting one
            // entry.
            pInfo.getPackages(context);
        }
    }
}
