/*
 * Builds and shows a rate-this-app dialog entirely in code, sized as percentages of the screen
 * width: a title, a description, a five-star RatingBar and one action button. The rating listener
 * and the button's click listener share a one-element array that picks the action, either opening
 * the store listing or composing a feedback email. Clicking the button records through Constant
 * that the prompt is turned off. A double back press within two seconds closes it and records that
 * it stays on. feedbackOption decides whether low ratings may switch the button to feedback.
 */
package valrodex.os.launcher;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Objects;

public class RateMe {

    /**
     * Must be called on a thread with a Looper, since the back-key handler creates a Handler bound
     * to the calling thread. With feedbackOption false the button keeps the store action for every
     * rating.
     */
    public static void showDialog(final Context activity, final boolean feedbackOption){

        final Typeface typeface=Constant.getTypeface(activity);


        // Kept in an array so the anonymous listeners can change it: 0 opens the store, 1 sends
        // feedback. It starts at 0, so clicking before any rating opens the store.
        final int[] whatTodo = {0};

        final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        final Dialog dialog=new Dialog(activity);

        LinearLayout linearLayout=new LinearLayout(activity);
        final LinearLayout mainlay=new LinearLayout(activity);
        mainlay.setGravity(Gravity.CENTER_HORIZONTAL);
        mainlay.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(mainlay);

        GradientDrawable md2=new GradientDrawable();
        md2.setColor(Color.BLACK);
        // Sizes use integer math on the screen width. For example, 1080 px gives an outer corner
        // radius of 54 px, an inner radius of 32 px and 21 px of inner padding.
        md2.setCornerRadius(screenWidth*5/100);
        linearLayout.setBackground(md2);

        final GradientDrawable md=new GradientDrawable();
        md.setColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        md.setCornerRadius(0);
        md.setCornerRadius(screenWidth*3/100);
        mainlay.setBackground(md);
        mainlay.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);

        dialog.setContentView(linearLayout);

        TextView text1=new TextView(activity);
        LinearLayout.LayoutParams dp1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        text1.setTypeface(typeface);
        text1.setLayoutParams(dp1);
        text1.setTextColor(Color.parseColor("#111111"));
        String appName=activity.getString(R.string.app_name) ;
        text1.setText("Greetings from  "+appName);
        text1.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        text1.setPadding(0,0,screenWidth*2/100,screenWidth*5/100);
        mainlay.addView(text1);
        text1.setGravity(Gravity.CENTER);

        TextView text2=new TextView(activity);
        LinearLayout.LayoutParams dp2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        text2.setTypeface(typeface);
        text2.setLayoutParams(dp2);
        text2.setGravity(Gravity.CENTER);
        text2.setTextColor(Color.parseColor("#111111"));
        text2.setText(activity.getString(R.string.rate_more_desc));
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        text2.setPadding(screenWidth*2/100,0,screenWidth*2/100,screenWidth*2/100);
        mainlay.addView(text2);

        RatingBar simpleRatingBar = new RatingBar(activity);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.setMargins(0,screenWidth*3/100,0,0);
        simpleRatingBar.setLayoutParams(lp1);
        simpleRatingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#9da300")));
        simpleRatingBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#333333")));

        // The RatingBar's progress drawable is a LayerDrawable whose layers 0, 1 and 2 are the
        // background, secondary progress and progress; the cast and indices rely on that.
        LayerDrawable stars = (LayerDrawable) simpleRatingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);

        LayerDrawable ld = (LayerDrawable) simpleRatingBar.getProgressDrawable();
        // Empty stars get a translucent dark tint, the secondary layer is made transparent, and
        // filled stars use the same bold color as the button.
        DrawableCompat.setTint(ld.getDrawable(0), Color.parseColor("#90000000"));
        DrawableCompat.setTint(ld.getDrawable(1), Color.TRANSPARENT);
        DrawableCompat.setTint(ld.getDrawable(2), Constant.getBoldColor(activity,200));

        simpleRatingBar.setNumStars(5);
        mainlay.addView(simpleRatingBar);

        LinearLayout mainlay2=new LinearLayout(activity);
        final LinearLayout.LayoutParams dp3=new LinearLayout.LayoutParams(screenWidth*55/100,ViewGroup.LayoutParams.WRAP_CONTENT);
        dp3.setMargins(screenWidth*3/100,screenWidth*6/100,screenWidth*3/100,screenWidth*3/100);
        mainlay2.setLayoutParams(dp3);

        mainlay.addView(mainlay2);

        final Button button1=new Button(activity);
        LinearLayout.LayoutParams dp4=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        button1.setLayoutParams(dp4);
        button1.setGravity(Gravity.CENTER);
        button1.setText(activity.getString(R.string.rate_us));
        mainlay2.addView(button1);
        button1.setBackgroundColor(Constant.getBoldColor(activity,200));
        button1.setTextColor(Color.parseColor("#fbfbfb"));

        // Copies the dialog's current window attributes so that only width and height change. The
        // width is 90% of the screen, e.g. 972 px on a 1080 px display.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = screenWidth*90/100;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();
        // The attributes are applied after show(). The transparent background set next lets the
        // layout's rounded corners show instead of the default dialog frame.
        dialog.getWindow().setAttributes(lp);

        GradientDrawable md1=new GradientDrawable();
        md1.setColor(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(md1);
        dialog.setCancelable(true);

        simpleRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user changes count, so setting the bar from code leaves the chosen action
                // alone.
                if (fromUser) {
                    if (feedbackOption) {
                        // With feedbackOption on, ratings above 4.4 keep the store action and
                        // anything lower switches to feedback. For example, 5 stars gives rate_now
                        // with whatTodo 0, while 4 stars gives feedback_str with whatTodo 1.
                        if (rating > 4.4) {
                            button1.setText(activity.getString(R.string.rate_now));
                            whatTodo[0] = 0;
                        } else {
                            button1.setText(activity.getString(R.string.feedback_str));
                            whatTodo[0] = 1;
                        }
                    } else {
                        button1.setText(activity.getString(R.string.rate_now));
                        whatTodo[0] = 0;
                    }
                    YoYo.with(Techniques.Shake).duration(300).playOn(button1);
                }
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (whatTodo[0]==0){

                    try {
                        // The market: scheme targets a store app. If no activity handles it, the
                        // web listing is tried next, and if that has no handler either, an error
                        // toast is shown.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        try {
                            Toast.makeText(activity, activity.getString(R.string.toast_review_playstore), Toast.LENGTH_SHORT).show();
                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + activity.getPackageName())));
                        } catch (ActivityNotFoundException e1) {
                            Toast.makeText(activity,activity.getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                        }
                    }

                }else if (whatTodo[0]==1){
                    try {
                        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle
                        // that scheme.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts(
                                        "mailto",
                                        "support@app.example", null));

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Alpha Launcher Feedback");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));

                        // This toast follows startActivity, so it is skipped when starting the
                        // chooser throws, and the empty catch lets the dialog close with no
                        // message.
                        Toast.makeText(activity, activity.getString(R.string.toast_provide_feedback), Toast.LENGTH_SHORT).show();
                    } catch (Exception e1) {
                    }
                }
                // Runs after either branch, whether or not any activity started, so every button
                // click turns the prompt off before closing it.
                Constant.setRateMeEnabled(activity,false);
                dialog.dismiss();
            }
        });

        // Remembers a first back press for two seconds. The array lets the key listener and the
        // delayed Runnable share it.
        final boolean[] doubleBackToExitPressedOnce = {false};
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Only a completed, non-canceled key-up counts as a press, so one press is
                    // never counted twice. The key-down returns false and is left to the dialog.
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        if (doubleBackToExitPressedOnce[0]) {
                            // A second press inside the window closes the dialog and turns the
                            // prompt back on, unlike the button path.
                            Constant.setRateMeEnabled(activity,true);
                            dialog.dismiss();
                            return true;
                        }
                        doubleBackToExitPressedOnce[0] = true;
                        Toast.makeText(activity, "Press back again to close", Toast.LENGTH_SHORT).show();

                        // After 2000 ms the first press expires, so the next back press starts the
                        // count over.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce[0] =false;
                            }
                        }, 2000);
                        // Consuming the first key-up keeps this cancelable dialog from closing on
                        // a single back press.
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
