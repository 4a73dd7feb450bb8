/*
 * Builds and runs the launcher's home screen: a ViewPager of home pages made from a saved list of
 * page names, a rounded dock card at the bottom, an end-side drawer holding notification and
 * quick-settings fragments, and a hidden all-apps panel. Several static fields (HOME_NAMES,
 * fragmentsList, myAdapter, view_pager, mainDrawer, all_apps_lay and the widget host) are shared
 * with other classes. Two local broadcasts drive later changes: "LOAD_ADAPTER_MAIN" rebuilds the
 * pager from the stored list, and "load_pinfo" swaps in a new dock fragment. onResume reapplies
 * colours, wallpaper and pending changes each time, and onCreate ends with a billing query that
 * records whether the premium purchase is owned.
 */
package valrodex.os.launcher;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    public static DrawerLayout mainDrawer;
    /**
     * Filled only by the MyAdapter constructor, which appends one HomeWindows page per entry of
     * HOME_NAMES, so it must be cleared before a new adapter is built or pages would repeat.
     */
    public static ArrayList<Fragment> fragmentsList;

    /**
     * Screen width and height in pixels, read once in onCreate; most sizes below are percentages
     * of these, e.g. on a 1080 px wide screen w * 14 / 100 gives 151 px.
     */
    public static int w, h;
    /**
     * Page names in pager order; each name becomes its page's "arrayhelper" argument and the
     * suffix of a "load_home_" key.
     */
    public static ArrayList<String> HOME_NAMES = new ArrayList<>();
    public static MyAdapter myAdapter;
    public static ViewPager view_pager;
    public static AppWidgetManager mAppWidgetManager;
    RelativeLayout blurView2;
    public static WidgetHost mAppWidgetHost;
    int APPWIDGET_HOST_ID = 1001;
    RelativeLayout mainLay, notification_lay, drawerlay;
    public static LinearLayout all_apps_lay;
    LinearLayout dock_lay;
    ImageView main_wallpaper;
    ImageView search_icon, windowsIcon, close_icon;
    /**
     * Chooses the portrait or landscape sizing branches in onCreate; it starts true and this class
     * never assigns it.
     */
    public static boolean isPortrait = true;
    LinearLayout dock_apps_lay;
    FragmentTransaction fragmentTransactionSearch;
    RealtimeBlurView overlayBlurView;
    RelativeLayout drawer_container;
    Context context;
    CardView rounder_corner_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first because the replace*Fragment methods skip their transaction while context is
        // null.
        context = MainActivity.this;

        mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // The host only listens between onResume and onStop.
        mAppWidgetHost = new WidgetHost(context.getApplicationContext(), APPWIDGET_HOST_ID);

        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Captured before any of the layout parameters below, which all derive from w and h.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // With no layout limits the content draws behind the status and navigation bars, which is
        // why blurView2 is sized to the status bar and the dock card adds the navigation bar
        // height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setNavigationBarColor(Constant.getDockColor(context));
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must exist before HOME_NAMES is read here, before MyAdapter is built and before
        // loadAdapter or onResume read the list again.
        arrayHelper = new ArrayHelper(context);
        HOME_NAMES = arrayHelper.getArray(Constant.HOME_FRAGMENT_LIST);

        // On a first run the empty list gets two default pages and is saved, so later reads of the
        // stored list see the same two names.
        if (HOME_NAMES.size() == 0) {
            HOME_NAMES.add(Constant.FIRST_HOME);
            HOME_NAMES.add("SECOND_HOME");
            arrayHelper.saveArray(Constant.HOME_FRAGMENT_LIST, HOME_NAMES);
        }
        // Created before MyAdapter at the adapter line below, whose constructor appends to it.
        fragmentsList = new ArrayList<>();

        setContentView(R.layout.activity_main);
        dock_lay = findViewById(R.id.dock_lay);
        // A 1% top gap, e.g. 24 px on a 2400 px tall screen.
        if (isPortrait)
            dock_lay.setPadding(0, h / 100, 0, 0);
        else
            dock_lay.setPadding(0, 0, 0, 0);

        overlayBlurView = findViewById(R.id.br_1);
        mainLay = findViewById(R.id.mainlay);
        main_wallpaper = findViewById(R.id.main_wallpaper);
        blurView2 = findViewById(R.id.blurView2);
        // The strip is exactly the status bar tall, or 0 px if that system dimension is not found.
        RelativeLayout.LayoutParams blurViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        blurView2.setLayoutParams(blurViewParams);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        rounder_corner_lay = findViewById(R.id.rounder_corner_lay);
        close_icon = findViewById(R.id.close_icon);

        mainDrawer = findViewById(R.id.mainDrawer);
        dock_apps_lay = findViewById(R.id.dock_apps_lay);

        search_icon = findViewById(R.id.search_icon);
        drawerlay = findViewById(R.id.drawerlay);
        drawer_container = findViewById(R.id.drawer_container);
        notification_lay = findViewById(R.id.notification_lay);
        windowsIcon = findViewById(R.id.windows_icon);
        view_pager = findViewById(R.id.view_pager);

        // Keeps up to two pages on each side of the current one alive while swiping.
        view_pager.setOffscreenPageLimit(2);
        myAdapter = new MyAdapter(getSupportFragmentManager());

        view_pager.setAdapter(myAdapter);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // The wallpaper offset needs the pager's window token, which is null until the
                // view is attached.
                if (view_pager.getWindowToken() != null) {
                    WallpaperManager wpm = WallpaperManager.getInstance(getBaseContext());
                    // Spreads the 0..1 wallpaper offset across the pages, e.g. with 3 pages,
                    // halfway between page 0 and 1 gives 0.5 / 2 = 0.25.
                    wpm.setWallpaperOffsets(view_pager.getWindowToken(), (position + positionOffset) / (float) (fragmentsList.size() - 1), 0);
                }


            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A square of 14% of the width; the orientation block further down sets the same size
        // again and adds padding.
        LinearLayout.LayoutParams search_params = new LinearLayout.LayoutParams(w * 14 / 100, w * 14 / 100);
        search_icon.setLayoutParams(search_params);

        search_icon.setImageResource(R.drawable.siri_icon);

        all_apps_lay = findViewById(R.id.all_apps_lay);
        // The panel starts hidden; onBackPressed slides it out when it is visible.
        all_apps_lay.setVisibility(View.GONE);


        // The all-apps panel takes 80% of the height and sits directly above the dock card.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h * 80 / 100);
        bottomParams.addRule(RelativeLayout.ABOVE, rounder_corner_lay.getId());
        all_apps_lay.setLayoutParams(bottomParams);

        dock_apps_lay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity2.class));
            }
        });

        windowsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks the icon to 95% as press feedback, then after 100 ms restores it and
                // opens AllAppsActivity with no transition animation.
                windowsIcon.setScaleX(0.95f);
                windowsIcon.setScaleY(0.95f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowsIcon.setScaleX(1f);
                        windowsIcon.setScaleY(1f);
                        Intent i = new Intent(context, AllAppsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                    }
                }, 100);


            }
        });

        loadPackages();


        // A transparent scrim keeps the home screen undimmed behind the open drawer.
        mainDrawer.setScrimColor(Color.TRANSPARENT);

        // Tapping the padded container, or the notification area below, closes the drawer.
        drawer_container.setPadding(w * 3 / 100, 0, w * 3 / 100, 0);
        drawer_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDrawer.closeDrawers();
            }
        });

        // The notification area takes 60% of the screen height.
        RelativeLayout.LayoutParams slideParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h * 60 / 100);
        notification_lay.setLayoutParams(slideParams);


        notification_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainDrawer.closeDrawers();
            }
        });
        replaceNotificationFragment(new NotificationFragment(), "noti_frag");
        // Fills the still-hidden all-apps panel so it is ready when shown.
        replaceBottomFragment(new CategoryFirebaseFragment(), "category_frag");

        mainDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

                // Replaced on every opening, so the quick settings are rebuilt fresh each time the
                // drawer opens.
                replaceSettingsFrag(new SlideBarQuickSettings(), "settings_frag");
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry "package:" data URIs, and a filter without a data scheme would
        // match none of them.
        filter.addDataScheme("package");
        appListener = new AppListener();
        // Unregistered in onDestroy.
        this.registerReceiver(appListener, filter);

        // Registered through LocalBroadcastManager, so only broadcasts sent through that manager
        // within this app reach these receivers.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(context)).registerReceiver(loadAdapter, new IntentFilter("LOAD_ADAPTER_MAIN"));
        LocalBroadcastManager.getInstance(Objects.requireNonNull(context)).registerReceiver(loadPinfo, new IntentFilter("load_pinfo"));

        if (isPortrait) {
            // The dock card is 8% of the screen height plus the navigation bar, because the window
            // is laid out under the system bars (FLAG_LAYOUT_NO_LIMITS).
            int totalHeight = (h * 8 / 100) + getNavigationBarHeight(context, Configuration.ORIENTATION_PORTRAIT);

            RelativeLayout.LayoutParams bottomNavigationParams = new RelativeLayout.LayoutParams(w * 98 / 100, totalHeight);
            bottomNavigationParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomNavigationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rounder_corner_lay.setLayoutParams(bottomNavigationParams);
            // Corner radius is 3% of the width, e.g. 32 px at w = 1080.
            rounder_corner_lay.setRadius(w * 3 / 100);
        } else {
            // In landscape the card is 7% of h tall, takes its width from h rather than w, and
            // adds no navigation bar height.
            int totalHeight = (h * 7 / 100);

            RelativeLayout.LayoutParams bottomNavigationParams = new RelativeLayout.LayoutParams((h * 98 / 100), totalHeight);
            bottomNavigationParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomNavigationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rounder_corner_lay.setLayoutParams(bottomNavigationParams);
            rounder_corner_lay.setRadius(w * 3 / 100);
        }


        if (isPortrait) {
            // Both icons get a 14% square with 2% padding on every side, e.g. at w = 1080 a 151 px
            // box with 21 px padding leaves 109 px for the image.
            LinearLayout.LayoutParams windows_params = new LinearLayout.LayoutParams(w * 14 / 100, w * 14 / 100);
            windowsIcon.setLayoutParams(windows_params);
            search_icon.setLayoutParams(windows_params);

            windowsIcon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            search_icon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
        } else {

            LinearLayout.LayoutParams windows_params = new LinearLayout.LayoutParams(w * 14 / 100, w * 14 / 100);
            windowsIcon.setLayoutParams(windows_params);
            search_icon.setLayoutParams(windows_params);

            windowsIcon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            search_icon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
        }


        // Runs last; its result arrives later on the billing callbacks.
        checkInapp();
    }


    /**
     * Looks up the platform's own dimension by name for the given orientation; getIdentifier
     * returns 0 when the name is absent, and then the height stays 0.
     */
    private int getNavigationBarHeight(Context context, int orientation) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = 0;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
        } else {
            resourceId = resources.getIdentifier("navigation_bar_height_landscape",
                    "dimen", "android");
        }

        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Compares the real display height with the bottom of the visible window frame; e.g. a 2400 px
     * display whose visible frame ends at 2274 px reports true.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Rect visibleDisplayFrame = new Rect();
        DisplayMetrics display = new DisplayMetrics();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(display);

        return display.heightPixels != (visibleDisplayFrame.top + visibleDisplayFrame.height());
    }

    /**
     * Same lookup as the navigation bar height, returning 0 when the platform dimension is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    AppListener appListener;
    ArrayHelper arrayHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; if the first call throws, the two local receivers are left registered.
        try {
            unregisterReceiver(appListener);
            // the two local receivers were registered through LocalBroadcastManager
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loadAdapter);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loadPinfo);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * commitAllowingStateLoss lets these replacements run from callbacks even after the activity
     * state is saved, at the cost of the change possibly not surviving a restore.
     */
    void replaceNotificationFragment(Fragment fragment, String tag) {
        if (context != null) {

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.notification_lay, fragment, tag);
            ft.commitAllowingStateLoss();
        }

    }

    void replaceSettingsFrag(Fragment fragment, String tag) {
        if (context != null) {

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.settings_frag, fragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    void replaceBottomFragment(Fragment fragment, String tag) {
        if (context != null) {

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.all_apps_lay, fragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Creates a PInfo and hands it this activity through getPackages.
     */
    void loadPackages() {
        PInfo p = new PInfo();
        p.getPackages(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with startListening in onResume.
        mAppWidgetHost.stopListening();
    }


    /**
     * super is never called, so Back never leaves the launcher; it removes the resizer view,
     * dismisses any showing popups, toggles the drawer and hides the all-apps panel.
     */
    @Override
    public void onBackPressed() {

        HomeWindows.removeResizerVIew();
        if (HomeWindows.popupWindowApp != null) {
            if (HomeWindows.popupWindowApp.isShowing())
                HomeWindows.popupWindowApp.dismiss();
        }
        if (DockFragment.popupWindowApp != null) {
            if (DockFragment.popupWindowApp.isShowing())
                DockFragment.popupWindowApp.dismiss();
        }

        // Each press toggles the end drawer: closes it when open, otherwise opens it.
        if (mainDrawer.isDrawerOpen(Gravity.END))
            mainDrawer.closeDrawers();
        else
            mainDrawer.openDrawer(Gravity.END);

        if (all_apps_lay.getVisibility() == View.VISIBLE) {
            // The panel is set GONE only when the 150 ms slide ends, so it stays visible while it
            // slides out.
            YoYo.with(Techniques.SlideOutDown).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    all_apps_lay.setVisibility(View.GONE);
                }
            }).duration(150).playOn(all_apps_lay);
        }
    }

    /**
     * Keeps the transaction in fragmentTransactionSearch and commits it allowing state loss.
     */
    void replaceDockFragment(Fragment fragment, String tag) {
        fragmentTransactionSearch = getSupportFragmentManager().beginTransaction();
        fragmentTransactionSearch.replace(R.id.dock_apps_lay, fragment, tag);
        fragmentTransactionSearch.commitAllowingStateLoss();
    }

    /**
     * Backs the home pager with the shared fragmentsList rather than creating pages on demand.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);


            for (int i = 0; i < HOME_NAMES.size(); i++) {
                HomeWindows homeFragment = new HomeWindows();
                Bundle bundle = new Bundle();
                // Each page learns which saved page name it shows through the "arrayhelper"
                // argument.
                bundle.putString("arrayhelper", HOME_NAMES.get(i));
                homeFragment.setArguments(bundle);
                fragmentsList.add(homeFragment);
            }
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        /**
         * POSITION_NONE makes the pager treat every page as removed on a data change, so it
         * recreates them from the current list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Rebuilds the pager from the stored page list: both lists are cleared because the adapter
     * constructor appends, and the old adapter and views are removed before the new adapter is
     * set.
     */
    private BroadcastReceiver loadAdapter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                HOME_NAMES.clear();
                fragmentsList.clear();
                HOME_NAMES = arrayHelper.getArray(Constant.HOME_FRAGMENT_LIST);
                view_pager.setAdapter(null);
                view_pager.removeAllViews();
                myAdapter = new MyAdapter(getSupportFragmentManager());
                view_pager.setAdapter(myAdapter);
                // requireNonNull throws if the broadcast has no extras at all; an absent
                // "key_adap" leaves the pager at the new adapter's first page.
                String pageChange = Objects.requireNonNull(intent.getExtras()).getString("key_adap");
                if (pageChange != null) {
                    // "adding" in any letter case jumps to the last page, the newly appended one;
                    // any other value returns to the first page.
                    if (pageChange.equalsIgnoreCase("adding"))
                        view_pager.setCurrentItem(fragmentsList.size() - 1);
                    else
                        view_pager.setCurrentItem(0);
                }
            }
        }
    };
    /**
     * Swaps in a fresh dock fragment on each broadcast; on the first launch only, it also loads
     * the first home page's apps and then marks the launch done so that step runs once.
     */
    private BroadcastReceiver loadPinfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                replaceDockFragment(new DockFragment(), "dock_frag");
                if (Constant.isItemFirstTimeLaunch(context)) {
                    Constant.loadHomeApps(context, "load_home_" + Constant.FIRST_HOME);
                    Constant.setItemFirstTimeLaunch(context);

                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopListening in onStop.
        mAppWidgetHost.startListening();

        // The flag is cleared before loading so the ad is requested once per time the flag is set.
        if (Constant.showAdMain) {
            Constant.showAdMain = false;
            Constant.loadAdMob(MainActivity.this);
        }

        Constant.ratePlusOne(context);
        // Once the counter passes 35, "RATE_COUNT" in "mypref" is written as -50 before the rate
        // prompt is shown.
        if (Constant.getRatePlusOne(MainActivity.this) > 35) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("RATE_COUNT", -50);
            editor.apply();

            Constant.showRateMe(MainActivity.this);
        }

        // Reloads home apps for every saved page name, recolours the bars and rebuilds the dock;
        // the flag is cleared only 2 s later, so another resume within that window repeats the
        // work.
        if (Constant.APPLY_CHANGES) {
            ArrayList<String> ar_bak = arrayHelper.getArray(Constant.HOME_FRAGMENT_LIST);
            for (int i = 0; i < ar_bak.size(); i++) {
                String h_name = ar_bak.get(i);
                Constant.loadHomeApps(context, "load_home_" + h_name);
            }
            getWindow().setNavigationBarColor(Constant.getDockColor(context));
            getWindow().setStatusBarColor(Constant.getDockColor(context));
            replaceDockFragment(new DockFragment(), "dock_frag");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Constant.APPLY_CHANGES = false;
                }
            }, 2000);
        }
        // With the live wallpaper service stopped and blurring on, the system wallpaper is shown;
        // in every other case the image is cleared and the dock colour is used instead.
        if (!Constant.isMyServiceRunning(context, LiveWallService.class)) {
            if (Constant.isBlurringOn(context)) {
                syncWallpaper();
            } else {
                main_wallpaper.setImageDrawable(null);
                dock_lay.setBackgroundColor(Constant.getDockColor(context));
                getWindow().setNavigationBarColor(Constant.getDockColor(context));
                overlayBlurView.setOverlayColor(Constant.getDockColor(context));
            }
        } else {
            main_wallpaper.setImageDrawable(null);
            getWindow().setNavigationBarColor(Constant.getDockColor(context));
            overlayBlurView.setOverlayColor(Constant.getDockColor(context));
        }

    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private int READ_PERMISSION = 101;

    /**
     * Without storage permission it shows the bundled wallpaper and may ask; with it, it copies
     * the system wallpaper drawable into the image and makes the dock transparent under a fixed
     * overlay colour.
     */
    void syncWallpaper() {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            main_wallpaper.setImageResource(R.drawable.wallpaper);
            askPermission();
        } else {
            WallpaperManager wm = WallpaperManager.getInstance(MainActivity.this);
            Drawable wallpaperDrawable = wm.getDrawable();
            main_wallpaper.setImageDrawable(wallpaperDrawable);

            dock_lay.setBackgroundColor(Color.TRANSPARENT);
            overlayBlurView.setOverlayColor(Color.parseColor("#90fbfbfb"));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries the wallpaper only when the first result is a grant; a denial leaves the
                // bundled wallpaper in place.
                syncWallpaper();
            }
        }
    }

    /**
     * Counts calls to askPermission; starting at 3 makes the first dialog appear on the third
     * call.
     */
    int askPermission = 3;

    void askPermission() {
        askPermission += 1;

        // The dialog shows only when the count passes 5 and the count then resets to 0, e.g. 3 to
        // 4, 5, 6 shows on the third call, after which every sixth call shows it.
        if (askPermission > 5) {
            askPermission = 0;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setMessage("Permission Required for Blur Effect");
            alertDialog.setPositiveButton("Okay",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The system request starts only after Okay; its result returns to
                            // onRequestPermissionsResult under READ_PERMISSION.
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    READ_PERMISSION);
                        }
                    });
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            alertDialog.create().show();
        }
    }

    int loadAd = -20;
    BillingClient billingClient;

    /**
     * Builds a client with an empty purchases listener and, once setup reports OK, queries owned
     * in-app purchases to set the purchased flag.
     */
    void checkInapp() {
        final BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().
                        setListener((billingResult, list) -> {

                        }).build();
        billingClient = finalBillingClient;

        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // look up existing in-app purchases to restore the premium state
                    finalBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(), (billingResult1, list) -> {

                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            Log.d("testOffer", list.size() + " size");
                            // No owned in-app purchases means not purchased.
                            if (list.size() == 0) {
                                Constant.setItemPurchased(context, false);
                            }

                            for (int i = 0; i < list.size(); i++) {
                                List<String> appIds = list.get(i).getProducts();
                                boolean completed = list.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED;

                                for (int j = 0; j < appIds.size(); j++) {
                                    final String AdFreeSKU = appIds.get(j);
                                    Log.e("products_", AdFreeSKU);

                                    // Set for every product of every purchase, so the flag ends up
                                    // as the verdict on the last product in the list: true only
                                    // when that purchase is in the PURCHASED state and its id
                                    // matches "os_premium_upgrade" in any case.
                                    if (completed && AdFreeSKU.equalsIgnoreCase("os_premium_upgrade")) {
                                        Constant.setItemPurchased(context, true);
                                    } else {
                                        Constant.setItemPurchased(context, false);
                                    }

                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

}
