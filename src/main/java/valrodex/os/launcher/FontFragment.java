/*
 * Builds a scrolling vertical list of seven font family names, each drawn in its own typeface, and
 * outlines the row whose typeface equals the one Constant currently returns. A tap stores that
 * family through Constant.setTypeface and shows a toast; 100 ms later a posted task sets the
 * static Constant.APPLY_CHANGES flag and starts MainActivity. The context saved in onAttach is
 * used for every view and for the delayed work, so the fragment must be attached before
 * onCreateView runs.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Lists the platform font families, each shown in its own typeface; a tap saves it as the font
 * Constant.getTypeface returns and restarts the main activity to apply it.
 */
public class FontFragment extends Fragment {

    Context context;
    /**
     * Screen size in pixels, read in onCreateView; all padding and stroke widths are percentages
     * of it.
     */
    int w, h;
    String[] families = {"sans-serif", "sans-serif-light", "sans-serif-condensed", "serif", "monospace", "casual", "cursive"};

    public FontFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building views and for the click handler, which runs after onAttach has set it.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        Typeface current = Constant.getTypeface(context);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout mainlay = new LinearLayout(context);
        mainlay.setOrientation(LinearLayout.VERTICAL);
        // Integer arithmetic: on a 1080 px wide screen, 3 * 1080 / 100 = 32 px on every side.
        mainlay.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        scrollView.addView(mainlay);

        for (int i = 0; i < families.length; i++) {
            final String family = families[i];
            Typeface typeface = Typeface.create(family, Typeface.NORMAL);

            final TextView textView = new TextView(context);
            textView.setText(family);
            textView.setTypeface(typeface);
            textView.setTextColor(Color.parseColor("#111111"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setPadding(3 * w / 100, 2 * h / 100, 3 * w / 100, 2 * h / 100);
            mainlay.addView(textView);

            // The system keeps one typeface per family, so the saved font matches its own entry.
            if (typeface.equals(current)) {
                // Only the matching row gets this background; fill and stroke take getBoldColor
                // with 80 and 200, and the stroke is w / 200 wide, e.g. 5 px at 1080.
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Constant.getBoldColor(context, 80));
                shape.setStroke(w / 200, Constant.getBoldColor(context, 200));
                textView.setBackground(shape);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constant.setTypeface(context, family);
                    Toast.makeText(context, "Font Changed", Toast.LENGTH_SHORT).show();
                    // The no-argument Handler posts to the looper of the thread running onClick,
                    // here the UI thread, so the restart runs 100 ms after the toast is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set immediately before the launch, so it is already true when
                            // MainActivity is started.
                            Constant.APPLY_CHANGES = true;
                            startActivity(new Intent(context, MainActivity.class));
                        }
                    }, 100);
                }
            });
        }
        return scrollView;
    }
}
