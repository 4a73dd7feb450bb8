/*
 * Posts a single notification that opens SetAsDefault when tapped. createNotification builds it
 * with the given title and text, auto-cancel and the default sound. On Android 8.0 and later it
 * first creates the high-importance channel it posts to. Every call uses notification id 0, so
 * each new notification replaces the previous one.
 */
package valrodex.os.launcher;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    private Context mContext;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Used both as the builder's channel and as the id of the channel created below.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    public NotificationHelper(Context context) {
        mContext = context;
    }
    public void createNotification( String msgTitle, String subTitle) {
            // FLAG_ACTIVITY_NEW_TASK lets the tap start the activity from a context that need not
            // be an activity.
            Intent intent = new Intent(mContext, SetAsDefault.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so later calls replace
        // its extras instead of adding new ones. It is immutable: nothing fills it in later.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.os_icon);
        mBuilder.setContentTitle(msgTitle)
                .setContentText(subTitle)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(resultPendingIntent);

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26 (O); on older versions no channel is created.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern alternates wait and vibrate durations in milliseconds, starting with a
            // 100 ms wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(0, mBuilder.build());
    }
}
