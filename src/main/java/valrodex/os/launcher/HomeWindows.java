/*
 * Builds one home-screen page: app, folder and contact cells flowing in list order, plus widgets
 * placed by position, all rebuilt by loadHome from a string list that ArrayHelper stores under the
 * page name. Most edits, such as drops, menu actions, picked contacts and widgets, change that
 * list, save it and call loadHome. Each slot cell's view id is its list index, which onDrag uses
 * to find the entry. Long presses open popup menus and start drags, and onDrag, edge timers and
 * static fields in Constant move items within a page, across pages, into folders and from the
 * dock.
 */
package valrodex.os.launcher;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.lankton.flowlayout.FlowLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Fragment for one page. It is its own drag listener for every cell and for both edge strips, so
 * the same instance also receives drops of cells dragged in from the dock or from another page.
 */
public class HomeWindows extends Fragment implements View.OnDragListener{
    private static final String DEBUG_TAG = "Gestures";
    private GestureDetectorCompat mDetector;

    /**
     * Static, so one menu popup is shared by every page instance: opening a menu on any page
     * replaces it, and onResume or a single tap on any page can dismiss it.
     */
    public static PopupWindow popupWindowApp;
    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so every later method can use
     * it.
     */
    Context context;
    ArrayHelper arrayHelper;
    RelativeLayout.LayoutParams params;
    Typeface typeface;
    /**
     * Screen width and height in pixels, read in onCreateView; almost every size and position here
     * is a percentage of one of them.
     */
    int w, h;

    /**
     * Colours that anyItem draws from; onCreateView adds a single entry.
     */
    ArrayList<String> boldColors = new ArrayList<>();
    /**
     * Cell sizes that anyParam draws from, filled in onCreateView as fractions of the width.
     */
    ArrayList<LinearLayout.LayoutParams> paramsRandom = new ArrayList<>();
    /**
     * Icon pack name handed to Constant.getAppIcon; loadHome refreshes it on every rebuild.
     */
    String iconPackName = "";
    /**
     * Key under which ArrayHelper stores this page's slot list, taken from the "arrayhelper"
     * argument. It also forms the broadcast action "load_home_" + homeName and is recorded as the
     * source page when a drag starts here.
     */
    private String homeName = "";
    /**
     * In-memory copy of this page's slots, one string per slot with fields joined by "//", such as
     * tag, package and activity for an app. A slot's index is also the id of the view built for
     * it.
     */
    ArrayList<String> homeListArray = new ArrayList<>();
    /**
     * Cell height as a percentage of screen height.
     */
    private int BOX_HEIGHT = 12;
    /**
     * Request codes for the contact picker and for the contacts permission prompt.
     */
    private static int PICK_CONTACT = 122, READ_CONTACT=121;
    /**
     * Lets another page force this one to rebuild, for example after an item was dragged away from
     * it; loadHome runs only while the fragment is added.
     */
    private BroadcastReceiver loadHomeBroad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && isAdded()) {
                loadHome();
            }
        }
    };
    /**
     * Set true by loadHome once READ_CONTACTS is granted; contact slots are drawn only while it is
     * true.
     */
    private boolean CONTACT_PERMISSION = false;
    /**
     * Packages the user has hidden; their slots are shown as blank cells.
     */
    ArrayList<String> hiddenApps = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }



    /**
     * Inflates the page layout, finds its views, fixes sizes from the screen metrics, builds the
     * slots through loadHome and hooks up the page gestures. The order matters: arrayHelper and
     * the views must exist before loadHome runs, and addFirstTimeHome must follow loadHome because
     * it writes into the homeListArray that loadHome filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Read here, before any size below is computed from them.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        View rootView = inflater.inflate(R.layout.home_frag, container, false);

        main_ad = rootView.findViewById(R.id.ad_main);

        go_to_right = rootView.findViewById(R.id.go_to_right);
        go_to_left = rootView.findViewById(R.id.go_to_left);
        // The edge strips carry their own tags so onDrag can tell them apart from cells and start
        // the page-turn timers.
        go_to_right.setTag(Constant.GO_TO_RIGHT);
        go_to_right.setOnDragListener(this);

        go_to_left.setTag(Constant.GO_TO_LEFT);
        go_to_left.setOnDragListener(this);

        mainlay = rootView.findViewById(R.id.mainlay);

        home_lay = rootView.findViewById(R.id.home_lay);
        closeButton = rootView.findViewById(R.id.close_button);
        home_widget_lay = rootView.findViewById(R.id.home_widget_lay);
        frameLayout = rootView.findViewById(R.id.frame_lay);
        ad_lay = rootView.findViewById(R.id.ad_lay);
        // The ad area stays hidden until a native ad actually loads.
        ad_lay.setVisibility(View.GONE);
        main_ad.setVisibility(View.GONE);

        boldColors.add("#1d2729");

        loading_cursor = rootView.findViewById(R.id.loading_cursor);
        loading_cursor.setVisibility(View.GONE);
        // A square of 8 % of the width, 86 px on a 1080-pixel-wide screen, hidden until Refresh
        // runs.
        loading_cursor.setLayoutParams(new RelativeLayout.LayoutParams(w * 8 / 100, w * 8 / 100));

        // Five candidate cell sizes in pixels; on a 1080-pixel-wide screen the first is 1080 * 32
        // / 100 = 345 px square.
        paramsRandom.add(new LinearLayout.LayoutParams(w * 32 / 100, w * 32 / 100));
        paramsRandom.add(new LinearLayout.LayoutParams(w * 66 / 100, w * 32 / 100));
        paramsRandom.add(new LinearLayout.LayoutParams(w * 15 / 100, w * 15 / 100));
        paramsRandom.add(new LinearLayout.LayoutParams(w * 15 / 100, w * 32 / 100));
        paramsRandom.add(new LinearLayout.LayoutParams(w * 32 / 100, w * 15 / 100));

        recyler_bin = rootView.findViewById(R.id.recyler_bin);

        handler = new Handler();
        // Posts the empty runnable five seconds out; touching the widget move overlay removes it
        // again.
        handler.postDelayed(runnable, 5000);

        lock_unlock = rootView.findViewById(R.id.lock_unlock);
        lock_unlock.setVisibility(View.GONE);


        arrayHelper = new ArrayHelper(context);

        // Builds every slot view; it needs arrayHelper, home_lay, home_widget_lay and mainlay, all
        // set above.
        loadHome();

        // The recycle-bin icon is sized to 20 % of the width, styled and kept hidden.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 20 / 100, w * 20 / 100);
        recyler_bin.setImageResource(R.drawable.recyle_bin);
        recyler_bin.setLayoutParams(params);
        recyler_bin.setBackgroundColor(Color.RED);
        recyler_bin.setVisibility(View.GONE);


        gotoRightHandler = new Handler();
        gotoLeftHandler = new Handler();


        // Taps, double taps and long presses on the empty page area go to GestureSwipeListener.
        GestureSwipeListener gestureSwipeListener = new GestureSwipeListener(context, home_lay);
        final GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListener);

        home_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("Gestures", "setOnTouchListener");
                gestureDetector.onTouchEvent(event);
                // Returning true consumes ACTION_DOWN, which keeps the rest of the gesture coming
                // to this listener so the detector can recognise long presses and double taps.
                return true;
            }
        });

        // Tapping the ad container hides it and discards the ad view.
        main_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_ad.setVisibility(View.GONE);
                ad_lay.setVisibility(View.GONE);
                frameLayout.removeAllViews();
            }
        });

        // Runs after loadHome so homeListArray already holds this page's slots.
        addFirstTimeHome();


        return rootView;
    }

    //ad variables
    FrameLayout frameLayout;
    /**
     * Views for the native ad: ad_lay and main_ad are the outer containers, frameLayout holds the
     * inflated ad view, closeButton dismisses it, and loading_cursor marks a running memory
     * refresh.
     */
    RelativeLayout mainlay, ad_lay, main_ad;
    ImageView closeButton, loading_cursor;


    /**
     * Requests one native ad and, when it arrives, inflates ad_mob_native_2, fills it and shows it
     * in frameLayout; a failed load or a click on the ad hides the containers again. It is called
     * when the add-apps dialog closes with back and after a contact is placed, in both cases only
     * while Constant.isItemPurchased is false.
     */
    void loadAdMobNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The load can finish after the activity is gone; the ad is then destroyed
                        // and no view is touched.
                        if (getActivity() != null && getActivity().isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }


                        // The close button is rewired for each loaded ad, so it destroys this ad
                        // rather than an older one.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                main_ad.setVisibility(View.GONE);
                                ad_lay.setVisibility(View.GONE);
                                frameLayout.removeAllViews();
                                if (getActivity() != null && !getActivity().isDestroyed()) {
                                    nativeAd.destroy();
                                }
                            }
                        });

                        ad_lay.setVisibility(View.VISIBLE);
                        main_ad.setVisibility(View.VISIBLE);


                        // Inflated without a parent; frameLayout becomes its parent once it has
                        // been filled.
                        final NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_mob_native_2, null);

                        populateUnifiedNativeAdView(nativeAd, adView);
                        // Clearing first keeps at most one ad view in the frame.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);


                    }

                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failed load leaves nothing to show, so both containers are hidden.
                        main_ad.setVisibility(View.GONE);
                        ad_lay.setVisibility(View.GONE);
                        frameLayout.removeAllViews();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                        // After a click the ad is taken down at once.
                        main_ad.setVisibility(View.GONE);
                        ad_lay.setVisibility(View.GONE);
                        frameLayout.removeAllViews();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }


    /**
     * Binds the ad's assets into the template views and finally hands the ad to
     * adView.setNativeAd. The view is kept invisible for 500 ms and then slides down into place
     * over 250 ms.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        frameLayout.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the view in layout, so it is already sized when the
        // slide-in starts.
        adView.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.VISIBLE);


                YoYo.with(Techniques.SlideInDown)
                        .duration(250)

                        .playOn(adView);
            }
        }, 500);

        // Registers each template view for its asset; setNativeAd at the end relies on these
        // registrations.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.setMediaView(adView.findViewById(R.id.ad_media));
        // Media height is 30 % of the screen height, for example 1920 * 30 / 100 = 576 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h * 30 / 100);
        adView.findViewById(R.id.ad_media).setLayoutParams(params);


        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // A missing icon uses GONE rather than INVISIBLE, so it frees its space, while the other
        // absent assets keep theirs.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }


    /**
     * Reads the page name and registers for this page's reload broadcast. context is already set
     * because onAttach runs first; the receiver is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments homeName keeps its initial value.
            homeName = getArguments().getString("arrayhelper");
        }

        // Each page listens on its own action, so a broadcast for one page name reloads only that
        // page.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(context)).registerReceiver(
                loadHomeBroad, new IntentFilter("load_home_" + homeName));

    }


    /**
     * Rebuilds every view of the page from the stored list: settings first, then one view per slot
     * in list order, cells in home_lay and widgets in home_widget_lay. Each cell gets its slot
     * index as view id and a still tag, and registers this fragment as its drag listener. It runs
     * after most changes to the list and when the reload broadcast arrives.
     */
    void loadHome() {
        // Typeface, hidden apps and icon pack are re-read on every rebuild, so settings changed
        // elsewhere show up on the next reload.
        typeface = Constant.getTypeface(context);
        hiddenApps.clear();
        hiddenApps.addAll(Constant.getHiddenApp(context));
        iconPackName = Constant.getIconPack(context);

        // The flag is only ever raised here; contact slots stay undrawn until the permission is
        // granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            CONTACT_PERMISSION = true;
        }

        // Portrait pages get a top padding of 5 % of the height, 96 px on a 1920-pixel-tall
        // screen.
        if (MainActivity.isPortrait) {
            mainlay.setPadding(0, h * 5 / 100, 0, 0);
        }


        // Replaces the in-memory list with the stored one, so any unsaved change to homeListArray
        // is dropped at this point.
        homeListArray = arrayHelper.getArray(homeName);

        // A page with no stored list is seeded with 35 empty slots and saved; sizedif is 35 - 0 =
        // 35 because the list is empty here.
        if (homeListArray.size() == 0) {
            int sizedif = 35 - homeListArray.size();

            for (int i = 0; i < sizedif; i++) {
                homeListArray.add(Constant.TAG_EMPTY);
            }
            arrayHelper.saveArray(homeName, homeListArray);
        }

        // Both containers are cleared so the loop below rebuilds everything from scratch.
        home_lay.removeAllViews();
        home_widget_lay.removeAllViews();

        // Slot x's view gets id x, and the drag code reads that id back as the list index, so ids
        // and list order must stay in step.
        for (int x = 0; x < homeListArray.size(); x++) {

            final int pos = x;


            // A slot string splits on "//" into its fields; for an app entry field 1 is the
            // package and field 2 the launch activity.
            String[] splited = homeListArray.get(x).split("//");
            final String tag = splited[0];

            // A slot whose second field is a hidden package becomes empty in memory only, and is
            // stored that way only if some later save happens. tag keeps the old value, so the app
            // branch below still runs and draws the blank placeholder.
            if (splited.length > 1) {
                String package_name = splited[1];
                if (hiddenApps.contains(package_name)) {
                    homeListArray.set(x, Constant.TAG_EMPTY);
                }
            }

            // An empty slot is only a drop target: a bare cell with its index as id and the still
            // tag. On a 1080 × 1920 screen each cell is 1080 * 18 / 100 = 194 px wide and 12 *
            // 1920 / 100 = 230 px tall.
            if (tag.equalsIgnoreCase(Constant.TAG_EMPTY)) {
                final RelativeLayout relativeLayout = new RelativeLayout(context);
                LinearLayout.LayoutParams paramsrelativeLayout = new LinearLayout.LayoutParams(w * 18 / 100, BOX_HEIGHT * h / 100);
                paramsrelativeLayout.setMargins(w / 100, 0, w / 100, 0);
                relativeLayout.setLayoutParams(paramsrelativeLayout);

                home_lay.addView(relativeLayout);
                TextView textView1 = new TextView(context);
                RelativeLayout.LayoutParams paramstextview1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                paramstextview1.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView1.setLayoutParams(paramstextview1);

                relativeLayout.setOnDragListener(this);
                relativeLayout.setTag(Constant.STILL_VIEW);
                relativeLayout.setId(x);

                textView1.setText("" + x);
                textView1.setTextColor(Color.WHITE);
                textView1.setTextSize(30);
                textView1.setGravity(Gravity.CENTER);
            } else if (tag.equalsIgnoreCase(Constant.TAG_APP)) {
                String packageName = splited[1];
                String launchName = splited[2];
                boolean isContained = hiddenApps.contains(packageName);
                // Hidden apps fall through to the blank placeholder in the else branch.
                if (!isContained) {
                    final RelativeLayout relativeLayout = new RelativeLayout(context);
                    LinearLayout.LayoutParams paramsrelativeLayout = new LinearLayout.LayoutParams(w * 18 / 100, BOX_HEIGHT * h / 100);
                    paramsrelativeLayout.setMargins(w / 100, 0, w / 100, 0);
                    relativeLayout.setLayoutParams(paramsrelativeLayout);
                    relativeLayout.setGravity(RelativeLayout.CENTER_HORIZONTAL);

                    // In portrait the icon fills the cell with 3 % padding; in landscape it is a
                    // fixed square of 10 % of the height.
                    if (MainActivity.isPortrait) {
                        ImageView imageView1 = new ImageView(context);
                        RelativeLayout.LayoutParams paramsimageview1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        paramsimageview1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        imageView1.setLayoutParams(paramsimageview1);
                        imageView1.setImageDrawable(Constant.getAppIcon(context, packageName, launchName, iconPackName));
                        imageView1.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

                        relativeLayout.addView(imageView1);
                    } else {
                        //landscape icon size change
                        ImageView imageView1 = new ImageView(context);
                        RelativeLayout.LayoutParams paramsimageview1 = new RelativeLayout.LayoutParams(h * 10 / 100, h * 10 / 100);
                        paramsimageview1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        imageView1.setLayoutParams(paramsimageview1);
                        imageView1.setImageDrawable(Constant.getAppIcon(context, packageName, launchName, iconPackName));
                        imageView1.setPadding(h * 2 / 100, h * 2 / 100, h * 2 / 100, h * 2 / 100);

                        relativeLayout.addView(imageView1);
                    }



                    final TextView textView1 = new TextView(context);
                    if (MainActivity.isPortrait) {
                        RelativeLayout.LayoutParams paramstextview1 = new RelativeLayout.LayoutParams(w * 18 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramstextview1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        paramstextview1.setMargins(0, 0, 0, w / 100);
                        textView1.setLayoutParams(paramstextview1);
                    } else {
                        RelativeLayout.LayoutParams paramstextview1 = new RelativeLayout.LayoutParams(w * 18 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramstextview1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        paramstextview1.setMargins(0, w / 100, 0, w / 100);
                        textView1.setLayoutParams(paramstextview1);
                    }

                    textView1.setTypeface(typeface);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));

                    // A package that cannot be found is labelled "(unknown)", and the check
                    // further down turns that label into an empty slot.
                    PackageManager packageManager = context.getApplicationContext().getPackageManager();
                    ApplicationInfo applicationInfo;
                    try {
                        applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        applicationInfo = null;
                    }
                    final String applicationName =
                            String.valueOf(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
                    textView1.setText(applicationName);
                    textView1.setGravity(Gravity.CENTER);
                    textView1.setShadowLayer(1, 1, 1, Color.parseColor("#333333"));
                    relativeLayout.addView(textView1);
                    textView1.setTextColor(Color.WHITE);


                    home_lay.addView(relativeLayout);
                    textView1.setMaxLines(1);
                    textView1.setEllipsize(TextUtils.TruncateAt.END);

                    // A red circular badge anchored to the cell's end edge, created hidden and
                    // with no text.
                    final TextView newMsgDisplTextView = new TextView(context);
                    RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams((w * 7) / 100, (w * 7) / 100);
                    params9.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params9.setMargins(0, h * 1 / 100, 0, 0);
                    newMsgDisplTextView.setLayoutParams(params9);
                    newMsgDisplTextView.setTextColor(Color.WHITE);
                    newMsgDisplTextView.setGravity(Gravity.CENTER);
                    newMsgDisplTextView.setVisibility(View.GONE);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.OVAL);
                    drawable.setColor(Color.RED);
                    newMsgDisplTextView.setBackground(drawable);
                    relativeLayout.addView(newMsgDisplTextView);
                    newMsgDisplTextView.setVisibility(View.GONE);
                    newMsgDisplTextView.setText("");
                    newMsgDisplTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));


                    // The tag must be the Constant object itself, because onDrag compares tags by
                    // reference.
                    relativeLayout.setOnDragListener(this);
                    relativeLayout.setTag(Constant.STILL_VIEW);
                    relativeLayout.setId(x);

                    // A tap shrinks the cell to 90 % for 50 ms; the end action restores it and
                    // launches the app.
                    relativeLayout.setOnTouchListener(new MyTouchListner(context) {
                        @Override
                        public void onClick() {
                            relativeLayout.animate().scaleX(0.9f).setDuration(50);
                            relativeLayout.animate().scaleY(0.9f).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    relativeLayout.animate().scaleX(1).setDuration(100);
                                    relativeLayout.animate().scaleY(1).setDuration(100);

                                    LaunchApp.launcheActivity(context, packageName, launchName);
                                }
                            }).setDuration(50);
                            super.onClick();
                        }

                        @Override
                        public void onLongClick() {
                            // Opens the app menu at the touch point, then records this page as the
                            // drag source for cross-page drops.
                            showPopApp(relativeLayout, relativeLayout.getId(), getRawX(), getRawY());
                            Constant.PICK_PAGE_NAME = homeName;

                            // Switching the tag to DRAG_VIEW is what lets other cells react to
                            // this one on enter and drop. The cell itself is passed as local state
                            // and stays hidden until ACTION_DRAG_ENDED restores it.
                            relativeLayout.setTag(Constant.DRAG_VIEW);
                            MyDragShadowBuilder myDragShadowBuilder = new MyDragShadowBuilder(relativeLayout);

                            // startDragAndDrop exists from API 24; older releases use startDrag
                            // with the same arguments.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                relativeLayout.startDragAndDrop(null, myDragShadowBuilder, relativeLayout, View.DRAG_FLAG_OPAQUE);
                            } else {
                                relativeLayout.startDrag(null, myDragShadowBuilder, relativeLayout, 0);
                            }

                            relativeLayout.setVisibility(View.INVISIBLE);
                            super.onLongClick();
                        }
                    });


                    // A package that no longer resolves is replaced by a blank cell and its slot
                    // is saved as empty, so it is not looked up again on later reloads.
                    if (textView1.getText().toString().equalsIgnoreCase("(unknown)")) {
                        home_lay.removeView(relativeLayout);

                        final RelativeLayout relativeLayout2 = new RelativeLayout(context);
                        LinearLayout.LayoutParams paramsrelativeLayout2 = new LinearLayout.LayoutParams(w * 18 / 100, BOX_HEIGHT * h / 100);
                        paramsrelativeLayout2.setMargins(w / 100, w / 100, w / 100, w / 100);
                        relativeLayout2.setLayoutParams(paramsrelativeLayout);

                        home_lay.addView(relativeLayout2);
                        ImageView imageView1 = new ImageView(context);
                        RelativeLayout.LayoutParams paramsimageview1 = new RelativeLayout.LayoutParams(3, 3);
                        paramsimageview1.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imageView1.setLayoutParams(paramsimageview1);
                        relativeLayout2.addView(imageView1);

                        relativeLayout2.setOnDragListener(this);
                        relativeLayout2.setTag(Constant.STILL_VIEW);
                        relativeLayout2.setId(x);

                        homeListArray.set(x, Constant.TAG_EMPTY);
                        arrayHelper.saveArray(homeName, homeListArray);
                    }
                } else {
                    // Placeholder for a hidden app: a blank drop-target cell holding a 3-pixel
                    // image.
                    final RelativeLayout relativeLayout = new RelativeLayout(context);
                    LinearLayout.LayoutParams paramsrelativeLayout = new LinearLayout.LayoutParams(w * 18 / 100, BOX_HEIGHT * h / 100);
                    paramsrelativeLayout.setMargins(w / 100, w / 100, w / 100, w / 100);
                    relativeLayout.setLayoutParams(paramsrelativeLayout);

                    home_lay.addView(relativeLayout);
                    ImageView imageView1 = new ImageView(context);
                    RelativeLayout.LayoutParams paramsimageview1 = new RelativeLayout.LayoutParams(3, 3);
                    paramsimageview1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView1.setLayoutParams(paramsimageview1);
                    relativeLayout.addView(imageView1);

                    relativeLayout.setOnDragListener(this);
                    relativeLayout.setTag(Constant.STILL_VIEW);
                    relativeLayout.setId(x);
                }

            } else if (tag.equalsIgnoreCase(Constant.TAG_WIDGET)) {
                // Field 1 of a widget slot is its AppWidget id.
                addWidgetToHome(Integer.parseInt(splited[1]), pos);
            }  else if (tag.equalsIgnoreCase(Constant.TAG_CONTACT)) {
                // While the permission is missing a contact slot adds no view at all, so later
                // cells move up one place on screen while keeping their list-index ids.
                if (CONTACT_PERMISSION)addContactToHome(pos);
            } else if (tag.equalsIgnoreCase(Constant.TAG_FOLDER)) {
                addFOlderToHome(pos);
            }
        }

    }

    /**
     * Draws a folder cell from a slot of the form tag//folder id//folder name. A tap opens
     * FolderActivity after a 100 ms press effect; a long press opens the folder menu with Rename
     * and starts a drag tagged DRAG_VIEW_FOLDER.
     */
    private void addFOlderToHome(int x) {

        // The -1 limit keeps a trailing empty field, so a folder renamed to nothing still yields
        // three fields: "X//123//" splits into "X", "123" and "".
        String[] splited = homeListArray.get(x).split("//", -1);
        String folderID = splited[1];
        String folderName = splited[2];

        arrayHelper.getArray(folderID);

        final RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams paramsrelativeLayout = new LinearLayout.LayoutParams(w * 18 / 100, BOX_HEIGHT * h / 100);
        paramsrelativeLayout.setMargins(w / 100, 0, w / 100, 0);
        relativeLayout.setLayoutParams(paramsrelativeLayout);
        relativeLayout.setGravity(RelativeLayout.CENTER_HORIZONTAL);


        // Icon and label are both aligned to the cell bottom; the icon's bottom margin of 3 % of
        // the width lifts it above the label's 1 % margin.
        ImageView imageView1 = new ImageView(context);
        RelativeLayout.LayoutParams paramsimageview1 = new RelativeLayout.LayoutParams(w * 18 / 100, w * 18 / 100);
        paramsimageview1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsimageview1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsimageview1.setMargins(0,0,0,w*3/100);
        imageView1.setLayoutParams(paramsimageview1);
        imageView1.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.folder_icon, null));

        // Landscape uses double the padding, so the folder image draws smaller inside the same
        // box.
        if (MainActivity.isPortrait) {
            imageView1.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
        } else {
            imageView1.setPadding(w * 4 / 100, w * 4 / 100, w * 4 / 100, w * 4 / 100);
        }

        relativeLayout.addView(imageView1);

        final TextView textView1 = new TextView(context);

        RelativeLayout.LayoutParams paramstextview1 = new RelativeLayout.LayoutParams(w * 18 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramstextview1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramstextview1.setMargins(0,0,0,w/100);
        textView1.setLayoutParams(paramstextview1);

        textView1.setTypeface(typeface);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));


        textView1.setText(folderName);
        textView1.setShadowLayer(1, 1, 1, Color.parseColor("#333333"));
        textView1.setGravity(Gravity.CENTER);
        relativeLayout.addView(textView1);
        textView1.setTextColor(Color.WHITE);


        home_lay.addView(relativeLayout);
        textView1.setMaxLines(1);
        textView1.setEllipsize(TextUtils.TruncateAt.END);


        relativeLayout.setOnDragListener(this);
        // Folders carry their own still tag, which onDrag treats as a target that absorbs dropped
        // apps rather than swapping with them.
        relativeLayout.setTag(Constant.STILL_VIEW_FOLDER);
        relativeLayout.setId(x);

        relativeLayout.setOnTouchListener(new MyTouchListner(context) {
            @Override
            public void onClick() {
                super.onClick();

                relativeLayout.setScaleX(0.95f);
                relativeLayout.setScaleY(0.95f);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relativeLayout.setScaleX(1f);
                        relativeLayout.setScaleY(1f);

                        Intent intent = new Intent(context, FolderActivity.class);
                        // Passes the folder id, not its display name, under the "folder_name" key,
                        // together with the page name.
                        intent.putExtra("folder_name", splited[1]);
                        intent.putExtra("home_name", homeName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                }, 100);
            }

            @Override
            public void onLongClick() {
                super.onLongClick();
                showPopFOlderAndContact(relativeLayout, relativeLayout.getId(), getRawX(), getRawY(), true);
                Constant.PICK_PAGE_NAME = homeName;

                // DRAG_VIEW_FOLDER lets the folder be moved onto still cells, while onDrag never
                // drops a folder into another folder.
                relativeLayout.setTag(Constant.DRAG_VIEW_FOLDER);
                MyDragShadowBuilder myDragShadowBuilder = new MyDragShadowBuilder(relativeLayout);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    relativeLayout.startDragAndDrop(null, myDragShadowBuilder, relativeLayout, View.DRAG_FLAG_OPAQUE);
                } else {
                    relativeLayout.startDrag(null, myDragShadowBuilder, relativeLayout, 0);
                }

                relativeLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void addContactToHome(int x) {

        String[] splited = homeListArray.get(x).split("//");

        final String Contact_URI = splited[1] +"//"+ splited[2];
        ContentResolver contentResolver = context.getContentResolver();
        // Nothing is drawn when the query returns no cursor or no row; the cursor is closed either
        // way at the end.
        Cursor cursor = contentResolver.query(Uri.parse(Contact_URI), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // id and the lookup key together build the lookup URI that a tap opens.
            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String photo_thumb_uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            String telephone  = cursor.getString(numberIndex);

            final RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams paramsrelativeLayout = new LinearLayout.LayoutParams(w * 18 / 100, BOX_HEIGHT * h / 100);
            paramsrelativeLayout.setMargins(w / 100, 0, w / 100, 0);
            relativeLayout.setLayoutParams(paramsrelativeLayout);
            relativeLayout.setGravity(RelativeLayout.CENTER_HORIZONTAL);

            ImageView imageView1 = new ImageView(context);
            RelativeLayout.LayoutParams paramsimageview1 = new RelativeLayout.LayoutParams(w * 18 / 100, w * 18 / 100);
            paramsimageview1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsimageview1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsimageview1.setMargins(0,0,0,w*4/100);
            imageView1.setLayoutParams(paramsimageview1);

            // Glide loads the thumbnail with the anonymous image as placeholder and wraps the
            // loaded bitmap in a circular drawable.
            Drawable anonymousContact = ResourcesCompat.getDrawable(getResources(), R.drawable.contact_anonymous, null);
            Glide.with(context).asBitmap().load(photo_thumb_uri).placeholder(anonymousContact).into(new BitmapImageViewTarget(imageView1) {
                @Override protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    imageView1.setImageDrawable(circularBitmapDrawable);
                }});
            imageView1.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
            relativeLayout.addView(imageView1);

            final TextView textView1 = new TextView(context);

            RelativeLayout.LayoutParams paramstextview1 = new RelativeLayout.LayoutParams(w * 18 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramstextview1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramstextview1.setMargins(0,0,0,w/100);
            textView1.setLayoutParams(paramstextview1);

            textView1.setTypeface(typeface);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));
            int displayIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            // A contact without a display name is labelled with its phone number.
            String displayName = cursor.getString(displayIndex) != null ? cursor.getString(displayIndex) : telephone;

            textView1.setText(displayName);
            textView1.setShadowLayer(1, 1, 1, Color.parseColor("#333333"));
            textView1.setGravity(Gravity.CENTER);
            relativeLayout.addView(textView1);
            textView1.setTextColor(Color.WHITE);

            home_lay.addView(relativeLayout);
            textView1.setMaxLines(1);
            textView1.setEllipsize(TextUtils.TruncateAt.END);



            relativeLayout.setOnDragListener(this);
            relativeLayout.setTag(Constant.STILL_VIEW);
            relativeLayout.setId(x);

            relativeLayout.setOnTouchListener(new MyTouchListner(context) {
                @Override
                public void onClick() {
                    super.onClick();

                    relativeLayout.setScaleX(0.95f);
                    relativeLayout.setScaleY(0.95f);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayout.setScaleX(1f);
                            relativeLayout.setScaleY(1f);

                            try {
                                // The lookup URI is built from the id and lookup key read when the
                                // cell was built; a failure to start the viewer is only printed.
                                Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                                contactIntent.setData(ContactsContract.Contacts.getLookupUri(id, lookupKey));
                                try {
                                    context.startActivity(contactIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 100);
                }

                @Override
                public void onLongClick() {
                    super.onLongClick();
                    // Contacts get the shorter menu with only Remove.
                    showPopFOlderAndContact(relativeLayout, relativeLayout.getId(), getRawX(), getRawY(), false);
                    Constant.PICK_PAGE_NAME = homeName;

                    // Contact cells drag with the plain DRAG_VIEW tag, so onDrag also lets them be
                    // dropped into folders.
                    relativeLayout.setTag(Constant.DRAG_VIEW);
                    MyDragShadowBuilder myDragShadowBuilder = new MyDragShadowBuilder(relativeLayout);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        relativeLayout.startDragAndDrop(null, myDragShadowBuilder, relativeLayout, View.DRAG_FLAG_OPAQUE);
                    } else {
                        relativeLayout.startDrag(null, myDragShadowBuilder, relativeLayout, 0);
                    }

                    relativeLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Rebuilds the widget stored in slot pos inside a translucent rounded card in home_widget_lay,
     * then applies the position and size saved in the slot. Nothing happens unless MainActivity's
     * widget manager and host both exist.
     */
    private void addWidgetToHome(int appWidgetId, final int pos) {
        if (MainActivity.mAppWidgetManager != null && MainActivity.mAppWidgetHost != null) {
            AppWidgetProviderInfo appWidget = MainActivity.mAppWidgetManager.getAppWidgetInfo(appWidgetId);

            // The cast relies on MainActivity.mAppWidgetHost creating WidgetView instances.
            WidgetView mAppWidgetHostView = (WidgetView) MainActivity.mAppWidgetHost.createView(context.getApplicationContext(), appWidgetId, appWidget);
            mAppWidgetHostView.setAppWidget(appWidgetId, appWidget);
            // The widget view's id is its slot index, as for the other cells.
            mAppWidgetHostView.setId(pos);

            final RelativeLayout widgetContainer = new RelativeLayout(context);

            // The default size is 50 % by 30 % of the width, 540 × 324 px on a 1080-pixel-wide
            // screen; a saved size below replaces it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w*50/100,w*30/100);


            widgetContainer.setLayoutParams(params);

            CardView cardView = new CardView(context);
            cardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            cardView.setElevation(0);
            cardView.setCardBackgroundColor(Color.parseColor("#40fbfbfb"));
            cardView.setRadius(w*4/100);
            widgetContainer.addView(cardView);

            // The blur layout is inflated into the card, so it sits behind the widget added next.
            getLayoutInflater().inflate(R.layout.real_time_blur_widget, cardView, true);


            widgetContainer.addView(mAppWidgetHostView);

            home_widget_lay.addView(widgetContainer);

            mAppWidgetHostView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // Long pressing either the widget or its container opens the resize and move overlay.
            mAppWidgetHostView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    resizerShow(widgetContainer,mAppWidgetHostView,pos,appWidgetId);
                    return true;
                }
            });

            widgetContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    resizerShow(widgetContainer,mAppWidgetHostView,pos,appWidgetId);
                    return true;
                }
            });

            float locX = 0;
            float locY = 0;

            int sizeX = w*50/100;
            int sizeY = w*30/100;

            // Reads LOC_X_, LOC_Y_, SIZE_X_ and SIZE_Y_ fields in order, a later field of the same
            // kind overriding an earlier one; this matters because each move or resize appends new
            // fields. A slot ending in LOC_X_120.0//LOC_Y_300.0//SIZE_X_540//SIZE_Y_324 puts the
            // container at (120, 300) with size 540 × 324.
            String[] splits = homeListArray.get(pos).split("//");
            for(int i = 0; i<splits.length; i++) {
                String splitsTag = splits[i];
                if (splitsTag.startsWith("LOC_X_")) {
                    locX = Float.parseFloat(splits[i].replace("LOC_X_",""));
                } else if (splitsTag.startsWith("LOC_Y_")) {
                    locY = Float.parseFloat(splits[i].replace("LOC_Y_",""));
                }else if (splitsTag.startsWith("SIZE_X_")) {
                    sizeX = Integer.parseInt(splits[i].replace("SIZE_X_",""));
                }  else if (splitsTag.startsWith("SIZE_Y_")) {
                    sizeY = Integer.parseInt(splits[i].replace("SIZE_Y_",""));
                }

            }

            widgetContainer.setX(locX);
            widgetContainer.setY(locY);

            widgetContainer.setLayoutParams(new RelativeLayout.LayoutParams(sizeX,sizeY));

        }
    }

    /**
     * Tears down the overlay recorded in Constant's static fields, so any page or gesture can
     * close the one open resizer; it does nothing while no overlay is flagged as open.
     */
    public static void removeResizerVIew(){
        if(Constant.WIDGET_LONG_CLICK){
            Constant.WIDGET_LONG_CLICK = false;
            Constant.WIDGET_LONG_CLICK_LAY.setBackgroundColor(Color.TRANSPARENT);
            Constant.WIDGET_LONG_CLICK_LAY.removeView(Constant.REMOVEVIEW);
            Constant.WIDGET_LONG_CLICK_LAY.removeView(Constant.REMOVEVIEW2);
        }
    }

    /**
     * Offset between the resize handle's position and the finger's raw position, taken on
     * ACTION_DOWN.
     */
    float dXResize, dYResize;

    /**
     * Lays a dimmed, outlined overlay over a widget: dragging the overlay moves the widget, the
     * handle at its bottom end resizes it, and the button at its top end deletes it. Any earlier
     * overlay is removed first, and the new views are recorded in Constant so removeResizerVIew
     * can take them down later.
     */
    void resizerShow(final RelativeLayout widgetContainer, final WidgetView mAppWidgetHostView, final int pos, final int appWidgetId) {

        removeResizerVIew();

        // A brief squeeze to 90 % over 200 ms, springing back at the end, acknowledges the long
        // press.
        mAppWidgetHostView.animate().scaleX(0.9f).setDuration(200);
        mAppWidgetHostView.animate().withEndAction(new Runnable() {
            @Override
            public void run() {
                mAppWidgetHostView.animate().scaleX(1f);
                mAppWidgetHostView.animate().scaleY(1f);
            }
        }).scaleY(0.9f).setDuration(200);

        ImageView resizeButton = new ImageView(context);
        // The resize handle is a square of 10 % of the width pinned to the bottom-end corner.
        RelativeLayout.LayoutParams paramsresizeButton = new RelativeLayout.LayoutParams(w*10/100, w*10/100);
        paramsresizeButton.addRule(RelativeLayout.ALIGN_PARENT_END);
        paramsresizeButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        resizeButton.setLayoutParams(paramsresizeButton);
        resizeButton.setImageResource(R.drawable.resize_widget);
        resizeButton.setPadding(w*2/100,w*2/100,w*2/100,w*2/100);
        resizeButton.setBackgroundColor(Constant.getAccentColor(context));

        resizeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Stops the view pager from taking the touch as a page swipe while the
                        // handle is being dragged.
                        MainActivity.view_pager.requestDisallowInterceptTouchEvent(true);
                        dXResize = view.getX() - event.getRawX();
                        dYResize = view.getY() - event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The handle follows the finger, and the container grows to the handle's
                        // new position plus the handle's own 10 % of the width. On a 1080 × 1920
                        // screen moves are accepted only beyond x = 129 and y = 96; a handle moved
                        // to (400, 300) makes the container 508 × 408 px.
                        float newX = event.getRawX() + dXResize;
                        float newY = event.getRawY() + dYResize;

                        if (newX > w * 12 / 100 && newY > h * 5 / 100) {
                            view.animate()
                                    .x(newX)
                                    .y(newY)
                                    .setDuration(0)
                                    .start();
                            int wsize = (int) (event.getRawX() + dXResize) + w * 10 / 100;
                            int hsize = (int) (event.getRawY() + dYResize) + w * 10 / 100;

                            widgetContainer.setLayoutParams(new RelativeLayout.LayoutParams(wsize, hsize));
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        MainActivity.view_pager.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        MainActivity.view_pager.requestDisallowInterceptTouchEvent(false);
                        // Appends the final size to the slot; addWidgetToHome keeps the last SIZE_
                        // fields when it parses the slot.
                        String currentItem = homeListArray.get(pos) + "//" + "SIZE_X_" +widgetContainer.getWidth() + "//" + "SIZE_Y_" +widgetContainer.getHeight();
                        homeListArray.set(pos,currentItem);

                        arrayHelper.saveArray(homeName, homeListArray);

                        break;
                    // Actions other than these four are not consumed.
                    default:
                        return false;

                }

                return true;
            }
        });

        final RelativeLayout removeRelativeView = new RelativeLayout(context);
        removeRelativeView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The full-size overlay drags the widget: it keeps the start position of both the
        // container and the finger, and moves the container by the finger's travel.
        removeRelativeView.setOnTouchListener(new View.OnTouchListener() {
            private final int MAX_CLICK_DURATION = 300;
            private long startClickTime;
            private final int MAX_CLICK_DISTANCE = 5;
            private float x1, x2, y1, y2, dx, dy;
            private float initialX, initialY, initialTouchX, initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        MainActivity.view_pager.requestDisallowInterceptTouchEvent(true);
                        widgetContainer.clearAnimation();
                        widgetContainer.setAlpha(1);

                        // Cancels the pending five-second runnable posted in onCreateView.
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                        }

                        initialX = widgetContainer.getX();
                        initialY = widgetContainer.getY();

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        startClickTime = Calendar.getInstance().getTimeInMillis();

                        x1 = event.getX();
                        y1 = event.getY();

                        return true;
                    case MotionEvent.ACTION_MOVE:

                        // Each axis moves only while its new position stays strictly inside the
                        // screen. With w = 1080 and a 540-px wide container, x is accepted only
                        // between 0 and 540, exclusive; a move outside leaves that axis where it
                        // was.
                        float locX = initialX + (int) (event.getRawX() - initialTouchX);
                        float locY = initialY + (int) (event.getRawY() - initialTouchY);

                        if (locX > 0 && locX < (w - widgetContainer.getWidth())) {
                            widgetContainer.setX(locX);
                        }
                        if (locY > 0 && locY < (h - widgetContainer.getHeight())) {
                            widgetContainer.setY(locY);
                        }

                        return true;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        dx = x2 - x1;
                        dy = y2 - y1;

                        MainActivity.view_pager.requestDisallowInterceptTouchEvent(false);

                        // Appends the container's final position to the slot and saves it, whether
                        // or not the finger moved.
                        float locX2 = widgetContainer.getX();
                        float locY2 = widgetContainer.getY();
                        String currentItem = homeListArray.get(pos) + "//" + "LOC_X_" + locX2 + "//" + "LOC_Y_" + locY2;
                        homeListArray.set(pos,currentItem);

                        arrayHelper.saveArray(homeName, homeListArray);

                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        MainActivity.view_pager.requestDisallowInterceptTouchEvent(false);
                        break;

                }
                return false;
            }
        });

        ImageView removeButton = new ImageView(context);
        RelativeLayout.LayoutParams paramsremoveButton = new RelativeLayout.LayoutParams(w*10/100, w*10/100);
        paramsremoveButton.addRule(RelativeLayout.ALIGN_PARENT_END);
        removeButton.setLayoutParams(paramsremoveButton);
        removeButton.setBackgroundColor(Constant.getAccentColor(context));

        removeButton.setImageResource(R.drawable.remove_icon);
        removeButton.setPadding(w*2/100,w*2/100,w*2/100,w*2/100);

        removeRelativeView.addView(removeButton);

        // Deleting removes the slot from the list, so every later slot shifts down one index;
        // loadHome then rebuilds all views so the ids match the shifted list. The widget id is
        // also released from the host.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeButton.setVisibility(View.GONE);

                homeListArray.remove(pos);
                arrayHelper.saveArray(homeName, homeListArray);
                MainActivity.mAppWidgetHost.deleteAppWidgetId(appWidgetId);
                home_widget_lay.removeView(widgetContainer);
                loadHome();
            }
        });

        widgetContainer.addView(removeRelativeView);
        widgetContainer.addView(resizeButton);

        // The overlay is filled dark and outlined with a stroke of w / 200 pixels, 5 px on a
        // 1080-pixel-wide screen.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#50000000"));
        drawable.setStroke(w / 200, Color.parseColor("#fbfbfb"));
        removeRelativeView.setBackground(drawable);

        // Records the open overlay so removeResizerVIew can remove its two views later.
        Constant.WIDGET_LONG_CLICK = true;
        Constant.WIDGET_LONG_CLICK_LAY = widgetContainer;
        Constant.REMOVEVIEW = resizeButton;
        Constant.REMOVEVIEW2 = removeRelativeView;
    }

    /**
     * Builds a square block of 15 % of the width with a 1 % margin, coloured by anyItem.
     */
    private LinearLayout getOneView() {
        LinearLayout linearLayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams paramslinearLayout1 = new LinearLayout.LayoutParams(w * 15 / 100, w * 15 / 100);
        paramslinearLayout1.setMargins(w / 100, w / 100, w / 100, w / 100);
        linearLayout1.setLayoutParams(paramslinearLayout1);
        linearLayout1.setBackgroundColor(Color.parseColor(anyItem()));
        return linearLayout1;
    }

    /**
     * Picks a random entry of boldColors; with the one entry added in onCreateView it always
     * returns that colour, and an empty list would make nextInt throw.
     */
    public String anyItem() {
        Random rand = new Random();
        int nextIndex = rand.nextInt(boldColors.size());
        return boldColors.get(nextIndex);
    }

    /**
     * Picks a random entry of paramsRandom and returns that object itself, so several views can
     * end up sharing one LayoutParams.
     */
    public LinearLayout.LayoutParams anyParam() {
        Random rand = new Random();
        int nextIndex = rand.nextInt(paramsRandom.size());
        return paramsRandom.get(nextIndex);
    }

    /**
     * Gives a view an endless wobble: a rotation between -2 and 2 degrees around its centre,
     * reversing each cycle, combined with a reversing translation. Each call draws durations
     * between 250 and 279 ms, so views started together drift out of step.
     */
    public static void shakeAnimation(View view) {
        if (view.getAnimation() != null) {
            view.clearAnimation();
        }

        float xStart = -2;
        float xEnd = 2;
        int duration = (int) ((Math.random() * 30) + 250);

        int durationTrans = (int) ((Math.random() * 30) + 250);

        Animation shake = new RotateAnimation(xStart, xEnd, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shake.setDuration(duration);
        shake.setRepeatCount(Animation.INFINITE);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setFillAfter(false);

        Animation translate = new TranslateAnimation(-1, 0.02f, Animation.RELATIVE_TO_SELF, 0.02f, -1, 0.02f, Animation.RELATIVE_TO_SELF, 0.02f);
        translate.setDuration(durationTrans);
        translate.setRepeatCount(Animation.INFINITE);
        translate.setRepeatMode(Animation.REVERSE);
        translate.setFillAfter(false);

        AnimationSet animSet = new AnimationSet(false);         // false means don't share interpolators
        animSet.addAnimation(shake);     // add the rotation in
        animSet.addAnimation(translate); // add the translation
        view.setAnimation(animSet);
    }


    ImageView recyler_bin;
    /**
     * First drag position seen over a view, in that view's coordinates; 0 means not yet captured,
     * and both drop and drag end reset it.
     */
    float orignalPointX = 0, orignalPointY = 0;

    /**
     * Handles drag events for every cell and both edge strips; v is the view receiving the event
     * and view is the dragged cell passed as local state. Entering and leaving cells animate
     * neighbours and folders, the edge strips turn pages after a second, drops rewrite the
     * affected lists and reload, and drag end restores the dragged cell. Returning true for every
     * event keeps each listener receiving the whole drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        final View view = (View) event.getLocalState();

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:


                break;
            case DragEvent.ACTION_DRAG_ENTERED:

                // While the item comes from this page, a still cell shifts toward the dragged one
                // and a folder grows to 120 % as a drop hint.
                if (!Constant.OTHER_PAGE_ITEM) {
                    if (v.getTag() == Constant.STILL_VIEW && (view.getTag() == Constant.DRAG_VIEW ||view.getTag() == Constant.DRAG_VIEW_FOLDER) ) {
                        gotoDraggedViewLocation(view, view, v);
                    }

                    if (v.getTag() == Constant.STILL_VIEW_FOLDER && view.getTag() == Constant.DRAG_VIEW ) {
                        v.animate().scaleX(1.2f).setDuration(200);
                        v.animate().scaleY(1.2f).setDuration(200);
                    }
                }


                // Folders grow on enter even for items from another page.
                if (v.getTag() == Constant.STILL_VIEW_FOLDER && view.getTag() == Constant.DRAG_VIEW ) {
                    v.animate().scaleX(1.2f).setDuration(200);
                    v.animate().scaleY(1.2f).setDuration(200);
                }

                // Holding the drag over an edge strip for one second turns the page; leaving the
                // strip sooner cancels the timer.
                if (v.getTag() == Constant.GO_TO_RIGHT) {
                    go_to_right.setBackgroundColor(Color.parseColor("#99fbfbfb"));
                    gotoRightHandler.postDelayed(gotoRightRunnable, 1000);
                }

                if (v.getTag() == Constant.GO_TO_LEFT) {
                    go_to_left.setBackgroundColor(Color.parseColor("#99fbfbfb"));
                    gotoLeftHandler.postDelayed(gotoLeftRunnable, 1000);
                }


                break;
            case DragEvent.ACTION_DRAG_EXITED:

                // Undoes the enter effects: the still cell goes back and the folder shrinks to
                // full size again.
                if (!Constant.OTHER_PAGE_ITEM) {
                    if (v.getTag() == Constant.STILL_VIEW && (view.getTag() == Constant.DRAG_VIEW || view.getTag() == Constant.DRAG_VIEW_FOLDER) ) {
                        comeBackToStillView(view, view, v);
                    }

                    if (v.getTag() == Constant.STILL_VIEW_FOLDER && view.getTag() == Constant.DRAG_VIEW ) {
                        v.animate().scaleX(1f).setDuration(200);
                        v.animate().scaleY(1f).setDuration(200);
                    }
                }

                if (v.getTag() == Constant.STILL_VIEW_FOLDER && view.getTag() == Constant.DRAG_VIEW ) {
                    v.animate().scaleX(1f).setDuration(200);
                    v.animate().scaleY(1f).setDuration(200);
                }

                if (v.getTag() == Constant.GO_TO_RIGHT) {
                    go_to_right.setBackgroundColor(Color.parseColor("#00000000"));
                    gotoRightHandler.removeCallbacks(gotoRightRunnable);
                }

                if (v.getTag() == Constant.GO_TO_LEFT) {
                    go_to_left.setBackgroundColor(Color.parseColor("#00000000"));
                    gotoLeftHandler.removeCallbacks(gotoLeftRunnable);
                }


                // Clears any highlight left on a cell by a dock item passing over it.
                if (v.getTag() == Constant.STILL_VIEW && view.getTag() == Constant.DOCK_DRAG_VIEW) {
                    v.setBackgroundColor(Color.parseColor("#00000000"));
                }



                break;
            case DragEvent.ACTION_DROP:

                // A drop ends any edge hover, so both strips lose their highlight.
                go_to_left.setBackgroundColor(Color.parseColor("#00000000"));
                go_to_right.setBackgroundColor(Color.parseColor("#00000000"));

                orignalPointX = 0;
                orignalPointY = 0;

                // OTHER_PAGE_ITEM is set true by the page-turn runnables below; then the dragged
                // cell's id indexes the list of Constant.PICK_PAGE_NAME, not this page's list.
                if (Constant.OTHER_PAGE_ITEM) {

                    //From Different Pages
                    if (v.getTag() == Constant.STILL_VIEW && (view.getTag() == Constant.DRAG_VIEW || view.getTag() == Constant.DRAG_VIEW_FOLDER) ) {
                        Constant.OTHER_PAGE_ITEM = false;

                        // pos1 is the target slot on this page; pos2 is the dragged cell's index
                        // in the source page's list.
                        int pos1 = v.getId();
                        int pos2 = view.getId();
                        String item1 = homeListArray.get(pos1);

                        ArrayList<String> masterList = arrayHelper.getArray(Constant.PICK_PAGE_NAME);

                        // A cross-page drop lands only on an empty slot: the entry moves into slot
                        // pos1 here and its source slot becomes empty. An app dragged from source
                        // slot 3 onto empty slot 10 here leaves slot 10 holding the app string and
                        // source slot 3 empty.
                        if (item1.startsWith(Constant.TAG_EMPTY)) {
                            String item2 = masterList.get(pos2);

                            homeListArray.set(pos1, item2);
                            arrayHelper.saveArray(homeName, homeListArray);

                            loadHome();
                            masterList.set(pos2, Constant.TAG_EMPTY);
                            arrayHelper.saveArray(Constant.PICK_PAGE_NAME, masterList);

                            // Asks for a reload of the source page, whose receiver listens on this
                            // same action name.
                            Constant.loadHomeApps(context, "load_home_" + Constant.PICK_PAGE_NAME);

                            Constant.PICK_PAGE_NAME = "";
                        }
                    }

                    // An app from another page dropped on a folder is appended to that folder's
                    // list and emptied on the source page.
                    if (v.getTag() == Constant.STILL_VIEW_FOLDER && view.getTag() == Constant.DRAG_VIEW ) {

                        int pos = v.getId();
                        String[] splits = homeListArray.get(pos).split("//");
                        // Only a slot whose first field is the folder tag is treated as a folder;
                        // its second field names the folder's own list.
                        if(splits[0].equalsIgnoreCase(Constant.TAG_FOLDER)) {
                            String folderName = splits[1];
                            ArrayList<String> folderList = arrayHelper.getArray(folderName);

                            ArrayList<String> masterList = arrayHelper.getArray(Constant.PICK_PAGE_NAME);

                            folderList.add(masterList.get(view.getId()));

                            masterList.set(view.getId(),Constant.TAG_EMPTY);

                            arrayHelper.saveArray(folderName, folderList);
                            arrayHelper.saveArray(Constant.PICK_PAGE_NAME, masterList);

                            loadHome();

                            Constant.loadHomeApps(context, "load_home_" + Constant.PICK_PAGE_NAME);

                            Constant.PICK_PAGE_NAME = "";

                        }
                    }


                } else {
                    //From same Page

                    if (v.getTag() == Constant.STILL_VIEW) {
                        // A same-page drop on a still cell swaps the two slots, so dropping slot 3
                        // on empty slot 7 leaves the item at 7 and the empty entry at 3.
                        if (view.getTag() == Constant.DRAG_VIEW || view.getTag() == Constant.DRAG_VIEW_FOLDER) {
                            int item1 = v.getId();
                            int item2 = view.getId();
                            Collections.swap(homeListArray, item1, item2);
                            arrayHelper.saveArray(homeName, homeListArray);
                            loadHome();
                        }
                    } else if (v.getTag() == Constant.STILL_VIEW_FOLDER) {
                        // Dropping an app on a folder of the same page appends the app string to
                        // the folder list and empties its old slot.
                        if (view.getTag() == Constant.DRAG_VIEW ) {
                            int pos = v.getId();
                            String[] splits = homeListArray.get(pos).split("//");
                            if(splits[0].equalsIgnoreCase(Constant.TAG_FOLDER)) {
                                String folderName = splits[1];
                                ArrayList<String> folderList = arrayHelper.getArray(folderName);

                                folderList.add(homeListArray.get(view.getId()));
                                arrayHelper.saveArray(folderName, folderList);

                                homeListArray.set(view.getId(),Constant.TAG_EMPTY);
                                arrayHelper.saveArray(homeName, homeListArray);
                                loadHome();
                            }
                        }
                    }
                }


                // A dock item dropped on a cell is removed from the dock list, which shifts later
                // dock entries down, and overwrites the target slot whatever it held. Both lists
                // are saved, and both the page and the dock reload.
                if (v.getTag() == Constant.STILL_VIEW && view.getTag() == Constant.DOCK_DRAG_VIEW) {
                    ArrayList<String> dockApps = arrayHelper.getArray(Constant.DOCK_LIST);

                    String value = dockApps.get(view.getId());

                    dockApps.remove(view.getId());
                    arrayHelper.saveArray(Constant.DOCK_LIST, dockApps);
                    homeListArray.set(v.getId(), value);
                    arrayHelper.saveArray(homeName, homeListArray);
                    loadHome();
                    Constant.loadDockApps(context);
                }

                break;
            case DragEvent.ACTION_DRAG_ENDED:

                // The end event reaches every view that returned true for the drag start, so the
                // restore below may run several times; it only sets visibility, tags and
                // backgrounds, so repeats change nothing further.
                orignalPointX = 0;
                orignalPointY = 0;

                if (v != null && view != null) {
                    Constant.PICK_PAGE_NAME = "";
                    View localState = (View) event.getLocalState();
                    if (localState != null) {
                        // Restore the dragged view once the drag has finished
                        localState.post(new Runnable() {
                            @Override
                            public void run() {
                                Constant.OTHER_PAGE_ITEM = false;
                                // A dragged folder returns to the folder still tag and any other
                                // dragged cell to STILL_VIEW; a view already holding the folder
                                // still tag is left alone.
                                if (view.getTag() == Constant.DRAG_VIEW_FOLDER) {
                                    view.setVisibility(View.VISIBLE);
                                    view.setTag(Constant.STILL_VIEW_FOLDER);
                                } else if (view.getTag() != Constant.STILL_VIEW_FOLDER) {
                                    view.setVisibility(View.VISIBLE);
                                    view.setTag(Constant.STILL_VIEW);
                                }
                                go_to_left.setBackgroundColor(Color.parseColor("#00000000"));
                                go_to_right.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                        });
                    }
                }


                break;
            case DragEvent.ACTION_DRAG_LOCATION:

                // Captures the first position over this view; any move further than 2 % of the
                // width from it then closes the popup menu. With w = 1080 the threshold is 2 *
                // 1080 / 100 = 21 px in integer arithmetic.
                if (orignalPointX == 0) {
                    orignalPointX = event.getX();
                }

                if (orignalPointY == 0) {
                    orignalPointY = event.getY();
                }

                float threshold = 2 * w / 100;


                float x = event.getX();
                float y = event.getY();

                float orignalX = orignalPointX;
                float orignalY = orignalPointY;

                Log.e("locc", "" + x + "  " + y);
                if (event.getX() > orignalX + threshold || event.getX() < orignalX - threshold || event.getY() > orignalY + threshold || event.getY() < orignalY - threshold) {
                    hidePopUpApp();
                }

                break;
            default:
                break;
        }


        return true;
    }


    /**
     * Empty task posted from onCreateView and removed when the widget overlay is touched.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    Handler gotoRightHandler;
    /**
     * Moves the view pager one page right and marks the drag as coming from another page, so the
     * drop goes through the cross-page branch of onDrag.
     */
    Runnable gotoRightRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.view_pager != null) {
                int itemCount = MainActivity.view_pager.getCurrentItem();
                MainActivity.view_pager.setCurrentItem(itemCount + 1, true);
                Constant.OTHER_PAGE_ITEM = true;
            }
        }
    };

    Handler gotoLeftHandler;
    /**
     * Same as the right-hand runnable, one page to the left.
     */
    Runnable gotoLeftRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.view_pager != null) {
                int itemCount = MainActivity.view_pager.getCurrentItem();
                MainActivity.view_pager.setCurrentItem(itemCount - 1, true);
                Constant.OTHER_PAGE_ITEM = true;
            }
        }
    };

    //animation views
    RelativeLayout home_widget_lay;
    // One body serves HomeWindows and the other drag targets: see Constant.
    void gotoDraggedViewLocation(View currentView, View dragView, View finalView) {
        Constant.gotoDraggedViewLocation(currentView, dragView, finalView);
    }

    /**
     * Counterpart used on ACTION_DRAG_EXITED, delegating to Constant in the same way as
     * gotoDraggedViewLocation.
     */
    void comeBackToStillView(View currentView, View dragView, View finalView) {
        Constant.comeBackToStillView(currentView, dragView, finalView);
    }

    /**
     * Menu percentages: widht is a row's width as a share of w, box_height a row's height as a
     * share of h.
     */
    int widht = 45, box_height = 5;

    /**
     * Dismisses a menu left open when the page comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (popupWindowApp != null && popupWindowApp.isShowing()) {
            popupWindowApp.dismiss();
        }

    }

    /**
     * Shows the long-press menu for the app in slot pos at the touch point: shortcuts first when
     * available, then Lock or Unlock, Hide App, App Info, Remove and Uninstall. Most rows
     * highlight, wait 200 ms, close the popup and then act.
     */
    void showPopApp(final View view, final int pos, float finalRawX, float finalRawY) {


        String[] splited = homeListArray.get(pos).split("//");

        final RelativeLayout mainRelativeLay = new RelativeLayout(context);

        CardView cardView = new CardView(context);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        cardView.setRadius(w * 3 / 100);
        cardView.setElevation(0);
        cardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mainRelativeLay.addView(cardView);

        final LinearLayout layout = new LinearLayout(context);
        // With blur off the menu gets a solid rounded background in the dock colour; with blur on,
        // the blur layout is inflated into the card behind it.
        if (!Constant.isBlurringOn(context)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Constant.getDockColor(context));
            drawable.setCornerRadius(w * 3 / 100);
            layout.setBackground(drawable);
        } else {
            getLayoutInflater().inflate(R.layout.real_time_blur, cardView, true);
        }

        mainRelativeLay.addView(layout);


        final String pName = splited[1];
        final String lName = splited[2];
        List<String> lockedApp = Constant.getLockedList(context);
        // isApplocked decides whether shortcuts are listed and whether the lock row reads Lock or
        // Unlock; that row's click reads the field again later.
        if (lockedApp.contains(pName)) {
            isApplocked = true;
        } else {
            isApplocked = false;
        }


        if (!isApplocked) {
            // Shortcuts are queried only when this launcher is the default home, since
            // LauncherApps returns shortcuts only to the default launcher, and only on API 25 and
            // above.
            if (LauncherUtil.isLauncherDefault(context)) {
                final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                final ArrayList<String> shortcuts = new ArrayList<>();

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        // Manifest, dynamic and pinned shortcuts are all requested, for the user
                        // that owns the package's uid.
                        List<ShortcutInfo> shortcutList = launcherApps.getShortcuts(new LauncherApps.ShortcutQuery().setPackage(pName).setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST | LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED), UserHandle.getUserHandleForUid(context.getPackageManager().getPackageUid(pName, PackageManager.GET_META_DATA)));

                        if (shortcutList != null) {
                            for (int p = 0; p < shortcutList.size(); p++) {
                                final ShortcutInfo shortcutInfo = shortcutList.get(p);
                                Drawable drawable = launcherApps.getShortcutIconDrawable(shortcutInfo, context.getResources().getDisplayMetrics().densityDpi);


                                CharSequence shortLabel = shortcutInfo.getShortLabel();

                                LinearLayout linearLayoutView = addItemSettings(context, drawable, "" + shortLabel);
                                layout.addView(linearLayoutView);

                                linearLayoutView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Starts the shortcut for its own package, id and user.
                                        launcherApps.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null, shortcutInfo.getUserHandle());
                                        if (popupWindowApp != null) {
                                            popupWindowApp.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown package skips the shortcuts but keeps the rest of the menu.
                    e.printStackTrace();
                }

            }

        }


        LinearLayout lockLay;
        if (isApplocked) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.unlock_icon, null);
            LinearLayout linearLayoutView = addItemSettings(context, drawable, "Unlock ");
            layout.addView(linearLayoutView);
            lockLay = linearLayoutView;

        } else {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.lock_icon, null);
            LinearLayout linearLayoutView = addItemSettings(context, drawable, "Lock ");
            layout.addView(linearLayoutView);
            lockLay = linearLayoutView;
        }

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.hide_icon_black, null);
        final LinearLayout hideAppLay = addItemSettings(context, drawable, "Hide App");
        layout.addView(hideAppLay);

        Drawable android_settings = ResourcesCompat.getDrawable(getResources(), R.drawable.info_icon_black, null);
        final LinearLayout appInfoLay = addItemSettings(context, android_settings, "App Info");
        layout.addView(appInfoLay);

        Drawable removeapp = ResourcesCompat.getDrawable(getResources(), R.drawable.remove_icon_black, null);
        final LinearLayout removeLay = addItemSettings(context, removeapp, "Remove");
        layout.addView(removeLay);

        Drawable uninstall_apps = ResourcesCompat.getDrawable(getResources(), R.drawable.uninstall_icon_black, null);
        final LinearLayout uninstalAppLay = addItemSettings(context, uninstall_apps, "Uninstall");
        layout.addView(uninstalAppLay);

        // The menu is 40 % of the width and one row per child tall. With h = 1920 a row is 5 *
        // 1920 / 100 = 96 px, so two shortcuts plus the five fixed rows give 7 * 96 = 672 px.
        int layoutWidth = w * 40 / 100;
        int layoutHeight = layout.getChildCount() * (box_height * h / 100);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));

        removeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        // Remove empties the slot and saves before the shrink animation; loadHome
                        // runs when the 300 ms shrink ends.
                        homeListArray.set(pos, Constant.TAG_EMPTY);
                        arrayHelper.saveArray(homeName, homeListArray);

                        view.animate().scaleX(0).setDuration(500);
                        view.animate().scaleY(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                loadHome();
                            }
                        }).setDuration(300);

                    }
                }, 200);

            }
        });

        lockLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        // Unlocking passes package and activity joined by "//", while locking
                        // passes the package alone.
                        if (isApplocked) {
                            Constant.unlockApp(context, pName + "//" + lName);
                        } else {
                            // Locking needs a PIN: with none stored the user is asked to create
                            // one and the app is not locked yet.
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

        hideAppLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding works only while Constant.isItemPurchased is true; otherwise the upgrade
                // dialog opens.
                if (Constant.isItemPurchased(context)) {
                    Constant.hideApp(context, pName);

                    if (popupWindowApp != null) {
                        popupWindowApp.dismiss();
                    }
                    startActivity(new Intent(context, BlackActivity.class));
                    Toast.makeText(context, "App hidden", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Prime Feature", Toast.LENGTH_SHORT).show();
                    Constant.showPrimeDialog(context);
                }
            }
        });

        appInfoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInfoLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appInfoLay.setBackgroundColor(Color.TRANSPARENT);

                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        // Falls back to the general application list when no activity handles the
                        // details screen.
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + pName));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);

                        }
                    }
                }, 200);
            }
        });

        uninstalAppLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstalAppLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uninstalAppLay.setBackgroundColor(Color.TRANSPARENT);

                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        Constant.uninstallApp(context, pName);
                    }
                }, 200);
            }
        });

        layout.setPivotX(0);
        layout.setPivotY(0);

        // Keeps the menu on screen: if it would pass the right edge it opens left of the touch,
        // and if it would pass the bottom it opens above it. With w = 1080 and a touch at x = 800,
        // 800 + 432 > 1080, so the popup starts at x = 368 and the pivot moves to the far side.
        if (finalRawX + (w * 40 / 100) > w) {
            finalRawX = finalRawX - (w * 40 / 100);

            layout.setPivotX(w);
        }

        if (finalRawY + layoutHeight > h) {
            finalRawY = finalRawY - layoutHeight;
            layout.setPivotY(h);
        }

        // Only one menu exists at a time; an open one is closed before the new one replaces the
        // shared field.
        if (popupWindowApp != null && popupWindowApp.isShowing()) {
            popupWindowApp.dismiss();
        }

        // Created without focus, unlike the page menu built in quickSettings.
        popupWindowApp = new PopupWindow(mainRelativeLay, layoutWidth, layoutHeight, false);
        popupWindowApp.showAtLocation(view, Gravity.START | Gravity.TOP, (int) finalRawX, (int) finalRawY);

        // Starts at zero scale and returns to full scale at once, since the duration is 0.
        layout.setScaleY(0);
        layout.setScaleX(0);
        layout.animate().scaleX(1).setDuration(0);
        layout.animate().scaleY(1).setDuration(0);

    }

    /**
     * Shows the long-press menu for a folder or a contact: folders get Rename and Remove, contacts
     * only Remove. Size, placement and the shared popup field work as in showPopApp.
     */
    void showPopFOlderAndContact(final View view, final int pos, float finalRawX, float finalRawY, boolean isFolder) {

        String[] splited = homeListArray.get(pos).split("//");

        final RelativeLayout mainRelativeLay = new RelativeLayout(context);

        CardView cardView = new CardView(context);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        cardView.setRadius(w * 3 / 100);
        cardView.setElevation(0);
        cardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mainRelativeLay.addView(cardView);

        final LinearLayout layout = new LinearLayout(context);
        if (!Constant.isBlurringOn(context)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Constant.getDockColor(context));
            drawable.setCornerRadius(w * 3 / 100);
            layout.setBackground(drawable);
        } else {
            getLayoutInflater().inflate(R.layout.real_time_blur, cardView, true);
        }

        mainRelativeLay.addView(layout);

        if (isFolder) {
            final LinearLayout renameLay = addItemSettings(context, null, "Rename");
            layout.addView(renameLay);


            renameLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }

                            // Reads the slot again when Rename is chosen; the -1 limit keeps an
                            // empty name as a third field.
                            String[] splited = homeListArray.get(pos).split("//", -1);
                            final String folderTag = splited[0];
                            final String folderArrayName = splited[1];
                            final String folderName = splited[2];

                            // The label is child 1 of the long-pressed cell. The folder cell
                            // adds its icon first and its label second.
                            final TextView textView = (TextView) ((ViewGroup) view).getChildAt(1);

                            // A small dialog with a title row, a close button and a text field
                            // whose hint is the current name.
                            final Dialog dialog = new Dialog(context);

                            LinearLayout linearLayout2 = new LinearLayout(context);
                            linearLayout2.setOrientation(LinearLayout.VERTICAL);
                            dialog.setContentView(linearLayout2);

                            RelativeLayout linearLayout = new RelativeLayout(context);
                            LinearLayout.LayoutParams paramslinearLayout = new LinearLayout.LayoutParams(w * 80 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                            linearLayout.setLayoutParams(paramslinearLayout);
                            linearLayout.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
                            linearLayout2.addView(linearLayout);

                            ImageView imageView = new ImageView(context);
                            imageView.setLayoutParams(new RelativeLayout.LayoutParams(w * 6 / 100, w * 6 / 100));
                            imageView.setImageResource(R.drawable.folder_icon);
                            linearLayout.addView(imageView);

                            TextView textView1 = new TextView(context);
                            textView1.setText("Rename Folder");
                            textView1.setTextColor(Color.parseColor("#111111"));
                            textView1.setTypeface(typeface);
                            textView1.setPadding(w * 10 / 100, 0, 0, 0);
                            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            linearLayout.addView(textView1);

                            final ImageView closeImage = new ImageView(context);
                            final RelativeLayout.LayoutParams closeimageParams = new RelativeLayout.LayoutParams(h * 4 / 100, h * 3 / 100);
                            closeimageParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                            closeImage.setLayoutParams(closeimageParams);
                            closeImage.setPadding(0,0,0,0);

                            closeImage.setImageResource(R.drawable.folder_close_icon);
                            closeImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeImage.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                    closeImage.setBackgroundColor(Color.RED);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeImage.getDrawable().setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.MULTIPLY);
                                            closeImage.setBackgroundColor(Color.TRANSPARENT);
                                            dialog.dismiss();
                                        }
                                    },100);
                                }
                            });


                            linearLayout.addView(closeImage);

                            final EditText editText = new EditText(context);
                            LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params6.setMargins(w*3/100,h*3/100,w*3/100,h*3/100);
                            editText.setLayoutParams(params6);
                            editText.setHint(folderName);
                            linearLayout2.addView(editText);

                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    // Each keystroke updates the cell label and rewrites and saves
                                    // the slot as tag//folder id//new text, so the name is stored
                                    // even when the dialog is closed with its close button; an
                                    // emptied field stores an empty name.
                                    textView.setText(""+s);
                                    homeListArray.set(pos, folderTag + "//" + folderArrayName + "//" + s);

                                    arrayHelper.saveArray(homeName, homeListArray);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                            editText.requestFocus();

                            // After 200 ms the field receives a synthetic touch down and up at (0,
                            // 0), as a user tap would, which brings up the soft keyboard.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_DOWN, 0, 0, 0));
                                    editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_UP, 0, 0, 0));
                                }
                            }, 200);

                            dialog.show();

                            // Closing the dialog by any route hides the keyboard.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Constant.hideKeyboard(getActivity());
                                }
                            });


                        }
                    }, 200);

                }
            });
        }


        Drawable removeapp = ResourcesCompat.getDrawable(getResources(), R.drawable.remove_icon_black, null);
        final LinearLayout removeLay = addItemSettings(context, removeapp, "Remove");
        layout.addView(removeLay);

        int layoutWidth = w * 40 / 100;
        int layoutHeight = layout.getChildCount() * (box_height * h / 100);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));

        removeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        // Same removal as in the app menu: the slot is emptied and saved first,
                        // and loadHome runs after the shrink.
                        homeListArray.set(pos, Constant.TAG_EMPTY);
                        arrayHelper.saveArray(homeName, homeListArray);

                        view.animate().scaleX(0).setDuration(500);
                        view.animate().scaleY(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                loadHome();
                            }
                        }).setDuration(300);

                    }
                }, 200);

            }
        });


        layout.setPivotX(0);
        layout.setPivotY(0);

        if (finalRawX + (w * 40 / 100) > w) {
            finalRawX = finalRawX - (w * 40 / 100);

            layout.setPivotX(w);
        }

        if (finalRawY + layoutHeight > h) {
            finalRawY = finalRawY - layoutHeight;
            layout.setPivotY(h);
        }

        if (popupWindowApp != null && popupWindowApp.isShowing()) {
            popupWindowApp.dismiss();
        }

        popupWindowApp = new PopupWindow(mainRelativeLay, layoutWidth, layoutHeight, false);
        popupWindowApp.showAtLocation(view, Gravity.START | Gravity.TOP, (int) finalRawX, (int) finalRawY);

        layout.setScaleY(0);
        layout.setScaleX(0);
        layout.animate().scaleX(1).setDuration(0);
        layout.animate().scaleY(1).setDuration(0);

    }



    /**
     * Closes the shared menu popup if one exists; onDrag calls it once the dragged item moves off
     * its start point.
     */
    void hidePopUpApp() {
        if (popupWindowApp != null) {
            popupWindowApp.dismiss();
        }
    }

    /**
     * Megabytes gained by the last cleanMem run, shown when the refresh finishes.
     */
    long disp;
    /**
     * Opens the page menu at the long-press or double-tap point. Rows: Set as Default Home when
     * this launcher is not the default, then Add Apps, Add New Contact, New Widget, Create Folder,
     * Add New Page, Remove Page when more than one page exists, Refresh, Phone Settings and
     * Launcher Settings. Each row highlights, waits, closes the popup and acts.
     */
    void quickSettings(final Context context, final View view, final float finalRawX, final float finalRawY) {

        RelativeLayout mainRelativeLay = new RelativeLayout(context);

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(widht * w / 100, LinearLayout.LayoutParams.MATCH_PARENT));

        CardView cardView = new CardView(context);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        cardView.setRadius(w * 3 / 100);
        cardView.setElevation(0);
        cardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mainRelativeLay.addView(cardView);

        if (!Constant.isBlurringOn(context)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Constant.getDockColor(context));
            drawable.setCornerRadius(w * 3 / 100);
            layout.setBackground(drawable);
        } else {
            getLayoutInflater().inflate(R.layout.real_time_blur, cardView, true);
        }

        mainRelativeLay.addView(layout);

        GradientDrawable selectedShap = new GradientDrawable();
        selectedShap.setColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        selectedShap.setCornerRadius(w * 2 / 100);

        final Drawable refreshIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ram_boost, null);
        final Drawable phoneSettings = ResourcesCompat.getDrawable(getResources(), R.drawable.phone_settings, null);
        final Drawable launcherSettings = ResourcesCompat.getDrawable(getResources(), R.drawable.home_personalize, null);
        final Drawable addAppIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.home_add_apps, null);
        final Drawable addContactIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.home_contacts, null);
        final Drawable addWidgetIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.home_newwidget, null);
        final Drawable addFolderIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.folder_icon, null);
        final Drawable addPage = ResourcesCompat.getDrawable(getResources(), R.drawable.add_new_windw, null);
        final Drawable deletePage = ResourcesCompat.getDrawable(getResources(), R.drawable.remove_new_window, null);

        if (!LauncherUtil.isLauncherDefault(context)) {
            Drawable set_as_default_icon = ResourcesCompat.getDrawable(getResources(), R.drawable.set_as_default_icon, null);
            final LinearLayout set_as_def_lay = addItemSettings(context, set_as_default_icon, "Set as Default Home");
            layout.addView(set_as_def_lay);

            set_as_def_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    set_as_def_lay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindowApp.dismiss();
                            // Resets the preferred home app and opens the chooser.
                            LauncherUtil.resetPreferredLauncherAndOpenChooser(context);
                        }
                    }, 100);
                }
            });
        }

        final LinearLayout addAppLay = addItemSettings(context, addAppIcon, "Add Apps");
        final LinearLayout addContact = addItemSettings(context, addContactIcon, "Add New Contact");
        final LinearLayout addWidget = addItemSettings(context, addWidgetIcon, "New Widget");
        final LinearLayout addFOlder = addItemSettings(context, addFolderIcon, "Create Folder");
        final LinearLayout addNewWindowLay = addItemSettings(context, addPage, "Add New Page");
        final LinearLayout removeThisPage = addItemSettings(context, deletePage, "Remove Page");

        LinearLayout cleanMem = addItemSettings(context, refreshIcon, "Refresh");
        LinearLayout phoneSettingsLay = addItemSettings(context, phoneSettings, "Phone Settings");
        final LinearLayout launcherSettingsLay = addItemSettings(context, launcherSettings, "Launcher Settings");

        layout.addView(addAppLay);
        layout.addView(addContact);
        layout.addView(addWidget);
        layout.addView(addFOlder);
        layout.addView(addNewWindowLay);
        // The last page cannot be removed, because the row is only added when there are two or
        // more pages.
        if (MainActivity.fragmentsList.size() > 1) {
            layout.addView(removeThisPage);
        }
        layout.addView(cleanMem);
        layout.addView(phoneSettingsLay);
        layout.addView(launcherSettingsLay);

        int layoutWidth = w * 40 / 100;
        // Height is rows times 5 % of h: eight rows on a 1920-pixel-tall screen give 8 * 96 = 768
        // px.
        int layoutHeight = layout.getChildCount() * (box_height * h / 100);

        layout.setPivotX(0);
        layout.setPivotY(0);

        // Popup position, shifted so the menu stays on screen
        float popupX = finalRawX;
        float popupY = finalRawY;

        // finalRawX and finalRawY stay the raw press point, because Refresh places the loading
        // cursor there.
        if (finalRawX + (w * 40 / 100) > w) {
            popupX = finalRawX - (w * 40 / 100);

            layout.setPivotX(w);
        }

        if (finalRawY + layoutHeight > h) {
            popupY = finalRawY - layoutHeight;
            layout.setPivotY(h);
        }

        // This popup is focusable, unlike the item menus.
        popupWindowApp = new PopupWindow(mainRelativeLay, layoutWidth, layoutHeight, true);
        popupWindowApp.showAtLocation(view, Gravity.START | Gravity.TOP, (int) popupX, (int) popupY);

        addWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowApp != null) {

                    addWidget.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindowApp.dismiss();
                            // Lists the installed widget providers in a dialog.
                            loadAllWidgets();
                        }
                    }, 200);

                }
            }
        });

        addAppLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowApp != null) {

                    addAppLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindowApp.dismiss();
                            addAppsToHomeDialog();
                        }
                    }, 200);
                }
            }
        });

        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContact.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        // Without READ_CONTACTS the permission is requested first and
                        // onRequestPermissionsResult opens the picker once it is granted; with it
                        // the phone picker opens directly, and onActivityResult places the result.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACT);
                        } else {
                            Intent pickIntent = new Intent(Intent.ACTION_PICK);
                            pickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                            startActivityForResult(pickIntent, PICK_CONTACT);
                        }
                    }
                }, 200);
            }
        });

        addFOlder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFOlder.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        // The folder id is the current time in milliseconds, and it also names the
                        // folder's own list in ArrayHelper.
                        String folderID = System.currentTimeMillis() + "";

                        ArrayList<Integer> homeList = Constant.homePriorityList();
                        // Puts the folder in the first empty slot in the order given by
                        // Constant.homePriorityList; if none is empty the list is saved unchanged.
                        for (int i = 0; i < homeList.size(); i++) {
                            int pos = homeList.get(i);
                            String homeItem = homeListArray.get(pos);
                            if (homeItem.equalsIgnoreCase(Constant.TAG_EMPTY)) {
                                homeListArray.set(pos, Constant.TAG_FOLDER + "//" + folderID + "//New Folder");
                                break;
                            }
                        }

                        arrayHelper.saveArray(homeName, homeListArray);

                        loadHome();

                    }
                }, 200);
            }
        });

        addNewWindowLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewWindowLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        // Only while Constant.isItemPurchased is true: a new page named HOME_ plus
                        // the current milliseconds is appended to the page list and the main
                        // adapter reloads.
                        if (Constant.isItemPurchased(context)) {
                            String randomNo = System.currentTimeMillis() + "";
                            ArrayList<String> fragmentList = arrayHelper.getArray(Constant.HOME_FRAGMENT_LIST);
                            fragmentList.add("HOME_" + randomNo);
                            arrayHelper.saveArray(Constant.HOME_FRAGMENT_LIST, fragmentList);

                            Constant.loadAdapterMain(context, true);
                        } else {
                            Constant.showPrimeDialog(context);
                        }


                    }
                }, 200);
            }
        });

        removeThisPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeThisPage.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        ArrayList<String> fragmentList = arrayHelper.getArray(Constant.HOME_FRAGMENT_LIST);
                        // Removes this page's name from the page list; its slot list stored under
                        // homeName is not deleted here.
                        fragmentList.remove(homeName);
                        arrayHelper.saveArray(Constant.HOME_FRAGMENT_LIST,fragmentList);

                        Constant.loadAdapterMain(context,false);
                    }
                }, 200);

            }
        });

        launcherSettingsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launcherSettingsLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        startActivity(new Intent(context, LauncherSettings.class));
                    }
                }, 200);

            }
        });

        phoneSettingsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phoneSettingsLay.setBackgroundColor(Color.parseColor("#50fbfbfb"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                }, 200);

            }
        });

        cleanMem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the loading cursor at the press point before the work starts;
                // LongOperation hides it again.
                cleanMem.setBackgroundColor(Color.parseColor("#50fbfbfb"));
                loading_cursor.setVisibility(View.VISIBLE);
                loading_cursor.setX(finalRawX);
                loading_cursor.setY(finalRawY);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }

                        // The memory work runs off the main thread in LongOperation.
                        new LongOperation().execute();
                    }
                }, 200);

            }
        });

        layout.setScaleY(0);
        layout.setScaleX(0);
        layout.animate().scaleX(1).setDuration(0);
        layout.animate().scaleY(1).setDuration(0);

    }


    /**
     * Builds a thin divider: full width with 3 % side margins and w / 300 pixels tall, 3 px on a
     * 1080-pixel-wide screen.
     */
    LinearLayout lineView(Context context) {

        LinearLayout linearLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams paramslinearLayout2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, w / 300);
        paramslinearLayout2.setMargins(w * 3 / 100, h * 1 / 100, w * 3 / 100, h * 1 / 100);
        linearLayout2.setLayoutParams(paramslinearLayout2);
        linearLayout2.setBackgroundColor(Color.parseColor("#60000000"));
        return linearLayout2;
    }

    /**
     * Builds one menu row: a 5 % icon and a label, widht % of w wide and box_height % of h tall,
     * which is the row height the popup height calculations assume. A null drawable leaves the
     * icon blank.
     */
    LinearLayout addItemSettings(Context context, Drawable drawable, String itemName) {

        Typeface typeface = Constant.getTypeface(context);

        LinearLayout childLayout = new LinearLayout(context);
        LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(w * widht / 100, h * box_height / 100);
        childLayout.setLayoutParams(childLayoutParam);
        childLayout.setPadding(w*3/100,0,w*3/100,0);

        ImageView childICON = new ImageView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(w * 5 / 100, w * 5 / 100);
        childICON.setLayoutParams(params2);

        childICON.setImageDrawable(drawable);

        TextView textView1 = new TextView(context);
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params6.setMargins(w *2/ 100, 0, 0, 0);
        textView1.setLayoutParams(params6);
        textView1.setText(itemName);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));
        textView1.setEllipsize(TextUtils.TruncateAt.END);
        textView1.setTypeface(typeface);

        textView1.setTextColor(Color.parseColor("#333333"));

        childLayout.addView(childICON);
        childLayout.addView(textView1);
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        childLayout.setGravity(Gravity.CENTER_VERTICAL);


        return childLayout;
    }

    /**
     * Does nothing unless MainActivity has a widget manager.
     */
    void loadAllWidgets() {
        List<AppWidgetProviderInfo> widgetInfo = new ArrayList<>();
        if (MainActivity.mAppWidgetManager != null) {
            widgetInfo = MainActivity.mAppWidgetManager.getInstalledProviders();
            showDialog(widgetInfo);
        }
    }

    /**
     * Shows every widget provider in a scrolling list; tapping one allocates a widget id and
     * places the widget, asking the user to allow the binding when needed.
     */
    void showDialog(final List<AppWidgetProviderInfo> widgetInfo) {

        final Dialog dialog = new Dialog(context);

        final ScrollView scrollView = new ScrollView(context);
        final LinearLayout linearLayout = new LinearLayout(context);
        scrollView.addView(linearLayout);


        linearLayout.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(scrollView);

        try {
            // The comparator puts rhs before lhs, sorting labels in descending order, and the
            // reverse after it makes the order ascending: Clock, Battery, Agenda becomes Agenda,
            // Battery, Clock. If sorting throws, the list is only reversed.
            Collections.sort(widgetInfo, new Comparator<AppWidgetProviderInfo>() {
                @Override
                public int compare(AppWidgetProviderInfo lhs, AppWidgetProviderInfo rhs) {
                    return rhs.loadLabel(context.getPackageManager()).compareToIgnoreCase(lhs.loadLabel(context.getPackageManager()));
                }
            });
        } catch (Exception e) {

        }

        Collections.reverse(widgetInfo);

        Typeface typeface = Constant.getTypeface(context);

        for (int i = 0; i < widgetInfo.size(); i++) {
            LinearLayout widgetRow = new LinearLayout(context);
            LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            widgetRow.setLayoutParams(paramsll);
            widgetRow.setOrientation(LinearLayout.HORIZONTAL);
            widgetRow.setGravity(Gravity.CENTER_VERTICAL);

            String appName = widgetInfo.get(i).loadLabel(context.getPackageManager());
            Drawable drawable = widgetInfo.get(i).loadIcon(context, DisplayMetrics.DENSITY_DEFAULT);

            TextView textView1 = new TextView(context);
            LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params6.setMargins(w * 5 / 100, 0, 0, 0);
            textView1.setText(appName);
            textView1.setTextColor(Color.parseColor("#333333"));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView1.setTypeface(typeface);

            ImageView widgetIcon = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
            params.setMargins(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            widgetIcon.setLayoutParams(params);
            widgetIcon.setImageDrawable(drawable);

            widgetRow.addView(widgetIcon);
            widgetRow.addView(textView1);
            linearLayout.addView(widgetRow);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            final int finalI = i;
            widgetRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    AppWidgetProviderInfo appWidgetInfo = widgetInfo.get(finalI);

                    // A new id is allocated on each tap. bindAppWidgetIdIfAllowed succeeds only
                    // when binding is already permitted; otherwise the system bind screen opens
                    // and onActivityResult finishes with the returned id.
                    int appWidgetId = MainActivity.mAppWidgetHost.allocateAppWidgetId();
                    if (MainActivity.mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetInfo.provider)) {
                        createWidget(appWidgetId);
                        dialog.dismiss();
                    } else {

                        Toast.makeText(context, "widget configure", Toast.LENGTH_SHORT).show();
                        // The bind screen asks the user to allow this launcher to host the chosen
                        // widget.
                        Intent intent1 = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetInfo.provider);
                        startActivityForResult(intent1, WIDGET_SELECTOR_REQUEST_CODE);

                    }

                }
            });

        }

        scrollView.setBackgroundColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        // The dialog is shown only while the activity is alive and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }

        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout(w * 90 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);

    }


    //Add Apps
    void addAppsToHomeDialog() {

        // Nothing opens while PInfo.apps has not been loaded.
        if (PInfo.apps == null) {
            return;
        }

        final String iconPackName = Constant.getIconPack(context);

        final Dialog dialog = new Dialog(context);

        LinearLayout.LayoutParams paramslinearLayout = new LinearLayout.LayoutParams(w * 80 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(paramslinearLayout);
        linearLayout.setBackgroundColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        dialog.setContentView(linearLayout);

        linearLayout.setOrientation(LinearLayout.VERTICAL);


        ScrollView scrollView = new ScrollView(context);
        linearLayout.addView(scrollView);

        final FlowLayout flowLayout = new FlowLayout(context);
        scrollView.addView(flowLayout);

        // One row per app, each 80 % of the width, showing the icon-pack icon and the name.
        for (int i = 0; i < PInfo.apps.size(); i++) {

            final PInfo pInfo = PInfo.apps.get(i);

            final LinearLayout linearLayoutView = new LinearLayout(context);
            linearLayoutView.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutView.setLayoutParams(new FrameLayout.LayoutParams(w * 80 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT));

            flowLayout.addView(linearLayoutView);

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(w * 10 / 100, w * 10 / 100));
            imageView.setImageDrawable(Constant.getAppIcon(context, pInfo.getPname(), pInfo.getLaunchName(), iconPackName));
            linearLayoutView.addView(imageView);

            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium_size));
            textView.setTextColor(Color.parseColor("#111111"));
            textView.setPadding(w * 5 / 100, 0, 0, 0);
            textView.setText(pInfo.getname());

            linearLayoutView.addView(textView);

            linearLayoutView.setGravity(Gravity.CENTER_VERTICAL);
            linearLayoutView.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

            linearLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flashes the accent colour for 100 ms and then adds the app; the dialog
                    // stays open, so several apps can be added in a row.
                    linearLayoutView.setBackgroundColor(Constant.getAccentColor(context));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearLayoutView.setBackgroundColor(Color.TRANSPARENT);
                            Toast.makeText(context, pInfo.getname() + " added to home", Toast.LENGTH_SHORT).show();
                            addAppToHome(pInfo.getPname(), pInfo.getLaunchName());
                            flowLayout.setAlpha(1);
                        }
                    }, 100);

                }
            });

        }

        // Back closes the dialog, first requesting a native ad while Constant.isItemPurchased is
        // false. Returning true consumes every key, not only back.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(!Constant.isItemPurchased(context)) {
                        loadAdMobNativeAd();
                    }
                    dialog.dismiss();
                }
                return true;
            }
        });

        dialog.show();

    }

    /**
     * Places an app in this page's first usable slot in Constant.homePriorityList order, working
     * on a fresh copy from storage. A slot holding an app that is now hidden is reused, otherwise
     * the first empty slot is taken; the entry is tag//package//activity//0.0//0.0. With no usable
     * slot the list is saved unchanged.
     */
    void addAppToHome(String pName, String lName) {
        ArrayList<String> homeListArray = arrayHelper.getArray(homeName);

        ArrayList<Integer> homeList = Constant.homePriorityList();
        for (int i = 0; i < homeList.size(); i++) {
            int pos = homeList.get(i);
            String homeItem = homeListArray.get(pos);
            // contains tests for a substring, so any slot whose string includes the app tag is
            // checked for a hidden package.
            if (homeItem.contains(Constant.TAG_APP)) {
                String[] splits = homeItem.split("//");
                boolean isContained = Constant.getHiddenApp(context).contains(splits[1]);
                if (isContained) {
                    Toast.makeText(context, "" + pName, Toast.LENGTH_SHORT).show();
                    String value = Constant.TAG_APP + "//" + pName + "//" + lName + "//0.0//0.0";
                    homeListArray.set(pos, value);
                    break;
                }
            }

            if (homeItem.equalsIgnoreCase(Constant.TAG_EMPTY)) {
                String value = Constant.TAG_APP + "//" + pName + "//" + lName + "//0.0//0.0";
                homeListArray.set(pos, value);
                break;
            }
        }
        arrayHelper.saveArray(homeName, homeListArray);
        // loadHome reloads homeListArray from storage, so the field picks up the change made to
        // the local copy.
        loadHome();
    }


    /**
     * Appends the widget as a new slot at the end of the list; addWidgetToHome places it at (0, 0)
     * with the default size until it is moved or resized.
     */
    void createWidget(int appWidgetId) {
        ArrayList<String> homeList = arrayHelper.getArray(homeName);
        homeList.add(Constant.TAG_WIDGET + "//" + appWidgetId);

        arrayHelper.saveArray(homeName, homeList);
        loadHome();
    }


    /**
     * Request code for the system widget-bind screen.
     */
    int WIDGET_SELECTOR_REQUEST_CODE = 2019;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadHomeBroad);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the contact picker only when the permission has just been granted; a denial does
        // nothing.
        if (requestCode == READ_CONTACT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(pickIntent, PICK_CONTACT);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the widget-bind screen: on success the widget id from the extras is placed,
        // with -1 when the extra is missing; any other result shows a toast.
        if (requestCode == WIDGET_SELECTOR_REQUEST_CODE) {

            Bundle extras;

            switch (resultCode) {

                case Activity.RESULT_OK:
                    extras = data.getExtras();
                    if (extras != null) {
                        createWidget(extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
                    }
                    break;
                default:
                    Toast.makeText(context, "not given", Toast.LENGTH_LONG).show();
                    break;
            }

        }

        // A picked contact goes into the first empty slot in priority order as the contact tag
        // plus the returned URI. This uses the in-memory list; with no empty slot it is saved
        // unchanged, and an ad is requested only when a slot was filled.
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
            Uri contactUri = data.getData();

            Log.e("contactUri",""+contactUri);

            ArrayList<Integer> homeList = Constant.homePriorityList();
            for (int i = 0; i < homeList.size(); i++) {
                int pos = homeList.get(i);
                String homeItem = homeListArray.get(pos);

                if (!homeItem.equalsIgnoreCase(Constant.TAG_EMPTY)) {
                    continue;
                }


                homeListArray.set(pos, Constant.TAG_CONTACT + "//" + contactUri);

                if(!Constant.isItemPurchased(context)) {
                    loadAdMobNativeAd();
                }

                break;

            }

            arrayHelper.saveArray(homeName, homeListArray);
            loadHome();
        }
    }


    /**
     * Returns a drawable as a bitmap: a BitmapDrawable's own bitmap when it has one, otherwise a
     * new ARGB_8888 bitmap at the intrinsic size with the drawable drawn across it.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // Single pixel bitmap for drawables without an intrinsic size
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Runs cleanMem off the main thread, then on the main thread loads an ad, hides the loading
     * cursor after a second and reports the memory gained. Exceptions thrown by cleanMem are
     * swallowed.
     */
    public class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                cleanMem();
            } catch (Exception e) {
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            // UI work is skipped once the fragment is no longer added.
            if(isAdded() && getActivity() != null) {
                Constant.loadAdMob(getActivity());
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(loading_cursor != null && isAdded()) {
                        loading_cursor.setVisibility(View.GONE);
                    }
                }
            },1000);

            if(isAdded()) {
                Toast.makeText(context, "" + disp + " mb free", Toast.LENGTH_LONG).show();
            }
        }


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Measures free memory, asks the system to kill background processes of running processes and
     * of installed packages, measures again and stores the difference in disp. Dividing by 1048576
     * turns bytes into megabytes, so 2147483648 bytes is 2048 MB; 1500 MB before and 1620 MB after
     * give disp = 120.
     */
    void cleanMem() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs1 = mi.availMem / 1048576L;
        long percentAvail1 = mi.availMem / mi.totalMem;
        Log.i("tag1", String.valueOf(availableMegs1));
        Log.i("tag2", String.valueOf(percentAvail1));

        final ActivityManager activityManager1 = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager1.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            // Running processes whose name contains "cleanram" are skipped.
            if (!procInfos.get(i).processName.contains("cleanram")) {
                activityManager1.killBackgroundProcesses(procInfos.get(i).processName);

            }
        }

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        final ActivityManager activityManager2 = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String procName = context.getPackageName();
        for (ApplicationInfo processInfo : packages) {
            // This app's own package is skipped, and so is a package whose name contains
            // "cleanram" when the system-flag test also holds.
            if (processInfo.packageName.contains("cleanram") & ((processInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) || processInfo.packageName.equals(procName)) {

            } else {
                activityManager2.killBackgroundProcesses(processInfo.packageName);
            }
        }
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        long percentAvail = mi.availMem / mi.totalMem;
        Log.i("tag3", String.valueOf(availableMegs));
        Log.i("tag4", String.valueOf(percentAvail));

        disp = availableMegs - availableMegs1;
    }


    /**
     * Seeds the first page once, while the "home_add_first" preference is still empty: slot 4
     * becomes a new folder, and each installed package from a fixed list goes into a free slot.
     * The page then reloads and, if this launcher is not the default home, a notification suggests
     * setting it. It relies on homeListArray already holding the page's slots.
     */
    void addFirstTimeHome() {
        if (homeName.equalsIgnoreCase(Constant.FIRST_HOME)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (sharedPreferences.getString("home_add_first", "").equalsIgnoreCase("")) {
                // commit writes synchronously, so the flag is stored before the seeding continues.
                sharedPreferences.edit().putString("home_add_first", "done").commit();

                String folderID = System.currentTimeMillis() + "";
                // Slot 4 is overwritten whatever it held.
                homeListArray.set(4, Constant.TAG_FOLDER + "//" + folderID + "//New Folder");
                arrayHelper.saveArray(homeName, homeListArray);

                if (Constant.isPackageExisted(context, "com.facebook.katana")) {
                    addAppToHomeFIRST("com.facebook.katana", "com.facebook.katana.LoginActivity");
                }
                if (Constant.isPackageExisted(context, "com.whatsapp")) {
                    addAppToHomeFIRST("com.whatsapp", "com.whatsapp.Main");
                }
                if (Constant.isPackageExisted(context, "com.snapchat.android")) {
                    addAppToHomeFIRST("com.snapchat.android", "com.snapchat.android.LandingPageActivity");
                }
                if (Constant.isPackageExisted(context, "com.google.android.gm")) {
                    addAppToHomeFIRST("com.google.android.gm", "com.google.android.gm.GmailActivity");
                }
                if (Constant.isPackageExisted(context, "com.instagram.android")) {
                    addAppToHomeFIRST("com.instagram.android", "com.instagram.android.activity.MainTabActivity");
                }
                if (Constant.isPackageExisted(context, "com.google.android.apps.maps")) {
                    addAppToHomeFIRST("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                }
                if (Constant.isPackageExisted(context, "com.android.vending")) {
                    addAppToHomeFIRST("com.android.vending", "com.android.vending.AssetBrowserActivity");
                }
                if (Constant.isPackageExisted(context, "com.spotify.music")) {
                    addAppToHomeFIRST("com.spotify.music", "com.spotify.music.MainActivity");
                }
                if (Constant.isPackageExisted(context, "com.google.android.youtube")) {
                    addAppToHomeFIRST("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity");
                }

                loadHome();

                try {
                    if (!LauncherUtil.isLauncherDefault(context)) {
                        // Any failure while checking the default launcher or posting the
                        // notification is ignored.
                        new NotificationHelper(context).createNotification("Set as default home", "Select Always");
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same placement rules as addAppToHome, but on the in-memory list and without reloading, so
     * addFirstTimeHome can place several apps and reload once at the end.
     */
    void addAppToHomeFIRST(String pName, String lName) {
        ArrayList<Integer> homeList = Constant.homePriorityList();
        for (int i = 0; i < homeList.size(); i++) {
            int pos = homeList.get(i);
            String homeItem = homeListArray.get(pos);
            if (homeItem.contains(Constant.TAG_APP)) {
                String[] splits = homeItem.split("//");
                if (Constant.getHiddenApp(context).contains(splits[1])) {
                    Toast.makeText(context, pName, Toast.LENGTH_SHORT).show();
                    homeListArray.set(pos, Constant.TAG_APP + "//" + pName + "//" + lName + "//0.0//0.0");
                    break;
                }
            }

            if (homeItem.equalsIgnoreCase(Constant.TAG_EMPTY)) {
                homeListArray.set(pos, Constant.TAG_APP + "//" + pName + "//" + lName + "//0.0//0.0");
                break;
            }
        }
        arrayHelper.saveArray(homeName, homeListArray);
    }


    /**
     * Drag shadow one eighth larger than the dragged view, held at its centre.
     * onProvideShadowMetrics stores the size that onDrawShadow scales the view to; the framework
     * calls the first before the second.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch){
            int width, height;

            // The shadow is one eighth larger than the original view
            width = getView().getWidth()+(getView().getWidth()/8);

            // A 160 × 200 px cell gives a 180 × 225 px shadow, since 160 / 8 = 20 and 200 / 8 = 25
            // in integer division.
            height = getView().getHeight()+(getView().getHeight()/8);

            size.set(width, height);

            mScaleFactor = size;

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        private Point mScaleFactor;

        // Draws the view scaled up to the shadow size
        @Override
        public void onDrawShadow(Canvas canvas) {

            // Scale factors are shadow size over view size, 180 / 160 = 1.125 for the example
            // above.
            float adjustX = mScaleFactor.x / (float)getView().getWidth();
            float adjustY = mScaleFactor.y / (float)getView().getHeight();

            canvas.scale(adjustX, adjustY);
            getView().draw(canvas);
        }

    }


    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Gesture handling for the page's empty area, fed by the touch listener on home_lay. Flings
     * are not handled; a double tap runs the configured gesture, a confirmed single tap closes the
     * all-apps panel and open popups, and a long press opens the page menu.
     */
    public class GestureSwipeListener extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;
        View view;

        public GestureSwipeListener(Context context, View view) {
            myContext = context;

            this.view = view;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            // Any open widget overlay is closed before the gesture acts.
            removeResizerVIew();

            doubleTapGesture(view, event);
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Slides the all-apps panel down over 150 ms and hides it when the animation ends.
            if (MainActivity.all_apps_lay != null && MainActivity.all_apps_lay.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.SlideOutDown)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                MainActivity.all_apps_lay.setVisibility(View.GONE);
                            }
                        })
                        .duration(150)
                        .playOn(MainActivity.all_apps_lay);
            }

            removeResizerVIew();

            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }

            // The dock keeps its own static popup, which is closed here too.
            if (DockFragment.popupWindowApp != null && DockFragment.popupWindowApp.isShowing()) {
                DockFragment.popupWindowApp.dismiss();
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {

            removeResizerVIew();
            // Raw coordinates are screen positions, which showAtLocation expects.
            quickSettings(context, view, e.getRawX(), e.getRawY());

            super.onLongPress(e);
        }
    }



    /**
     * Runs the double-tap action chosen in settings, only while Constant.isItemPurchased is true;
     * otherwise a toast points to the gesture settings. The stored value must parse as an integer:
     * 0 to 3 send the lock, recent, notification and power messages through
     * Constant.sendMessageService, 4 opens search, 5 slides up the all-apps panel if it is hidden,
     * 6 opens the page menu, and other values do nothing.
     */
    void doubleTapGesture(View view, MotionEvent event) {
        if (!Constant.isItemPurchased(context)) {
            Toast.makeText(context, "Go to Launcher Settings => Gestures", Toast.LENGTH_SHORT).show();
        } else {
            int doubleTapPos = Integer.parseInt(Constant.getGestureDoubleTap(context));

            if (doubleTapPos == 0) {
                Constant.sendMessageService(context, "lock");
            } else if (doubleTapPos == 1) {
                Constant.sendMessageService(context, "recent");
            } else if (doubleTapPos == 2) {
                Constant.sendMessageService(context, "notification");
            } else if (doubleTapPos == 3) {
                Constant.sendMessageService(context, "power");
            } else if (doubleTapPos == 4) {
                startActivity(new Intent(context, SearchActivity2.class));
            } else if (doubleTapPos == 5) {
                if (MainActivity.all_apps_lay != null && MainActivity.all_apps_lay.getVisibility() == View.GONE) {
                    MainActivity.all_apps_lay.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInUp)
                            .duration(150)

                            .playOn(MainActivity.all_apps_lay);
                }
            } else if (doubleTapPos == 6) {
                quickSettings(context, view, event.getRawX(), event.getRawY());
            }
        }
    }

    /**
     * Set by showPopApp for the app whose menu was built last, and read by that menu's lock row.
     */
    boolean isApplocked = false;
    /**
     * Edge strips that turn the page during a drag.
     */
    RelativeLayout go_to_left, go_to_right;
    Handler handler;

    /**
     * Flow of slot cells in list order; widgets live in home_widget_lay instead.
     */
    FlowLayout home_lay;
    //Lock
    Button lock_unlock;

}
