/*
 * Tests the home screen's notification panel fragment, tagged noti_frag, together with
 * NotificationService. Notification access is granted by writing the service component into the
 * enabled_notification_listeners secure setting. The service is built by Robolectric and given
 * active notifications through its shadow, then the main looper is idled so the panel can update.
 * The tests check one card per package, the stored count after a removal, the access prompt, and
 * dismissing and clearing cards.
 */
package valrodex.os.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationPanelTest {
    /**
     * This is the secure setting that Android reads for allowed notification listeners; its value
     * is a flattened component name.
     */
    static final String SETTING = "enabled_notification_listeners";
    Application app;

    @Before
    public void reset() {
        // notificationLists is static, so it is set to null before each test to keep earlier cards
        // out of the next test.
        NotificationService.notificationLists = null;
        app = RuntimeEnvironment.getApplication();
        Device.installUsualApps();
    }

    /**
     * Builds a notification on channel "chat" with the small icon it requires. Text is set only
     * when it is non-null, so passing null gives a notification that has only a title.
     */
    private Notification notification(CharSequence title, String text) {
        Notification.Builder builder = new Notification.Builder(app, "chat").setSmallIcon(R.drawable.os_icon).setContentTitle(title);
        if (text != null) builder.setContentText(text);
        return builder.build();
    }

    private static View panel(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("noti_frag").getView();
    }

    /**
     * Turns notification access on, starts the home screen and lets the system post three
     * notifications; one title is styled, one text holds a link, and WhatsApp's label is styled.
     */
    private MainActivity homeWithNotifications() {
        // Writing the service's flattened component name here is what grants access, and it must
        // happen before the home screen starts.
        Settings.Secure.putString(app.getContentResolver(), SETTING,
                new ComponentName(app, NotificationService.class).flattenToString());
        Device.packages().getInternalMutablePackageInfo("com.whatsapp").applicationInfo.nonLocalizedLabel = new SpannedString("WhatsApp");
        MainActivity home = Device.startHome();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        ShadowNotificationListenerService system = shadowOf(service);
        // The bold span covers all three characters of the title, so the test can check that a
        // styled title shows up as plain text in the card.
        SpannableString ann = new SpannableString("Ann");
        ann.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        system.addActiveNotification("com.whatsapp", 1, notification(ann, "Hi"));
        system.addActiveNotification("com.whatsapp", 2, notification("Bob", "Yo, see https://a.example/x"));
        system.addActiveNotification("com.google.android.youtube", 3, notification("New video", null));
        // Only the third notification goes through the posted callback; the expected cards show
        // that the first two still reach the panel from the active list.
        service.onNotificationPosted(service.getActiveNotifications()[2]);
        // Runs the work queued on the main thread so the cards exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void postedNotificationsShowOneCardPerApp() {
        MainActivity home = homeWithNotifications();
        // Starting the home screen with access granted is expected to start NotificationService.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ViewGroup cards = panel(home).findViewById(R.id.noti_lay);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            List<String> card = Device.texts(cards.getChildAt(i));
            // Joins a card's texts with "|" and trims the result, so each card becomes one string
            // that can be compared.
            texts.add(String.join("|", card).trim());
        }
        // Sorting removes any dependence on the order the cards appear on screen.
        texts.sort(null);
        // Two notifications from the same package share one card, each shown as "title : text" and
        // separated by a blank line. The notification posted with null text still shows its title
        // followed by " :".
        assertEquals(List.of("WhatsApp|Ann : Hi\n\nBob : Yo, see https://a.example/x", "YouTube|New video :"), texts);
        assertEquals(View.VISIBLE, panel(home).findViewById(R.id.clear_all_text).getVisibility());
        assertEquals(View.GONE, panel(home).findViewById(R.id.no_new_notification).getVisibility());
    }

    /**
     * Two notifications from the same package carry the numbers 2 and 3. Cancelling the first and
     * reporting its removal must leave WHATS_APP_NOTIFICATION at 3, the number of the notification
     * still active.
     */
    @Test
    public void removingAWhatsAppNotificationLeavesTheCountOfTheOnesStillShown() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        ShadowNotificationListenerService system = shadowOf(service);
        String ann = system.addActiveNotification("com.whatsapp", 1,
                new Notification.Builder(app, "chat").setSmallIcon(R.drawable.os_icon).setNumber(2).build());
        system.addActiveNotification("com.whatsapp", 2,
                new Notification.Builder(app, "chat").setSmallIcon(R.drawable.os_icon).setNumber(3).build());
        // The removed notification is captured before cancelling, because afterwards the active
        // array no longer holds it.
        StatusBarNotification removed = service.getActiveNotifications()[0];
        service.cancelNotification(ann);
        service.onNotificationRemoved(removed);
        Device.idle(1000);
        assertEquals(3, Constant.WHATS_APP_NOTIFICATION);
    }

    /**
     * Without access, the panel shows a prompt, and its noti button starts the listener-settings
     * screen for a result. Granting access and returning RESULT_OK empties the prompt text.
     */
    @Test
    public void withoutAccessPanelAsksAndItsButtonOpensAccessSettings() {
        MainActivity home = Device.startHome();
        TextView hint = panel(home).findViewById(R.id.notification_text);
        assertEquals("Please turn on Notification", hint.getText().toString());

        panel(home).findViewById(R.id.noti).performClick();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());

        Settings.Secure.putString(app.getContentResolver(), SETTING,
                new ComponentName(app, NotificationService.class).flattenToString());
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", hint.getText().toString());
    }

    /**
     * Clicking the dismiss control in the first card's header removes only that card, and the
     * other card moves to index 0 as the same view. Clear all then removes the rest, shows
     * no_new_notification and makes clear_all_text INVISIBLE rather than GONE.
     */
    @Test
    public void dismissOneCardThenClearAll() {
        MainActivity home = homeWithNotifications();
        ViewGroup cards = panel(home).findViewById(R.id.noti_lay);
        View kept = cards.getChildAt(1);
        // The dismiss control is found by position: child 2 of the first child of the card.
        ViewGroup head = (ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(0);
        head.getChildAt(2).performClick();
        assertEquals(1, cards.getChildCount());
        assertSame(kept, cards.getChildAt(0));

        panel(home).findViewById(R.id.clear_all_text).performClick();
        assertEquals(0, cards.getChildCount());
        assertEquals(View.VISIBLE, panel(home).findViewById(R.id.no_new_notification).getVisibility());
        assertEquals(View.INVISIBLE, panel(home).findViewById(R.id.clear_all_text).getVisibility());
    }
}
