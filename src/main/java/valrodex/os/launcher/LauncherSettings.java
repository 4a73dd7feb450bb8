/*
 * Runs the launcher's settings screen. onCreate styles a rounded panel whose sizes come from the
 * screen's pixel width and height, fills a four-column grid from an ordered list of entries, and,
 * when the item is not purchased, loads a native ad into a slot below the grid. Tapping a grid
 * entry goes through SettingsAdapter, which either swaps a fragment into frag_container through
 * replaceFragment or starts another screen or intent. frag_container's visibility is the shared
 * state: replaceFragment shows it and hides the grid and ad slot, while the back arrow and
 * onBackPressed hide it again, or close the activity if it was already hidden. Purchase state,
 * read through Constant.isItemPurchased, decides whether the panel wraps its content above the ad
 * slot or takes a fixed 60% of the screen height.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.List;

public class LauncherSettings extends AppCompatActivity {
    /**
     * Grid of setting entries; it is hidden while a fragment fills frag_container and shown again
     * when back leaves the fragment.
     */
    RecyclerView settings_recylerview;
    /**
     * Panel whose height switches between WRAP_CONTENT, when the ad slot is shown, and
     * screenHeight*60/100, when a fragment is open or the item is purchased.
     */
    RelativeLayout mainlay;
    /**
     * Slot that receives the inflated native ad view; it is set GONE on ad failure, for purchased
     * users, and while a fragment is shown.
     */
    FrameLayout frameLayout;
    RelativeLayout two_way_lay;
    ProgressBar pr_bar;
    RelativeLayout settings_container;
    ImageView back_arrow;
    TextView settingsText;
    ImageView closeIcon;
    /**
     * Its visibility is the only state the back arrow and onBackPressed check to choose between
     * leaving a fragment and finishing the activity.
     */
    LinearLayout frag_container;
    /**
     * Pixel sizes read once in onCreate; every size, margin and radius on this screen is an
     * integer percentage of these, so results truncate (for example 8*1080/100 gives 86).
     */
    int screenHeight, screenWidth;
    Context context;
    TextView set_as_default_text, unlock_prime;
    ImageView close_click;
    RelativeLayout header_lay;
    /**
     * Loaded in onCreate before the adapter is set, because every MyViewHolder constructor applies
     * it to its label.
     */
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Taken before any layout code below, which divides these values to get sizes.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // A transparent status bar together with FLAG_LAYOUT_NO_LIMITS lets the window draw under
        // the system bars.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.launcher_settings);
        pr_bar = findViewById(R.id.pr_bar);
        set_as_default_text = findViewById(R.id.set_as_default_text);
        unlock_prime = findViewById(R.id.unlock_prime);
        // Finishes this screen before starting BillingActivity, so this settings screen is no
        // longer on the back stack when billing is left.
        unlock_prime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent= new Intent(LauncherSettings.this, BillingActivity.class);
                startActivity(intent);
            }
        });
        typeface = Constant.getTypeface(context);
        settings_recylerview = findViewById(R.id.settings_recylerview);
        mainlay = findViewById(R.id.mainlay);
        // Starts in the non-purchased layout; the purchased branch at the end of onCreate replaces
        // this with a fixed height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainlay.setLayoutParams(params);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        two_way_lay = findViewById(R.id.two_way_lay);
        settings_container = findViewById(R.id.settings_container);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        // Radius scales with width: on a 1080 px wide screen 9*1080/300 gives 32 px.
        gd.setCornerRadius(9 * screenWidth / 300);
        settings_container.setBackground(gd);

        back_arrow = findViewById(R.id.back_arrow);
        close_click = findViewById(R.id.close_click);
        frag_container = findViewById(R.id.frag_container);
        settings_container.setVisibility(View.VISIBLE);

        header_lay = findViewById(R.id.header_lay);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, 0, 0, 0);
        header_lay.setLayoutParams(params2);
        // One percent of the width on each side, for example 10 px at 1080 px.
        header_lay.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
        GradientDrawable gd3 = new GradientDrawable();
        gd3.setColor(Color.parseColor(Constant.WINDOW_GREY));
        gd3.setCornerRadius(9 * screenWidth / 300);
        header_lay.setBackground(gd3);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(Color.parseColor("#bfbfbf"));
        gd2.setCornerRadius((screenWidth / 100));
        gd2.setStroke(screenWidth / 400, Color.parseColor("#444444"));
        back_arrow.setBackground(gd2);
        // On a 1080 px wide screen this gives an 86 by 64 px button with an 86 px left margin,
        // centred vertically in the header.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(8 * screenWidth / 100, 6 * screenWidth / 100);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(8 * screenWidth / 100, 0, 0, 0);
        back_arrow.setLayoutParams(layoutParams);
        back_arrow.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
        back_arrow.setImageResource(R.drawable.back_arrow);

        settingsText = findViewById(R.id.settings_text);
        closeIcon = findViewById(R.id.close_icon);
        
        settingsText.setPadding(0, 3 * screenWidth / 100, 0, 3 * screenWidth / 100);
        settingsText.setTypeface(typeface);
        // The close icon is sized from the height, not the width: at 1920 px tall, 2% gives a 38
        // px square.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(screenHeight * 2 / 100, screenHeight * 2 / 100);
        layoutParam.setMargins((screenWidth / 100), (3) * screenWidth / 100, 0, 3 * screenWidth / 100);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_START);
        closeIcon.setLayoutParams(layoutParam);

        // close_click is twice the close icon's size (76 px at 1920 px tall) and shares its start
        // alignment, giving a larger touch area with the same behaviour.
        RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams(screenHeight * 4 / 100, screenHeight * 4 / 100);
        layoutParam2.setMargins((screenWidth / 100), 0, 0, 0);
        layoutParam2.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParam2.addRule(RelativeLayout.CENTER_VERTICAL);
        close_click.setLayoutParams(layoutParam2);

        closeIcon.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
        GradientDrawable gd5 = new GradientDrawable();
        gd5.setColor(Color.parseColor(Constant.RED_CIRCLE_COLOR));
        gd5.setShape(GradientDrawable.OVAL);
        closeIcon.setBackground(gd5);
        // Swaps in the close image and waits 200 ms before finish so the changed image can be
        // drawn before the activity closes.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeIcon.setImageResource(R.drawable.folder_close_icon);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
        // Same behaviour as the close icon's listener, including the change to the icon's image,
        // for the larger touch target.
        close_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeIcon.setImageResource(R.drawable.folder_close_icon);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });

        // Four columns: the 12 entries of a non-purchased user fill three rows; with 11 entries
        // the last row holds three.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        settings_recylerview.setLayoutManager(gridLayoutManager);

        SettingsAdapter settingsAdapter;
        List<MainSettingsList> mainSettingsLists = new ArrayList<>();


        // Each entry carries only a display name and an icon; the names with a trailing space are
        // shown as they are.
        MainSettingsList mainSettingsList = new MainSettingsList();
        mainSettingsList.setSettginsName("Wallpaper");
        mainSettingsList.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_wallpaper, null));

        MainSettingsList mainSettingsList7 = new MainSettingsList();
        mainSettingsList7.setSettginsName("Live Wallpaper");
        mainSettingsList7.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_live_wallpaper, null));

        MainSettingsList mainSettingsList6 = new MainSettingsList();
        mainSettingsList6.setSettginsName("Icon Packs");
        mainSettingsList6.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_icons, null));

        MainSettingsList mainSettingsList12 = new MainSettingsList();
        mainSettingsList12.setSettginsName("Unread Badge");
        mainSettingsList12.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_unread_badge, null));

        MainSettingsList mainSettingsList5 = new MainSettingsList();
        mainSettingsList5.setSettginsName("App Locker");
        mainSettingsList5.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_lock_apps, null));

        MainSettingsList mainSettingsList9 = new MainSettingsList();
        mainSettingsList9.setSettginsName("Hidden Apps");
        mainSettingsList9.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_hide_app, null));

        MainSettingsList mainSettingsList2 = new MainSettingsList();
        mainSettingsList2.setSettginsName("Color Scheme");
        // Marks Color Scheme, which is placed first below, as the initially checked entry; a tap
        // later clears all flags and checks only the tapped one.
        mainSettingsList2.setChecked(true);
        mainSettingsList2.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_color, null));

        MainSettingsList mainSettingsList4 = new MainSettingsList();
        mainSettingsList4.setSettginsName("Fonts");
        mainSettingsList4.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_font, null));

        MainSettingsList mainSettingsList11 = new MainSettingsList();
        mainSettingsList11.setSettginsName("Search Settings");
        mainSettingsList11.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.search_color, null));

        MainSettingsList mainSettingsList13 = new MainSettingsList();
        mainSettingsList13.setSettginsName("Feedback ");
        mainSettingsList13.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.feedback_icon, null));

        MainSettingsList mainSettingsList16 = new MainSettingsList();
        mainSettingsList16.setSettginsName("Rate App ");
        mainSettingsList16.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.star_icon, null));

        MainSettingsList mainSettingsList17 = new MainSettingsList();
        mainSettingsList17.setSettginsName("Prime Version ");
        mainSettingsList17.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.prime_icon_settings, null));

        MainSettingsList mainSettingsList18 = new MainSettingsList();
        mainSettingsList18.setSettginsName("Gestures ");
        mainSettingsList18.setSettingsIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.gesture_icon, null));

        // The order of these adds fixes the adapter positions that onBindViewHolder maps to
        // actions: 0 Color Scheme, 1 Wallpaper, 2 Live Wallpaper, 3 Icon Packs, 4 App Locker, 5
        // Hidden Apps, 6 Fonts, 7 Gestures, 8 Search Settings, 9 Feedback, 10 Rate App, 11 Prime
        // Version. Reordering here requires changing that mapping.
        mainSettingsLists.add(mainSettingsList2);
        mainSettingsLists.add(mainSettingsList);
        mainSettingsLists.add(mainSettingsList7);
        mainSettingsLists.add(mainSettingsList6);
        mainSettingsLists.add(mainSettingsList5);
        mainSettingsLists.add(mainSettingsList9);
        mainSettingsLists.add(mainSettingsList4);
        mainSettingsLists.add(mainSettingsList18);
        mainSettingsLists.add(mainSettingsList11);
        mainSettingsLists.add(mainSettingsList13);
        mainSettingsLists.add(mainSettingsList16);
        // Prime Version is added only for users who have not purchased, so position 11 exists only
        // in that case.
        if (!Constant.isItemPurchased(context)) {
            mainSettingsLists.add(mainSettingsList17);
        }


        // The adapter keeps this same list, so the checked flags it changes on a tap are those set
        // here.
        settingsAdapter = new SettingsAdapter(mainSettingsLists);
        settings_recylerview.setAdapter(settingsAdapter);

        // Hidden first; it appears only through the delayed branch below, and only when this
        // launcher is not the default.
        set_as_default_text.setVisibility(View.GONE);

        if (!LauncherUtil.isLauncherDefault(context)) {
            set_as_default_text.setBackgroundColor(Constant.getAccentColor(context));
            set_as_default_text.setTypeface(typeface);
            set_as_default_text.setPadding(3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100);
            // Drawn at 95% scale.
            set_as_default_text.setScaleX(0.95f);
            set_as_default_text.setScaleY(0.95f);

            // After one second the prompt becomes visible and clickable; a click hides it and
            // calls LauncherUtil.resetPreferredLauncherAndOpenChooser with this activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    set_as_default_text.setVisibility(View.VISIBLE);
                    set_as_default_text.animate().translationY(0).setDuration(500);
                    set_as_default_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            set_as_default_text.setVisibility(View.GONE);
                            LauncherUtil.resetPreferredLauncherAndOpenChooser(LauncherSettings.this);
                        }
                    });
                }
            }, 1000);

        } else {
            set_as_default_text.setVisibility(View.GONE);
        }

        // Presses the arrow to 95% scale, then after 100 ms restores it and either leaves the open
        // fragment or, with no fragment shown, finishes the activity, matching onBackPressed.
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back_arrow.setScaleX(0.95f);
                back_arrow.setScaleY(0.95f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        back_arrow.setScaleX(1f);
                        back_arrow.setScaleY(1f);

                        if(frag_container.getVisibility()==View.VISIBLE){
                            frag_container.setVisibility(View.GONE);
                            // A purchased user keeps onCreate's fixed panel and no ad slot.
                            if (!Constant.isItemPurchased(context)) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                mainlay.setLayoutParams(params);
                                frameLayout.setVisibility(View.VISIBLE);
                            }
                            settings_recylerview.setVisibility(View.VISIBLE);

                        }else{
                            finish();
                        }
                    }
                }, 100);


            }
        });

        // The ad is requested only for users who have not purchased; its callbacks hide the
        // progress bar. Purchased users get no request, so the progress bar, slot and wrap-content
        // height are set here instead.
        if (!Constant.isItemPurchased(context)) {
            loadAdMobNativeAd();

        } else {
            frameLayout.setVisibility(View.GONE);
            // Fixed panel height: on a 1920 px tall screen, 1920*60/100 gives 1152 px.
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight*60/100);
            mainlay.setLayoutParams(params3);
            pr_bar.setVisibility(View.GONE);
        }

    }

    /**
     * Builds one AdLoader per call. A loaded ad is inflated into a fresh NativeAdView, filled by
     * populateUnifiedNativeAdView, and placed as the only child of frameLayout; a failure hides
     * both the progress bar and the slot.
     */
    void loadAdMobNativeAd(){

        AdLoader adLoader= new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        // See if the Activity is gone, in which case we don't want to
                        // continue with the ad loading process.
                        if (isDestroyed()) {
                            unifiedNativeAd.destroy();
                            return;
                        }

                        // Inflated with no parent; it gets attached only after it is populated,
                        // and removeAllViews below ensures the slot never holds two ad views.
                        NativeAdView adView= (NativeAdView) getLayoutInflater().inflate(R.layout.ad_mob_native_2, null);
                        populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Hide the progress bar and the ad placeholder on failure.
                        pr_bar.setVisibility(View.GONE);
                        frameLayout.setVisibility(View.GONE);

                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Shows the slot right away with the ad view invisible, unless a fragment is open, then after
     * 500 ms makes the ad visible, slides it in and hides the progress bar. It then binds each
     * asset view and registers the ad last through setNativeAd.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // With a fragment open, replaceFragment has set the slot GONE, so it stays hidden here.
        // The delayed step still makes the ad view visible inside it, ready for when back shows
        // the slot again.
        if(frag_container.getVisibility() != View.VISIBLE){
            frameLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.INVISIBLE);

        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInDown).duration(250).playOn(adView);
                pr_bar.setVisibility(View.GONE);
            }
        }, 500);

        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        // The asset views are looked up by ID in R.layout.ad_mob_native_2, and each getXxxView
        // call below casts to the widget type that layout must provide.
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline is guaranteed to be in every native ad.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // These assets aren't guaranteed to be in every native ad, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            // Missing optional assets are set INVISIBLE, which keeps their space in the layout so
            // the ad's shape does not change between ads.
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

        // Unlike the other optional assets, a missing icon is set GONE, so its space collapses.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);

        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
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
     * Switches the panel to fragment mode: a fixed 60% height, with the ad slot and grid hidden
     * and frag_container shown, then replaces whatever fragment is in the container under the
     * given tag. commitAllowingStateLoss does not throw if state was already saved, which matters
     * because the adapter calls this from a 100 ms delayed runnable.
     */
    void replaceFragment(Fragment newFragment,String tag) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight*60/100);
        mainlay.setLayoutParams(params);
        frameLayout.setVisibility(View.GONE);
        frag_container.setVisibility(View.VISIBLE);
        settings_recylerview.setVisibility(View.GONE);
        if (context != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.frag_container, newFragment,tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Recomputed on every resume from the stored purchase state, so the unlock button matches the
     * current purchase whenever the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Constant.isItemPurchased(context)){
            unlock_prime.setVisibility(View.GONE);
        }else{
            unlock_prime.setVisibility(View.VISIBLE);

        }
    }

    /**
     * While a fragment is shown, back returns to the grid and, for a user who has not purchased,
     * restores the wrap-content panel and the ad slot; only from the grid does it close the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if(frag_container.getVisibility()==View.VISIBLE){
            frag_container.setVisibility(View.GONE);
            settings_recylerview.setVisibility(View.VISIBLE);
            if (!Constant.isItemPurchased(context)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainlay.setLayoutParams(params);
                frameLayout.setVisibility(View.VISIBLE);
            }
        }else{
            finish();
        }
    }

    /**
     * Inner, non-static class, so view holders and click handlers read the activity's screenWidth
     * and typeface and call replaceFragment and finish directly.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.MyViewHolder> {

        private List<MainSettingsList> mainSettingsLists;

        /**
         * All sizing is done once per holder in the constructor, not per bind. At 1080 px wide the
         * icon is a 108 px square with a 10 px bottom margin, and the label padding is 5 px.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView img_1;
            public TextView name_1;
            public LinearLayout lay1;
            public LinearLayout singleList;

            public MyViewHolder(View itemView) {
                super(itemView);
                singleList = itemView.findViewById(R.id.singleList);
                lay1 = itemView.findViewById(R.id.lay_1);
                img_1 = itemView.findViewById(R.id.img_1);
                name_1 = itemView.findViewById(R.id.name_1);
                LinearLayout.LayoutParams iconParams= new LinearLayout.LayoutParams(10*screenWidth/100, 10*screenWidth/100);
                iconParams.setMargins(0, 0, 0, screenWidth/100);
                img_1.setLayoutParams(iconParams);

                LinearLayout.LayoutParams layParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layParams.setMargins(0, screenWidth/100, 0, screenWidth/100);
                lay1.setLayoutParams(layParams);

                name_1.setTypeface(typeface);
                // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX to avoid
                // scaling the size a second time.
                name_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium_size));
                name_1.setPadding(screenWidth/200, screenWidth/200, screenWidth/200, screenWidth/200);

            }
        }

        public SettingsAdapter(List<MainSettingsList> mainSettingsLists) {
            this.mainSettingsLists = mainSettingsLists;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_settings_single, parent, false);
            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // position is captured final for the click handler, so the action chosen on a tap is
            // the position at bind time. This is stable here because the list never changes after
            // it is built.
            final MainSettingsList mainSettingsList = mainSettingsLists.get(position);
            holder.name_1.setText(mainSettingsList.getSettginsName());
            holder.img_1.setImageDrawable(mainSettingsList.getSettingsIcon());

            holder.singleList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flashes the row's background, then after 100 ms resets it to transparent,
                    // moves the checked flag to this entry and runs the action for the position.
                    holder.singleList.setBackgroundColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            for (int i = 0; i < mainSettingsLists.size(); i++) {
                                mainSettingsLists.get(i).setChecked(false);
                            }
                            mainSettingsLists.get(position).setChecked(true);
                            holder.singleList.setBackgroundColor(Color.TRANSPARENT);

                            // Independent ifs, one per position from the add order in onCreate;
                            // positions 0 to 3 and 6 to 8 open a fragment through replaceFragment
                            // under a fixed tag.
                            if (position == 0) {
                                replaceFragment(new ColorScheme(), "color_scheme_frag");
                            }
                            if (position == 1) {
                                replaceFragment(new WallpaperFragment(), "wall_frag");
                            }
                            if (position == 2) {
                                replaceFragment(new LiveWallpaperFragment(), "live_wall_frag");
                            }
                            if (position == 3) {
                                replaceFragment(new IconPackFragment(), "icon_pack_frag");
                            }
                            if (position == 4) {

                                // App Locker and Hidden Apps both need a pin: when getLockPin
                                // returns an empty string, Constant.createpin runs instead, and a
                                // later tap opens the screen.
                                if(Constant.getLockPin(context).equalsIgnoreCase("")){
                                    Constant.createpin(context);
                                }else{
                                    replaceFragment(new AppLockerFragment(), "app_locker_frag");

                                }
                            }
                            if (position == 5) {
                                if(Constant.getLockPin(context).equalsIgnoreCase("")){
                                    Constant.createpin(context);
                                }else{
                                    // Hidden Apps opens through LaunchApp rather than a fragment,
                                    // so the panel stays in grid mode.
                                    LaunchApp.openHiddenApps(context);
                                }

                            }
                            if (position == 6) {
                                replaceFragment(new FontFragment(), "font_frag");
                            }
                            if (position == 7) {
                                replaceFragment(new GestureSettings(), "gesture_fragment");
                            }
                            if (position == 8) {
                                replaceFragment(new SearchSettingFragment(), "search_setting_frag");
                            }
                            if (position == 9) {

                                // ACTION_SENDTO with a mailto Uri offers only apps that handle
                                // mailto links; both subject and body are set to the app name.
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", "support@mail.example", null));

                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                                startActivity(Intent.createChooser(intent, "Send email..."));
                            }

                            if (position == 10) {
                                // Rate App hands this app's own package name to
                                // Constant.goToMyApp.
                                Constant.goToMyApp(context, true, getPackageName());
                            }
                            if (position == 11) {
                                // Finishes before handing the prime package name to
                                // Constant.goToMyApp, so the settings screen is gone by the time
                                // the user returns.
                                finish();
                                Constant.goToMyApp(context, true, "valrodex.os.launcher.prime");
                            }

                            // Rebinds every row after the checked flags change.
                            notifyDataSetChanged();

                        }
                    }, 100);

                }
            });

        }

        @Override
        public int getItemCount() {
            return mainSettingsLists.size();
        }

        /**
         * Returning the position makes each row its own view type, so RecyclerView never reuses a
         * holder from one position for another; onCreateViewHolder ignores the type and inflates
         * the same layout each time.
         */
        @Override
        public int getItemViewType(int position) {

            return position;
        }
    }


}
