/*
 * Settings fragment that lets the user switch background blurring on or off and, while it is off,
 * pick a dock color from a fixed palette of swatches. The stored blur flag sets the switch when
 * the view is built, and the switch decides whether the swatch container cont_1 is shown, both at
 * that point and on every toggle. Each swatch stores its hex string through Constant.setDockColor,
 * then after a short delay sets Constant.APPLY_CHANGES and starts MainActivity.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.lankton.flowlayout.FlowLayout;

import java.util.ArrayList;

public class ColorScheme extends Fragment
{
    /**
     * Screen width and height in pixels, read in onCreateView; every padding and swatch size is a
     * percentage of these.
     */
    int w,h;
    FlowLayout color_flow_1;
    LinearLayout mainlay,cont_1;
    TextView choose_color_1;
    ArrayList<String> colors1;
    /**
     * Saved in onAttach, so it is set before onCreateView builds views with it.
     */
    Context context;
    Typeface typeface;
    Switch blur_switch;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.color_scheme,container,false);

        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        typeface = Constant.getTypeface(context);

        colors1 = new ArrayList<>();
        cont_1 = v.findViewById(R.id.cont_1);
        blur_switch = v.findViewById(R.id.blur_switch);
        mainlay = v.findViewById(R.id.mainlay);
        choose_color_1 = v.findViewById(R.id.choose_color_1);
        color_flow_1 = v.findViewById(R.id.color_flow_1);

        // Padding is 3% of the screen width; on a 1080 px wide screen that is 3*1080/100 = 32 px
        // on each side after integer division.
        mainlay.setPadding(3*w/100,3*w/100,3*w/100,3*w/100);
        choose_color_1.setTypeface(typeface);
        // Leaves 5% of the screen height above the heading and 1% below it.
        choose_color_1.setPadding(0,5*h/100,0,1*h/100);
        // Each entry is a #RRGGBB string; Color.parseColor below throws IllegalArgumentException
        // on any string it cannot parse.
        colors1.add("#dbdbdb");
        colors1.add("#f5d3d3");
        colors1.add("#ebe9c5");
        colors1.add("#c5ebc6");
        colors1.add("#c5dbeb");
        colors1.add("#81a3d6");
        colors1.add("#c59ee8");
        colors1.add("#fffedb");
        colors1.add("#ffe6f5");
        colors1.add("#56e1e3");
        colors1.add("#7ccfa5");
        colors1.add("#c9c9c9");
        colors1.add("#a8bbbf");
        colors1.add("#828fa1");

        // The initial state is set before the listener is attached, so loading it does not write
        // the flag back.
        if (Constant.isBlurringOn(context)) {
            blur_switch.setChecked(true);
            cont_1.setVisibility(View.GONE);
        } else {
            blur_switch.setChecked(false);
            cont_1.setVisibility(View.VISIBLE);
        }

        blur_switch.setTypeface(typeface);
        blur_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding cont_1 while blurring is on means the swatches can be tapped only when
                // blurring is off.
                if (isChecked) {
                    Constant.setBlurringOn(context, true);
                    cont_1.setVisibility(View.GONE);
                } else {
                    Constant.setBlurringOn(context, false);
                    cont_1.setVisibility(View.VISIBLE);
                }

            }
        });

        for(int i = 0; i < colors1.size(); i++){

            // Declared final so that each click listener keeps its own swatch's color string.
            final  String  color = colors1.get(i);
            int integer_color = Color.parseColor(color);

            RelativeLayout r = new RelativeLayout(context);
            // Each swatch is a square 10% of the width inside a 1% frame; at 1080 px that is a 108
            // px square with 10 px of padding.
            r.setPadding(w/100,w/100,w/100,w/100);

            ImageView view = new ImageView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(10*w/100,10*w/100);
            view.setLayoutParams(params);
            view.setBackgroundColor(integer_color);
            r.addView(view);
            color_flow_1.addView(r);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The color is stored at once; only setting APPLY_CHANGES and starting
                    // MainActivity wait the 100 ms.
                    Constant.setDockColor(context, color);
                    Toast.makeText(context,"Color Scheme Changed",Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Constant.APPLY_CHANGES = true;
                            startActivity(new Intent(context, MainActivity.class));
                        }
                    }, 100);
                }
            });
        }
        return v;
    }
}
