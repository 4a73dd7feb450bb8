/*
 * Holds the launcher's shared view tags, slot-entry markers, list keys and cross-screen flags, and
 * wraps each scalar setting as a getter and setter over one private preferences file, each getter
 * supplying its own default. List-valued data such as recent items, locked and hidden apps and the
 * quick-settings slots is read through ArrayHelper, changed in memory and written back whole under
 * its key. Screens talk to each other through the local broadcasts sent from here and through
 * public static flags. PIN dialogs, store and system-settings intents and icon lookup with
 * icon-pack fallback also live here, all as static methods that take the Context to use.
 */
package valrodex.os.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;

/**
 * Shared constants, flags and small helpers. Scalar settings live in the "mypref" shared
 * preferences; lists go through ArrayHelper (default shared preferences, JSON text).
 */
public class Constant {

    // View tags. They are compared with ==, so each must be its own constant with its own text.
    public static final String STILL_VIEW = "STILL_VIEW";
    public static final String DRAG_VIEW = "DRAG_VIEW";
    public static final String STILL_VIEW_FOLDER = "STILL_VIEW_FOLDER";
    public static final String DRAG_VIEW_FOLDER = "DRAG_VIEW_FOLDER";
    public static final String DOCK_STILL_VIEW = "DOCK_STILL_VIEW";
    public static final String DOCK_DRAG_VIEW = "DOCK_DRAG_VIEW";
    public static final String DOCK_DROP = "DOCK_DROP";
    public static final String GO_TO_RIGHT = "GO_TO_RIGHT";
    public static final String GO_TO_LEFT = "GO_TO_LEFT";

    // First field of the "//"-joined slot entries. TAG_EMPTY must not contain TAG_APP, since
    // callers test entries with contains(TAG_APP).
    public static final String TAG_EMPTY = "TAG_EMPTY";
    public static final String TAG_APP = "TAG_APP";
    public static final String TAG_FOLDER = "TAG_FOLDER";
    public static final String TAG_CONTACT = "TAG_CONTACT";
    public static final String TAG_WIDGET = "TAG_WIDGET";

    // ArrayHelper keys and names.
    public static final String HOME_FRAGMENT_LIST = "HOME_FRAGMENT_LIST";
    public static final String FIRST_HOME = "FIRST_HOME";
    public static final String DOCK_LIST = "DOCK_LIST";
    public static final String MESSAGE_UPDATE_CATEGORIES = "MESSAGE_UPDATE_CATEGORIES";

    // Colours for Color.parseColor.
    public static final String WINDOW_DULL_WHITE = "#f2f2f2";
    public static final String WINDOW_GREY = "#d9d9d9";
    public static final String RED_CIRCLE_COLOR = "#ff5f57";

    // Mutable state shared between screens.
    public static boolean APPLY_CHANGES = false;
    /**
     * Public static flags are plain fields with no synchronization, read and written from the main
     * thread by the screens that share them.
     */
    public static boolean showAdMain = false;
    public static boolean SYNC_WALLPAPER = false;
    public static boolean OTHER_PAGE_ITEM = false;
    public static String PICK_PAGE_NAME = "";
    public static boolean WIDGET_LONG_CLICK = false;
    public static RelativeLayout WIDGET_LONG_CLICK_LAY;
    public static View REMOVEVIEW;
    public static View REMOVEVIEW2;
    public static int WHATS_APP_NOTIFICATION = 0;

    /**
     * Name of the preferences file behind prefs(); changing it makes every stored setting read
     * back as its default.
     */
    private static final String PREF = "mypref";
    /**
     * Stored and compared as the icon-pack value meaning that system icons are used unchanged.
     */
    private static final String ICON_PACK_DEFAULT = "Default_APP";
    /**
     * These strings are persisted ArrayHelper keys; renaming one leaves the data saved under the
     * old key unreachable.
     */
    private static final String APP_LOCKER = "APP_LOCKER";
    private static final String HIDDEN_APPS = "HIDDEN_APPS";
    private static final String RECENT_APPS = "RECENT_APPS";
    private static final String RECENT_CONTACTS = "RECENT_CONTACTS";
    private static final String RECENT_SEARCHED = "RECENT_SEARCHED";
    private static final String SETTINGS_LIST = "settings_list";

    private static SharedPreferences prefs(Context context) {
        // Android keeps one SharedPreferences instance per file name in a process, so calling this
        // on every access reuses the same object.
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    // ---- broadcasts (local, asynchronous) ----

    private static void broadcast(Context context, Intent intent) {
        // Reaches only receivers registered through LocalBroadcastManager in this process. They
        // run later on the main thread, so state saved before the call is visible to them.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void loadHomeApps(Context context, String action) {
        // action is used directly as the intent action, so it must equal the action the receiving
        // screen registered for.
        broadcast(context, new Intent(action));
    }

    public static void loadAdapterMain(Context context, boolean adding) {
        Intent intent = new Intent("LOAD_ADAPTER_MAIN");
        // Receivers read "key_adap" and get exactly "adding" or "removing".
        intent.putExtra("key_adap", adding ? "adding" : "removing");
        broadcast(context, intent);
    }

    public static void loadDockApps(Context context) {
        broadcast(context, new Intent("load_dock"));
    }

    public static void loadPinfo(Context context) {
        broadcast(context, new Intent("load_pinfo"));
    }

    public static void loadNotificationBroad(Context context) {
        broadcast(context, new Intent("load_notification_now"));
    }

    /** MyAccService performs the action named by "key" while it is connected. */
    public static void sendMessageService(Context context, String key) {
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", key);
        broadcast(context, intent);
    }

    // ---- colours, font, icons ----

    public static int getAccentColor(Context context) {
        return Color.parseColor("#1565c0");
    }

    public static int getBoldColor(Context context, int alpha) {
        int accent = getAccentColor(context);
        // Keeps the accent's RGB and replaces only the alpha, which is on 0..255; alpha 128 gives
        // a half-transparent accent.
        return Color.argb(alpha, Color.red(accent), Color.green(accent), Color.blue(accent));
    }

    public static int getDockColor(Context context) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, and
        // setDockColor stores its argument unchecked, so only "#rrggbb" or "#aarrggbb" strings
        // should be saved.
        return Color.parseColor(prefs(context).getString("DOCK_COLOR", "#dbdbdb"));
    }

    public static void setDockColor(Context context, String color) {
        prefs(context).edit().putString("DOCK_COLOR", color).apply();
    }

    public static boolean isBlurringOn(Context context) {
        return prefs(context).getBoolean("BLURRING_ON", false);
    }

    public static void setBlurringOn(Context context, boolean on) {
        prefs(context).edit().putBoolean("BLURRING_ON", on).apply();
    }

    /** The font family chosen in FontFragment, or the default font when none was chosen. */
    public static Typeface getTypeface(Context context) {
        String family = prefs(context).getString("FONT_FAMILY", "");
        // The empty default stands for "no font chosen", which is why it maps to Typeface.DEFAULT
        // rather than going to Typeface.create.
        if (family.equals("")) {
            return Typeface.DEFAULT;
        }
        // Typeface.create falls back to the default family when the name is unknown, so a stale
        // stored family still yields a usable font.
        return Typeface.create(family, Typeface.NORMAL);
    }

    public static void setTypeface(Context context, String family) {
        prefs(context).edit().putString("FONT_FAMILY", family).apply();
    }

    public static String getIconPack(Context context) {
        return prefs(context).getString("ICON_PACK", ICON_PACK_DEFAULT);
    }

    public static void setIconPack(Context context, String iconPack) {
        prefs(context).edit().putString("ICON_PACK", iconPack).apply();
    }

    /**
     * System icon for "Default_APP", otherwise the icon pack's icon with the system icon as
     * fallback. Does not touch views, so it may run off the main thread.
     */
    public static Drawable getAppIcon(Context context, String packageName, String activityName, String iconPack) {
        // The system icon is fetched even when a pack is set, because it is passed to the pack
        // lookup and returned when that lookup gives null or throws.
        Drawable systemIcon = getSystemIcon(context, packageName, activityName);
        // A null pack is treated the same as the default value.
        if (iconPack == null || iconPack.equals(ICON_PACK_DEFAULT)) {
            return systemIcon;
        }
        try {
            Drawable icon = ArcIconManager.getDrawableIconForPackage(context, iconPack, packageName, activityName, systemIcon);
            if (icon != null) {
                return icon;
            }
        } catch (Exception e) {
            // Any failure inside the icon pack is logged and the system icon is used instead, so a
            // broken pack never leaves a tile without an icon.
            Log.e("getAppIcon", "icon pack " + iconPack + ": " + e);
        }
        return systemIcon;
    }

    private static Drawable getSystemIcon(Context context, String packageName, String activityName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The first step uses the exact activity icon, which can differ from the app icon.
            return pm.getActivityIcon(new ComponentName(packageName, activityName));
        } catch (Exception e) {
            try {
                // The second step, taken when the component cannot be found, uses the package's
                // application icon.
                return pm.getApplicationIcon(packageName);
            } catch (Exception e1) {
                // When the package itself is missing, the platform's generic activity icon is the
                // last fallback.
                return pm.getDefaultActivityIcon();
            }
        }
    }

    // ---- drag animations (shared with HomeWindows) ----

    /**
     * Slides finalView onto the dragged view's slot in 200 ms and keeps it there. currentView and
     * dragView are the same view when called from onDrag, so the target moves by minus its offset
     * from the dragged view. Example: a target 200 px right of the source moves -200 px.
     */
    public static void gotoDraggedViewLocation(View currentView, View dragView, View finalView) {
        if (dragView == null) {
            return;
        }

        final int[] myViewLocation = new int[2];
        // getLocationInWindow fills index 0 with x and index 1 with y, so each pair of differences
        // is a horizontal offset and a vertical offset.
        dragView.getLocationInWindow(myViewLocation);

        final int[] currentViewLoc = new int[2];
        currentView.getLocationInWindow(currentViewLoc);

        int leftDiff = myViewLocation[0] - currentViewLoc[0];
        int rightDiff = myViewLocation[1] - currentViewLoc[1];

        final int[] otherViewLocation = new int[2];
        finalView.getLocationInWindow(otherViewLocation);

        final int[] currentViewLoc2 = new int[2];
        currentView.getLocationInWindow(currentViewLoc2);

        int leftDiff2 = otherViewLocation[0] - currentViewLoc[0];
        int rightDiff2 = otherViewLocation[1] - currentViewLoc2[1];

        // A view animation moves only the drawing; with fillAfter the view stays painted at the
        // end offset while its layout position and touch area remain where they were.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, leftDiff - leftDiff2, 0, rightDiff - rightDiff2);
        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        finalView.startAnimation(translateAnimation);
    }

    public static void comeBackToStillView(View currentView, View dragView, View finalView) {
        if (dragView == null) {
            return;
        }

        final int[] myViewLocation = new int[2];
        dragView.getLocationInWindow(myViewLocation);

        final int[] currentViewLoc = new int[2];
        currentView.getLocationInWindow(currentViewLoc);

        int leftDiff = myViewLocation[0] - currentViewLoc[0];
        int rightDiff = myViewLocation[1] - currentViewLoc[1];

        final int[] otherViewLocation = new int[2];
        finalView.getLocationInWindow(otherViewLocation);

        final int[] currentViewLoc2 = new int[2];
        currentView.getLocationInWindow(currentViewLoc2);

        int leftDiff2 = otherViewLocation[0] - currentViewLoc[0];
        int rightDiff2 = otherViewLocation[1] - currentViewLoc2[1];

        // Runs the offset of gotoDraggedViewLocation in reverse, from the displaced position back
        // to 0, undoing that slide over the same 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(leftDiff - leftDiff2, 0, rightDiff - rightDiff2, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        finalView.startAnimation(translateAnimation);
    }

    // ---- pages and lists ----

    /** Fill order of the 35 slots (5 columns x 7 rows) of a home page, row by row. */
    public static ArrayList<Integer> homePriorityList() {
        ArrayList<Integer> list = new ArrayList<>();
        // Slot i sits at row i / 5 and column i % 5, so slot 7 is row 1, column 2.
        for (int i = 0; i < 35; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Seeds the nine quick-settings slots on first use. Index 4 stays "empty": the centre slot
     * shows the settings button and cannot be changed.
     */
    public static void firsTimeSettings(Context context) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        // Seeding happens only while the list is empty. addItemToSettingsList replaces entries but
        // never removes them, so once seeded the list keeps its nine entries.
        if (arrayHelper.getArray(SETTINGS_LIST).isEmpty()) {
            ArrayList<String> list = new ArrayList<>();
            list.add("KEY_WIFI");
            list.add("KEY_BLUETOOTH");
            list.add("KEY_DATA");
            list.add("KEY_AIRPLANE");
            list.add("empty");
            list.add("KEY_FLASHLIGHT");
            list.add("KEY_ROTATESCREEN");
            list.add("KEY_LOCATION");
            // The trailing space is part of this key in SlideBarQuickSettings.
            list.add("KEY_HOME ");
            arrayHelper.saveArray(SETTINGS_LIST, list);
        }
    }

    public static ArrayList<String> getSettingsList(Context context) {
        return new ArrayHelper(context).getArray(SETTINGS_LIST);
    }

    /** Replaces the key at a fixed slot position. */
    public static void addItemToSettingsList(Context context, int index, String key) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> list = arrayHelper.getArray(SETTINGS_LIST);
        // list.set needs 0 <= index < size and throws IndexOutOfBoundsException otherwise, for
        // example on the empty list before firsTimeSettings has run.
        list.set(index, key);
        arrayHelper.saveArray(SETTINGS_LIST, list);
    }

    /** Puts the item first in the list under key, removing an earlier copy. */
    private static void addToFront(Context context, String key, String item) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> list = arrayHelper.getArray(key);
        // remove(Object) drops the first equal entry. Since every add goes through here, the list
        // holds no duplicates, and re-adding an item only moves it to the front. No length limit
        // is applied.
        list.remove(item);
        list.add(0, item);
        arrayHelper.saveArray(key, list);
    }

    /** item is "pkg//activity". */
    public static void addToRecentAppsList(Context context, String item) {
        addToFront(context, RECENT_APPS, item);
    }

    public static ArrayList<String> getRecentAppsList(Context context) {
        return new ArrayHelper(context).getArray(RECENT_APPS);
    }

    /** item is the contact's _ID. */
    public static void addToRecentContactList(Context context, String item) {
        addToFront(context, RECENT_CONTACTS, item);
    }

    public static ArrayList<String> getRecentContactList(Context context) {
        return new ArrayHelper(context).getArray(RECENT_CONTACTS);
    }

    public static void addToStringSearchedList(Context context, String item) {
        addToFront(context, RECENT_SEARCHED, item);
    }

    // ---- lock, hide, PIN ----

    public static ArrayList<String> getLockedList(Context context) {
        return new ArrayHelper(context).getArray(APP_LOCKER);
    }

    public static void addApptoLock(Context context, String packageName) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> list = arrayHelper.getArray(APP_LOCKER);
        // Adding an already locked package is a no-op and saves nothing.
        if (!list.contains(packageName)) {
            list.add(packageName);
            arrayHelper.saveArray(APP_LOCKER, list);
        }
    }

    /**
     * pkgAndActivity is "pkg//activity"; the locked list holds bare package names. The lock is
     * removed only after the right PIN.
     */
    public static void unlockApp(final Context context, String pkgAndActivity) {
        // A value without "//" splits to a single element, so a bare package name passes through
        // unchanged.
        final String packageName = pkgAndActivity.split("//")[0];
        askPin(context, "Unlock", new Runnable() {
            @Override
            public void run() {
                ArrayHelper arrayHelper = new ArrayHelper(context);
                ArrayList<String> list = arrayHelper.getArray(APP_LOCKER);
                list.remove(packageName);
                arrayHelper.saveArray(APP_LOCKER, list);
                Toast.makeText(context, "App Unlocked", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The stored 4-digit PIN, or "" when none is set. */
    public static String getLockPin(Context context) {
        return prefs(context).getString("LOCK_PIN", "");
    }

    private static EditText pinEditText(Context context) {
        EditText editText = new EditText(context);
        // Number-password input shows a digit keypad and masks what is typed, and the length
        // filter stops typing after four characters.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        editText.setHint("4 digits");
        return editText;
    }

    /** Asks for a new 4-digit PIN and stores it. The dialog stays open until 4 digits are given. */
    public static void createpin(final Context context) {
        final EditText editText = pinEditText(context);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Create PIN")
                .setView(editText)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        // The listener is set after show() because getButton returns null before that. Setting it
        // here instead of on the builder keeps the dialog open when the input is rejected.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = editText.getText().toString();
                // Exactly four digits must be entered: "123" and "12a4" are refused and the dialog
                // stays open.
                if (pin.matches("\\d{4}")) {
                    prefs(context).edit().putString("LOCK_PIN", pin).apply();
                    Toast.makeText(context, "PIN saved", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "Enter 4 digits", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Asks for the PIN; on the right PIN it opens toWhere through goToAfterPin. */
    public static void pinToStart(final Context context, final String toWhere) {
        askPin(context, "Open", new Runnable() {
            @Override
            public void run() {
                goToAfterPin(context, toWhere);
            }
        });
    }

    /** Asks for the PIN; on the right PIN it runs onRightPin, on a wrong one it says so. */
    private static void askPin(final Context context, String button, final Runnable onRightPin) {
        final EditText editText = pinEditText(context);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Enter PIN")
                .setView(editText)
                .setPositiveButton(button, null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is compared with the stored PIN read fresh at the moment of the click,
                // so a PIN created meanwhile is honoured.
                if (editText.getText().toString().equals(getLockPin(context))) {
                    dialog.dismiss();
                    onRightPin.run();
                } else {
                    // A wrong entry is cleared, and the dialog stays open for another try.
                    editText.setText("");
                    Toast.makeText(context, "Wrong PIN", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * "open_hidden_apps" opens HiddenAppsActivity; otherwise toWhere is "pkg//activity" and that
     * component is started directly, not through LaunchApp, which would ask again.
     */
    public static void goToAfterPin(Context context, String toWhere) {
        if (toWhere.equals("open_hidden_apps")) {
            Intent intent = new Intent(context, HiddenAppsActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        // When toWhere has no "//", parts has one element. The parts[1] read inside the try then
        // throws, and the user sees "Unable to open app" instead of a crash.
        String[] parts = toWhere.split("//");
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setFlags replaces any earlier flags, so the app always opens in a new task whatever
            // the context is.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(parts[0], parts[1]));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Unable to open app", Toast.LENGTH_SHORT).show();
        }
    }

    public static ArrayList<String> getHiddenApp(Context context) {
        return new ArrayHelper(context).getArray(HIDDEN_APPS);
    }

    /** Pages and dock are rebuilt on MainActivity's next resume through APPLY_CHANGES. */
    public static void hideApp(Context context, String packageName) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> list = arrayHelper.getArray(HIDDEN_APPS);
        // Hiding a package twice stores it once, but APPLY_CHANGES is still set, so the pages
        // rebuild either way.
        if (!list.contains(packageName)) {
            list.add(packageName);
            arrayHelper.saveArray(HIDDEN_APPS, list);
        }
        APPLY_CHANGES = true;
    }

    public static void unhideApp(Context context, String packageName) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> list = arrayHelper.getArray(HIDDEN_APPS);
        // Removing a package that is not hidden changes nothing, though the list is still saved
        // and a rebuild is still requested.
        list.remove(packageName);
        arrayHelper.saveArray(HIDDEN_APPS, list);
        APPLY_CHANGES = true;
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(context, UninstallActivity.class);
        // "package_name" is the extra key that UninstallActivity is given the package under.
        intent.putExtra("package_name", packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- settings switches ----

    public static boolean isAppSearchEnabled(Context context) {
        // Until a setter runs, app search, recent-app search and suggestions read as on, and both
        // contact searches read as off.
        return prefs(context).getBoolean("APP_SEARCH", true);
    }

    public static void setAppSearchEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("APP_SEARCH", enabled).apply();
    }

    public static boolean isRecentAppSearchEnabled(Context context) {
        return prefs(context).getBoolean("RECENT_APP_SEARCH", true);
    }

    /** Writes the setting that isRecentAppSearchEnabled reads. */
    public static void setAppSearchRecentEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("RECENT_APP_SEARCH", enabled).apply();
    }

    public static boolean isContactSearchEnabled(Context context) {
        return prefs(context).getBoolean("CONTACT_SEARCH", false);
    }

    public static void setContactSearchEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("CONTACT_SEARCH", enabled).apply();
    }

    public static boolean isContactRecentSearchEnabled(Context context) {
        return prefs(context).getBoolean("CONTACT_RECENT_SEARCH", false);
    }

    public static void setContactRecentSearchEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("CONTACT_RECENT_SEARCH", enabled).apply();
    }

    public static boolean isSearchSugEnabled(Context context) {
        return prefs(context).getBoolean("SEARCH_SUG", true);
    }

    public static void setSearchSugEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("SEARCH_SUG", enabled).apply();
    }

    // Gestures: decimal option indexes of GestureSettings (0 lock, 1 recent, 2 notification,
    // 3 power, 4 search, 5 app drawer).

    public static String getGestureDoubleTap(Context context) {
        // The values are stored as strings, so callers compare text. The defaults are double tap
        // "0" (lock), swipe up "5" (app drawer) and swipe down "4" (search).
        return prefs(context).getString("GESTURE_DOUBLE_TAP", "0");
    }

    public static void setGestureDoubleTap(Context context, String index) {
        prefs(context).edit().putString("GESTURE_DOUBLE_TAP", index).apply();
    }

    public static String getGestureSwipeUp(Context context) {
        return prefs(context).getString("GESTURE_SWIPE_UP", "5");
    }

    public static void setGestureSwipeUp(Context context, String index) {
        prefs(context).edit().putString("GESTURE_SWIPE_UP", index).apply();
    }

    public static String getGestureSwipeDown(Context context) {
        return prefs(context).getString("GESTURE_SWIPE_DOWN", "4");
    }

    public static void setGestureSwipeDown(Context context, String index) {
        prefs(context).edit().putString("GESTURE_SWIPE_DOWN", index).apply();
    }

    // ---- purchase and prompts ----

    public static boolean isItemPurchased(Context context) {
        // A local flag only; it is false until setItemPurchased(true) is called.
        return prefs(context).getBoolean("ITEM_PURCHASED", false);
    }

    public static void setItemPurchased(Context context, boolean purchased) {
        prefs(context).edit().putBoolean("ITEM_PURCHASED", purchased).apply();
    }

    public static void showPrimeDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Prime feature")
                .setMessage("This is a Prime feature. Get Prime to use it.")
                .setPositiveButton("Get Prime", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, BillingActivity.class);
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Requests an ad, except when Prime is purchased. */
    public static void loadAdMob(Activity activity) {
        // With Prime purchased, no loader is built and no request is made.
        if (isItemPurchased(activity)) {
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID")
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.e("loadAdMob", "ad failed to load");
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public static void ratePlusOne(Context context) {
        SharedPreferences sharedPreferences = prefs(context);
        // Reads the count, 0 when absent, and stores it plus one, so the third call stores 3.
        sharedPreferences.edit().putInt("RATE_COUNT", sharedPreferences.getInt("RATE_COUNT", 0) + 1).apply();
    }

    public static int getRatePlusOne(Context context) {
        return prefs(context).getInt("RATE_COUNT", 0);
    }

    public static void setRateMeEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("RATE_ME_ENABLED", enabled).apply();
    }

    public static void showRateMe(Activity activity) {
        // Rate-me prompts are on by default and stay on until setRateMeEnabled(false).
        if (prefs(activity).getBoolean("RATE_ME_ENABLED", true)) {
            RateMe.showDialog(activity, true);
        }
    }

    /** Opens the store page of packageName. Both callers pass true; the flag changes nothing. */
    public static void goToMyApp(Context context, boolean flag, String packageName) {
        try {
            // The market: scheme is handled by an installed store app. With none installed,
            // startActivity throws ActivityNotFoundException and the web page is tried next.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                // The message is shown only when neither the store app nor any browser can open
                // the page.
                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static boolean isItemFirstTimeLaunch(Context context) {
        return prefs(context).getBoolean("FIRST_TIME_LAUNCH", true);
    }

    public static void setItemFirstTimeLaunch(Context context) {
        prefs(context).edit().putBoolean("FIRST_TIME_LAUNCH", false).apply();
    }

    // ---- system ----

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Matches by fully qualified class name. getRunningServices is deprecated and, from
        // Android 8.0, reports mainly the caller's own services, which is what this check needs.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        // The setting is a colon-separated list of flattened component names and is null when no
        // service is enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName componentName = new ComponentName(context, service);
        for (String s : enabled.split(":")) {
            // Both forms are accepted, because the list may hold "pkg/pkg.Svc" or the short form
            // "pkg/.Svc" for the same service, and the comparison ignores case.
            if (s.equalsIgnoreCase(componentName.flattenToString())
                    || s.equalsIgnoreCase(componentName.flattenToShortString())) {
                return true;
            }
        }
        return false;
    }

    public static void goToAccess(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean hasWriteSettingsPermission(Context context) {
        // Writing Settings.System values such as brightness needs this special permission, which
        // the user grants on the system screen opened by changeWriteSettingsPermission.
        return Settings.System.canWrite(context);
    }

    public static void changeWriteSettingsPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The "package:" URI makes the settings screen open for this app rather than show the full
        // app list.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** value is on the 0..255 scale of Settings.System.SCREEN_BRIGHTNESS. */
    public static void changeScreenBrightness(Context context, int value) {
        // Out-of-range values are clamped rather than rejected: 300 becomes 255 and -5 becomes 0.
        int brightness = Math.max(0, Math.min(255, value));
        // The mode is switched to manual first so that automatic brightness does not override the
        // level written next.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public static void vibratePhone(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // VibrationEffect exists from API 26; older releases use the long overload, so both paths
        // vibrate for 50 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(50);
        }
    }

    /** Whether this device can take a wallpaper; true on an ordinary device. */
    public static boolean hasLiveWallpaper(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // isSetWallpaperAllowed exists from API 24, and the SDK check short-circuits so it is
        // never called on older releases.
        return wallpaperManager.isWallpaperSupported()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || wallpaperManager.isSetWallpaperAllowed());
    }

    public static void hideKeyboard(Activity activity) {
        // Delegates to SearchActivity2 so that every screen hides the keyboard the same way.
        SearchActivity2.hideKeyboard(activity);
    }
}
