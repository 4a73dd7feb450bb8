/*
 * Shows the installed apps that are not hidden as a searchable grid with a letter index, drawn
 * over the wallpaper, and gives each app a long-press menu. onCreate fills allAppsList and
 * mDisplayedValues from PInfo.apps, leaving out Constant's hidden list. The inner
 * HomeSearchAdapter binds mDisplayedValues, and on each keystroke in the search bar its Filter
 * rebuilds that list from allAppsList. Long-pressing a cell opens a floating card whose rows pin
 * the app to the current home page, lock or unlock it, hide it, open its system info screen or
 * uninstall it. Hiding rebuilds both lists at once; an uninstall only sets UNINSTALL_CLICK, and
 * onResume rebuilds the lists when the activity comes back.
 */
package valrodex.os.launcher;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mmin18.widget.RealtimeBlurView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AllAppsActivity extends AppCompatActivity {
    /**
     * The activity itself, so inner classes and listeners can pass a Context without writing
     * AllAppsActivity.this.
     */
    Context context;
    String iconPackStr;
    Typeface typeface;
    EditText search_bar;
    RealtimeBlurView blurView;
    public CardView blur_card;
    ConstraintLayout mainlay;
    public RelativeLayout longPressView;
    /**
     * Pixel sizes that almost every margin, padding, icon and menu size below takes as a
     * percentage.
     */
    int screenWidth,screenHeight;
    public LinearLayout info_container;
    ImageView settings_icon;
    IndexFastScrollRecyclerView recyler_view;
    /**
     * Set just before an uninstall is requested; onResume reads and clears it, so the lists are
     * rebuilt once per uninstall request.
     */
    boolean UNINSTALL_CLICK = false;
    /**
     * Every visible app, and the source the search filter reads; a query never narrows this list,
     * only the displayed one.
     */
    ArrayList<PInfo> allAppsList;

    HomeSearchAdapter homeSearchAdapter;
    /**
     * The list the adapter shows. It starts with the same entries as allAppsList, and each filter
     * result replaces the reference.
     */
    private List<PInfo> mDisplayedValues = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // When MainActivity.isPortrait is false, the display's width and height are swapped, so
        // screenWidth holds the display height and every percentage size below follows that value.
        if(MainActivity.isPortrait){
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }
        else{
            screenWidth = getResources().getDisplayMetrics().heightPixels;
            screenHeight = getResources().getDisplayMetrics().widthPixels;
        }
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // Transparent system bars together with FLAG_LAYOUT_NO_LIMITS let the layout and its
        // wallpaper background extend under the status and navigation bars.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.all_apps_activity);

        iconPackStr = Constant.getIconPack(context);
        typeface = Constant.getTypeface(context);

        blur_card = findViewById(R.id.blur_card);
        mainlay = findViewById(R.id.mainlay);
        longPressView = findViewById(R.id.long_press_view);
        info_container = findViewById(R.id.info_container);
        settings_icon = findViewById(R.id.settings_icon);

        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity finishes before launching settings, so it is not left on the back
                // stack under the settings screen.
                finish();
                startActivity(new Intent(AllAppsActivity.this, LauncherSettings.class));
            }
        });

        blurView = findViewById(R.id.blurView);
        search_bar = findViewById(R.id.search_bar);

        // For a 1080 px screenWidth the stroke is 1080/200 = 5 px and the corner radius is
        // 1080*2/100 = 21 px; both colours carry a 0x50 alpha, so the bar stays see-through.
        GradientDrawable search_bar_drawable = new GradientDrawable();
        search_bar_drawable.setColor(Color.parseColor("#50000000"));
        search_bar_drawable.setStroke(screenWidth / 200, Color.parseColor("#50fbfbfb"));
        search_bar_drawable.setCornerRadius(screenWidth * 2 / 100);
        search_bar.setBackground(search_bar_drawable);

        recyler_view = findViewById(R.id.recyler_view);

        allAppsList = new ArrayList<PInfo>();
        // Must run before the adapter is created, because the adapter and its section index read
        // mDisplayedValues directly.
        addVisibleApps();

        homeSearchAdapter = new HomeSearchAdapter(context, mDisplayedValues);
        recyler_view.setAdapter(homeSearchAdapter);
        // The index bar is 5% of MainActivity.w wide, and the "#00000000" colours make its
        // background and stroke fully transparent, so only the letters are drawn.
        recyler_view.setIndexTextSize(15);
        recyler_view.setIndexBarColor("#00000000");
        recyler_view.setIndexBarCornerRadius(0);
        recyler_view.setIndexBarTransparentValue((float) 0);
        recyler_view.setIndexbarMargin(0);
        recyler_view.setIndexbarWidth(MainActivity.w * 5 / 100);
        recyler_view.setPreviewPadding(0);
        recyler_view.setIndexBarCornerRadius(5);
        recyler_view.setIndexBarVisibility(true);
        recyler_view.setIndexBarStrokeColor("#00000000");
        recyler_view.setIndexBarHighLightTextVisibility(true);

        // Four columns in portrait and eight in landscape; the bottom padding of 5% of screenWidth
        // adds space below the last row.
        if (MainActivity.isPortrait) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
            recyler_view.setLayoutManager(gridLayoutManager);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 8);
            recyler_view.setLayoutManager(gridLayoutManager);
        }
        recyler_view.setPadding(0, 0, 0, screenWidth * 5 / 100);

        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is filtered each time, not just the change, so deleting
                // characters widens the result again.
                homeSearchAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        BlurDo();

        // Reading the system wallpaper is tied to storage read permission, so without it the
        // bundled wallpaper drawable is used as the background.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {

            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
            Drawable myWallpaperDrawable = myWallpaperManager.getDrawable();
            mainlay.setBackground(myWallpaperDrawable);
        }
        else{
            mainlay.setBackgroundResource(R.drawable.wallpaper);
        }
    }
    void BlurDo(){
        View decorView = getWindow().getDecorView();
        // Activity's root View. Depending on your use case, this may be any sub-view.
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
    }
    /**
     * Looks up the platform's navigation bar dimension by resource name, using the landscape
     * variant for any orientation other than portrait; getIdentifier returns 0 for an unknown
     * name, and the method then returns 0.
     */
    private int getNavigationBarHeight(Context context,int orientation) {
        Resources resources = context.getResources();

        int id = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");

        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }
    /**
     * Reads the enclosing activity's mDisplayedValues field on every call, so replacing or
     * clearing that list changes what is shown once notifyDataSetChanged runs. It also supplies
     * the fast-scroll index and the search filter.
     */
    public class HomeSearchAdapter extends RecyclerView.Adapter<HomeSearchAdapter.MyViewHolder> implements Filterable, SectionIndexer {
        private Context context;
        private ArrayList<Integer> mSectionPositions;
        /**
         * Whether the app whose menu is open is locked. showShortCut sets it, and the lock row's
         * click handler reads it later, so it refers to the most recently opened menu.
         */
        boolean isApplocked = false;

        public HomeSearchAdapter(Context context, List<PInfo> filteredData) {
            this.context = context;
        }

        @Override
        public Object[] getSections() {
            // Walks mDisplayedValues in list order. Each first letter not seen before,
            // upper-cased, becomes a section, and its position is stored at the same index in
            // mSectionPositions. Names Camera, Chrome and Drive give sections C and D with
            // positions 0 and 2. A name of length zero adds "##" every time, without the duplicate
            // check.
            List<String> sections = new ArrayList<>(26);
            // Recreated on every call, so getPositionForSection only matches the sections returned
            // by the latest getSections.
            mSectionPositions = new ArrayList<>(26);
            if (mDisplayedValues != null && mDisplayedValues.size() > 0) {
                for (int i = 0, size = mDisplayedValues.size(); i < size; i++) {
                    String section = "";
                    if (mDisplayedValues.get(i).getname().length() > 0) {
                        section = String.valueOf(mDisplayedValues.get(i).getname().charAt(0)).toUpperCase();
                        if (!sections.contains(section)) {
                            sections.add(section);
                            mSectionPositions.add(i);
                        }
                    } else {
                        section = "##";
                        sections.add(section);
                        mSectionPositions.add(i);
                    }
                }
                return sections.toArray(new String[0]);
            } else {
                // With nothing displayed there are no sections, and mSectionPositions stays empty.
                return new String[0];
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView widgetName;
            public ImageView imageView;
            public LinearLayout singleList;

            public MyViewHolder(View view) {
                super(view);
                widgetName = view.findViewById(R.id.text1);
                imageView = view.findViewById(R.id.icon1);
                singleList = view.findViewById(R.id.mainlay);

                // In portrait the icon is 12% of screenWidth (129 px square at 1080), in landscape
                // 8%, with 2% side margins and 1% top and bottom margins.
                if (MainActivity.isPortrait) {
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100);
                    imageParams.setMargins(screenWidth * 2 / 100, screenWidth / 100, screenWidth * 2 / 100, screenWidth / 100);
                    imageView.setLayoutParams(imageParams);
                } else {
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(screenWidth * 8 / 100, screenWidth * 8 / 100);
                    imageParams.setMargins(screenWidth * 2 / 100, screenWidth / 100, screenWidth * 2 / 100, screenWidth / 100);
                    imageView.setLayoutParams(imageParams);
                }
                LinearLayout.LayoutParams namepara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                widgetName.setLayoutParams(namepara);
                // Names wrap to at most two centred lines and are ellipsized after that, in
                // near-white text sized from home_name_size in raw pixels.
                widgetName.setEllipsize(TextUtils.TruncateAt.END);
                widgetName.setGravity(Gravity.CENTER);
                widgetName.setMaxLines(2);
                widgetName.setPadding(screenWidth / 100, screenHeight / 100, screenWidth / 100, 0);
                widgetName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));
                widgetName.setTextColor(Color.parseColor("#fbfbfb"));

                widgetName.setTypeface(typeface);

                singleList.setPadding(0, 0, screenWidth * 2 / 100, 0);
            }
        }

        @Override
        public int getPositionForSection(int i) {
            // Maps section i to the position recorded by the last getSections call; an index
            // outside that list throws IndexOutOfBoundsException.
            return mSectionPositions.get(i);
        }

        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_apps_grid, parent, false);

            return new MyViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The position indexes the current display list, so it follows whatever the filter
            // last published.
            PInfo app = mDisplayedValues.get(position);

            holder.widgetName.setText(app.getname());
            // Each bind starts a background task that loads this app's icon, honouring the chosen
            // icon pack, and sets it on the holder's ImageView when done.
            new setImage(context, app.getPname(),
                    app.getLaunchName(), iconPackStr, holder.imageView).execute();

            // MyTouchListner tells a tap from a long press; rawX and rawY are read from that
            // listener at long-press time and place the menu card.
            holder.singleList.setOnTouchListener(new MyTouchListner(context) {
                @Override
                public void onClick() {
                    LaunchApp.launcheActivity(context, app.getPname(),app.getLaunchName());
                    // Passing 0, 0 right after the launch suppresses the activity switch
                    // animation.
                    overridePendingTransition(0, 0);
                    super.onClick();
                }

                @Override
                public void onLongClick() {
                    showShortCut(holder.singleList, app.getPname(), app.getLaunchName(), rawX, rawY);
                    super.onLongClick();
                }
            });
        }
        /**
         * Rebuilds the menu on every call: clears info_container, then adds five rows in a fixed
         * order (Add to Home, Lock or Unlock, Hide App, App Info, Uninstall). A click on a row
         * flashes a faint highlight, waits 100 ms, clears it, collapses the card over 200 ms, and
         * only in the animation's end action hides the overlay and performs the action.
         */
        void showShortCut(View view, String pName,String lName, float rawX, float rawY) {
            blur_card.setRadius(screenWidth * 3 / 100);
            longPressView.setVisibility(View.VISIBLE);
            info_container.removeAllViews();

            Drawable pintoStart = ResourcesCompat.getDrawable(getResources(), R.drawable.pin_to_start, null);
            final LinearLayout pintoStartIcon = addItemSettings(context, pintoStart, "Add to Home");
            info_container.addView(pintoStartIcon);

            // The lock row shown depends on whether the package name is in Constant's locked list.
            if (Constant.getLockedList(context).contains(pName)) {
                isApplocked = true;
            } else {
                isApplocked = false;
            }
            LinearLayout view_lock_lay;
            if (isApplocked) {
                Drawable item_unlock_icon = ResourcesCompat.getDrawable(getResources(), R.drawable.unlock_icon_white, null);
                final LinearLayout item_unlock = addItemSettings(context, item_unlock_icon, "Unlock ");
                info_container.addView(item_unlock);
                view_lock_lay = item_unlock;
            } else {
                Drawable lock_icon = ResourcesCompat.getDrawable(getResources(), R.drawable.lock_icon_white, null);
                final LinearLayout item_lock = addItemSettings(context, lock_icon, "Lock ");
                info_container.addView(item_lock);
                view_lock_lay = item_lock;
            }

            Drawable item_hide_icon = ResourcesCompat.getDrawable(getResources(), R.drawable.hide_icon_white, null);
            final LinearLayout item_hide = addItemSettings(context, item_hide_icon, "Hide App");
            info_container.addView(item_hide);


            Drawable item_info_icon_ii = ResourcesCompat.getDrawable(getResources(), R.drawable.info_icon_white, null);
            final LinearLayout item_settings = addItemSettings(context, item_info_icon_ii, "App Info");
            info_container.addView(item_settings);

            Drawable item_uninstall_img = ResourcesCompat.getDrawable(getResources(), R.drawable.uninstall_icon_white, null);
            final LinearLayout item_uninstall = addItemSettings(context, item_uninstall_img, "Uninstall");
            info_container.addView(item_uninstall);

            // A tap on the overlay outside the rows collapses the card and hides the overlay
            // without any action.
            longPressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    blur_card.animate().scaleY(0.1f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            longPressView.setVisibility(View.GONE);
                        }
                    }).setDuration(200);
                }
            });
            pintoStartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pintoStartIcon.setBackgroundColor(Color.parseColor("#10fbfbfb"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pintoStartIcon.setBackgroundColor(Color.TRANSPARENT);

                            blur_card.animate().scaleY(0.1f).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    longPressView.setVisibility(View.GONE);
                                    // The app is added only after the collapse has finished, so
                                    // the menu is gone before the home page reloads.
                                    addAppToHome(pName,lName);
                                }
                            }).setDuration(200);
                        }
                    },100);
                }
            });

            view_lock_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view_lock_lay.setBackgroundColor(Color.parseColor("#10fbfbfb"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view_lock_lay.setBackgroundColor(Color.TRANSPARENT);
                            blur_card.animate().scaleY(0.1f).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    longPressView.setVisibility(View.GONE);
                                    if (isApplocked) {
                                        // Unlocking passes the package and launch names joined by
                                        // "//", while locking below passes only the package name.
                                        Constant.unlockApp(context, pName+"//"+lName);
                                    } else {
                                        // Locking needs a pin. If the stored pin is empty, the
                                        // user is asked to create one and this tap locks nothing.
                                        if (Constant.getLockPin(context).equalsIgnoreCase("")) {
                                            Toast.makeText(context, "Create Pin to Lock Apps", Toast.LENGTH_SHORT).show();
                                            Constant.createpin(context);
                                        } else {
                                            Constant.addApptoLock(context, pName);
                                            Toast.makeText(context, "App Locked", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }).setDuration(200);
                        }
                    },100);

                }
            });

            item_hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item_hide.setBackgroundColor(Color.parseColor("#10fbfbfb"));
                    // Hiding goes ahead only when Constant reports the purchase; otherwise a toast
                    // and the prime dialog appear, and the highlight set above stays.
                    if (Constant.isItemPurchased(context)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                item_hide.setBackgroundColor(Color.TRANSPARENT);
                                blur_card.animate().scaleY(0.1f).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        longPressView.setVisibility(View.GONE);
                                        // After hiding, both lists are rebuilt from PInfo.apps
                                        // minus the updated hidden list, so any active search
                                        // result is replaced by the full visible list.
                                        Constant.hideApp(context, pName);
                                        allAppsList.clear();
                                        mDisplayedValues.clear();
                                        ArrayList<String> hiddenApp = Constant.getHiddenApp(context);
                                        for(int i = 0; i < PInfo.apps.size();i++){
                                            PInfo singleList = PInfo.apps.get(i);
                                            if(!hiddenApp.contains(singleList.getPname())){
                                                allAppsList.add(singleList);
                                                mDisplayedValues.add(singleList);
                                            }
                                        }
                                        homeSearchAdapter.notifyDataSetChanged();
                                        // BlackActivity is started over this screen once the lists
                                        // are refreshed.
                                        startActivity(new Intent(context,BlackActivity.class));
                                        Toast.makeText(context, "App hidden", Toast.LENGTH_SHORT).show();
                                    }
                                }).setDuration(200);
                            }
                        },100);
                    } else {
                        Toast.makeText(context, "Prime Feature", Toast.LENGTH_SHORT).show();
                        Constant.showPrimeDialog(context);
                    }
                }
            });


            item_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item_settings.setBackgroundColor(Color.parseColor("#10fbfbfb"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item_settings.setBackgroundColor(Color.TRANSPARENT);
                            blur_card.animate().scaleY(0.1f).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    longPressView.setVisibility(View.GONE);
                                    // Opens the system details screen for this package, falling
                                    // back to the general app list when no activity handles the
                                    // details intent.
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + pName));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Intent i = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(i);
                                    }
                                }
                            }).setDuration(200);
                        }
                    },100);

                }
            });

            item_uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item_uninstall.setBackgroundColor(Color.parseColor("#10fbfbfb"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item_uninstall.setBackgroundColor(Color.TRANSPARENT);
                            blur_card.animate().scaleY(0.1f).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is set before the uninstall request, so the next
                                    // onResume rebuilds the lists from PInfo.apps.
                                    UNINSTALL_CLICK = true;
                                    longPressView.setVisibility(View.GONE);
                                    Constant.uninstallApp(context, pName);
                                }
                            }).setDuration(200);
                        }
                    },100);
                }
            });



            // The card starts at zero height, pivoted at its top, and grows to full height over
            // 200 ms; the X and Y set here are overwritten by the final placement further down.
            blur_card.setX(view.getX() + view.getWidth() * 40 / 100);
            blur_card.setY(view.getY() + view.getHeight()/2);
            blur_card.setScaleY(0);
            blur_card.setPivotY(0);
            blur_card.setScaleY(0);
            blur_card.animate().scaleY(1f).setDuration(200);

            // Each row has 3% padding above and below a 6% icon, so its height is taken as 12% of
            // screenWidth. Five rows at 1080 px give 5 × 129 = 645 px, and the card is 540 px
            // wide.
            int view_height = info_container.getChildCount() * (screenWidth * 12 / 100);

            RelativeLayout.LayoutParams shortcut_params = new RelativeLayout.LayoutParams((screenWidth * 50 / 100), view_height);
            blur_card.setLayoutParams(shortcut_params);

            // With screenWidth 1080 and screenHeight 2340, the card is first raised by 280 px. A
            // touch at rawX 800 would overflow, since 800 + 432 > 1080, so rawX becomes 368.
            rawY = rawY - (screenHeight * 12 / 100);
            if (rawX + (screenWidth * 40 / 100) > (screenWidth)) {
                rawX = rawX - (screenWidth * 40 / 100);
            }
            // Open the menu upwards when it would run past the lower part of the screen
            if (rawY + (view_height) > (screenHeight * 80 / 100)) {
                // For rawY 2000, raised to 1720: 1720 + 645 = 2365 exceeds 1872 (80% of the
                // height), so the card moves up to 1075 and its pivot moves to its bottom edge, so
                // it grows upward.
                rawY = rawY - (view_height);
                blur_card.setPivotY(blur_card.getHeight());
            }
            // The final position is offset left by half the cell's width and down by half its
            // height from the adjusted touch point.
            blur_card.setX(rawX-(view.getWidth()/2));
            blur_card.setY(rawY+(view.getHeight()/2));
        }
        /**
         * Builds one menu row: a horizontal LinearLayout 50% of screenWidth wide with 3% padding,
         * a 6% square icon and a label with a 2% left margin, in dark text with Constant's
         * typeface. These sizes are what the 12%-per-row height in showShortCut relies on.
         */
        LinearLayout addItemSettings(Context context, Drawable drawable, String text) {
            Typeface typeface = Constant.getTypeface(context);

            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 50 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);

            ImageView image = new ImageView(context);
            image.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 6 / 100, screenWidth * 6 / 100));
            image.setImageDrawable(drawable);
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(screenWidth * 2 / 100, 0, 0, 0);
            textView.setLayoutParams(textParams);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_name_size));
            textView.setTypeface(typeface);
            textView.setTextColor(Color.parseColor("#111111"));
            layout.addView(image);
            layout.addView(textView);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            return layout;
        }

        @Override
        public int getItemCount() {
            // The count follows the current display list, so it shrinks and grows with each
            // published filter result.
            return mDisplayedValues.size();
        }
        /**
         * One filter for the adapter: it filters one query at a time on its own thread and drops a
         * query that a newer one replaced, so the list shown is the last typed query's.
         */
        private Filter filter;

        @Override
        public Filter getFilter() {
            if (filter == null) filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the reference instead of copying into the old list, so the
                    // mDisplayedValues field then points at the filter's list, and later clear and
                    // add calls affect that list.
                    mDisplayedValues = (ArrayList<PInfo>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    ArrayList<PInfo> FilteredArrayNames = new ArrayList<PInfo>();

                    // allAppsList is seeded from the displayed list only when it is null.
                    if (allAppsList == null)
                        allAppsList = new ArrayList<PInfo>(mDisplayedValues);
                    if (constraint == null || constraint.length() == 0) {
                        results.count = allAppsList.size();
                        // An empty or null query returns a copy of the full list, so later changes
                        // to mDisplayedValues do not alter allAppsList.
                        results.values = new ArrayList<PInfo>(allAppsList);
                    } else {
                        // Both the query and each name are lower-cased, so matching ignores case.
                        // "ca" (under three characters) matches Camera by prefix but not Vocab;
                        // "cam" matches Webcam because it is only required to appear somewhere in
                        // the name.
                        constraint = constraint.toString().toLowerCase();

                        // Short queries match the start of the name, longer ones anywhere in it
                        for (int i = 0; i < allAppsList.size(); i++) {

                            // Each name must be non-null here, since toLowerCase is called on it.
                            String dataNames = allAppsList.get(i).getname();
                            if (constraint.length() < 3) {
                                if (dataNames.toLowerCase().startsWith(constraint.toString())) {
                                    FilteredArrayNames.add(allAppsList.get(i));
                                }
                            } else {
                                if (dataNames.toLowerCase().contains(constraint.toString())) {
                                    FilteredArrayNames.add(allAppsList.get(i));
                                }
                            }
                        }
                        results.count = FilteredArrayNames.size();
                        results.values = FilteredArrayNames;
                    }
                    return results;
                }
            };
            return filter;
        }
    }

    /**
     * Works on the home page currently shown by MainActivity.view_pager and does nothing while
     * view_pager or HOME_NAMES is null. It walks the slots in Constant.homePriorityList order and
     * puts the app in the first slot that is empty or holds a hidden app, as
     * "TAG_APP//package//launch name//0.0//0.0". If no slot qualifies, the list is saved
     * unchanged.
     */
    void addAppToHome(String pName,String lname) {
        if (MainActivity.view_pager != null) {
            ArrayHelper arrayHelper = new ArrayHelper(context);
            int space_no = MainActivity.view_pager.getCurrentItem();

            if (MainActivity.HOME_NAMES != null) {
                String homeName = MainActivity.HOME_NAMES.get(space_no);

                // Each priority value is used as an index into this page's saved slot list, so
                // every value must be within that list's size.
                ArrayList<String> shortcuts_list = arrayHelper.getArray(homeName);
                ArrayList<Integer> allpriority = Constant.homePriorityList();

                for (int i = 0; i < allpriority.size(); i++) {
                    int value = allpriority.get(i);
                    String empty_check = shortcuts_list.get(value);

                    if (empty_check.contains(Constant.TAG_APP)) {
                        // In the stored entry format the package name is the second "//"-separated
                        // field, and it is matched against the hidden list.
                        String[] packs = empty_check.split("//");
                        ArrayList<String> hiddenApp = Constant.getHiddenApp(context);
                        if(hiddenApp.contains(packs[1])){
                            Toast.makeText(context, pName, Toast.LENGTH_SHORT).show();
                            shortcuts_list.set(value, (Constant.TAG_APP + "//" + pName + "//" + lname + "//" + 0.0 + "//" + 0.0));
                            break;
                        }
                    }
                    if (empty_check.equalsIgnoreCase(Constant.TAG_EMPTY)) {
                        shortcuts_list.set(value, (Constant.TAG_APP + "//" + pName + "//" + lname + "//" + 0.0 + "//" + 0.0));
                        break;
                    }
                }
                // The page is saved before the broadcast, so the receiver for "load_home_" plus
                // the page name reloads the updated slots.
                arrayHelper.saveArray(homeName, shortcuts_list);
                String name = "load_home_" + homeName;
                loadHomeApps(context, name);
            }
        }
    }
    private void loadHomeApps(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        // The intent carries only the action, and LocalBroadcastManager delivers it only to
        // receivers registered in this app's process.
        Intent localIntent = new Intent(message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    /**
     * Appends to both lists without clearing them, so a caller that rebuilds must clear first, as
     * onResume does. Order follows PInfo.apps.
     */
    void addVisibleApps() {
        ArrayList<String> hiddenApp = Constant.getHiddenApp(context);
        for(int i = 0; i < PInfo.apps.size();i++){
            PInfo singleList = PInfo.apps.get(i);
            if(!hiddenApp.contains(singleList.getPname())){
                allAppsList.add(singleList);
                mDisplayedValues.add(singleList);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After an uninstall, both lists are rebuilt from PInfo.apps, leaving out hidden apps as
        // onCreate and the hide handler do.
        if (UNINSTALL_CLICK) {
            UNINSTALL_CLICK = false;
            allAppsList.clear();
            mDisplayedValues.clear();
            addVisibleApps();
            homeSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing 0, 0 suppresses the enter animation each time the activity starts.
        overridePendingTransition(0, 0);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Loads one app icon off the main thread and sets it on the ImageView it was given; the
     * drawable travels through the icon field, not the task's result.
     */
    private class setImage extends AsyncTask<String, Void, String> {
        Context context;
        String pname;
        String iconPackStr;
        ImageView imageView;
        Drawable icon;
        String lname;

        private setImage(Context context, String pname,String lname, String iconPackStr, ImageView imageView) {
            this.context = context;
            this.pname = pname;
            this.lname = lname;
            this.iconPackStr = iconPackStr;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread; Constant.getAppIcon resolves the icon from the package
            // and launch names, using the chosen icon pack.
            icon = Constant.getAppIcon(context, pname,lname, iconPackStr);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground, so touching the ImageView here is
            // allowed.
            imageView.setImageDrawable(icon);
        }
    }
}
