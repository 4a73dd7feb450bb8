/*
 * Detects which home app the system would launch and steers the user toward making this launcher
 * the default. Both static entry points build a LauncherUtil around a Context and rely on
 * getHomeState. It resolves the ACTION_MAIN/CATEGORY_HOME intent and compares the result with the
 * LAUNCHER_PACKAGE/LAUNCHER_CLASS pair and with the list of installed home activities. When this
 * launcher or no launcher is the default, setDefLauncher toggles FakeLauncherActivity and fires a
 * home intent. When another launcher holds the default, the home settings screen, or that
 * launcher's app details, is opened instead.
 */
package valrodex.os.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class LauncherUtil {


    /**
     * Used by every instance method for PackageManager lookups and activity starts; it can be any
     * Context, not only an Activity.
     */
    Context activity;

    LauncherUtil (Context activity){
        this.activity=activity;
    }

    /**
     * True only when this app's home activity is the resolved default home.
     */
    public static boolean isLauncherDefault(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo defaultLauncher = context.getPackageManager().resolveActivity(homeIntent, 0);
        // getHomeState is an instance method that reads the field, so a temporary LauncherUtil is
        // built around the given context just to evaluate it.
        return new LauncherUtil(context).getHomeState(homeIntent, defaultLauncher) == HomeState.GEL_IS_DEFAULT;
    }

    public static void resetPreferredLauncherAndOpenChooser(Context context) {
        new LauncherUtil(context).launchHomeOrClearDefaultsDialog();
    }


    /**
     * Returns true when setDefLauncher ran, because this launcher or no launcher was default.
     * Returns false when the user was sent to settings to clear another launcher's default.
     */
    public boolean launchHomeOrClearDefaultsDialog() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo defaultLauncher = activity.getPackageManager().resolveActivity(homeIntent, 0);
        HomeState homeState = getHomeState(homeIntent, defaultLauncher);

        switch (homeState) {
            case GEL_IS_DEFAULT:
            case NO_DEFAULT:
                setDefLauncher(activity);
                return true;
            default:
                showClearDefaultsDialog(defaultLauncher);
                return false;
        }
    }

    /**
     * resolveActivity may return null, so each condition checks it before reading its fields.
     */
    private HomeState getHomeState(Intent homeIntent, ResolveInfo defaultLauncher) {
        HomeState homeState;
        if (defaultLauncher != null && defaultLauncher.activityInfo != null && LAUNCHER_PACKAGE.equals(defaultLauncher.activityInfo.applicationInfo.packageName) &&
                LAUNCHER_CLASS.equals(defaultLauncher.activityInfo.name)) {
            homeState = HomeState.GEL_IS_DEFAULT;
        } else if (defaultLauncher != null && defaultLauncher.activityInfo != null &&
                inResolveInfoList(defaultLauncher, activity.getPackageManager().queryIntentActivities(homeIntent, 0))) {
            // Reached only when the resolved activity is one of the home activities listed by
            // queryIntentActivities. A resolved activity outside that list, such as a chooser
            // shown when no default is set, ends as NO_DEFAULT.
            homeState = HomeState.OTHER_LAUNCHER_IS_DEFAULT;
        } else {
            homeState = HomeState.NO_DEFAULT;
        }
        return homeState;
    }

    private void showClearDefaultsDialog(ResolveInfo defaultLaunchingApp) {

        defaultLaunchingApp.loadLabel(activity.getPackageManager());

        // An intent to take the user to the launcher settings
        Intent intent = null;

        // Fall back to the default launcher's app details when the home settings screen is unavailable
        if (activity.getPackageManager().resolveActivity(
                new Intent(Settings.ACTION_HOME_SETTINGS), 0) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package",
                            defaultLaunchingApp.activityInfo.packageName,
                            null));

        } else {
            intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        }

        // A failure of any kind to start either settings screen falls back to the toggle-and-home
        // path of setDefLauncher.
        try {
            // setFlags replaces any flags already on the intent with CLEAR_TOP alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (Exception e) {
            setDefLauncher(activity);
        }

    }

    /**
     * @return If this activity is part of the selected activities in resolveInfos.
     */
    private boolean inResolveInfoList(ResolveInfo activity, List<ResolveInfo> resolveInfos) {

        // The parameter named activity shadows the field, so here it is the ResolveInfo. A match
        // needs both the class name and the package name to agree, so a same-named class in
        // another package does not count.
        for (ResolveInfo info: resolveInfos) {
            if(info.activityInfo.name.equals(activity.activityInfo.name) && info.activityInfo.packageName.equals(activity.activityInfo.packageName)) {
                return true;
            }
        }

        return false;
    }

    enum HomeState {
        GEL_IS_DEFAULT, OTHER_LAUNCHER_IS_DEFAULT, NO_DEFAULT
    }
    /**
     * Compared with the resolved home's application package and activity name in getHomeState;
     * both must match for GEL_IS_DEFAULT.
     */
    public static final String LAUNCHER_PACKAGE = "valrodex.os.launcher";
    public static final String LAUNCHER_CLASS = "valrodex.os.launcher.MainActivity";
    /**
     * Flips FakeLauncherActivity between states: explicitly enabled becomes disabled, and any
     * other state becomes enabled. It then launches the home intent and hands the component back
     * to its manifest default state. DONT_KILL_APP keeps this process alive across each component
     * change.
     */
    private void setDefLauncher (Context context) {
        PackageManager pm  = context.getPackageManager();
        ComponentName compName = new ComponentName(context,FakeLauncherActivity.class);
        pm.setComponentEnabledSetting(compName,((pm.getComponentEnabledSetting(compName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED),PackageManager.DONT_KILL_APP);

        Intent homeIntent =    new Intent(Intent.ACTION_MAIN);

        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required when starting from a Context that is not an Activity, which this
        // method accepts.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
        ComponentName n = new ComponentName(context,FakeLauncherActivity.class);
        context.getPackageManager().setComponentEnabledSetting(n,PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

}
