/*
 * Shows the search settings screen, where five switches mirror Constant flags: app search,
 * recent-app search, contact search, recent-contact search and search suggestions. onCreateView
 * inflates the layout, styles and tints the switches, and loads each switch from its flag. Only
 * then does it attach listeners that write every change back. The two contact switches depend on
 * READ_CONTACTS. Without it they are forced off, disabled and faded, their flags are cleared, and
 * a banner requests the permission; onRequestPermissionsResult re-enables both on a grant.
 * onCreateView reads the context field, which onAttach sets earlier in the fragment lifecycle.
 */
package valrodex.os.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

/**
 * NewApi lint is silenced for every member of the class, so API-level warnings for calls here are
 * not reported.
 */
@SuppressLint("NewApi")
public class SearchSettingFragment extends Fragment {
    private static final int READ_CONTACT=112;
    Switch switch1,switch2,switch3,switch4,switch5;
    int screenWidth,screenHeight;
    /**
     * Set in onAttach; onCreateView and every listener read it, so it is only usable once the
     * fragment is attached.
     */
    Context context;
    Typeface typeface;
    TextView text1,text2;
    /**
     * Tappable banner that requests the contact permission; visible only while READ_CONTACTS is
     * not granted.
     */
    TextView enable_permission;
    LinearLayout mainlay;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.search_settings_frag, container, false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        text1= v.findViewById(R.id.text1);
        text2= v.findViewById(R.id.text2);
        typeface= Constant.getTypeface(context);
        mainlay = v.findViewById(R.id.mainlay);

        enable_permission = v.findViewById(R.id.enable_permission);
        // Paddings scale with the screen. On a 1080x1920 px display the banner gets 21 px per
        // side, mainlay 10 px, text1 38 px on top and text2 76 px on top.
        enable_permission.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
        mainlay.setPadding(screenWidth/100,screenWidth/100,screenWidth/100,screenWidth/100);

        switch1 = v.findViewById(R.id.switch1);
        switch2 = v.findViewById(R.id.switch2);
        switch3 = v.findViewById(R.id.switch3);
        switch4 = v.findViewById(R.id.switch4);
        switch5 = v.findViewById(R.id.switch5);
        switch1.setTypeface(typeface);
        switch2.setTypeface(typeface);
        switch3.setTypeface(typeface);
        switch4.setTypeface(typeface);
        switch5.setTypeface(typeface);

        switch1.setTextColor(Color.parseColor("#111111"));
        switch2.setTextColor(Color.parseColor("#111111"));
        switch3.setTextColor(Color.parseColor("#111111"));
        switch4.setTextColor(Color.parseColor("#111111"));
        switch5.setTextColor(Color.parseColor("#111111"));

        switch1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        switch2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        switch3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        switch4.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        switch5.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        text1.setPadding(0,screenHeight*2/100,0,screenHeight/100);
        text2.setPadding(0,screenHeight*4/100,0,screenHeight/100);

        text1.setTypeface(typeface);
        text2.setTypeface(typeface);

        // ColorStateList uses the first state set that matches. Unchecked switches get a white
        // thumb and a translucent black track; checked switches get the accent color for both.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked}, // not selected
                new int[] { android.R.attr.state_checked},  // selected
        };

        int[] thumbColors = new int[] {
                 Color.WHITE,
                Constant.getAccentColor(context)
        };

        int[] trackColors = new int[] {
                Color.parseColor("#60000000"),
                Constant.getAccentColor(context)
        };

        //thumb
        DrawableCompat.setTintList(DrawableCompat.wrap(switch1.getThumbDrawable()), new ColorStateList(states, thumbColors));
        //track
        DrawableCompat.setTintList(DrawableCompat.wrap(switch1.getTrackDrawable()), new ColorStateList(states, trackColors));

        //thumb
        DrawableCompat.setTintList(DrawableCompat.wrap(switch2.getThumbDrawable()), new ColorStateList(states, thumbColors));
        //track
        DrawableCompat.setTintList(DrawableCompat.wrap(switch2.getTrackDrawable()), new ColorStateList(states, trackColors));

        //thumb
        DrawableCompat.setTintList(DrawableCompat.wrap(switch3.getThumbDrawable()), new ColorStateList(states, thumbColors));
        //track
        DrawableCompat.setTintList(DrawableCompat.wrap(switch3.getTrackDrawable()), new ColorStateList(states, trackColors));

        //thumb
        DrawableCompat.setTintList(DrawableCompat.wrap(switch4.getThumbDrawable()), new ColorStateList(states, thumbColors));
        //track
        DrawableCompat.setTintList(DrawableCompat.wrap(switch4.getTrackDrawable()), new ColorStateList(states, trackColors));

        //thumb
        DrawableCompat.setTintList(DrawableCompat.wrap(switch5.getThumbDrawable()), new ColorStateList(states, thumbColors));
        //track
        DrawableCompat.setTintList(DrawableCompat.wrap(switch5.getTrackDrawable()), new ColorStateList(states, trackColors));

        // Checked states are restored before any listener is attached, so loading them writes
        // nothing back to Constant.
        if(Constant.isAppSearchEnabled(context))
            switch1.setChecked(true);
        else
            switch1.setChecked(false);
        if(Constant.isRecentAppSearchEnabled(context))
            switch2.setChecked(true);
        else
            switch2.setChecked(false);
        if(Constant.isContactSearchEnabled(context))
            switch3.setChecked(true);
        else
            switch3.setChecked(false);
        if(Constant.isContactRecentSearchEnabled(context))
            switch4.setChecked(true);
        else
            switch4.setChecked(false);
        if(Constant.isSearchSugEnabled(context))
            switch5.setChecked(true);
        else
            switch5.setChecked(false);

        //Check if contact permission granted
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        //If permission not granted disable option and show message
        if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
            // No listener is attached yet, so unchecking here leaves the flags as stored; that is
            // why both contact flags are cleared explicitly a few lines down.
            switch3.setChecked(false);
            switch4.setChecked(false);
            switch3.setEnabled(false);
            switch4.setEnabled(false);
            Constant.setContactSearchEnabled(context,false);
            Constant.setContactRecentSearchEnabled(context,false);
            switch3.setAlpha(0.4f);
            switch4.setAlpha(0.4f);
            enable_permission.setVisibility(View.VISIBLE);
            enable_permission.setGravity(Gravity.CENTER);
            enable_permission.setTypeface(typeface);
            enable_permission.setTextColor(Color.WHITE);
            enable_permission.setBackgroundColor(Constant.getAccentColor(context));

            enable_permission.setText("Enable Contact Permission");
            enable_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fragment.requestPermissions delivers the result to this fragment's
                    // onRequestPermissionsResult with READ_CONTACT as the code.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},READ_CONTACT);
                }
            });

        }
        else
        {
            enable_permission.setVisibility(View.GONE);
        }

        // From here on each toggle is stored at once, with each switch writing its own flag.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,       boolean isChecked) {

                if(isChecked){
                    Constant.setAppSearchEnabled(context,true);
                }else{
                    Constant.setAppSearchEnabled(context,false);
                }
            }
        });

        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    Constant.setAppSearchRecentEnabled(context,true);
                }else{
                    Constant.setAppSearchRecentEnabled(context,false);
                }
            }
        });

        switch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,       boolean isChecked) {

                if(isChecked){
                    Constant.setContactSearchEnabled(context,true);
                }else{
                    Constant.setContactSearchEnabled(context,false);
                }
            }
        });

        switch4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    Constant.setContactRecentSearchEnabled(context,true);
                }else{
                    Constant.setContactRecentSearchEnabled(context,false);
                }

            }
        });

        switch5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    Constant.setSearchSugEnabled(context,true);
                }else{
                    Constant.setSearchSugEnabled(context,false);
                }
            }
        });

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is empty when the request is interrupted, so the length check guards the
        // index. Only the first result is read because one permission was requested.
        if (requestCode == READ_CONTACT && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enable_permission.setVisibility(View.GONE);
            // A grant turns both contact flags on instead of just re-enabling the switches.
            Constant.setContactRecentSearchEnabled(context,true);
            Constant.setContactSearchEnabled(context,true);

            // The listeners are attached by now, so these calls fire them on the false-to-true
            // change and write the same true values again.
            switch3.setChecked(true);
            switch4.setChecked(true);
            switch3.setEnabled(true);
            switch4.setEnabled(true);
            switch3.setAlpha(1f);
            switch4.setAlpha(1f);
        } else {
            // Reached on denial, on an empty result, or on any other request code.
            Toast.makeText(context,"Grant Contact permission to Enable Contact Search",Toast.LENGTH_SHORT).show();
        }
    }
}
