/*
 * Shows a full-screen search overlay for the launcher. As the user types, it filters installed
 * apps and device contacts, and it can send the query to a map, store or web search. onCreate
 * copies the shared app list without the hidden packages, sizes every view from the screen sides w
 * and h, and starts a background contact load when READ_CONTACTS is granted. Each text change
 * cancels the pending Timer and schedules showResult 150 ms later on the UI thread; showResult
 * refills the two lists that HomeSearchAdapter and ContactsAdapter display. Tapping an app row
 * launches it, while a double tap or long press opens showPopApp, a popup of shortcuts and app
 * actions.
 */
package valrodex.os.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.LauncherApps.ShortcutQuery;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as a drag listener, but onDrag returns false, so this activity declines every drag
 * event it is offered.
 */
public class SearchActivity2 extends AppCompatActivity implements View.OnDragListener {

    /**
     * Set to this activity at the start of onCreate; listeners, adapters and the popup builder all
     * use it as their Context.
     */
    Context context;
    LinearLayout mainlay, apps_search_container, contacts_search_container, search_string_container, search_buttons_lay;
    RelativeLayout recent_search_container, mahamainlay, search_lay;
    EditText search_edit;
    RecyclerView contacts_search_recylerview, apps_search_recylerview;
    /**
     * HomeSearchAdapter holds this exact list object, so searches clear and refill it in place.
     * Assigning a new list here would detach it from the adapter.
     */
    ArrayList<PInfo> applistitem;
    ContactsAdapter contactsAdapter;

    FragmentTransaction fragmentTransactionSearch;
    LinearLayout search_container, button_1, button_2, button_3;
    ImageView button_1_img, button_2_img, button_3_img, search_icon;
    TextView contacts_text, apps_text, button_1_txt, button_2_txt, button_3_txt, search_string_text;
    Typeface typeface;
    /**
     * Copy of PInfo.apps with hidden packages removed. searchitem scans this list, so hiding takes
     * effect only when the activity is next created.
     */
    ArrayList<PInfo> allAppsList;
    /**
     * Replaced as a whole by Contactlist on a background thread, never mutated in place. volatile
     * makes the new reference visible to the UI thread. Because the field is static, contacts
     * loaded by an earlier instance can be searched at once.
     */
    public static volatile ArrayList<ContactsSingle> allContactList = new ArrayList<>();
    /**
     * Screen sides in portrait terms: w is the short side and h is the long side. Nearly every
     * size in this class is a percentage of one of them.
     */
    int w, h;
    HomeSearchAdapter homeSearchAdapter;

    /**
     * Recorded in onCreate and decides whether contacts are loaded and searched at all.
     */
    public static boolean isContactPermissionOn;
    private static final int READ_CONTACTS = 112;
    boolean isAppSearchEnabled = true;
    public boolean isContactSearchEnabled = false;
    /**
     * Debounce timer for the current keystroke. It is cancelled on the next change and in
     * onDestroy.
     */
    private Timer timer;
    /**
     * Holds the popup that showPopApp showed last; every row listener dismisses this one.
     */
    PopupWindow popupWindowApp;
    /**
     * Written by showPopApp from the locked list and read later by the lock row's listener, so it
     * always reflects the most recently opened popup.
     */
    boolean isApplocked = false;
    /**
     * widht is a percent of w for popup row width, and box_height a percent of h for each popup
     * row's height; with h = 2000 each row is 100 px tall.
     */
    int widht = 45,  box_height=5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // In landscape the two display sides are swapped so w stays the short side. For a
        // 2400x1080 landscape display this gives w = 1080 and h = 2400.
        if (MainActivity.isPortrait) {
            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;
        } else {
            w = getResources().getDisplayMetrics().heightPixels;
            h = getResources().getDisplayMetrics().widthPixels;
        }
        typeface = Constant.getTypeface(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Stored in the static flag, which later decides whether the contact load starts and
        // whether the contact-search settings are forced off.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            isContactPermissionOn = false;
        } else {
            isContactPermissionOn = true;
        }

        allAppsList = new ArrayList<>();
        applistitem = new ArrayList<>();
        // addAll fills a new list, so the hidden-app removal below does not shrink PInfo.apps
        // itself.
        allAppsList.addAll(PInfo.apps);

        ArrayList<String> list = new ArrayList<>();
        list.addAll(Constant.getHiddenApp(context));

        // Removes every app whose package matches a hidden entry, ignoring case. Using the
        // iterator's remove avoids a ConcurrentModificationException while scanning.
        for (int i = 0; i < list.size(); i++) {
            for (Iterator<PInfo> itr = allAppsList.iterator(); itr.hasNext(); ) {
                if (itr.next().getPname().equalsIgnoreCase(list.get(i))) {
                    itr.remove();
                }
            }
        }
        // The view lookups below depend on this layout, so it must come before any findViewById
        // call.
        setContentView(R.layout.search_activity);

        mahamainlay = findViewById(R.id.mahamainlay);

        // Read once per activity instance; changing the setting while the overlay is open has no
        // effect until it reopens.
        if (Constant.isAppSearchEnabled(context)) {
            isAppSearchEnabled = true;
        } else {
            isAppSearchEnabled = false;
        }
        search_icon = findViewById(R.id.search_icon);

        mainlay = findViewById(R.id.mainlay);
        // A tap on the background hides the keyboard first, then finishes 200 ms later, which
        // gives the keyboard time to close.
        mainlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(SearchActivity2.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
        recent_search_container = findViewById(R.id.recent_search_container);
        search_container = findViewById(R.id.search_container);
        search_lay = findViewById(R.id.search_lay);

        search_edit = findViewById(R.id.search_edit);
        search_string_container = findViewById(R.id.search_string_container);
        search_string_text = findViewById(R.id.search_string_text);
        search_buttons_lay = findViewById(R.id.search_buttons_lay);
        // Vertical padding is 2% of h, so h = 2000 gives 40 px above and below the suggestion row.
        search_string_container.setPadding(0, h * 2 / 100, 0, h * 2 / 100);
        search_buttons_lay.setPadding(0, h * 2 / 100, 0, 0);
        button_1 = findViewById(R.id.button_1);
        button_2 = findViewById(R.id.button_2);
        button_3 = findViewById(R.id.button_3);
        button_1_img = findViewById(R.id.button_1_img);
        button_2_img = findViewById(R.id.button_2_img);
        button_3_img = findViewById(R.id.button_3_img);
        button_1_txt = findViewById(R.id.button_1_txt);
        button_2_txt = findViewById(R.id.button_2_txt);
        button_3_txt = findViewById(R.id.button_3_txt);

        // Each of the three buttons is 33% of w wide, so together they fit in one row.
        button_1.setLayoutParams(new LinearLayout.LayoutParams(w * 33 / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
        button_2.setLayoutParams(new LinearLayout.LayoutParams(w * 33 / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
        button_3.setLayoutParams(new LinearLayout.LayoutParams(w * 33 / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
        button_1_img.setLayoutParams(new LinearLayout.LayoutParams(w * 8 / 100, w * 8 / 100));
        button_2_img.setLayoutParams(new LinearLayout.LayoutParams(w * 8 / 100, w * 8 / 100));
        button_3_img.setLayoutParams(new LinearLayout.LayoutParams(w * 8 / 100, w * 8 / 100));

        button_1_txt.setText("Maps");
        button_2_txt.setText("Play Store");
        button_3_txt.setText("Google");

        button_1_txt.setTypeface(typeface);
        button_2_txt.setTypeface(typeface);
        button_3_txt.setTypeface(typeface);

        button_1_txt.setTextColor(Color.parseColor("#111111"));
        button_2_txt.setTextColor(Color.parseColor("#111111"));
        button_3_txt.setTextColor(Color.parseColor("#111111"));

        button_1_img.setImageResource(R.drawable.ic_map);
        button_2_img.setImageResource(R.drawable.ic_play_store);
        button_3_img.setImageResource(R.drawable.ic_google);

        // MULTIPLY mode tints the three button icons with the same colour as their labels.
        button_1_img.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);
        button_2_img.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);
        button_3_img.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);

        contacts_search_container = findViewById(R.id.contact_search_container);
        contacts_text = findViewById(R.id.contacts_text);
        contacts_text.setTypeface(typeface);

        contacts_search_recylerview = findViewById(R.id.contacts_recyler_view);
        apps_search_container = findViewById(R.id.apps_search_container);
        apps_text = findViewById(R.id.apps_text);

        // The search bar is 6% of h tall with a 4% top margin; with h = 2000 that is 120 px tall,
        // 80 px from the top.
        LinearLayout.LayoutParams params_lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h * 6 / 100);
        params_lay.setMargins(0, h * 4 / 100, 0, 0);
        search_lay.setLayoutParams(params_lay);
        RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(w * 7 / 100, w * 7 / 100);
        icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        icon_params.setMargins(w * 5 / 100, 0, 0, 0);
        search_icon.setLayoutParams(icon_params);

        Drawable src_icon = ResourcesCompat.getDrawable(getResources(), R.drawable.search_black, null);
        search_icon.setImageDrawable(src_icon);

        search_icon.getDrawable().setColorFilter(Color.parseColor("#bfbfbf"), PorterDuff.Mode.MULTIPLY);

        GradientDrawable grad_add = new GradientDrawable();
        grad_add.setColor(Color.parseColor("#99fbfbfb"));
        // The stroke width is w / 300 in integer division, so w = 1080 gives a 3 px border.
        grad_add.setStroke(w / 300, Color.parseColor("#99111111"));
        grad_add.setCornerRadius(w * 3 / 100);

        search_edit.setBackground(grad_add);
        search_edit.setScaleX(0.95f);
        search_edit.setScaleY(0.95f);

        search_edit.setHint("Spotlight Search");
        search_edit.setHintTextColor(Color.parseColor("#333333"));
        search_edit.setTextColor(Color.parseColor("#333333"));
        search_edit.setTypeface(typeface);
        search_edit.setGravity(Gravity.CENTER);
        // The text cursor is hidden and the text is centred, so the field reads as a centred label
        // until results appear.
        search_edit.setCursorVisible(false);
        search_edit.requestFocus();

        // After 200 ms, once the field is laid out, a synthetic down and up touch at its origin is
        // sent so the field responds as if the user had tapped it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);
        // Grows the search bar vertically from zero to full height over 200 ms around its centre.
        // Fill-after keeps it at full size when the animation ends.
        scaleAnimate(search_lay, 1f, 1f, 0f, 1f, 200);
        apps_search_recylerview = findViewById(R.id.apps_recyler_view);

        // The adapter shares applistitem, so showResult and searchitem only need to call
        // notifyDataSetChanged after changing it.
        homeSearchAdapter = new HomeSearchAdapter(this, applistitem);
        apps_search_recylerview.setAdapter(homeSearchAdapter);

        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(this);
        apps_search_recylerview.setLayoutManager(mLayoutManager1);

        // The watcher is attached after the adapter exists, because the debounced showResult calls
        // notifyDataSetChanged on homeSearchAdapter.
        search_edit.addTextChangedListener(textWatcher);
        search_container.setPadding(w * 2 / 100, 0, w * 2 / 100, h / 100);
        apps_text.setPadding(0, w * 2 / 100, 0, w * 2 / 100);
        contacts_text.setPadding(0, w / 100, 0, w / 100);

        apps_text.setTypeface(typeface);

        // All result sections start hidden. searchitem shows them only when the typed text has
        // matches.
        apps_search_container.setVisibility(View.GONE);
        contacts_search_container.setVisibility(View.GONE);
        contacts_text.setVisibility(View.GONE);
        // The contact load runs off the UI thread. Contact search is turned on only when both the
        // permission and the stored setting allow it; without the permission, both contact
        // settings are saved as off.
        if (isContactPermissionOn) {
            new GetAllContactsSync().execute();
            if (Constant.isContactSearchEnabled(context)) {
                isContactSearchEnabled = true;
            }
        } else {
            Constant.setContactSearchEnabled(context, false);
            Constant.setContactRecentSearchEnabled(context, false);
        }
        // Instance field initialisers run before onCreate, so allContactListForRecyler already
        // exists here. The adapter shows whatever showResult last put into it.
        contactsAdapter = new ContactsAdapter(allContactListForRecyler);
        contacts_search_recylerview.setAdapter(contactsAdapter);

        // Contacts are shown as a horizontal strip of tiles, while app results use a vertical
        // list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        contacts_search_recylerview.setLayoutManager(mLayoutManager);
        // Recent searches fill recent_search_container, which afterTextChanged shows again
        // whenever the field becomes empty.
        replaceRecentFragment(new RecentSearchFragment(), "RECENT_FRAG");

        // Each search button shrinks to 95% on tap, then after 100 ms restores its size, opens the
        // query in the target and records the query in search history.
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);
                Constant.hideKeyboard(SearchActivity2.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        // The query goes into the URL encoded but not trimmed.
                        String url = "http://maps.google.co.in/maps?q=" + Uri.encode(search_edit.getText().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        // The raw, untrimmed text is stored with a suffix naming the button used,
                        // so history entries from the three buttons can be told apart.
                        Constant.addToStringSearchedList(SearchActivity2.this, search_edit.getText().toString() + "//TAG_MAP");
                    }
                }, 100);
            }
        });

        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);
                Constant.hideKeyboard(SearchActivity2.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        String url;
                        // Only this button trims the query before encoding it. The stored history
                        // entry below still uses the untrimmed text.
                        String text = Uri.encode(search_edit.getText().toString().trim());

                        // The market: scheme is tried first. If no activity handles it, the web
                        // search URL opens instead; the fallback call has no catch of its own.
                        try {
                            url = "market://search?q=" + text;
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            url = "https://play.google.com/store/apps/search?q=" + text;
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        Constant.addToStringSearchedList(SearchActivity2.this, search_edit.getText().toString() + "//TAG_PLAY");
                    }
                }, 100);
            }
        });

        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);
                Constant.hideKeyboard(SearchActivity2.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        // The query is URL-encoded with Uri.encode, so spaces and symbols such as
                        // & stay inside the q parameter.
                        String url = "http://www.google.com/search?q=" + Uri.encode(search_edit.getText().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        Constant.addToStringSearchedList(SearchActivity2.this, search_edit.getText().toString() + "//TAG_GOOGLE");
                    }
                }, 100);
            }
        });

        // Sets the starting visibility of the suggestion row. afterTextChanged applies the same
        // setting again on every non-empty change.
        if (Constant.isSearchSugEnabled(context)) {
            search_string_container.setVisibility(View.VISIBLE);
        } else {
            search_string_container.setVisibility(View.GONE);
        }

        // The system wallpaper drawable is used only when storage read permission is granted;
        // otherwise a bundled wallpaper resource is the background.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            Drawable wallpaperDrawable = WallpaperManager.getInstance(context).getDrawable();
            mahamainlay.setBackground(wallpaperDrawable);
        } else {
            mahamainlay.setBackgroundResource(R.drawable.wallpaper);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cancelling the timer drops any debounced search that is still scheduled, so showResult does
     * not fire after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every edit cancels the previous timer, so of a burst of keystrokes less than 150 ms
            // apart, only the last one triggers a search.
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Non-empty text hides recent searches, shows the suggestion row if enabled, and
            // schedules a search. Typing "ma" quickly schedules for "m", then cancels that and
            // reschedules for "ma".
            if (s.length() > 0) {
                if (Constant.isSearchSugEnabled(context)) {
                    search_string_container.setVisibility(View.VISIBLE);
                } else {
                    search_string_container.setVisibility(View.GONE);
                }
                String entered_string = s.toString();
                // Shows the untrimmed text in quotes, so trailing spaces the user typed appear
                // inside the quotes.
                search_string_text.setText("Search  \"" + entered_string + "\" on");
                recent_search_container.setVisibility(View.GONE);
                // A new Timer is needed each time because a Timer cannot be reused after cancel
                // has been called on it.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread; showResult changes views and
                        // adapters, so it is sent back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResult();
                            }
                        });
                    }
                }, 150);
            } else if (s.length() == 0) {
                recent_search_container.setVisibility(View.VISIBLE);
                contacts_search_container.setVisibility(View.GONE);
                apps_search_container.setVisibility(View.GONE);
                search_string_container.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Filtered contacts for the current query. ContactsAdapter holds this same list object, so it
     * is always cleared and refilled in place.
     */
    ArrayList<ContactsSingle> allContactListForRecyler = new ArrayList<>();

    /**
     * Runs after the 150 ms debounce. Both result lists are cleared first, so each pass rebuilds
     * them from scratch; a query that is only spaces skips the search and hides both empty rows.
     */
    void showResult() {
        int leng = search_edit.getText().toString().trim().length();
        applistitem.clear();
        allContactListForRecyler.clear();

        if (leng > 0) {
            // The untrimmed text is passed on, so leading or trailing spaces take part in
            // matching; "ma " will not prefix-match an app named "Maps".
            searchitem(search_edit.getText().toString());
        } else {
            contacts_search_container.setVisibility(View.GONE);
            apps_search_container.setVisibility(View.GONE);
            contactsAdapter.notifyDataSetChanged();
            homeSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds both result lists for one query. Contacts are filtered with containsIgnoreCaseApp and
     * ranked; apps are matched by name prefix first, then by substring when prefixes give too few.
     * It expects showResult to have cleared both lists just before.
     */
    private void searchitem(String query) {

        if (isContactSearchEnabled) {
            // The enhanced for loop reads the static list reference once. A contact load that
            // swaps in a new list during the loop does not affect it.
            for (final ContactsSingle contact : allContactList) {

                contacts_search_container.setVisibility(View.VISIBLE);
                contacts_text.setVisibility(View.VISIBLE);

                if (containsIgnoreCaseApp(contact.getCONTACT_NAME(), query)) {
                    allContactListForRecyler.add(contact);
                } else {
                    allContactListForRecyler.remove(contact);
                }
                // Visibility follows whether anything has matched so far. After the last contact
                // it reflects the final result for this query.
                if (allContactListForRecyler.isEmpty()) {
                    contacts_search_container.setVisibility(View.GONE);
                    contacts_text.setVisibility(View.GONE);
                } else {
                    // Three stable sorts in a row: the last one decides first, and earlier ones
                    // break ties. Final order is starred first, then most contacted, then name.
                    // For A(unstarred, 10), B(starred, 2) and C(starred, 5) the result is C, B, A.
                    Collections.sort(allContactListForRecyler, new Comparator<ContactsSingle>() {
                        @Override
                        public int compare(ContactsSingle lhs, ContactsSingle rhs) {
                            return lhs.getCONTACT_NAME().compareToIgnoreCase(rhs.getCONTACT_NAME());
                        }
                    });
                    Collections.sort(allContactListForRecyler, new Comparator<ContactsSingle>() {
                        @Override
                        public int compare(ContactsSingle lhs, ContactsSingle rhs) {
                            Long p1 = Long.valueOf(lhs.getTIMES_CONTACTED());
                            Long p2 = Long.valueOf(rhs.getTIMES_CONTACTED());
                            return p2.compareTo(p1);
                        }
                    });
                    Collections.sort(allContactListForRecyler, new Comparator<ContactsSingle>() {
                        @Override
                        public int compare(ContactsSingle lhs, ContactsSingle rhs) {
                            Long p1 = Long.valueOf(lhs.getSTARRED());
                            Long p2 = Long.valueOf(rhs.getSTARRED());
                            return p2.compareTo(p1);
                        }
                    });
                    // For queries of three characters or fewer, only the first five ranked
                    // contacts are kept. Since this runs after each added contact, it acts as a
                    // running top five over the whole list.
                    if (query.length() <= 3 && allContactListForRecyler.size() > 5) {
                        allContactListForRecyler.subList(5, allContactListForRecyler.size()).clear();
                    }
                    contactsAdapter.notifyDataSetChanged();
                }
            }
        }

        if (isAppSearchEnabled) {
            for (final PInfo app : allAppsList) {

                // Hides the app section while no match has been collected. Right after
                // showResult's clear this holds for the first app scanned.
                if (applistitem.size() == 0) {
                    apps_search_container.setVisibility(View.GONE);
                }

                // Case-insensitive prefix match on the whole app name, kept in allAppsList order.
                // "ca" matches "Calendar" and "Camera" here, but not "Photo Camera".
                if (app.getname().toLowerCase().startsWith(query.toLowerCase())) {
                    applistitem.add(app);
                }
                homeSearchAdapter.notifyDataSetChanged();
            }

            // When fewer than four apps match by prefix, any app whose name contains the query is
            // added too. The contains check skips apps already added, since every prefix match
            // also contains the query. For "cam", "Camera" comes first, then "Photo Camera".
            if (applistitem.size() < 4) {
                for (final PInfo app : allAppsList) {
                    if (app.getname().toLowerCase().contains(query.toLowerCase())) {
                        if (applistitem.contains(app)) {
                            // Object already inserted
                        } else {
                            applistitem.add(app);
                        }
                    }
                    homeSearchAdapter.notifyDataSetChanged();
                }
            }

            // The app section is shown as soon as at least one app matched in either pass.
            if (applistitem.size() > 0) {
                apps_search_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false if either string is null. Both strings are lowercased and the name is split on
     * single spaces. A query shorter than three characters must prefix the first word: "jo"
     * matches "John Smith" but not "Mary Jones". A longer query matches if it prefixes any word or
     * appears anywhere in the full name, so "ith" and "n sm" both match "John Smith".
     */
    public static boolean containsIgnoreCaseApp(String big_string, String small_string) {
        if (big_string != null && small_string != null) {
            big_string = big_string.toLowerCase();
            small_string = small_string.toLowerCase();

            String[] splited = big_string.split(" ");
            int len = small_string.length();
            if (len < 3) {
                if (splited.length > 0) {
                    if (splited[0].startsWith(small_string)) {
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < splited.length; i++) {
                    if (splited[i].startsWith(small_string)) {
                        return true;
                    }
                    if (len > 2) {
                        if (big_string.contains(small_string)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Vertical rows for matched apps. The adapter keeps a reference to the caller's list rather
     * than a copy.
     */
    public class HomeSearchAdapter extends RecyclerView.Adapter<HomeSearchAdapter.MyViewHolder> {

        private List<PInfo> arcDialogLists;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView widgetName;
            public ImageView imageView;
            public LinearLayout singleList;
            public ImageView arrowIcon;

            public MyViewHolder(View view) {
                super(view);
                widgetName = view.findViewById(R.id.text1);
                imageView = view.findViewById(R.id.icon1);
                singleList = view.findViewById(R.id.mainlay);
                arrowIcon = view.findViewById(R.id.arrow_icon);

                // Icon is 11% of w square with small margins, and the row below is 90% by 14% of
                // w; w = 1080 gives a 118 px icon in a 972x151 row.
                LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams((w * 11) / 100, (w * 11) / 100);
                img_params.setMargins(w * 2 / 100, w / 100, w * 2 / 100, w / 100);
                imageView.setLayoutParams(img_params);

                LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                widgetName.setLayoutParams(text_params);
                widgetName.setEllipsize(TextUtils.TruncateAt.END);
                widgetName.setGravity(Gravity.CENTER);
                widgetName.setMaxLines(2);
                widgetName.setPadding(w * 3 / 100, 0, w / 100, 0);
                // Text size is applied in pixels, taken straight from the dimension resource's
                // converted value.
                widgetName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));
                widgetName.setTextColor(Color.parseColor("#333333"));

                LinearLayout.LayoutParams lay_params = new LinearLayout.LayoutParams((w * 90) / 100, (w * 14) / 100);
                lay_params.setMargins(w / 100, w / 100, w / 100, w / 100);
                singleList.setLayoutParams(lay_params);

                GradientDrawable gradient = new GradientDrawable();

                gradient.setColor(Color.parseColor("#20fbfbfb"));
                gradient.setCornerRadius(w * 2 / 100);
                singleList.setBackground(gradient);

                RelativeLayout.LayoutParams arr_params = new RelativeLayout.LayoutParams((w * 5) / 100, (w * 5) / 100);
                arr_params.addRule(RelativeLayout.ALIGN_PARENT_END);
                arr_params.setMargins(0, 0, w * 3 / 100, 0);
                arrowIcon.setLayoutParams(arr_params);
                arrowIcon.setAlpha(0.7f);
                widgetName.setTypeface(typeface);
            }
        }

        public HomeSearchAdapter(Context context, List<PInfo> arcDialogLists) {
            this.arcDialogLists = arcDialogLists;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_search_single, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // The icon is resolved on every bind through Constant.getAppIcon with the current icon
            // pack, so a pack change shows on the next bind.
            final PInfo app = arcDialogLists.get(position);
            holder.widgetName.setText(app.getname());

            Drawable appIcon = Constant.getAppIcon(context, app.getPname(), app.getLaunchName(), Constant.getIconPack(context));
            holder.imageView.setImageDrawable(appIcon);

            // A fresh detector is made on each bind for this row's package and launch name, so a
            // recycled row acts for the app it now shows. The touch listener consumes every event
            // so the detector receives full gesture sequences; taps on the row do nothing else.
            GestureSwipeListenerApps gestureSwipeListenerApp = new GestureSwipeListenerApps(context, holder.singleList, app.getPname(), app.getLaunchName());
            final GestureDetector gesureDetector = new GestureDetector(context, gestureSwipeListenerApp);

            holder.singleList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gesureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return arcDialogLists.size();
        }
    }

    /**
     * Scales the view around its centre. Fill-after keeps the end scale once the animation
     * finishes; onCreate uses it with x fixed at 1 and y going from 0 to 1.
     */
    public static void scaleAnimate(View child, float fromX, float toX, float fromY, float toY, int durationMillis) {
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(durationMillis);
        scale.setFillAfter(true);
        scale.setFillEnabled(true);
        child.startAnimation(scale);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing zero for both animations removes the transition animation as the activity leaves
        // the foreground.
        overridePendingTransition(0, 0);

    }

    /**
     * Horizontal contact tiles bound to the list that searchitem fills.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

        private List<ContactsSingle> contactsSingles;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public ImageView appIcon;
            public LinearLayout singleList;
            public RelativeLayout containerLay;

            public MyViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.app_name);
                appIcon = view.findViewById(R.id.app_icon);
                singleList = view.findViewById(R.id.singlelist);
                containerLay = view.findViewById(R.id.containerlay);

                // Photo is 11% of w square, and the tile is 22% by 20% of w, so w = 1080 gives a
                // 237x216 tile.
                RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams((w * 11) / 100, (w * 11) / 100);
                img_params.setMargins(0, w * 2 / 100, 0, 0);
                appIcon.setLayoutParams(img_params);

                LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams((w * 17) / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
                name.setLayoutParams(text_params);
                name.setPadding(w / 100, w / 100, w / 100, w / 100);

                LinearLayout.LayoutParams params_lay = new LinearLayout.LayoutParams((w * 22) / 100, (w * 20) / 100);
                params_lay.setMargins(w / 100, w / 100, w / 100, w / 100);
                singleList.setLayoutParams(params_lay);
                GradientDrawable gradient = new GradientDrawable();

                gradient.setColor(Color.parseColor("#20fbfbfb"));
                gradient.setCornerRadius(w * 2 / 100);
                singleList.setBackground(gradient);
                singleList.setGravity(Gravity.CENTER);

                name.setTextColor(Color.parseColor("#333333"));
                name.setTypeface(typeface);
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));
            }
        }

        public ContactsAdapter(List<ContactsSingle> contactsSingles) {
            this.contactsSingles = contactsSingles;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_single, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final ContactsSingle contactsSingle = contactsSingles.get(position);
            holder.name.setText(contactsSingle.getCONTACT_NAME());
            String imageUri = contactsSingle.getCONTACT_IMAGE();
            // Loading image using Glide
            if (imageUri == null) {
                holder.appIcon.setImageResource(R.drawable.contact_anonymous);
            } else {
                Glide.with(SearchActivity2.this).asBitmap().load(imageUri).into(new BitmapImageViewTarget(holder.appIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The loaded bitmap is wrapped in a circular rounded drawable instead of
                        // being set directly, so photos show as circles.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.appIcon.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }

            int isStarred = contactsSingle.getSTARRED();
            holder.name.setTextColor(Color.parseColor("#333333"));

            // A tap shrinks the tile to 90%, then after 100 ms restores it and opens the contact
            // by its id under the Contacts content URI. Any launch exception is swallowed, and the
            // id is added to recent contacts either way.
            holder.singleList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.setScaleX(0.9f);
                    v.setScaleY(0.9f);
                    Constant.hideKeyboard(SearchActivity2.this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactsSingle.getCONTACT_ID())));
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                            Constant.addToRecentContactList(SearchActivity2.this, contactsSingle.getCONTACT_ID() + "");
                        }
                    }, 100);

                }
            });
        }

        @Override
        public int getItemCount() {
            return contactsSingles.size();
        }
    }

    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        // The size of the drag shadow
        private Point mScaleFactor;

        // Defines the constructor for myDragShadowBuilder
        public MyDragShadowBuilder(View v) {
            super(v);
        }

        // Defines a callback that sends the drag shadow dimensions and touch point back to the
        // system.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {

            int width, height;

            // A third of the view's width is added to both sides of the shadow; a 90x120 view
            // gives a 120x150 shadow with the touch point at its centre.
            width = getView().getWidth() + getView().getWidth() / 3;
            height = getView().getHeight() + getView().getWidth() / 3;
            size.set(width, height);
            mScaleFactor = size;

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);

        }

        /*
         * Defines a callback that draws the drag shadow in a Canvas that the system constructs
         * from the dimensions passed in onProvideShadowMetrics().
         */
        @Override
        public void onDrawShadow(Canvas canvas) {
            // The canvas is scaled by shadow size over view size, for example 120/90 by 150/120,
            // so the view is drawn enlarged to fill the shadow.
            canvas.scale((float) mScaleFactor.x / getView().getWidth(),
                    (float) mScaleFactor.y / getView().getHeight());
            // Draws the View in the Canvas
            getView().draw(canvas);
        }
    }

    // contact addressbook device
    public void Contactlist(Context context) {
        if (allContactList != null) {
            // Filled into a new list and swapped in at the end, so a search on the UI thread that
            // is iterating the current list never sees it change.
            ArrayList<ContactsSingle> loadedContacts = new ArrayList<>();
            Log.e("contanct method called", "=======================");

            try {
                // Queries all contacts with every column, user profile first, then those with a
                // phone number. Any exception, including a null cursor, is caught and leaves the
                // previous allContactList in place.
                Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "IS_USER_PROFILE DESC,HAS_PHONE_NUMBER DESC");
                int nameid = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int imageid = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                int idid = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int starred = cursor.getColumnIndex(ContactsContract.Contacts.STARRED);
                int times_contacted = cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);

                while (cursor.moveToNext()) {

                    ContactsSingle contactsSingle = new ContactsSingle();
                    contactsSingle.setCONTACT_ID(cursor.getLong(idid));
                    contactsSingle.setCONTACT_NAME(cursor.getString(nameid));
                    contactsSingle.setCONTACT_IMAGE(cursor.getString(imageid));
                    contactsSingle.setSTARRED(cursor.getInt(starred));
                    contactsSingle.setTIMES_CONTACTED(cursor.getInt(times_contacted));

                    loadedContacts.add(contactsSingle);
                }
                cursor.close();
                // One write to the volatile field publishes the complete list, so readers see
                // either the old list or the new one, never a partly filled list.
                allContactList = loadedContacts;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads contacts with doInBackground off the UI thread, then refreshes the contact adapter on
     * the UI thread. The new contacts appear in results from the next showResult, which rebuilds
     * the adapter's list.
     */
    public class GetAllContactsSync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(final String... args) {
            Contactlist(SearchActivity2.this);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            contactsAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token. When nothing has focus, a new
     * View is used so the call still has a view to read a token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * commitAllowingStateLoss lets the replacement go ahead even after the activity's state has
     * been saved; the cost is that this transaction is not restored with that state.
     */
    void replaceRecentFragment(Fragment fragment, String tag) {
        fragmentTransactionSearch = getSupportFragmentManager().beginTransaction();
        fragmentTransactionSearch.replace(R.id.recent_search_container, fragment, tag);
        fragmentTransactionSearch.commitAllowingStateLoss();
    }

    /**
     * Builds and shows the app's action popup: a card holding an optional blur background, with a
     * vertical list of rows on top. Rows are, in order, the app's shortcuts (only for unlocked
     * apps), Add to Home, Lock or Unlock, Hide App, App Info and Uninstall. The popup height is
     * the row count times box_height% of h; two shortcuts plus five rows at h = 2000 gives 700 px.
     */
    void showPopApp(View view, final int position, float viewCo_x, float viewCo_y, final String pName, final String lName) {
        Constant.hideKeyboard(SearchActivity2.this);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        final CardView cardView = new CardView(context);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        cardView.setRadius(w * 3 / 100);
        cardView.setElevation(0);
        cardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(cardView);

        final LinearLayout mainLayopupa = new LinearLayout(context);

        // Without blurring, the list gets a rounded background in the dock colour; with blurring,
        // the blur layout is inflated into the card behind the list.
        if (!Constant.isBlurringOn(context)) {
            GradientDrawable grad_add = new GradientDrawable();
            grad_add.setColor(Constant.getDockColor(context));
            grad_add.setCornerRadius(w * 3 / 100);
            mainLayopupa.setBackground(grad_add);
        } else {
            getLayoutInflater().inflate(R.layout.real_time_blur, cardView, true);
        }
        relativeLayout.addView(mainLayopupa);

        // The result is stored in the field, not a local, because the lock row's delayed handler
        // reads it after the popup closes.
        if (Constant.getLockedList(context).contains(pName)) {
            isApplocked = true;
        } else {
            isApplocked = false;
        }

        if (!isApplocked) {
            //starup shurtcuts
            if (LauncherUtil.isLauncherDefault(context)) {
                final LauncherApps launcher = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                List<ShortcutInfo> shortcuts = new ArrayList<>();
                try {
                    // ShortcutQuery and getShortcuts exist from API 25, so older devices get no
                    // shortcut rows.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        ShortcutQuery mShortcutQuery = new ShortcutQuery();
                        mShortcutQuery.setPackage(pName);
                        int mManifestFlag = ShortcutQuery.FLAG_MATCH_MANIFEST;
                        int mDynamicFlag = ShortcutQuery.FLAG_MATCH_DYNAMIC;
                        int mPinnedFlag = ShortcutQuery.FLAG_MATCH_PINNED;
                        // The flags combine manifest, dynamic and pinned shortcuts so all three
                        // kinds are listed.
                        mShortcutQuery.setQueryFlags(mManifestFlag | mDynamicFlag | mPinnedFlag);
                        // The user handle comes from the package's uid. getPackageUid throws
                        // NameNotFoundException for an uninstalled package, which is caught and
                        // leaves the popup without shortcut rows.
                        UserHandle userHandle = UserHandle.getUserHandleForUid(context.getPackageManager().getPackageUid(pName, PackageManager.GET_META_DATA));
                        List<ShortcutInfo> shortcutInfos = launcher.getShortcuts(mShortcutQuery, userHandle);

                        if(shortcutInfos!=null) {
                            for (int i = 0; i < shortcutInfos.size(); i++) {
                                final ShortcutInfo shortcutInfo = shortcutInfos.get(i);
                                // Each shortcut's icon is fetched at the screen density so it
                                // matches the other rows' icons.
                                Drawable icon = launcher.getShortcutIconDrawable(shortcutInfo, context.getResources().getDisplayMetrics().densityDpi);
                                CharSequence label = shortcutInfo.getShortLabel();
                                String labeltxt = label + "";
                                LinearLayout singleShortcut = addItemSettings(context, icon, labeltxt);
                                mainLayopupa.addView(singleShortcut);

                                singleShortcut.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Starts the shortcut for its own package, id and user,
                                        // then closes the popup.
                                        launcher.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null, shortcutInfo.getUserHandle());
                                        if (popupWindowApp != null) {
                                            popupWindowApp.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        Drawable pinToHome = ResourcesCompat.getDrawable(getResources(), R.drawable.pin_to_start_black, null);
        final LinearLayout pinToLay = addItemSettings(context, pinToHome, "Add to Home");
        mainLayopupa.addView(pinToLay);
        // Highlights the row, then after 100 ms closes the popup and places the app on the current
        // home page.
        pinToLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinToLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindowApp.dismiss();
                    addAppToHome(pName,lName);
                    }
                }, 100);
            }
        });

        final LinearLayout lockLay;
        if (isApplocked) {
            Drawable unlockEnable = ResourcesCompat.getDrawable(getResources(), R.drawable.unlock_icon, null);
            lockLay = addItemSettings(context, unlockEnable, "Unlock ");
            mainLayopupa.addView(lockLay);
        } else {
            Drawable lockEnable = ResourcesCompat.getDrawable(getResources(), R.drawable.lock_icon, null);
            lockLay = addItemSettings(context, lockEnable, "Lock ");
            mainLayopupa.addView(lockLay);
        }

        Drawable hideApp = ResourcesCompat.getDrawable(getResources(), R.drawable.hide_icon_black, null);
        final LinearLayout hideLay = addItemSettings(context, hideApp, "Hide App");

        mainLayopupa.addView(hideLay);

        Drawable appInfo = ResourcesCompat.getDrawable(getResources(), R.drawable.info_icon_black, null);
        final LinearLayout appInfoLay = addItemSettings(context, appInfo, "App Info");

        mainLayopupa.addView(appInfoLay);

        Drawable uninstallApp = ResourcesCompat.getDrawable(getResources(), R.drawable.uninstall_icon_black, null);
        final LinearLayout uninstallLay = addItemSettings(context, uninstallApp, "Uninstall");

        mainLayopupa.addView(uninstallLay);

        final int widthPopWindow = w * 40 / 100;
        // Computed after all rows are added, so the height matches the real row count; five rows
        // at h = 2000 gives 500 px.
        final int heightPopWindow = mainLayopupa.getChildCount() * (box_height * h / 100);

        mainLayopupa.setOrientation(LinearLayout.VERTICAL);
        mainLayopupa.setLayoutParams(new RelativeLayout.LayoutParams(widthPopWindow, heightPopWindow));

        lockLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        if (isApplocked) {
                            Constant.unlockApp(context, pName + "//" + lName);
                        } else {
                            // With no PIN stored, the user is asked to create one and nothing is
                            // locked. Locking stores only the package, while unlocking passes
                            // package and launch name joined by "//".
                            if (Constant.getLockPin(context).equalsIgnoreCase("")) {
                                Toast.makeText(context, "Create Pin to Lock Apps", Toast.LENGTH_SHORT).show();
                                Constant.createpin(context);
                            } else {
                                Constant.addApptoLock(context, pName);
                                Toast.makeText(context, "App Locked", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, 200);
            }
        });

        hideLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding needs the purchased state. After hiding, it dismisses the popup and
                // starts BlackActivity; otherwise it shows the purchase dialog.
                if(Constant.isItemPurchased(context)) {
                    Constant.hideApp(context, pName);
                    if (popupWindowApp != null) {
                        popupWindowApp.dismiss();
                    }
                    startActivity(new Intent(context, BlackActivity.class));
                    Toast.makeText(context, "App hidden", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, "Prime Feature", Toast.LENGTH_SHORT).show();
                    Constant.showPrimeDialog(context);
                }
            }
        });

        appInfoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInfoLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appInfoLay.setBackgroundColor(Color.TRANSPARENT);
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        // Opens the details screen for this package; if nothing resolves that
                        // intent, it opens the general app management screen instead.
                        try {
                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.parse("package:" + pName));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Intent i = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(i);
                        }
                    }
                }, 200);
            }
        });

        uninstallLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uninstallLay.setBackgroundColor(Color.TRANSPARENT);
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        Constant.uninstallApp(context, pName);

                    }
                }, 200);
            }
        });

        // The scale pivot starts at the top-left so the popup grows from the touch point, and
        // moves to the far edge when the popup is flipped below.
        mainLayopupa.setPivotX(0);
        mainLayopupa.setPivotY(0);

        // A popup that would pass the right or bottom edge is moved back by its own size. With w =
        // 1080 the width is 432, so a tap at x = 800 moves it to 368; with h = 2000 and height
        // 700, a tap at y = 1600 moves it to 900.
        if (viewCo_x + w * 40 / 100 > w) {
            viewCo_x -= w * 40 / 100;
            mainLayopupa.setPivotX(w);
        }
        if (viewCo_y + heightPopWindow > h) {
            viewCo_y -= heightPopWindow;
            mainLayopupa.setPivotY(h);
        }

        // The window is made focusable, so it takes input focus from the activity while shown, and
        // is placed at the adjusted screen coordinates.
        popupWindowApp = new PopupWindow(relativeLayout, widthPopWindow, heightPopWindow, true);
        popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, (int) viewCo_x, (int) viewCo_y);

        // The scale is set to zero and then animated to one with zero duration, so the list
        // appears at full size on the next frame.
        mainLayopupa.setScaleY(0f);
        mainLayopupa.setScaleX(0f);
        mainLayopupa.animate().scaleX(1f).setDuration(0);
        mainLayopupa.animate().scaleY(1f).setDuration(0);
    }


    /**
     * Builds one popup row: widht% of w wide and box_height% of h tall, with a 5% icon and a label
     * filling the rest. With w = 1080 and h = 2000 that is 486x100 px.
     */
    LinearLayout addItemSettings(Context context, Drawable icon, String name) {
        Typeface typef = Constant.getTypeface(context);
        LinearLayout mainlay = new LinearLayout(context);

        LinearLayout.LayoutParams lay_params = new LinearLayout.LayoutParams(widht * w / 100, box_height * h / 100);
        mainlay.setLayoutParams(lay_params);
        mainlay.setPadding(w * 3 / 100, 0, w * 3 / 100, 0);

        ImageView iconImg = new ImageView(context);
        iconImg.setLayoutParams(new LinearLayout.LayoutParams((w * 5) / 100, (w * 5) / 100));
        iconImg.setImageDrawable(icon);

        TextView appName = new TextView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(w * 2 / 100, 0, 0, 0);

        appName.setLayoutParams(params2);
        appName.setText(name);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));
        appName.setTypeface(typef);
        appName.setTextColor(Color.parseColor("#333333"));

        mainlay.addView(iconImg);
        mainlay.addView(appName);
        mainlay.setOrientation(LinearLayout.HORIZONTAL);
        mainlay.setGravity(Gravity.CENTER_VERTICAL);

        return mainlay;
    }

    /**
     * Sends an in-process local broadcast whose action is the given tag; only receivers registered
     * for that action in this app get it.
     */
    private void loadHomeApps(Context context, String tag_to_broadcast) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(tag_to_broadcast);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Places the app on the current home page. Slots are visited in the order from
     * Constant.homePriorityList; the first slot holding a hidden app, or the first empty slot,
     * gets an entry of the form TAG_APP//package//launch//0.0//0.0. The page's list is then saved
     * and a load_home_<name> broadcast is sent. If no slot qualifies, the unchanged list is saved
     * and the broadcast still goes out.
     */
    void addAppToHome(String pName,String lName) {
        // Does nothing unless the home pager and page names have been set up by MainActivity.
        if (MainActivity.view_pager != null) {
            ArrayHelper arrayHelper = new ArrayHelper(context);
            int position = MainActivity.view_pager.getCurrentItem();
            if (MainActivity.HOME_NAMES != null) {
                String name = MainActivity.HOME_NAMES.get(position);
                ArrayList<String> list_items = arrayHelper.getArray(name);
                ArrayList<Integer> priority_list = Constant.homePriorityList();

                for (int i = 0; i < priority_list.size(); i++) {
                    int position_to_add = priority_list.get(i);
                    // Priority values are used directly as indexes into the page's slot list.
                    String spot = list_items.get(position_to_add);
                    if (spot.contains(Constant.TAG_APP)) {
                        String[] split = spot.split("//");
                        ArrayList<String> hiddenApps = Constant.getHiddenApp(context);
                        // split[1] is the package name field of a stored app entry.
                        if(hiddenApps.contains(split[1])){
                            Toast.makeText(context, pName, Toast.LENGTH_SHORT).show();
                            list_items.set(position_to_add, Constant.TAG_APP + "//" + pName + "//" + lName  + "//" + "0.0" + "//" + "0.0");
                            break;
                        }
                    }
                    if (spot.equalsIgnoreCase(Constant.TAG_EMPTY)) {
                        list_items.set(position_to_add, Constant.TAG_APP + "//" + pName + "//" + lName + "//" + "0.0" + "//" + "0.0");
                        break;
                    }
                }
                arrayHelper.saveArray(name, list_items);
                loadHomeApps(context, "load_home_" + name);
            }
        }
    }

    /**
     * Gestures on one app row. A confirmed single tap launches the app; a double tap or long press
     * opens the action popup at the touch's raw screen coordinates; flings are ignored.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        View view;
        String pName;
        String lName;
        final Context myContext;

        public GestureSwipeListenerApps(Context ctx, View view, String pName, String lName) {
            myContext = ctx;
            this.view = view;
            this.pName = pName;
            this.lName = lName;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // The detector still receives full gesture sequences here, because the row's touch
            // listener returns true for every event.
            return super.onDown(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Single-tap fires only once the detector has ruled out a double tap. The row fades to
            // 70% for 50 ms, then the app is recorded in recent apps and launched.
            view.animate().alpha(0.7f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setAlpha(1f);

                    Constant.hideKeyboard(SearchActivity2.this);
                    Constant.addToRecentAppsList(context, pName + "//" + lName);
                    LaunchApp.launcheActivity(context, pName, lName);

                }
            }).setDuration(50);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {

            // The row shrinks to 90%. When that finishes, it scales back and the popup opens where
            // the second tap landed.
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {

                    view.animate().scaleX(1f).setDuration(100);
                    view.animate().scaleY(1f).setDuration(100);
                    showPopApp(view, view.getId(), e.getRawX(), e.getRawY(), pName, lName);
                }
            }).setDuration(100);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A long press opens the popup directly, without the shrink animation used on double
            // tap.
            showPopApp(view, view.getId(), e.getRawX(), e.getRawY(), pName, lName);
        }
    }
}
