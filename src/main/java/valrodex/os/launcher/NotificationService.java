package valrodex.os.launcher;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.ArrayList;

/**
 * Listener that mirrors all active notifications into a static list that NotificationFragment
 * reads.
 */
public class NotificationService extends NotificationListenerService {

    Context context;
    public static ArrayList<String> notificationLists;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The static list is created here, so it stays null until the system binds this service.
        notificationLists = new ArrayList<>();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Each posting rebuilds the list from every active notification, not just the new one,
        // which keeps it in step with the status bar.
        notificationLists.clear();
        StatusBarNotification[] n=getActiveNotifications();
        for(int i=0;i<n.length;i++){
            //getting the notification
            StatusBarNotification notification=n[i];
            String packageName=notification.getPackageName();
            Bundle b = notification.getNotification().extras;
            if (b!= null) {
                // Appending "" turns a missing text or title into the string "null", which the
                // fragment blanks; styled text is kept as its plain text. Entries take the form
                // package//text//title//time, with text and title URI-encoded so that a "//" in
                // them can't split the entry, and entries without extras hold only the package name.
                String messageBigString = Uri.encode(b.getCharSequence(Notification.EXTRA_TEXT) + "");
                String titleBigText = Uri.encode(b.getCharSequence(Notification.EXTRA_TITLE) + "");
                String postedTime = notification.getPostTime()+"";
                packageName = packageName+"//"+messageBigString+"//"+titleBigText+"//"+postedTime;
            }
            notificationLists.add(packageName);
            Log.i("noti_aaye", packageName);
        }
        // Tells the fragment to reload after the list is complete.
        Constant.loadNotificationBroad(context);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg", "Notification was removed");
        // The count is read one second after removal, on the handler of the thread that made it,
        // from the WhatsApp notifications still showing.
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("LongLogTag")
            public void run() {
                String s = sbn.getPackageName();
                if (s.equalsIgnoreCase("com.whatsapp")) {
                    Constant.WHATS_APP_NOTIFICATION = 0;
                    for (StatusBarNotification active : getActiveNotifications()) {
                        if (active.getPackageName().equalsIgnoreCase(s)) {
                            Constant.WHATS_APP_NOTIFICATION += active.getNotification().number;
                        }
                    }
                    Log.e("numberNoti", Constant.WHATS_APP_NOTIFICATION + "");
                }
            }
        }, 1000);
    }
}
