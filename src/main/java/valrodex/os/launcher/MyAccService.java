/*
 * Accessibility service that turns local broadcasts into system navigation actions. Once
 * connected, it listens on LocalBroadcastManager for the "do_stuff" action. Each broadcast names
 * one action in its "key" extra, compared ignoring case. The receiver then either starts the home
 * screen or calls performGlobalAction. The receiver is unregistered in onDestroy, and
 * accessibility events and interrupts are ignored.
 */
package valrodex.os.launcher;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyAccService extends AccessibilityService {
    @Override
    protected void onServiceConnected() {
        System.out.println("onServiceConnected");
        // Registration waits for the connection, so a broadcast sent before then has no receiver
        // and is dropped.
        LocalBroadcastManager.getInstance(this).registerReceiver
                (actionReceiver, new IntentFilter("do_stuff"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onInterrupt() {

    }
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra("key");
            // A broadcast without a key does nothing. The checks below are separate ifs, but the
            // keys are distinct, so at most one matches.
            if (key == null) return;
            if (key.equalsIgnoreCase("home")) {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
            }
            if (key.equalsIgnoreCase("recent")) {
                performGlobalAction(GLOBAL_ACTION_RECENTS);
            }
            if (key.equalsIgnoreCase("back")) {
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
            if (key.equalsIgnoreCase("notification")) {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            }
            if (key.equalsIgnoreCase("screenshot")) {
                performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
            }
            if (key.equalsIgnoreCase("power")) {
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
            }
            if (key.equalsIgnoreCase("lock")) {
                performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
            }
        }

    };
}
