/*
 * Covers buying premium, uninstalling an app, and the layouts of two standalone screens. setUp
 * uses Device.withoutHome, so the uninstall tests install the apps and start the home screen
 * themselves. Billing is checked both for an unpaid state and for an owner. Each uninstall runs
 * through UninstallActivity, the system result is fed back through its shadow, and the dock, app
 * list and recent list are compared before and after.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.lankton.flowlayout.FlowLayout;
import valrodex.os.launcher.FileManager.FileManagerActivity;

/** Buying premium (BillingActivity), uninstalling an app (UninstallActivity), and the two screens nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAndUninstallTest {

    /**
     * Holds the Application returned by Device.withoutHome, used wherever a Context is needed
     * without a running home screen.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Device.withoutHome();
    }

    // ---- 11. Buy premium ----

    @Test
    public void unlockBannerOpensBillingWhichConnectsAndStaysUnpaid() {
        LauncherSettings settings = Robolectric.buildActivity(LauncherSettings.class).setup().get();
        View unlock = settings.findViewById(R.id.unlock_prime);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        assertTrue(settings.isFinishing());
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), open.getComponent().getClassName());

        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, open).setup().get();
        assertNotNull(billing.billingClient);
        // No store on this device: the connection is answered (as unavailable) and nothing is bought.
        Device.waitFor(() -> !ShadowLog.getLogsForTag("billing_issue").isEmpty());
        assertFalse(billing.billingClient.isReady());
        assertFalse(Constant.isItemPurchased(billing));
        assertFalse(billing.isFinishing());
        assertEquals(View.VISIBLE, billing.findViewById(R.id.purchase_btn).getVisibility());
    }

    @Test
    public void billingForAnOwnerSaysAlreadyOwnedAndCloses() {
        // With the purchase flag already stored, BillingActivity shows a toast, hides the purchase
        // button and finishes without ever creating a billing client.
        Constant.setItemPurchased(app, true);
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        assertEquals("Item already owned", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, billing.findViewById(R.id.purchase_btn).getVisibility());
        assertTrue(billing.isFinishing());
        assertNull(billing.billingClient);
    }

    // ---- 12. Uninstall ----

    private static final String WHATSAPP = "com.whatsapp";

    /**
     * Starts the uninstall flow from home and checks that the package travels in package_name. It
     * then builds UninstallActivity from that intent and expects it to set APPLY_CHANGES.
     */
    private UninstallActivity askToUninstall(MainActivity home, String pkg) {
        Constant.uninstallApp(home, pkg);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(pkg, open.getStringExtra("package_name"));
        UninstallActivity uninstall = Robolectric.buildActivity(UninstallActivity.class, open).setup().get();
        assertTrue(Constant.APPLY_CHANGES);
        return uninstall;
    }

    /**
     * Scans the static PInfo.apps list in order for an exact package-name match.
     */
    private static boolean listed(String pkg) {
        for (PInfo p : PInfo.apps) if (p.getPname().equals(pkg)) return true;
        return false;
    }

    /**
     * Matches on a substring because dock and recent entries hold more than the bare package name,
     * joined with "//".
     */
    private static boolean anyContains(ArrayList<String> list, String pkg) {
        for (String s : list) if (s.contains(pkg)) return true;
        return false;
    }

    @Test
    public void uninstallAsksTheSystemAndOnSuccessDropsTheAppEverywhere() {
        Device.installUsualApps();
        MainActivity home = Device.startHome();
        ArrayHelper lists = new ArrayHelper(home);
        ArrayList<String> dock = lists.getArray(Constant.DOCK_LIST);
        // The dock entry is split on "//" and its second part is taken as the package; for an
        // entry "a//b" that gives "b".
        String dockPkg = dock.get(0).split("//")[1];
        // Adds two recent entries: one for the package about to be removed and one that must
        // survive.
        Constant.addToRecentAppsList(home, dockPkg + "//x.Main");
        Constant.addToRecentAppsList(home, WHATSAPP + "//com.whatsapp.Main");
        assertTrue(listed(dockPkg));

        UninstallActivity uninstall = askToUninstall(home, dockPkg);
        ShadowActivity.IntentForResult asked = shadowOf(uninstall).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, asked.intent.getAction());
        assertEquals("package:" + dockPkg, asked.intent.getDataString());
        // EXTRA_RETURN_RESULT set to true asks the system to report back, which is how RESULT_OK
        // or RESULT_CANCELED reaches the activity.
        assertTrue(asked.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));

        // RESULT_OK means the uninstall happened. The package must then leave PInfo.apps, the dock
        // (which shrinks by one) and the recent list, while the other recent entry stays.
        shadowOf(uninstall).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertFalse(listed(dockPkg));
        assertFalse(anyContains(lists.getArray(Constant.DOCK_LIST), dockPkg));
        assertEquals(dock.size() - 1, lists.getArray(Constant.DOCK_LIST).size());
        assertFalse(anyContains(Constant.getRecentAppsList(home), dockPkg));
        assertTrue(anyContains(Constant.getRecentAppsList(home), WHATSAPP));
        assertTrue(uninstall.isFinishing());
    }

    @Test
    public void cancelledUninstallKeepsTheApp() {
        Device.installUsualApps();
        MainActivity home = Device.startHome();
        ArrayList<String> dock = new ArrayHelper(home).getArray(Constant.DOCK_LIST);
        String dockPkg = dock.get(0).split("//")[1];

        UninstallActivity uninstall = askToUninstall(home, dockPkg);
        ShadowActivity.IntentForResult asked = shadowOf(uninstall).getNextStartedActivityForResult();
        // RESULT_CANCELED must leave the app listed and the dock equal, element by element, to the
        // list read before.
        shadowOf(uninstall).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(listed(dockPkg));
        assertEquals(dock, new ArrayHelper(home).getArray(Constant.DOCK_LIST));
        assertTrue(uninstall.isFinishing());
    }

    // ---- 13. Screens only the system starts ----

    @Test
    public void managePageAndFileManagerOpenTheirLayouts() {
        ManagePageActivity manage = Robolectric.buildActivity(ManagePageActivity.class).setup().get();
        LinearLayout mainlay = manage.findViewById(R.id.mainlay);
        // The manage-page layout must have a FlowLayout as the first child of mainlay.
        assertTrue(mainlay.getChildAt(0) instanceof FlowLayout);

        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        // The file manager's content frame must hold exactly one root view.
        assertEquals(1, ((ViewGroup) files.findViewById(android.R.id.content)).getChildCount());
    }
}
