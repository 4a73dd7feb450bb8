/*
 * Shows a PIN prompt and, once the right four digits are typed, a grid of locked apps that the
 * user can tap to unlock. onAttach stores the context, then onCreateView reads the screen size,
 * typeface and icon pack and calls showLockView, which builds the header row, the PIN field and
 * the button in code. A text watcher on the field compares the PIN with Constant.getLockPin on
 * every change. On a match it hides the prompt and calls showLockedApps. That method fills a
 * FlowLayout with one tile per locked app, and a tap on a tile removes that package from the
 * "APP_LOCKER" list and rebuilds the grid.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.lankton.flowlayout.FlowLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

public class AppLockerFragment extends Fragment {


    /**
     * Set in onAttach. Every view in this fragment is built with it, so onCreateView and the
     * builder methods rely on onAttach having run first.
     */
    Context context;
    /**
     * Screen size in pixels. Every size in the fragment is a percentage of it, so on a 1080 px
     * wide screen the 8% key icon is 1080 * 8 / 100 = 86 px after integer division.
     */
    int screenWidth, screenHeight;
    Typeface typeface;
    LinearLayout lockView, lock_apps_lay;
    /**
     * Read from Constant and passed to getAppIcon for each locked app's tile.
     */
    String iconPackName = "";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.app_locker_fragment, container, false);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        typeface = Constant.getTypeface(context);
        iconPackName = Constant.getIconPack(context);


        lockView = view.findViewById(R.id.lock_view);
        lock_apps_lay = view.findViewById(R.id.lock_apps_lay);
        // The apps area stays hidden until the correct PIN has been entered.
        lock_apps_lay.setVisibility(View.GONE);


        showLockView();

        return view;
    }


    /**
     * Adds all of its views to lockView, so each call appends another prompt.
     */
    void showLockView() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(RadioGroup.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth * 8 / 100, screenWidth * 8 / 100);
        layoutParams.setMargins(screenWidth * 2 / 100, 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.key_icon);
        linearLayout.addView(imageView);

        TextView textView = new TextView(context);
        textView.setPadding(screenWidth * 5 / 100, screenWidth * 5 / 100, screenWidth * 5 / 100, screenWidth * 5 / 100);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText("Enter pin to continue");
        textView.setTextColor(Color.parseColor("#111111"));
        textView.setTypeface(Constant.getTypeface(context));
        linearLayout.addView(textView);
        lockView.addView(linearLayout);


        EditText editText = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth * 50 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(screenWidth * 3 / 100, 0, screenWidth * 5 / 100, screenWidth * 5 / 100);
        editText.setLayoutParams(params);
        editText.setHint("");
        editText.setPadding(screenWidth * 3 / 100, screenHeight / 100, screenWidth * 5 / 100, screenHeight / 100);
        // Caps the input at four characters, which is the exact length the text watcher waits for
        // before it checks the PIN.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});


        GradientDrawable e1 = new GradientDrawable();
        e1.setColor(Color.parseColor("#10000000"));
        e1.setStroke(screenWidth / 200, Color.parseColor("#333333"));
        editText.setBackground(e1);
        editText.setTextColor(Color.parseColor("#111111"));
        // Brings up the numeric keyboard, so the PIN is typed as digits.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);


        lockView.addView(editText);


        Button button = new Button(context);
        button.setTextColor(Color.parseColor("#111111"));
        button.setText("Okay");
        button.setBackgroundColor(Color.parseColor("#fbfbfb"));
        lockView.addView(button);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(screenWidth * 60 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(screenWidth * 15 / 100, 0, screenWidth * 15 / 100, screenHeight * 2 / 100);
        button.setLayoutParams(params1);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs only when the length is exactly 4, so shorter input just waits.
                // On a wrong PIN, setText("") fires this callback again with length 0, and that
                // second call does nothing.
                if (editText.getText().length() == 4) {
                    // The stored PIN is compared as text. For digit strings, ignoring case gives
                    // the same result as a plain equals.
                    if (Constant.getLockPin(context).equalsIgnoreCase(editText.getText().toString())) {
                        lockView.setVisibility(View.GONE);
                        showLockedApps();
                    } else {
                        Toast.makeText(context, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        YoYo.with(Techniques.Shake).playOn(editText);
                        editText.setText("");
                    }


                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button is hidden and has no click listener. The text watcher alone checks the PIN.
        button.setVisibility(View.GONE);

    }


    /**
     * Clears lock_apps_lay first, so each rebuild after an unlock replaces the grid instead of
     * adding a second one.
     */
    void showLockedApps() {

        lock_apps_lay.setVisibility(View.VISIBLE);
        lock_apps_lay.removeAllViews();

        FlowLayout flowLay = new FlowLayout(context);
        lock_apps_lay.addView(flowLay);


        List<PInfo> selList = new ArrayList<>();
        ArrayList<String> arl = Constant.getLockedList(context);

        // An empty locked list shows a message and returns before PInfo.apps is read.
        if (arl.size() == 0) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.parseColor("#111111"));
            textView.setPadding(screenWidth * 5 / 100, screenWidth * 5 / 100, screenWidth * 5 / 100, screenWidth * 5 / 100);
            textView.setText("No apps found!");
            textView.setAlpha(0.7f);
            textView.setTypeface(typeface);
            lock_apps_lay.addView(textView);
            return;
        }

        // Tiles follow the order of PInfo.apps, not the order of the locked list. A locked package
        // with no entry in PInfo.apps gets no tile.
        for (int i = 0; i < PInfo.apps.size(); i++) {
            PInfo pInfo = PInfo.apps.get(i);
            if (arl.contains(pInfo.getPname())) {
                selList.add(pInfo);
            }
        }


        for (int i = 0; i < selList.size(); i++) {
            PInfo pInfo = selList.get(i);

            LinearLayout packContainer = new LinearLayout(context);
            packContainer.setOrientation(RadioGroup.VERTICAL);
            packContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each tile is 24% of the screen width, so the flow layout fits about four tiles per
            // row (4 * 24 = 96%).
            packContainer.setLayoutParams(new FrameLayout.LayoutParams((screenWidth * 24 / 100), ViewGroup.LayoutParams.WRAP_CONTENT));
            packContainer.setPadding(screenWidth / 100, screenHeight * 2 / 100, screenWidth / 100, screenWidth / 100);


            ImageView imageView3 = new ImageView(context);
            imageView3.setImageDrawable(Constant.getAppIcon(context, pInfo.getPname(), pInfo.getLaunchName(), iconPackName));
            imageView3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 10 / 100, screenWidth * 10 / 100));
            packContainer.addView(imageView3);

            TextView textView3 = new TextView(context);
            textView3.setText(pInfo.getname());
            textView3.setTextColor(Color.parseColor("#111111"));
            packContainer.addView(textView3);

            textView3.setTypeface(typeface);
            textView3.setGravity(Gravity.CENTER);
            textView3.setPadding(0, screenHeight / 100, 0, screenWidth / 100);
            textView3.setEllipsize(TextUtils.TruncateAt.END);
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView3.setMaxLines(1);


            flowLay.addView(packContainer);

            // A tap flashes the tile white. After 100 ms it starts a shrink animation, removes the
            // package from the stored list, shows a toast and rebuilds the grid.
            packContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packContainer.setBackgroundColor(Color.WHITE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            packContainer.setBackgroundColor(Color.TRANSPARENT);
                            packContainer.animate().scaleX(0).setDuration(400);
                            packContainer.animate().scaleY(0).setDuration(400);


                            ArrayHelper helper = new ArrayHelper(context);
                            ArrayList<String> arrayList = helper.getArray("APP_LOCKER");
                            // remove(Object) drops only the first matching entry. The list is
                            // saved back right after.
                            arrayList.remove(pInfo.getPname());
                            helper.saveArray("APP_LOCKER", arrayList);

                            Toast.makeText(context, "App Unlocked", Toast.LENGTH_SHORT).show();

                            // The rebuild reads the locked list again through
                            // Constant.getLockedList and redraws every tile.
                            showLockedApps();
                        }
                    }, 100);
                }
            });

        }

    }
}
