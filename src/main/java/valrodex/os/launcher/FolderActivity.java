/*
 * Shows one named folder of launcher entries as a floating panel over a transparent window,
 * building a tile for each stored app or contact entry and handling taps, menus, drag reordering,
 * moving and resizing. onCreate builds the panel and its controls, then calls loadFOlder, which
 * reads the folder's entries through ArrayHelper and fills the flow layout through the app branch
 * or addContactToHome. Each tile's gesture listener opens showPopApp or showPopFOlderAndContact,
 * or starts a drag that onDrag turns into a swap of two entries. Every edit saves the list and
 * calls loadFOlder again to rebuild all tiles. Panel position, size and full-screen state are kept
 * as strings in the "mypref" preferences and restored by checkWhereToPut.
 */
package valrodex.os.launcher;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.LauncherApps.ShortcutQuery;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.lankton.flowlayout.FlowLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FolderActivity  extends AppCompatActivity implements View.OnDragListener{

    /**
     * Entries of the open folder as loaded by ArrayHelper, each a "//"-joined string whose first
     * part is a tag; tile ids and popup positions are indexes into this list, so it must be the
     * list the tiles were built from.
     */
    ArrayList<String> folderItems;
    FlowLayout flowLayout;
    /**
     * Screen width and height in pixels, read once in onCreate; almost every size and margin in
     * this class is a percentage of one of them.
     */
    int w,h;
    Context context;
    String folder_name;
    RelativeLayout folderMainLay ,mainlay;
    ImageView folderResizer;
    PopupWindow popupWindowApp;
    ArrayHelper arrayHelper;
    Typeface typeface;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Preference keys; every value is stored as a string, with "yes"/"no" for full screen and an
     * empty string meaning no saved position or size.
     */
    String FULL_SCREEN_FOLDER  = "FULL_SCREEN_FOLDER";
    String loc_x = "folder_loc_x"  , loc_y = "folder_loc_y"  , size_x = "folder_size_x"  , size_y = "folder_size_y";
    /**
     * Mirrors the FULL_SCREEN_FOLDER preference so the maximize handler knows which way to toggle;
     * set by checkWhereToPut and flipped by that handler.
     */
    boolean changeToFullScreen = false;
    String iconPackName = "",home_name;
    TextView empty_text_view;
    /**
     * Set to true by loadFOlder when contacts may be read; nothing sets it back to false, and
     * contact entries are skipped while it is false.
     */
    private boolean CONTACT_PERMISSION = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Offset between the resize handle's position and the finger's raw position, captured on
     * ACTION_DOWN and reused on every ACTION_MOVE.
     */
    float dXResize = 0 , dYResize = 0;

    /**
     * Lock state of the app whose popup was opened last; showPopApp sets it and the lock row's
     * delayed click reads it to choose between locking and unlocking.
     */
    boolean isApplocked = false;

    /**
     * Percentages for popup rows: each row is widht% of the screen width and box_height% of its
     * height, and popup height is the row count times that row height.
     */
    int widht = 45 , box_height = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pixel sizes fetched before setContentView because the views created below are sized from
        // them.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        context = this;

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();


        setContentView(R.layout.folder_activity);

        iconPackName = Constant.getIconPack(context);

        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        sharedPreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        typeface = Constant.getTypeface(context);

        // Created once and attached to the panel only when loadFOlder finds the folder empty, with
        // its padding of 5% of the width on each side.
        empty_text_view = new TextView(context);
        empty_text_view.setPadding(w*5/100,w*5/100,w*5/100,w*5/100);
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        empty_text_view.setLayoutParams(textParam);


        mainlay = findViewById(R.id.mainlay);

        // Default panel is 90% of width by 60% of height, centred at the bottom with an 8% bottom
        // margin; with 1080x2000 pixels that is 972x1200 and 160 pixels up from the bottom.
        folderMainLay = new RelativeLayout(context);
        RelativeLayout.LayoutParams parm = new  RelativeLayout.LayoutParams(w*90/100, h*60/100);
        parm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parm.setMargins(0,0,0,h*8/100);
        folderMainLay.setLayoutParams(parm);

        folderMainLay.setBackgroundColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        mainlay.addView(folderMainLay);


        // The drag-to-move listener is attached before the panel is made invisible;
        // checkWhereToPut then moves it to any saved spot and makes it visible, so the default
        // spot is not shown first.
        relocateFolderView(folderMainLay);
        folderMainLay.setVisibility(View.INVISIBLE);

        checkWhereToPut();

        // Square resize handle, 10% of the screen width, pinned to the panel's bottom-right corner
        // and added before the top bar and flow layout.
        folderResizer =  new ImageView(context);
        RelativeLayout.LayoutParams imageLayoutParam = new RelativeLayout.LayoutParams(w*10/100, w*10/100);
        imageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        imageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        folderResizer.setLayoutParams(imageLayoutParam);
        folderResizer.setImageResource(R.drawable.resize_icon_folder);
        folderResizer.setPadding(w*2/100, w*2/100, w*2/100, w*2/100);
        folderMainLay.addView(folderResizer);


        resizeFolder(folderMainLay , folderResizer);

        // Title bar 5% of the height tall, holding the hidden maximize button and the close dot
        // from left to right.
        LinearLayout top_layout = new LinearLayout(context);
        RelativeLayout.LayoutParams top_layout_params = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h*5/100);
        top_layout.setLayoutParams(top_layout_params);
        folderMainLay.addView(top_layout);

        top_layout.setOrientation(LinearLayout.HORIZONTAL);
        top_layout.setGravity(Gravity.START);

        ImageView maxiIcon = new ImageView(context);
        LinearLayout.LayoutParams maxparm = new LinearLayout.LayoutParams( h*6/100, h*5/100 );
        maxiIcon.setPadding(0, h/100, 0, h/100 );
        maxiIcon.setLayoutParams(maxparm);
        maxiIcon.setImageResource(R.drawable.folder_maximize_icon);
        top_layout.addView(maxiIcon);
        // The maximize button is not shown, so its toggle below only runs if this visibility is
        // changed.
        maxiIcon.setVisibility(View.GONE);

        maxiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxiIcon.setBackgroundColor(Color.parseColor("#90fbfbfb"));
                // The button is tinted for 100 ms as feedback, and the toggle runs after that
                // delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        maxiIcon.setBackgroundColor(Color.parseColor("#00000000"));


                        // Leaving full screen: store "no", drop the top padding, and restore the
                        // saved position with a 200 ms slide and the saved size, each only when
                        // both of its values were saved.
                        if(changeToFullScreen){
                            changeToFullScreen = false;
                            editor.putString(FULL_SCREEN_FOLDER , "no").commit();
                            String x =  sharedPreferences.getString(loc_x,"");
                            String y =  sharedPreferences.getString(loc_y,"");
                            String sx =  sharedPreferences.getString(size_x,"");
                            String sy =  sharedPreferences.getString(size_y,"");


                            folderMainLay.setPadding(0,0,0,0);


                            if(!x.equalsIgnoreCase("") && !y.equalsIgnoreCase("")){
                                float fx = Float.parseFloat(x);
                                float fy = Float.parseFloat(y);

                                folderMainLay.animate().x(fx).setDuration(200);
                                folderMainLay.animate().y(fy).setDuration(200);
                            }
                            if(!sx.equalsIgnoreCase("") && !sy.equalsIgnoreCase("")){
                                int width = Integer.parseInt(sx);
                                int height = Integer.parseInt(sy);
                                // The new params carry no alignment rules, so the panel's place
                                // comes only from its x and y.
                                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width,height);
                                folderMainLay.setLayoutParams(params2);
                            }

                        }else {
                            // Entering full screen: store "yes", slide to the top-left corner and
                            // fill the parent, with a 3% top padding clearing the status bar area.
                            changeToFullScreen = true;
                            editor.putString(FULL_SCREEN_FOLDER , "yes").commit();


                            folderMainLay.animate().x(0).setDuration(100);
                            folderMainLay.animate().y(0).setDuration(100);

                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                            folderMainLay.setLayoutParams(params2);

                            folderMainLay.setPadding(0,h*3/100,0,0);


                        }

                    }
                },100);
            }
        });


        // Red close dot, h*2% square; tapping swaps in the close icon, then finishes the activity
        // 200 ms later.
        ImageView pic = new ImageView(context);
        LinearLayout.LayoutParams picparm = new LinearLayout.LayoutParams( h*2/100, h*2/100 );
        picparm.setMargins(w*2/100 ,w*2/100,w*2/100,w*2/100);
        pic.setLayoutParams(picparm);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(Constant.RED_CIRCLE_COLOR));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        pic.setBackground(gradientDrawable);
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pic.setImageResource(R.drawable.folder_close_icon);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },200);
            }
        });
        top_layout.addView(pic);



        // Tapping outside the panel closes the folder; touches on the panel itself are consumed by
        // the panel's own touch listener on ACTION_DOWN, so they do not reach this click.
        mainlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Full-width flow layout aligned to the panel's bottom with 6% top and bottom margins,
        // keeping it clear of the title bar; tiles wrap into rows inside it.
        flowLayout = new FlowLayout(context);
        RelativeLayout.LayoutParams flowparm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        flowparm.setMargins(w*3/100,h*6/100,w*3/100,h*6/100);
        flowparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flowLayout.setLayoutParams(flowparm);

        folderMainLay.addView(flowLayout);
        // Runs last because it fills flowLayout and may attach empty_text_view to folderMainLay,
        // both created above.
        loadFOlder();
    }

    /**
     * Rebuilds every tile from the saved list; called from onCreate and after each save (category
     * fill, drop, remove), so it always starts by clearing the flow layout.
     */
    void loadFOlder(){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            CONTACT_PERMISSION = true;
        }

        // A fresh helper each call; the list is re-read from storage rather than reused from
        // memory.
        arrayHelper = new ArrayHelper(context);
        flowLayout.removeAllViews();
        Bundle bundle = getIntent().getExtras();
        // Without extras no folder name is known and the panel stays without tiles.
        if(bundle!=null){
            folder_name = bundle.getString("folder_name");
            home_name = bundle.getString("home_name");
            // folder_name and home_name come from the launching intent; only folder_name is used
            // to read and save entries.
            folderItems = arrayHelper.getArray(folder_name);
            ArrayList<String> hidden_app = new ArrayList<>();
            hidden_app.clear();
            hidden_app.addAll(Constant.getHiddenApp(context));

            // Empty folder: the hint text is shown centred and raised above the panel's other
            // children.
            if (folderItems.size()==0){
                empty_text_view.setVisibility(View.VISIBLE);
                empty_text_view.setTextColor(Color.parseColor("#111111"));
                empty_text_view.setTypeface(typeface);
                empty_text_view.setText("Empty Folder");
                empty_text_view.bringToFront();
                // Adding a view that already has a parent throws, and loadFOlder can run more than
                // once, so the hint is attached only the first time.
                if (empty_text_view.getParent() == null) {
                    folderMainLay.addView(empty_text_view);
                }

                // From API 26 the hint becomes a button that fills the folder from one app
                // category.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    empty_text_view.setText("Click to add apps by category");
                    empty_text_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Dialog dialog = new Dialog(context);
                            LinearLayout category_layout = new LinearLayout(context);
                            category_layout.setOrientation(LinearLayout.VERTICAL);
                            dialog.setContentView(category_layout);
                            category_layout.setBackgroundColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));

                            // Each option is a label and a number joined by "//"; the numbers
                            // equal the ApplicationInfo.CATEGORY_* constants of the same names,
                            // e.g. "Maps//6" shows "Maps" and matches category 6.
                            ArrayList<String> folder =  new ArrayList<>();
                            folder.add("Game//0");
                            folder.add("Audio//1");
                            folder.add("Video//2");
                            folder.add("Image//3");
                            folder.add("Social//4");
                            folder.add("News//5");
                            folder.add("Maps//6");
                            folder.add("Productivity//7");


                            for (int i = 0; i < folder.size(); i++) {
                                String[] split = folder.get(i).split("//");

                                TextView folder_name = new TextView(context);
                                folder_name.setLayoutParams(new LinearLayout.LayoutParams(w * 80 / 100, LinearLayout.LayoutParams.WRAP_CONTENT));
                                folder_name.setTextColor(Color.parseColor("#111111"));
                                folder_name.setTypeface(typeface);
                                folder_name.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                                category_layout.addView(folder_name);
                                folder_name.setText(split[0]);

                                ArrayList<String> arrayApps = new ArrayList<>();
                                // On a tap, every app in PInfo.apps whose category equals the
                                // chosen number is added as an app entry in the same
                                // "tag//package//launch name" form the tile loop reads.
                                folder_name.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int cat = Integer.parseInt(split[1]);
                                        ArrayList<PInfo> back_up_apps =  PInfo.apps;
                                        for (int i = 0; i <back_up_apps.size(); i++) {
                                            PInfo app = back_up_apps.get(i);
                                            if(app.getCategory()==cat)
                                                arrayApps.add(Constant.TAG_APP + "//" + app.getPname() + "//" + app.getLaunchName());
                                        }
                                        // When no app matches, nothing is saved and the dialog
                                        // stays open.
                                        if(arrayApps.size()>0) {
                                            // The outer class is named explicitly because the
                                            // local TextView folder_name hides the field; the
                                            // stored list is replaced by the matching apps, saved,
                                            // and the folder redrawn.
                                            ArrayList<String> arr = arrayHelper.getArray(FolderActivity.this.folder_name);
                                            arr.clear();
                                            arr.addAll(arrayApps);
                                            arrayHelper.saveArray(FolderActivity.this.folder_name, arr);
                                            loadFOlder();
                                            empty_text_view.setVisibility(View.GONE);
                                            dialog.dismiss();
                                        }
                                    }
                                });

                            }
                            dialog.show();

                        }
                    });
                }

            }

            // One pass over the stored entries; the tag in the first "//" part picks an app tile
            // or a contact tile, and other tags are ignored.
            for (int i = 0; i < folderItems.size(); i++) {
                String folderItem = folderItems.get(i);
                String[] split = folderItem.split("//");
                String tag = split[0];

                if(tag.equalsIgnoreCase(Constant.TAG_APP)){
                    String pName = split[1];
                    // Hidden apps get no tile but their index is still used, so tile ids keep
                    // pointing at their own entry, e.g. with entry 1 hidden the third tile still
                    // has id 2.
                    if(!hidden_app.contains(pName))

                    {
                        String lName = split[2];
                        RelativeLayout appLay = new RelativeLayout(context);

                        // Tile is 16% of width by 11% of height; the icon and label inside are 18%
                        // of width, centred horizontally.
                        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(w * 16 / 100, h * 11 / 100);
                        parm.setMargins(w / 100, w / 100, w / 100, w / 100);
                        appLay.setLayoutParams(parm);
                        appLay.setGravity(Gravity.CENTER_HORIZONTAL);

                        ImageView pic = new ImageView(context);
                        RelativeLayout.LayoutParams picparm = new RelativeLayout.LayoutParams(w * 18 / 100, w * 18 / 100);
                        picparm.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        pic.setLayoutParams(picparm);
                        pic.setImageDrawable(Constant.getAppIcon(context, pName, lName ,iconPackName));
                        pic.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                        appLay.addView(pic);

                        TextView tv = new TextView(context);
                        RelativeLayout.LayoutParams tvparm = new RelativeLayout.LayoutParams(w * 18 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tvparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        tvparm.setMargins(0, 0, 0, w / 100);
                        tv.setLayoutParams(tvparm);
                        tv.setTypeface(typeface);

                        // The label comes from the package manager; when the package is not found
                        // the lookup stays null and the tile reads "(unknown)".
                        PackageManager packageManager = context.getApplicationContext().getPackageManager();
                        ApplicationInfo applicationInfo = null;
                        try {
                            applicationInfo = packageManager.getApplicationInfo(pName, 0);
                        } catch (final PackageManager.NameNotFoundException e) { }
                        final String AppName = String.valueOf(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");

                        tv.setText(AppName);
                        tv.setGravity(Gravity.CENTER);
                        appLay.addView(tv);
                        tv.setTextColor(Color.parseColor("#333333"));


                        flowLayout.addView(appLay);

                        tv.setMaxLines(1);
                        tv.setEllipsize(TextUtils.TruncateAt.END);

                        // The gesture listener decides tap, double tap and long press; the touch
                        // listener always returns true so the detector receives the whole gesture,
                        // including the events needed for long press.
                        GestureSwipeListenerApps swipeListener = new GestureSwipeListenerApps(context, appLay, pName, lName);
                        final GestureDetector gestureDetector = new GestureDetector(context, swipeListener);
                        appLay.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                gestureDetector.onTouchEvent(event);
                                return true;
                            }
                        });
                        // STILL_VIEW marks the tile as a drop target for onDrag, and the id is the
                        // entry's index in folderItems, used for swapping and for the popup.
                        appLay.setTag(Constant.STILL_VIEW);
                        appLay.setOnDragListener(FolderActivity.this);
                        appLay.setId(i);
                    }

                }else if(tag.equalsIgnoreCase(Constant.TAG_CONTACT)){
                    if(CONTACT_PERMISSION)
                    addContactToHome(folderItems , i);
                }
            }
        }
    }

    /**
     * Builds one contact tile from the entry at index j; the entry is "tag//" followed by a
     * content URI, and the tile is added only if that URI returns a row.
     */
    private void addContactToHome(ArrayList<String> items, int j) {
        String[] split = items.get(j).split("//");
        String contact_id_uri = split[1] + "//" + split[2];

        Cursor cursor =context.getContentResolver().query(Uri.parse(contact_id_uri), null, null, null, null);
        if (cursor != null) {


            // Only the first row is read; the id and lookup key later build the URI opened on tap.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
                String lookUpKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                String phone_numbers = cursor.getString(numberIndex);

                RelativeLayout appLay = new RelativeLayout(context);

                LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(w * 16 / 100, h * 11 / 100);
                parm.setMargins(w / 100, w / 100, w / 100, w / 100);
                appLay.setLayoutParams(parm);
                appLay.setGravity(Gravity.CENTER_HORIZONTAL);


                ImageView pic = new ImageView(context);
                RelativeLayout.LayoutParams picparm = new RelativeLayout.LayoutParams(w * 18 / 100, w * 18 / 100);
                picparm.addRule(RelativeLayout.CENTER_HORIZONTAL);
                pic.setLayoutParams(picparm);

                // Anonymous contact picture, tinted with the accent colour by MULTIPLY, shown
                // while Glide loads the photo and kept when there is none.
                Drawable placeholder = ResourcesCompat.getDrawable(getResources(), R.drawable.contact_anonymous, null);
                placeholder.setColorFilter(Constant.getAccentColor(context), PorterDuff.Mode.MULTIPLY);

                Glide.with(context)
                        .asBitmap()
                        .load(photoUri)
                        .placeholder(placeholder)
                        .into(new BitmapImageViewTarget(pic) {

                            // Glide's bitmap is wrapped in a circular drawable before being set,
                            // so contact photos appear round.
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                pic.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                pic.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                appLay.addView(pic);

                TextView tv = new TextView(context);
                RelativeLayout.LayoutParams tvparm = new RelativeLayout.LayoutParams(w * 18 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tvparm.setMargins(0, 0, 0, w / 100);
                tv.setLayoutParams(tvparm);


                // The display name is used when present; otherwise the tile shows the phone
                // number.
                int nameIndex_name = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String AppName = cursor.getString(nameIndex_name);
                String app_name = phone_numbers;
                if (AppName != null) app_name = cursor.getString(nameIndex_name);
                tv.setText(app_name);
                tv.setGravity(Gravity.CENTER);
                appLay.addView(tv);
                tv.setTextColor(Color.parseColor("#333333"));


                flowLayout.addView(appLay);

                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);

                tv.setTypeface(typeface);

                // Same touch arrangement as app tiles, but the contact listener opens a contact,
                // its popup offers only Remove, and long press starts a drag without a popup.
                GestureSwipeListenerContact swipeListener = new GestureSwipeListenerContact(context, appLay, id, lookUpKey);
                final GestureDetector gestureDetector = new GestureDetector(context, swipeListener);
                appLay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
                appLay.setTag(Constant.STILL_VIEW);
                appLay.setOnDragListener(FolderActivity.this);
                // Index of the entry in folderItems, used by onDrag and the popup just like app
                // tiles.
                appLay.setId(j);
            }

            // Closed only on the non-null path, after both the row and the no-row case.
            cursor.close();
        }
    }

    /**
     * Applies saved panel layout from preferences: full screen fills the parent, otherwise a saved
     * position and size replace the default bottom-centred placement.
     */
    void checkWhereToPut(){

        String fullScreen = sharedPreferences.getString(FULL_SCREEN_FOLDER,"no");
        String x = sharedPreferences.getString(loc_x,"");
        String y = sharedPreferences.getString(loc_y,"");
        String sx = sharedPreferences.getString(size_x,"");
        String sy = sharedPreferences.getString(size_y,"");

        // Full screen ignores any saved position and size and shows the panel at once with a 3%
        // top padding.
        if(fullScreen.equalsIgnoreCase("yes")){
            folderMainLay.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            folderMainLay.setPadding(0,h*3/100,0,0);
            folderMainLay.setLayoutParams(params);
            changeToFullScreen = true;


        }else {
            changeToFullScreen = false;

            // Zero-length animations move the panel to the saved spot, and only the end of the y
            // move makes it visible, so it appears directly at that spot.
            if(!x.equalsIgnoreCase("") && !y.equalsIgnoreCase("")){
                float fx = Float.parseFloat(x);
                float fy = Float.parseFloat(y);
                // Saved strings come from Float.toString, so they parse back to the same
                // coordinates.
                folderMainLay.animate().x(fx).setDuration(0);
                folderMainLay.animate().y(fy).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        folderMainLay.setVisibility(View.VISIBLE);
                    }
                }).setDuration(0);
            }else {
                folderMainLay.setVisibility(View.VISIBLE);
            }

            // Saved size is applied with rule-less params, so the default centring and bottom
            // margin no longer hold and position comes from x and y.
            if(!sx.equalsIgnoreCase("") && !sy.equalsIgnoreCase("")){
                int width = Integer.parseInt(sx);
                int height = Integer.parseInt(sy);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width,height);
                folderMainLay.setLayoutParams(params2);
            }
        }
    }

    /**
     * Makes the image a drag handle that resizes lay; the handle follows the finger and lay grows
     * to enclose it, with the final size saved on release.
     */
    void resizeFolder(RelativeLayout lay , ImageView imageView){
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {

                    // Records the offset so the handle does not jump to the finger; e.g. handle at
                    // 900 and finger at raw 950 gives an offset of -50.
                    case MotionEvent.ACTION_DOWN:
                        dXResize = view.getX() - event.getRawX();
                        dYResize = view.getY() - event.getRawY();
                        break;
                    // Stores the size reached; there is no break, so control continues into the
                    // ACTION_CANCEL case and leaves through its break.
                    case MotionEvent.ACTION_UP:
                        editor.putString(size_x , lay.getWidth()+"").commit();
                        editor.putString(size_y , lay.getHeight()+"").commit();

                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:


                        // New handle position is finger plus offset, moved back by 5% of the
                        // width; with w=1080, finger 1000 and offset -50 that is 1000-50-54 = 896.
                        float x = event.getRawX() + dXResize-w*5/100;
                        float y = event.getRawY() + dYResize-w*5/100;

                        // Minimum size: changes apply only while the handle stays right of 30% of
                        // the width and below 25% of the height, e.g. 324 and 500 pixels on
                        // 1080x2000.
                        if(x>w*30/100 && y > h*25/100){

                            view.animate()
                            .x(x)
                            .y(y)
                            .setDuration(0)
                            .start();

                            // Panel size is finger plus offset plus 5% of the width, so the panel
                            // extends past the handle; in the example above width becomes 950+54 =
                            // 1004.
                            int dim_x =  (int) (event.getRawX() + dXResize)+w*5/100;
                            int dim_y =  (int) (event.getRawY() + dYResize)+w*5/100;

                            // Rule-less params, so the panel keeps its x and y and grows right and
                            // down from its top-left corner.
                            lay.setLayoutParams(new RelativeLayout.LayoutParams(dim_x,dim_y));
                        }

                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

    }

    /**
     * Makes lay draggable by its background: on down it notes start positions, on move it shifts
     * by the finger's travel within the screen, on up it saves the new x and y.
     */
    void relocateFolderView(RelativeLayout lay) {

        lay.setOnTouchListener(new View.OnTouchListener() {
            private float dx;
            private float dy;
            private float x1, x2, y1, y2;

            private long startClickTime;
            private final int MAX_CLICK_DURATION = 300;
            private final int MAX_CLICK_DISTANCE = 5;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        dx = x2 - x1;
                        dy = y2 - y1;
                        // Hands touch interception back to the pager in MainActivity, which was
                        // blocked on ACTION_DOWN so the drag is not taken over as a page swipe.
                        MainActivity.view_pager.requestDisallowInterceptTouchEvent(false);

                        float x =  lay.getX();
                        float y = lay.getY();

                        // Saved as strings that checkWhereToPut and the maximize handler parse
                        // back with Float.parseFloat.
                        editor.putString(loc_x,x+"").commit();
                        editor.putString(loc_y,y+"").commit();

                        return true;


                    case MotionEvent.ACTION_MOVE:


                        // Finger travel since ACTION_DOWN in raw screen pixels, cut to whole
                        // pixels.
                        float X = (int) (event.getRawX() - initialTouchX);
                        float Y = (int) (event.getRawY() - initialTouchY);

                        float X1 = initialX + X;
                        float Y1 = initialY + Y;

                        // Each axis moves only while the whole panel stays on screen; e.g. with
                        // w=1080 and a 972-pixel panel, x must stay strictly between 0 and 108,
                        // otherwise x keeps its last value.
                        if (X1 > 0 && X1 < w - lay.getWidth())
                            lay.setX(X1);
                        if (Y1 > 0 && Y1 < h - lay.getHeight())
                            lay.setY(Y1);

                        return true;

                    // Stops any running animation, restores full opacity and records panel and
                    // finger start positions that ACTION_MOVE measures from.
                    case MotionEvent.ACTION_DOWN:
                        MainActivity.view_pager.requestDisallowInterceptTouchEvent(true);
                        lay.clearAnimation();
                        lay.setAlpha(1);
                        initialX = lay.getX();
                        initialY = lay.getY();
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();


                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        x1 = event.getX();
                        y1 = event.getY();
                        return true;


                    // Releases the pager and then returns false, unlike the other handled actions.
                    case MotionEvent.ACTION_CANCEL:
                        MainActivity.view_pager.requestDisallowInterceptTouchEvent(false);
                        break;

                    default:
                        return false;
                }
                return false;
            }

            private float initialX;
            private float initialY;
            private float initialTouchX;
            private float initialTouchY;
        });

    }

    /**
     * Drag listener on each tile; the dragged tile travels as the drag's local state, and a drop
     * swaps the two entries' places in the folder and saves them.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Every drag here is started with the tile view as local state, so this is the tile being
        // dragged.
        View draggedView = (View) event.getLocalState();
        switch (event.getAction()) {

            // Only a drop target marked STILL_VIEW and a drag source marked DRAG_VIEW count; the
            // pair is passed to Constant's helpers while hovering over a tile and after leaving
            // it.
            case DragEvent.ACTION_DRAG_ENTERED:
                if (view.getTag() == Constant.STILL_VIEW && draggedView.getTag() == Constant.DRAG_VIEW) {
                    Constant.gotoDraggedViewLocation(draggedView, draggedView, view);
                }
                break;


            case DragEvent.ACTION_DRAG_EXITED:
                if (view.getTag() == Constant.STILL_VIEW && draggedView.getTag() == Constant.DRAG_VIEW) {
                    Constant.comeBackToStillView(draggedView, draggedView, view);
                }
                break;

            // Dropping on a target swaps the two entries by their ids, which are list indexes,
            // saves the list and rebuilds all tiles; e.g. dragging id 4 onto id 1 puts entry 4 at
            // index 1 and entry 1 at index 4.
            case DragEvent.ACTION_DROP:
                if (view.getTag() == Constant.STILL_VIEW && draggedView.getTag() == Constant.DRAG_VIEW) {
                    Collections.swap(folderItems, view.getId(), draggedView.getId());
                    arrayHelper.saveArray(folder_name, folderItems);
                    loadFOlder();

                }
                break;
            // Sent to every listener that accepted the drag, dropped or not; it clears the shared
            // pick state and makes the dragged view visible again.
            case DragEvent.ACTION_DRAG_ENDED:
                if (view != null && draggedView != null) {
                    Constant.PICK_PAGE_NAME = "";
                    View viewTv = (View) event.getLocalState();
                    if (viewTv != null) {
                        // Posted to the dragged view's queue so the reset runs after the current
                        // drag event has been handled.
                        viewTv.post(new Runnable() {
                            public void run() {

                                Constant.OTHER_PAGE_ITEM = false;

                                // Dragged folder views get the folder still tag back; any other
                                // view gets STILL_VIEW, so it can again be a drop target.
                                if (draggedView.getTag() == Constant.DRAG_VIEW_FOLDER) {
                                    draggedView.setVisibility(View.VISIBLE);
                                    draggedView.setTag(Constant.STILL_VIEW_FOLDER);
                                } else {
                                    draggedView.setVisibility(View.VISIBLE);
                                    draggedView.setTag(Constant.STILL_VIEW);
                                }


                            }
                        });
                    }
                }
                break;


        }

        // Returning true for every action, including ACTION_DRAG_STARTED, keeps each tile
        // receiving later events of the drag.
        return true;
    }

    /**
     * Gestures on an app tile: confirmed single tap launches the app, double tap plays a press
     * animation then opens the app menu, and long press opens the menu and starts a drag.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;
        View view;
        String pName, lName;

        public GestureSwipeListenerApps(Context myContext, View view, String pName, String lName) {
            this.myContext = myContext;
            this.view = view;
            this.pName = pName;
            this.lName = lName;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        /**
         * Fires only once a second tap is ruled out, so a double tap does not also launch the app.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LaunchApp.launcheActivity(context, pName, lName);
            return super.onSingleTapConfirmed(e);
        }


        /**
         * Shrinks the tile to 90% and, when the shrink ends, grows it back and opens the menu at
         * the touch point, using the tile id as the entry index.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1f).setDuration(100);
                    view.animate().scaleY(1f).setDuration(100);
                    showPopApp(view , view.getId() , e.getRawX() , e.getRawY());
                }
            }).setDuration(100);



            return super.onDoubleTap(e);
        }

        /**
         * Marks the tile as the drag source so onDrag accepts it, starts the drag with the tile as
         * local state, and hides the tile while its shadow moves; the menu also opens.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            showPopApp(view , view.getId() , e.getRawX() , e.getRawY());
            view.setTag(Constant.DRAG_VIEW);
            View.DragShadowBuilder myShadow = new MyDragShadowBuilder(view);
            // startDragAndDrop exists from API 24; older versions use startDrag with the same
            // arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.startDragAndDrop(null, myShadow, view, View.DRAG_FLAG_OPAQUE);
            } else {
                view.startDrag(null, myShadow, view, 0);
            }
            view.setVisibility(View.INVISIBLE);

        }


    }

    /**
     * Builds and shows the menu for the app entry at position: shortcut rows when available, then
     * Lock or Unlock, Hide App, App Info, Remove and Uninstall, placed at x,y and kept on screen.
     */
    void showPopApp(View view , int position , float x , float y ) {

        // Reads the package and launch names from the "tag//package//launch name" entry at
        // position.
        String[] split = folderItems.get(position).split("//");

        LinearLayout myLut = new LinearLayout(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        gradientDrawable.setStroke(w / 200, Color.parseColor("#10000000"));
        myLut.setBackground(gradientDrawable);

        final String pName = split[1];
        final String lName = split[2];



        // The choice is kept in the field, where the lock row's delayed click reads it.
        if (Constant.getLockedList(context).contains(pName)) {
            isApplocked = true;
        } else {
            isApplocked = false;
        }


        // Shortcuts are listed only for unlocked apps and only when LauncherUtil reports this
        // launcher as default; reading another app's shortcuts through LauncherApps is allowed
        // only for the default launcher.
        if (!isApplocked && LauncherUtil.isLauncherDefault(context)) {

            LauncherApps launcherApps = (LauncherApps) context.getSystemService(LAUNCHER_APPS_SERVICE);
            ArrayList<ShortcutInfo> list = new ArrayList<>();
            try {
                // The shortcut query API exists from API 25; below that no shortcut rows are
                // added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // Dynamic, manifest-declared and pinned shortcuts of the package are all
                    // requested.
                    ShortcutQuery query = new ShortcutQuery()
                            .setPackage(pName)
                            .setQueryFlags(ShortcutQuery.FLAG_MATCH_DYNAMIC
                                    | ShortcutQuery.FLAG_MATCH_MANIFEST
                                    | ShortcutQuery.FLAG_MATCH_PINNED);

                    // The user handle is derived from the package's uid; a package that cannot be
                    // found throws NameNotFoundException, caught below, so the menu keeps only its
                    // fixed rows.
                    UserHandle userHandle = UserHandle.getUserHandleForUid(context.getPackageManager().getPackageUid(pName, PackageManager.GET_META_DATA));
                    List<ShortcutInfo> listShortcut = launcherApps.getShortcuts(query, userHandle);
                    if (listShortcut != null) {
                        for (int i = 0; i < listShortcut.size(); i++) {
                            final ShortcutInfo shortcutInfo = listShortcut.get(i);
                            // Icon at the screen's density; the row shows the shortcut's short
                            // label.
                            Drawable icon = launcherApps.getShortcutIconDrawable(shortcutInfo, context.getResources().getDisplayMetrics().densityDpi);
                            CharSequence label = shortcutInfo.getShortLabel();
                            LinearLayout linearLayout = addItemSettings(context, icon, "" + label);
                            myLut.addView(linearLayout);
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Starts the shortcut for its own package, id and user, then
                                    // closes the menu.
                                    launcherApps.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null, shortcutInfo.getUserHandle());
                                    if (popupWindowApp != null)
                                        popupWindowApp.dismiss();
                                }
                            });

                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }


       // Lock row shows Unlock for a locked app and Lock otherwise.
       final LinearLayout lockLay ;

        if(isApplocked){
            Drawable unlock = ResourcesCompat.getDrawable(getResources(),R.drawable.unlock_icon, null);
            lockLay = addItemSettings(context , unlock , "Unlock ");
            myLut.addView(lockLay);
        }else {
            Drawable lock = ResourcesCompat.getDrawable(getResources(),R.drawable.lock_icon, null);
            lockLay = addItemSettings(context , lock , "Lock ");
            myLut.addView(lockLay);
        }

        Drawable hide = ResourcesCompat.getDrawable(getResources(),R.drawable.hide_icon_black, null);
        final LinearLayout hideLay = addItemSettings(context , hide , "Hide App");
        myLut.addView(hideLay);

        Drawable appInfo = ResourcesCompat.getDrawable(getResources(),R.drawable.info_icon_black, null);
        final LinearLayout appInfoLay = addItemSettings(context , appInfo , "App Info");
        myLut.addView(appInfoLay);

        Drawable remove = ResourcesCompat.getDrawable(getResources(),R.drawable.remove_icon_black, null);
        final LinearLayout removeLay = addItemSettings(context , remove , "Remove");
        myLut.addView(removeLay);

        Drawable uninstall = ResourcesCompat.getDrawable(getResources(),R.drawable.uninstall_icon_black, null);
        final LinearLayout uninstallLay = addItemSettings(context  , uninstall , "Uninstall");
        myLut.addView(uninstallLay);

        // Popup is 40% of the width and one row height per child; with h=2000 a row is 100 pixels,
        // so five fixed rows and three shortcuts make 800.
        int width_of_popup = w*40/100;
        int height_of_popup =  myLut.getChildCount()*(h*box_height/100);

        myLut.setOrientation(LinearLayout.VERTICAL);
        myLut.setLayoutParams(new ViewGroup.LayoutParams(width_of_popup, height_of_popup));

        // After a 200 ms highlight: close the menu, drop the entry from the list and save it,
        // shrink the tile away, then rebuild all tiles when the shrink finishes.
        removeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                        // position is the tile's index in folderItems, so the entry removed is the
                        // one the tile was built from.
                        folderItems.remove(position);
                        arrayHelper.saveArray(folder_name , folderItems);
                        view.animate().scaleX(0f).setDuration(500);
                        view.animate().scaleY(0f).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                loadFOlder();
                            }
                        }).setDuration(300);
                    }
                }, 200);
            }
        });

        // Locked apps are unlocked; otherwise locking needs a pin, so without one the user is sent
        // to create it and nothing is locked yet.
        lockLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                        if (isApplocked) {
                            Constant.unlockApp(context, pName + "//" + lName);
                        } else {
                            // An empty stored pin means none has been set.
                            if (Constant.getLockPin(context).equalsIgnoreCase("")) {
                                Toast.makeText(context, "Create Pin to Lock Apps", Toast.LENGTH_SHORT).show();
                                Constant.createpin(context);
                            } else {
                                Constant.addApptoLock(context, pName);
                                Toast.makeText(context, "App Locked", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }, 200);
            }
        });



        // Only when Constant.isItemPurchased is true is the app hidden, the menu closed and
        // BlackActivity opened; otherwise a notice and the purchase dialog appear.
        hideLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.isItemPurchased(context)) {
                    Constant.hideApp(context, pName);
                    if (popupWindowApp != null)
                        popupWindowApp.dismiss();
                    startActivity(new Intent(context,BlackActivity.class));
                    Toast.makeText(context, "App hidden", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, "Prime Feature", Toast.LENGTH_SHORT).show();
                    Constant.showPrimeDialog(context);
                }


            }
        });



        // Opens the system details page for the package; when no activity handles it, the general
        // app list opens instead.
        appInfoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appInfoLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appInfoLay.setBackgroundColor(Color.TRANSPARENT);
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + pName));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }
                    }
                }, 200);
            }
        });

        // After the highlight, the menu closes and removal of the package is handed to
        // Constant.uninstallApp.
        uninstallLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uninstallLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uninstallLay.setBackgroundColor(Color.TRANSPARENT);
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                        Constant.uninstallApp(context, pName);
                    }
                }, 200);
            }
        });

        // The menu scales in from its top-left corner unless it has to be moved to fit on screen.
        myLut.setPivotX(0);
        myLut.setPivotY(0);
        // Flips left when the popup would pass the right edge; e.g. w=1080 and x=900 gives 900+432
        // > 1080, so x becomes 468 and the pivot moves to the right.
        if ((x + w*40/100)  > w)  {
            x = x - (w*40/100);
            myLut.setPivotX(w);
        }
        // Flips up by its own height when it would pass the bottom edge, with the pivot moved down
        // to match.
        if ((y + height_of_popup) > h) {
            y = y - height_of_popup;
            myLut.setPivotY(h);
        }

        // Not focusable, unlike the contact menu; the field keeps the window so row clicks can
        // close it.
        popupWindowApp = new PopupWindow(myLut, width_of_popup, height_of_popup,false);
        popupWindowApp.showAtLocation(view, Gravity.TOP|Gravity.START, (int) x, (int) y);

        // Starts at zero scale and grows to full size over 300 ms from the pivot set above.
        myLut.setScaleY(0f);
        myLut.setScaleX(0f);
        myLut.animate().scaleX(1f).setDuration(300);
        myLut.animate().scaleY(1f).setDuration(300);
    }

    /**
     * Builds one menu row: a 5%-of-width icon and a 12sp label side by side, centred vertically,
     * in a row widht% of the width by box_height% of the height.
     */
    LinearLayout addItemSettings(Context context , Drawable drawa,String text)
    {
        Typeface typeface = Constant.getTypeface(context);

        LinearLayout lay = new LinearLayout(context);
        lay .setLayoutParams(new LinearLayout.LayoutParams(widht*w/100, box_height*h/100));
        lay.setPadding(w*3/100,0,w*3/100,0);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(w*5/100,w*5/100));
        imageView.setImageDrawable(drawa);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(w*2/100,0,0,0);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.parseColor("#333333"));

        lay.addView(imageView);
        lay.addView(textView);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setGravity(Gravity.CENTER_VERTICAL);

        return lay;
    }

    /**
     * Gestures on a contact tile: confirmed single tap opens the contact, double tap plays the
     * press animation and opens a Remove-only menu, long press starts a drag, and flings are not
     * handled.
     */
    public class GestureSwipeListenerContact extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;
        View view;
        long id;
        String lookUpkey;

        public GestureSwipeListenerContact(Context myContext, View view, long id, String lookUpkey) {
            this.myContext = myContext;
            this.view = view;
            this.id = id;
            this.lookUpkey = lookUpkey;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        /**
         * Opens the contact by the lookup URI built from the stored id and lookup key; if no
         * activity handles it, the exception is printed and nothing opens.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {


            Intent intent = null;
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = ContactsContract.Contacts.getLookupUri(id, lookUpkey);
                intent.setData(uri);
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e1) {
            }
            return super.onSingleTapConfirmed(e);
        }


        /**
         * Same 90% press animation as app tiles, but it ends in the contact menu, which offers
         * only Remove.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1f).setDuration(100);
                    view.animate().scaleY(1f).setDuration(100);
                    showPopFOlderAndContact(view , view.getId() , e.getRawX() , e.getRawY());
                }
            }).setDuration(100);

            return super.onDoubleTap(e);
        }

        /**
         * Starts the drag like an app tile but opens no menu first.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            view.setTag(Constant.DRAG_VIEW);
            View.DragShadowBuilder myShadow = new MyDragShadowBuilder(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.startDragAndDrop(null, myShadow, view, View.DRAG_FLAG_OPAQUE);
            } else {
                view.startDrag(null, myShadow, view, 0);
            }
            view.setVisibility(View.INVISIBLE);

        }

        /**
         * Returning false leaves flings unhandled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Menu for contact entries with a single Remove row; sizing, placement and scale-in follow
     * showPopApp.
     */
    void showPopFOlderAndContact(View view , int position , float x , float y ) {

        folderItems.get(position).split("//");

        LinearLayout myLut = new LinearLayout(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        gradientDrawable.setStroke(w / 200, Color.parseColor("#10000000"));
        myLut.setBackground(gradientDrawable);

        Drawable remove = ResourcesCompat.getDrawable(getResources(),R.drawable.remove_icon_black, null);
        final LinearLayout removeLay = addItemSettings(context , remove , "Remove");
        myLut.addView(removeLay);



        int width_of_popup = w*40/100;
        int height_of_popup =  myLut.getChildCount()*(h*box_height/100);

        myLut.setOrientation(LinearLayout.VERTICAL);
        myLut.setLayoutParams(new ViewGroup.LayoutParams(width_of_popup, height_of_popup));

        // Removal works as in the app menu: close, drop entry position, save, shrink the tile,
        // rebuild when the shrink ends.
        removeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                        folderItems.remove(position);
                        arrayHelper.saveArray(folder_name,folderItems);
                        view.animate().scaleX(0f).setDuration(500);
                        view.animate().scaleY(0f).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                               loadFOlder();
                            }
                        }).setDuration(300);
                    }
                }, 200);
            }
        });

        myLut.setPivotX(0);
        myLut.setPivotY(0);
        if ((x + w*40/100)  > w)  {
            x = x - (w*40/100);
            myLut.setPivotX(w);
        }
        if ((y + height_of_popup) > h) {
            y = y - height_of_popup;
            myLut.setPivotY(h);
        }

        // Focusable, unlike the app menu, so it takes focus while shown.
        popupWindowApp = new PopupWindow(myLut, width_of_popup, height_of_popup,true);
        popupWindowApp.showAtLocation(view, Gravity.TOP|Gravity.START, (int) x, (int) y);

        myLut.setScaleY(0f);
        myLut.setScaleX(0f);
        myLut.animate().scaleX(1f).setDuration(300);
        myLut.animate().scaleY(1f).setDuration(300);
    }

    /**
     * Drag shadow one eighth larger than the tile, drawn as the tile scaled up, with the finger at
     * its centre.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Point mScaleFactor;

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {

            // Integer eighths: a 160x220 tile gives a 180x247 shadow.
            int width = getView().getWidth() + getView().getWidth() / 8;
            int height = getView().getHeight() + getView().getHeight() / 8;
            size.set(width, height);
            // Keeps the size point so onDrawShadow, which the framework calls after this method,
            // can work out the scale.
            mScaleFactor = size;

            // The touch point is the centre of the shadow, so the shadow stays centred under the
            // finger.
            touch.set(size.x / 2, size.y / 2);
        }

        /**
         * Scales the canvas by shadow size over view size, e.g. 180/160 = 1.125, so the
         * normal-size drawing of the tile fills the larger shadow.
         */
        @Override
        public void onDrawShadow(Canvas canvas) {
            canvas.scale((float) mScaleFactor.x / getView().getWidth(),
                    (float) mScaleFactor.y / getView().getHeight());
            getView().draw(canvas);
        }
    }
}
