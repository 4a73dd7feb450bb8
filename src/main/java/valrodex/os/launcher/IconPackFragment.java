/*
 * Shows an icon pack picker as a grid of tiles: a built-in default entry first, then each
 * installed package found by getInstalledIconPacks. Package names become IconPackList rows holding
 * an icon and label from PackageManager. A second pass turns each row into a tile inside a
 * FlowLayout, which is added to the inflated layout. The tile whose package matches the pack saved
 * in Constant gets an outline. Tapping a tile saves its package, sets Constant.APPLY_CHANGES and
 * starts MainActivity, and any pack but the default first needs the purchase check.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import cn.lankton.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class IconPackFragment extends Fragment {

    Context context;
    LinearLayout mainlay;
    FlowLayout flowLayout;
    ArrayList<IconPackList> iconPackLists;
    Typeface typeface;
    /**
     * Package saved in Constant, read once per view creation and compared case-insensitively with
     * each tile's package to choose the outlined tile.
     */
    String selectedPack = "";
    int screenHeight, screenWidth;

    public IconPackFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.icon_pack_frag, container, false);
        selectedPack = Constant.getIconPack(context);
        typeface = Constant.getTypeface(context);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        mainlay = view.findViewById(R.id.mainlay);

        // The FlowLayout places tiles left to right and wraps to a new row when the width runs
        // out.
        flowLayout = new FlowLayout(context);
        flowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        iconPackLists = new ArrayList<>();
        iconPackLists.clear();
        ArrayList<String> apps = new ArrayList<>();
        // "Default_APP" is a marker rather than a package name. It always comes first and is the
        // value saved when the default tile is picked.
        apps.add("Default_APP");
        apps.addAll(getInstalledIconPacks("org.adw.launcher.THEMES"));
        for (int i = 0; i < apps.size(); i++) {
            Drawable drawable = null;
            String packName = apps.get(i);
            IconPackList iconPackList = new IconPackList();
            if (packName.equalsIgnoreCase("Default_APP")) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.os_icon, null);
                iconPackList.setAppImage(drawable);
                iconPackList.setPackName("System Default");
                iconPackList.setPackPakage(packName);
            } else {
                try {
                    // If the package is not found, drawable stays null and the tile shows no
                    // image.
                    drawable = context.getPackageManager().getApplicationIcon(packName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                iconPackList.setAppImage(drawable);
                PackageManager pm = context.getApplicationContext().getPackageManager();
                try {
                    // On failure the label is never set, so the row's name stays null while its
                    // package is still recorded below.
                    ApplicationInfo ai = pm.getApplicationInfo(packName, PackageManager.GET_META_DATA);
                    String appName = String.valueOf(pm.getApplicationLabel(ai));
                    iconPackList.setPackName(appName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                iconPackList.setPackPakage(packName);
            }
            iconPackLists.add(iconPackList);
        }
        // The second pass builds one tile per row, in list order, so the default tile always
        // leads.
        for (int i = 0; i < iconPackLists.size(); i++) {
            Drawable appimage = iconPackLists.get(i).getAppImage();
            final String pakkage = iconPackLists.get(i).getPackPakage();
            final String packname = iconPackLists.get(i).getPackName();


            final LinearLayout packContainer = new LinearLayout(context);
            packContainer.setOrientation(LinearLayout.VERTICAL);
            packContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each tile is 24% of screen width, so four fit on a row; a 1080 px screen gives 24 *
            // 1080 / 100 = 259 px with integer division, and the icon below is 108 px square.
            packContainer.setLayoutParams(new FrameLayout.LayoutParams(24 * screenWidth / 100,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // On a 1080 x 2340 screen this gives 10 px padding at the sides and bottom and 46 px
            // at the top.
            packContainer.setPadding(screenWidth / 100, 2 * screenHeight / 100, screenWidth / 100, screenWidth / 100);

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(appimage);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(10 * screenWidth / 100, 10 * screenWidth / 100));
            packContainer.addView(imageView);

            final TextView textView = new TextView(context);
            textView.setText(packname);
            textView.setTextColor(Color.parseColor("#111111"));
            packContainer.addView(textView);
            textView.setTypeface(typeface);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, screenHeight / 100, 0, screenWidth / 100);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setMaxLines(1);

            flowLayout.addView(packContainer);

            packContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The flag is set on every tap, before the branch, including taps that end in
                    // the purchase dialog.
                    Constant.showAdMain = true;
                    // The branch tests the display label, not the package; only the default row is
                    // given the label "System Default".
                    if (packname.equalsIgnoreCase("System Default")) {

                        ArcIconManager.clearIconPackStuff();
                        Constant.APPLY_CHANGES = true;
                        packContainer.setBackgroundColor(Color.TRANSPARENT);
                        Constant.setIconPack(context, pakkage);

                        // MainActivity is started only after the pack is saved and APPLY_CHANGES
                        // is set.
                        startActivity(new Intent(context, MainActivity.class));
                    } else {
                        if (!Constant.isItemPurchased(context)) {
                            Constant.showPrimeDialog(context);
                        } else {
                            // The tile flashes white for 100 ms, then the delayed runnable clears
                            // the background and applies the pack.
                            packContainer.setBackgroundColor(Color.WHITE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ArcIconManager.clearIconPackStuff();
                                    Constant.APPLY_CHANGES = true;
                                    packContainer.setBackgroundColor(Color.TRANSPARENT);
                                    Constant.setIconPack(context, pakkage);

                                    startActivity(new Intent(context, MainActivity.class));
                                }
                            }, 100);
                        }
                    }
                }
            });
            // The outline is chosen only when the view is built, so a new choice appears after the
            // view is recreated. Stroke width is screenWidth / 200, so 5 px on a 1080 px screen.
            if (pakkage.equalsIgnoreCase(selectedPack)) {
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Constant.getBoldColor(context, 80));
                shape.setStroke(screenWidth / 200, Constant.getBoldColor(context, 200));
                packContainer.setBackground(shape);
            }
        }

        // The grid is attached only after every tile has been added.
        mainlay.addView(flowLayout);

        return view;
    }

    /**
     * Returns package names in query order, each package once.
     */
    private ArrayList<String> getInstalledIconPacks(String filtering) {
        // The argument is used as an intent action, and queryIntentActivities returns each
        // activity whose filter matches it, so one package can appear more than once before the
        // loop below.
        Intent intent = new Intent(filtering);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> launchables = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        ArrayList<String> iconPackList = new ArrayList<String>();
        if (launchables != null) {
            for (int k = 0; k < launchables.size(); k++) {
                String packageName = launchables.get(k).activityInfo.packageName;
                // A pack with several theme activities is listed once.
                if (packageName != null && !iconPackList.contains(packageName)) {
                    iconPackList.add(packageName);
                }
            }
        }
        return iconPackList;
    }

}
