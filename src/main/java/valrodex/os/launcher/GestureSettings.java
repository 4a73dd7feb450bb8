/*
 * Settings screen that assigns a launcher action to each of three gestures and shows whether
 * MyAccService is running. The three spinners share one six-item list. Each spinner's choice is
 * kept through Constant as the item's index in string form, read back when the view is created and
 * written again on every selection. On each resume the switch and the options section are matched
 * to the service state, and the double-tap row is locked behind the purchase check.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class GestureSettings extends Fragment {

    /**
     * Set in onAttach and passed to every Constant call; the view fields below stay null until
     * onCreateView binds them.
     */
    Context context;
    Spinner spinner, spinner1, spinner2;
    TextView textView1, textView2, textView3;
    LinearLayout lay_con, double_tap_lay;
    Switch switch6;
    int screenWidth, screenHeight;

    public GestureSettings() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gesture_settings, container, false);

        // Order matters because each label's index is the value saved for a gesture:
        // "Notification" is saved as "2". Reordering or inserting labels changes which action an
        // already saved value shows.
        String[] items = new String[]{"Lock Screen", "Show Recent Apps", "Notification", "Power Button", "Search Window", "App Drawer"};

        Typeface typeface = Constant.getTypeface(context);
        double_tap_lay = view.findViewById(R.id.double_tap_lay);
        textView1 = view.findViewById(R.id.textView1);
        textView2 = view.findViewById(R.id.textView2);
        textView3 = view.findViewById(R.id.textView3);
        switch6 = view.findViewById(R.id.switch6);

        lay_con = view.findViewById(R.id.lay_con);
        spinner = view.findViewById(R.id.spinner);
        // Field and id names are offset by one: spinner1 is the swipe-up control bound to id
        // spinner2, and spinner2 is the swipe-down control bound to id spinner3.
        spinner1 = view.findViewById(R.id.spinner2);
        spinner2 = view.findViewById(R.id.spinner3);


        switch6.setTypeface(typeface);
        textView1.setTypeface(typeface);
        textView2.setTypeface(typeface);
        textView3.setTypeface(typeface);
        // A leading minus on an attribute means "not in this state", so row 0 matches an unchecked
        // switch and row 1 a checked one; each row pairs with the color at the same index below.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] thumbColors = new int[]{
                Color.WHITE, Constant.getAccentColor(context)
        };
        int[] trackColors = new int[]{
                Color.parseColor("#60000000"), Constant.getAccentColor(context)
        };

        // The wrapped thumb and track now follow the checked state: white thumb and a fixed track
        // color when off, and the accent color for both when on.
        DrawableCompat.setTintList(DrawableCompat.wrap(switch6.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(switch6.getTrackDrawable()), new ColorStateList(states, trackColors));
        // Application of the Array to the Spinner
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, items);//selected item will look like a spinner set from XML
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // One adapter serves all three spinners, so they show the same labels while each keeps its
        // own selection.
        spinner.setAdapter(spinnerArrayAdapter);
        spinner1.setAdapter(spinnerArrayAdapter);
        spinner2.setAdapter(spinnerArrayAdapter);

        // The saved string is parsed to the index that setSelection shows, so it must hold a whole
        // number; Integer.parseInt throws on anything else.
        int position = Integer.parseInt(Constant.getGestureDoubleTap(context));
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Appending "" turns the index into the stored string form, for example 4 becomes
                // "4" for "Search Window".
                Constant.setGestureDoubleTap(context, position + "");

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        int position1 = Integer.parseInt(Constant.getGestureSwipeUp(context));
        spinner1.setSelection(position1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Constant.setGestureSwipeUp(context, position + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        int position2 = Integer.parseInt(Constant.getGestureSwipeDown(context));
        spinner2.setSelection(position2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Constant.setGestureSwipeDown(context, position + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the switch and section are re-read after the user returns from
        // whatever Constant.goToAccess opened.
        checkIfServiceActive();
    }

    void checkIfServiceActive() {
        // The options section is shown only while the service runs, and the switch mirrors that
        // same check rather than any saved preference.
        if (Constant.isMyServiceRunning(context, MyAccService.class)) {
            switch6.setChecked(true);
            lay_con.setVisibility(View.VISIBLE);
        } else {
            switch6.setChecked(false);
            lay_con.setVisibility(View.GONE);
        }

        // A tap only navigates away. The switch's checked state is not saved from here, and the
        // service check sets it again on the next resume.
        switch6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.goToAccess(context);
            }
        });

        // Without the purchase, only the double-tap row is dimmed and its spinner disabled, and a
        // tap on the row opens the purchase dialog. The swipe-up and swipe-down spinners stay
        // usable.
        if (!Constant.isItemPurchased(context)) {
            double_tap_lay.setAlpha(0.5f);
            spinner.setEnabled(false);
            textView1.setClickable(false);
            spinner.setClickable(false);

            double_tap_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.showPrimeDialog(context);
                }
            });
        }
    }

}
