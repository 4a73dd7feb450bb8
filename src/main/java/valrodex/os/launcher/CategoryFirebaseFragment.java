/*
 * The category_apps_lay FlowLayout is filled with launch tiles built from the package list that
 * ArrayHelper stores under WHAT_CATEGORY, and a tapped tile launches its app through LaunchApp.
 * The list is read again and the tiles rebuilt once when the view is created and again on each
 * MESSAGE_UPDATE_CATEGORIES local broadcast. That receiver is registered in onCreateView and
 * removed in onDestroyView, so updates arrive only while the view exists. All tile, icon and
 * margin sizes are percentages of the screen width in pixels.
 */
package valrodex.os.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.lankton.flowlayout.FlowLayout;

/**
 * The in-layout app drawer (MainActivity's all_apps_lay): tiles of the installed apps saved under
 * WHAT_CATEGORY, and an Edit button that opens DialogEditCategory, whose update broadcast rebuilds
 * the tiles.
 */
public class CategoryFirebaseFragment extends Fragment {

    /**
     * Public and non-final, so other code can point the fragment at another ArrayHelper list; the
     * new list takes effect at the next rebuild.
     */
    public static String WHAT_CATEGORY = "CATEGORY_APPS";

    /**
     * Set in onAttach, which runs before onCreateView, so every later use sees a non-null context.
     */
    Context context;
    FlowLayout category_apps_lay;
    Typeface typeface;
    /**
     * Screen width in pixels, the base of every size in showCategoryApps.
     */
    int w;
    private BroadcastReceiver updateCategories = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, because LocalBroadcastManager delivers on the main looper,
            // so it may touch views directly.
            showCategoryApps();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_fragment, container, false);
        w = getResources().getDisplayMetrics().widthPixels;
        typeface = Constant.getTypeface(context);
        category_apps_lay = view.findViewById(R.id.category_apps_lay);
        view.findViewById(R.id.edit_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogEditCategory().show(getParentFragmentManager(), "edit_category");
            }
        });
        // Tiles are built before the receiver is registered, so the first fill does not depend on
        // a broadcast.
        showCategoryApps();
        LocalBroadcastManager.getInstance(context).registerReceiver(updateCategories, new IntentFilter(Constant.MESSAGE_UPDATE_CATEGORIES));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a view that is recreated does not leave
        // a second receiver behind.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateCategories);
    }

    /**
     * One icon + label tile per saved package that has a launcher activity, sized and styled like
     * RecentSearchFragment's recent-app tiles.
     */
    private void showCategoryApps() {
        // Clearing first keeps a rebuild from appending a second copy of every tile.
        category_apps_lay.removeAllViews();
        PackageManager pm = context.getPackageManager();
        for (final String pName : new ArrayHelper(context).getArray(WHAT_CATEGORY)) {
            Intent launch = pm.getLaunchIntentForPackage(pName);
            // Packages with no launch intent, such as uninstalled ones, are skipped without a tile
            // but stay in the saved list.
            if (launch == null) {
                continue;
            }
            // The launcher activity class name is used both for the icon lookup and for the
            // launch.
            final String lName = launch.getComponent().getClassName();

            LinearLayout rootView = new LinearLayout(context);
            // With w = 1080 a tile is 237 x 216 px with 10 px margins, so four tiles plus margins
            // (4 x 257 = 1028) fit across the screen.
            LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams((w * 22) / 100, (w * 20) / 100);
            rootParam.setMargins(w / 100, w / 100, w / 100, w / 100);
            rootView.setLayoutParams(rootParam);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setGravity(Gravity.CENTER);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#20fbfbfb"));
            // Corner radius is 2% of the width, 21 px at w = 1080.
            gradientDrawable.setCornerRadius(w * 2 / 100);
            rootView.setBackground(gradientDrawable);
            category_apps_lay.addView(rootView);

            ImageView iconImageView = new ImageView(context);
            // Integer maths truncates, so at w = 1080 the icon is 118 px square, not 118.8.
            LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams((w * 11) / 100, (w * 11) / 100);
            iconParam.setMargins(0, (w * 2) / 100, 0, 0);
            iconImageView.setLayoutParams(iconParam);
            iconImageView.setImageDrawable(Constant.getAppIcon(context, pName, lName, Constant.getIconPack(context)));
            rootView.addView(iconImageView);

            TextView appNameTx = new TextView(context);
            appNameTx.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            appNameTx.setPadding(w / 100, w / 100, w / 100, w / 100);
            appNameTx.setGravity(Gravity.CENTER);
            appNameTx.setTextColor(Color.parseColor("#333333"));
            appNameTx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // The label comes from resolving the same launch intent, so it matches the activity
            // that the tile opens.
            appNameTx.setText(pm.resolveActivity(launch, 0).loadLabel(pm));
            appNameTx.setMaxLines(1);
            appNameTx.setEllipsize(TextUtils.TruncateAt.END);
            appNameTx.setTypeface(typeface);
            rootView.addView(appNameTx);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchApp.launcheActivity(context, pName, lName);
                }
            });
        }
    }
}
