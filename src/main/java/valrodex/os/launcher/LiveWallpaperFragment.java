/*
 * Shows one centred label in the accent colour and the saved typeface. A tap asks the system,
 * through ACTION_CHANGE_LIVE_WALLPAPER, to preview LiveWallService directly; if starting that
 * activity throws, it opens the general live-wallpaper chooser instead. A failure of that second
 * launch is swallowed too, so the tap then does nothing.
 */
package valrodex.os.launcher;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Lets the user set LiveWallService through the system's live-wallpaper chooser.
 */
public class LiveWallpaperFragment extends Fragment {

    Context context;
    int w;

    public LiveWallpaperFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        w = getResources().getDisplayMetrics().widthPixels;

        LinearLayout mainlay = new LinearLayout(context);
        mainlay.setOrientation(LinearLayout.VERTICAL);
        mainlay.setGravity(Gravity.CENTER);
        // Padding is 3% of screen width on every side, e.g. 32 px at 1080.
        mainlay.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);

        TextView set_live = new TextView(context);
        set_live.setText("Set Live Wallpaper");
        set_live.setTypeface(Constant.getTypeface(context));
        set_live.setTextColor(Color.WHITE);
        set_live.setBackgroundColor(Constant.getAccentColor(context));
        set_live.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        mainlay.addView(set_live);

        set_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // The extra names this app's own LiveWallService, so the preview opens on it
                // rather than on a list.
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, LiveWallService.class));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // Without the direct preview screen, the user picks it from the chooser.
                    try {
                        startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
                    } catch (Exception e1) {
                    }
                }
            }
        });
        return mainlay;
    }
}
