/*
 * Drawer panel that lists the current notifications, one card per app. It reads the static
 * NotificationService.notificationLists and builds cards in loadData, each with the app's icon,
 * label, all its messages and a close button. A local "load_notification_now" broadcast,
 * registered in onCreate and unregistered in onDestroy, triggers a rebuild. onCreateView rebuilds
 * once if the listener permission is granted; otherwise it shows a prompt that opens the listener
 * settings. context comes from onAttach and must be set before onCreate.
 */
package valrodex.os.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.TimeZone;

public class NotificationFragment extends Fragment {
    Context context;
    RelativeLayout mainlay;
    int screenHeight, screenWidth;
    ScrollView noti_scroll;
    LinearLayout noti_lay;
    TextView clear_all_text, no_new_notification, notification_text;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if onAttach has not stored the context yet. Registering here ties
        // one registration to each fragment instance, matched by the unregister in onDestroy.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(context)).registerReceiver(loadDataBroad, new IntentFilter("load_notification_now"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure while unregistering is swallowed, so onDestroy does not throw from here.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(loadDataBroad);
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        View rootView = inflater.inflate(R.layout.notification_fragment, container, false);
        notification_text = rootView.findViewById(R.id.notification_text);
        no_new_notification = rootView.findViewById(R.id.no_new_notification);
        clear_all_text = rootView.findViewById(R.id.clear_all_text);
        mainlay = rootView.findViewById(R.id.mainlay);
        // Sizes are percentages of the screen: on a 2000-pixel-high display the top padding is 100
        // pixels.
        mainlay.setPadding(0, screenHeight * 5 / 100, 0, 0);
        // A tap on the background closes the drawer through the static MainActivity.mainDrawer,
        // which must already exist.
        mainlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.mainDrawer.closeDrawers();
            }
        });

        noti_scroll = rootView.findViewById(R.id.noti_scroll);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Integer percentages truncate: a 1080-pixel-wide screen gives side margins of 32 pixels
        // (1080*3/100 = 32.4).
        rlp2.setMargins(screenWidth * 3 / 100, screenHeight * 4 / 100, screenWidth * 3 / 100, 0);
        no_new_notification.setLayoutParams(rlp2);
        no_new_notification.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        no_new_notification.setAlpha(0.8f);
        clear_all_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        clear_all_text.setAlpha(0.8f);
        clear_all_text.setTextColor(Color.parseColor("#111111"));
        clear_all_text.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
        // INVISIBLE keeps the view's space in the layout. loadData shows the view once at least
        // one notification exists.
        clear_all_text.setVisibility(View.INVISIBLE);
        noti_lay = rootView.findViewById(R.id.noti_lay);

        notification_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent;
                    // Opens the notification listener settings screen. Request code 101 is checked
                    // in onActivityResult, and if no activity handles the action, the exception is
                    // caught.
                    intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivityForResult(intent, 101);
                } catch (Exception e) {
                }
            }
        });
        // Runs only after all views are found, because it writes notification_text and may call
        // loadData, which uses the other views.
        checkNotificationOnOff();


        Button alwaysOn = rootView.findViewById(R.id.noti);
        alwaysOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent;
                    intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivityForResult(intent, 101);
                } catch (Exception e) {
                }
            }
        });
        return rootView;
    }

    /**
     * Rebuilds noti_lay from the static list. A null list means the service has not been created,
     * so nothing changes; an empty list shows the empty-state text. Package names go through a
     * HashSet, so each app gets one card, and cards follow the set's iteration order rather than
     * posting order.
     */
    void loadData() {
        Log.e("load_noti", "------");
        if (NotificationService.notificationLists == null) {
            return;
        }
        if (NotificationService.notificationLists.size() == 0) {
            no_new_notification.setVisibility(View.VISIBLE);
            clear_all_text.setVisibility(View.INVISIBLE);
        } else {
            no_new_notification.setVisibility(View.GONE);
            clear_all_text.setVisibility(View.VISIBLE);
        }
        noti_lay.removeAllViews();
        HashSet<String> array_pack_name = new HashSet<>();
        array_pack_name.clear();

        ArrayList<String> array_time = new ArrayList<>();
        for (int i = 0; i < NotificationService.notificationLists.size(); i++) {
            String temp = NotificationService.notificationLists.get(i);
            // Each entry must have at least four "//"-separated parts, since split[3] is read.
            String[] split = temp.split("//");
            String packageName = split[0];
            String postedTime = split[3];
            array_pack_name.add(packageName);
            array_time.add(postedTime);
        }
        ArrayList<String> array_pack_name_final = new ArrayList<>();
        array_pack_name_final.clear();
        array_pack_name_final.addAll(array_pack_name);

        for (int i = 0; i < array_pack_name_final.size(); i++) {
            String packageName = array_pack_name_final.get(i);
            String postedTime = array_time.get(i);

            // One vertical card per package: a header row with icon, label and close button, then
            // the message text.
            final LinearLayout notiOne = new LinearLayout(context);
            LinearLayout.LayoutParams rlp00 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rlp00.setMargins(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
            notiOne.setLayoutParams(rlp00);
            notiOne.setOrientation(LinearLayout.VERTICAL);
            TextView textIs = new TextView(context);
            TextView appName = new TextView(context);
            final PackageManager pm = context.getPackageManager();

            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(packageName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
            // If the PackageManager cannot find the package, ai stays null and the card is
            // labelled "(unknown)".
            final String applicationName = String.valueOf(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
            RelativeLayout.LayoutParams appNameLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            appNameLayoutParams.setMargins(screenWidth * 8 / 100, 0, 0, 0);
            appNameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            appName.setLayoutParams(appNameLayoutParams);
            appName.setTextColor(Color.parseColor("#111111"));

            String message = "";
            // Collects every notification from this package into one HTML block, with their text
            // escaped; the literal text "null" left by string concatenation is blanked first.
            for (int j = 0; j < NotificationService.notificationLists.size(); j++) {
                String temp = NotificationService.notificationLists.get(j);
                String[] split = temp.split("//");
                String packageName_i = split[0];
                String messageBigString_i = Uri.decode(split[1]);
                String titleBigText = Uri.decode(split[2]);
                if (messageBigString_i.equalsIgnoreCase("null")) {
                    messageBigString_i = "";
                }
                if (titleBigText.equalsIgnoreCase("null")) {
                    titleBigText = "";
                }
                // Only entries from this card's package, compared ignoring case, are added.
                if (packageName_i.equalsIgnoreCase(packageName)) {
                    // Example: title Bob and text Hi give a blue "Bob", then " : Hi", then a blank
                    // line before the next message.
                    message += "<font color=#00a8eb>" + Html.escapeHtml(titleBigText) + "</font> : " + Html.escapeHtml(messageBigString_i) + "<br><br>";
                }
                textIs.setText(Html.fromHtml(message));
            }

            textIs.setPadding(screenWidth * 3 / 100, screenWidth / 100, screenWidth * 3 / 100, 0);
            textIs.setTextColor(Color.parseColor("#111111"));

            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams rlp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(rlp0);

            appName.setText(applicationName);
            ImageView imageView = new ImageView(context);
            relativeLayout.addView(imageView);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(screenWidth * 6 / 100, screenWidth * 6 / 100);
            rlp.setMargins(0, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
            imageView.setLayoutParams(rlp);
            relativeLayout.addView(appName);
            final ImageView imageView_close = new ImageView(context);
            RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(screenWidth * 6 / 100, screenWidth * 6 / 100);
            rlp1.setMargins(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
            rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp1.addRule(RelativeLayout.ALIGN_PARENT_END);
            imageView_close.setLayoutParams(rlp1);
            relativeLayout.addView(imageView_close);
            imageView_close.setImageResource(R.drawable.close_notification);
            imageView_close.setAlpha(0.7f);
            imageView_close.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);

            // The card's id is its position among the packages, starting at 0.
            notiOne.setId(i);

            // Closing removes only the card from the view. The entry stays in the service's list,
            // so the next rebuild shows it again.
            imageView_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noti_lay.removeView(notiOne);
                }
            });

            // Set again for each card, always with the same behaviour. It clears only the views,
            // not the service's list, and shows the empty state.
            clear_all_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noti_lay.removeAllViews();
                    clear_all_text.setVisibility(View.INVISIBLE);
                    no_new_notification.setVisibility(View.VISIBLE);
                }
            });

            notiOne.addView(relativeLayout);
            notiOne.addView(textIs);
            noti_lay.addView(notiOne);

            GradientDrawable cardBackground = new GradientDrawable();
            // The colour is ARGB: alpha 0x20 (32 of 255) over near-white, which gives a faint
            // translucent card.
            cardBackground.setColor(Color.parseColor("#20fbfbfb"));
            cardBackground.setCornerRadius(screenWidth * 2 / 100);
            notiOne.setBackground(cardBackground);

            // The icon is loaded after the card is attached. If the package is not found, the
            // image stays empty.
            try {
                Drawable d1 = context.getPackageManager().getApplicationIcon(packageName);
                imageView.setImageDrawable(d1);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            notiOne.setPadding(screenWidth * 2 / 100, screenWidth / 100, screenWidth * 3 / 100, screenWidth / 100);
        }
    }

    /**
     * Formats a millisecond timestamp as hour, minutes and AM/PM, such as "3:05 PM". The GMT-4
     * offset (minus four hours) is added to the instant, and SimpleDateFormat then formats the
     * result in the device's default zone. Any exception yields an empty string.
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getTimeZone("GMT-4");
            calendar.setTimeInMillis(timestamp);
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            Date currenTimeZone = calendar.getTime();
            return sdf.format(currenTimeZone);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The listener is enabled when the flattened component name of NotificationService appears in
     * the secure setting that lists enabled listeners. If enabled, it starts the service and loads
     * the list only if Constant reports the service running; otherwise it shows a toast. If
     * disabled, the prompt asks the user to turn notifications on.
     */
    void checkNotificationOnOff() {
        ComponentName cn = new ComponentName(context, NotificationService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        final boolean enabled = flat != null && flat.contains(cn.flattenToString());
        if (enabled) {
            notification_text.setText("");
            Intent bindServiceIntent = new Intent(context.getApplicationContext(), NotificationService.class);
            context.startService(bindServiceIntent);
            if (Constant.isMyServiceRunning(context, NotificationService.class)) {
                loadData();
            } else {
                Toast.makeText(context, "service not running", Toast.LENGTH_SHORT).show();
            }
        } else {
            notification_text.setText("Please turn on Notification");
        }
    }

    /**
     * Ignores broadcasts when the fragment is not added to an activity, because loadData needs its
     * context and views.
     */
    private BroadcastReceiver loadDataBroad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            if (context1 == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            loadData();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from the settings screen, the prompt is cleared if the listener is now
        // enabled. loadData is not called here, so the list fills on the next broadcast.
        if (requestCode == 101) {
            ComponentName cn = new ComponentName(context, NotificationService.class);
            String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            final boolean enabled = flat != null && flat.contains(cn.flattenToString());
            if (enabled) {
                notification_text.setText("");
            }
        }
    }
}
