/*
 * Shows the apps listed as hidden as a grid of tiles on a full-window panel, and gives each tile a
 * menu for shortcuts, locking, unhiding, app details and uninstalling. onCreate builds the panel,
 * its close control and the flow layout, then loadFOlder matches the stored hidden package names
 * against PInfo.apps and creates one tile per match. Each tile sends its touches to its own
 * gesture listener: a single tap launches the app, while a double tap or long press calls
 * showPopApp with the tile's id, which is its index in hiddenInfoList. The open menu is kept in
 * popupWindowApp so later actions can dismiss it. Closing finishes this activity and starts
 * MainActivity.
 */
package valrodex.os.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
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
import androidx.core.content.res.ResourcesCompat;

import cn.lankton.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class HiddenAppsActivity extends AppCompatActivity {

    /**
     * folderMainLay is the panel built in code and added to mainlay, the root from the layout
     * file; a click that reaches mainlay closes the screen.
     */
    RelativeLayout folderMainLay,mainlay;
    FlowLayout flowLayout;
    /**
     * Pixel size of the display; every size, margin and padding below is a percentage of one of
     * these two values.
     */
    int screenWidth, screenHeight;
    TextView empty_text_view;
    ArrayHelper arrayHelper;
    /**
     * Filled by loadFOlder; the tile at position i gets view id i, and showPopApp uses that id to
     * index this list, so the list and the tiles must be rebuilt together.
     */
    ArrayList<PInfo> hiddenInfoList ;
    /**
     * Percent of screen width for each menu row built by addItemSettings.
     */
    int widht = 45;
    int main_height = 38;
    /**
     * Percent of screen height for each menu row; showPopApp also multiplies it by the row count
     * to get the popup height.
     */
    int box_height = 5;
    PopupWindow popupWindowApp;
    /**
     * Reassigned on every showPopApp call and read again later inside the delayed lock handler, so
     * it reflects the most recently opened menu.
     */
    boolean isApplocked = false; // to check if the app is locked for popup menu
    Context context;
    String FULL_SCREEN_FOLDER = "FULL_SCREEN_FOLDER";
    ImageView folderResizer;
    /**
     * Preference keys in "mypref"; resizeFolder writes the two size keys as decimal strings when
     * the finger is lifted.
     */
    String loc_x = "folder_loc_x";
    String loc_y = "folder_loc_y";
    String size_x = "folder_size_x";
    String size_y = "folder_size_y";
    /**
     * Offset between the resize handle's position and the raw finger position, captured on
     * ACTION_DOWN and added back on every ACTION_MOVE.
     */
    float dXResize=0, dYResize=0;
    /**
     * Set to true by checkWhereToPut once the panel has been switched to fill its parent.
     */
    boolean changeToFullScreen = false;
    String iconPackName="";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Typeface typeface;

    /**
     * Builds the whole view tree in order: window colours, the panel and its full-screen layout,
     * the hidden resize handle, the top bar with the close icon, then the flow layout; loadFOlder
     * comes last because it clears flowLayout and writes to empty_text_view, so both must already
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        typeface = Constant.getTypeface(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        // Replaces the transparent colour set a few lines above, so the status bar ends up white.
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);
        setContentView(R.layout.hidden_app_act);
        iconPackName = Constant.getIconPack(context);
        sharedPreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        mainlay = findViewById(R.id.mainlay);
        folderMainLay = new RelativeLayout(context);
        empty_text_view = findViewById(R.id.empty_text_view);
        // Padding is 5% of screen width on every side; on a 1080 px wide screen that is 54 px.
        empty_text_view.setPadding(5*screenWidth/100,5*screenWidth/100,5*screenWidth/100,5*screenWidth/100);
        // Initial panel box: 90% by 60% of the screen, centred horizontally, anchored to the
        // bottom with an 8% bottom margin; checkWhereToPut below replaces these params.
        RelativeLayout.LayoutParams mainLayoutParams =  new RelativeLayout.LayoutParams(screenWidth*90/100,screenHeight*60/100);
        mainLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayoutParams.setMargins(0,0,0,8*screenHeight/100);
        folderMainLay.setLayoutParams(mainLayoutParams);
        folderMainLay.setBackgroundColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        mainlay.addView(folderMainLay);
        mainlay.setBackgroundColor(Color.parseColor("#50000000"));

        // Hidden first; checkWhereToPut on the next line makes it visible again after switching to
        // the full-screen layout.
        folderMainLay.setVisibility(View.INVISIBLE);
        checkWhereToPut();

        folderResizer = new ImageView(context);
        // Square handle, 10% of screen width, pinned to the panel's bottom-right corner; it starts
        // GONE.
        RelativeLayout.LayoutParams folderResizerparams =  new RelativeLayout.LayoutParams(10*screenWidth/100,10*screenWidth/100);
        folderResizerparams.addRule(RelativeLayout.ALIGN_PARENT_END);
        folderResizerparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        folderResizer.setLayoutParams(folderResizerparams);
        folderResizer.setImageResource(R.drawable.resize_icon_folder);
        folderResizer.setPadding(2*screenWidth/100,2*screenWidth/100,2*screenWidth/100,2*screenWidth/100);
        folderMainLay.addView(folderResizer);
        folderResizer.setVisibility(View.GONE);

        LinearLayout topbar= new LinearLayout(context);
        // Top bar is 3% of screen height tall, matching the 3% top padding checkWhereToPut gives
        // the panel.
        RelativeLayout.LayoutParams topbarparams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,screenHeight*3/100);
        topbar.setLayoutParams(topbarparams);
        folderMainLay.addView(topbar);
        topbar.setOrientation(LinearLayout.HORIZONTAL);
        topbar.setGravity(Gravity.START);

        ImageView maximize = new ImageView(context);
        LinearLayout.LayoutParams maximizeparams = new LinearLayout.LayoutParams(6*screenHeight/100,5*screenHeight/100);
        maximize.setPadding(0,1*screenHeight/100,0,1*screenHeight/100);
        maximize.setLayoutParams(maximizeparams);
        maximize.setImageResource(R.drawable.folder_maximize_icon);
        topbar.addView(maximize);
        // The maximize icon is added to the bar but kept GONE, so it takes no space in the row.
        maximize.setVisibility(View.GONE);

        final ImageView closeIcon = new ImageView(context);
        // The close icon is a red circle 2% of screen height across, drawn as an oval
        // GradientDrawable background behind the image.
        LinearLayout.LayoutParams closeIconparams = new LinearLayout.LayoutParams(2*screenHeight/100,2*screenHeight/100);
        closeIconparams.setMargins(2*screenWidth/100,0,2*screenWidth/100,2*screenWidth/100);
        closeIcon.setLayoutParams(closeIconparams);
        closeIcon.setPadding(1*screenWidth/100,1*screenWidth/100,1*screenWidth/100,1*screenWidth/100);
        GradientDrawable shape2 =  new GradientDrawable();
        shape2.setColor(Color.parseColor(Constant.RED_CIRCLE_COLOR));
        shape2.setShape(GradientDrawable.OVAL);
        closeIcon.setBackground(shape2);
        topbar.addView(closeIcon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the close glyph first and then acting 100 ms later gives the tap a
                // visible response before the activity finishes.
                closeIcon.setImageResource(R.drawable.folder_close_icon);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getDrawable is non-null here because the glyph was set just before the
                        // delay was posted.
                        closeIcon.getDrawable().setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.MULTIPLY);
                        closeIcon.setBackgroundColor(Color.TRANSPARENT);
                        finish();
                        startActivity(new Intent(context,MainActivity.class));
                    }
                },100);

            }
        });

        // Taps that no child consumes (tiles and the close icon handle their own) reach this root
        // and close the screen at once, with no delay.
        mainlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(context,MainActivity.class));
            }
        });
        ///////////////////////////////////////   END Folder menu ///////////////////////////////////////

        /////////////////////////////////////   flow layout for appViews///////////////////////////////////////
        flowLayout = new FlowLayout(context);
        RelativeLayout.LayoutParams flowLayparams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 3% of width at the sides and 6% of height at top and bottom; the layout
        // wraps its content and sits at the panel's bottom.
        flowLayparams.setMargins(3*screenWidth/100,6*screenHeight/100,3*screenWidth/100,6*screenHeight/100);
        flowLayparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flowLayout.setLayoutParams(flowLayparams);
        folderMainLay.addView(flowLayout);
        // Populates the tiles now that flowLayout is attached to the panel.
        loadFOlder();

    }// end onCreate

    /**
     * Rebuilds every tile from scratch; it runs from onCreate and again after an app is unhidden,
     * so removing old views first keeps them from piling up.
     */
    void loadFOlder(){
        arrayHelper = new ArrayHelper(context);
        flowLayout.removeAllViews();
        ArrayList<String> hiddenAppList  = new ArrayList();
        // Copies the stored hidden package names into a local list used only for the lookups
        // below.
        hiddenAppList .addAll(Constant.getHiddenApp(context));

        hiddenInfoList = new ArrayList<PInfo>();
        // The empty message appears only when no name is stored; if names exist but none match
        // PInfo.apps, no tiles and no message are shown.
        if ( hiddenAppList.size()==0){
            empty_text_view.setVisibility(View.VISIBLE);
            empty_text_view.setTextColor(Color.parseColor("#111111"));
            empty_text_view.setTypeface(typeface);
            empty_text_view.setText("No hidden apps found!");
            empty_text_view.bringToFront();
        }

        // Walks PInfo.apps in its own order, so tile order follows that list rather than the
        // stored hidden list, and a stored name with no matching entry gets no tile.
        for (int j = 0; j < PInfo.apps.size(); j++) {
            PInfo p = PInfo.apps.get(j);
            if (hiddenAppList.contains(p.getPname())){
                hiddenInfoList.add(p);
            }
        }


        for (int i = 0; i < hiddenInfoList.size(); i++) {
            PInfo p = hiddenInfoList.get(i);
            final String pname =  p.getPname();
            final String lname =  p.getLaunchName();
            RelativeLayout appLay = new RelativeLayout(context);
            // Tile box of 16% width by 11% height with a 1% margin; on a 1080x1920 screen that is
            // 172x211 px with 10 px margins.
            LinearLayout.LayoutParams appLayparams =  new LinearLayout.LayoutParams(16 * screenWidth / 100, 11 * screenHeight / 100);
            appLayparams.setMargins( screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
            appLay.setLayoutParams(appLayparams);
            appLay.setGravity(RelativeLayout.CENTER_HORIZONTAL);

            ImageView image = new ImageView(context);
            // Icon is 18% of width square with 3% padding; on a 1080 px screen 194 px with 32 px
            // padding.
            RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(18 * screenWidth / 100, 18 * screenWidth / 100);
            imgparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            image.setLayoutParams(imgparams);
            // Icon lookup uses the icon pack name read once in onCreate, so a pack change shows
            // only after the activity is recreated.
            image.setImageDrawable(Constant.getAppIcon(context,pname,lname,iconPackName));
            image.setPadding(3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100);
            appLay.addView(image);

            ApplicationInfo applicationInfo = null;
            final TextView itemTextView = new TextView(context);
            RelativeLayout.LayoutParams itemTextViewparams = new RelativeLayout.LayoutParams(18 * screenWidth / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
            itemTextViewparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            itemTextViewparams.setMargins(0, 0, 0, screenWidth / 100);
            itemTextView.setLayoutParams(itemTextViewparams);
            final PackageManager pm = context.getApplicationContext().getPackageManager();
            // A package that is no longer installed throws NameNotFoundException; applicationInfo
            // is then left null and the label falls back to "(unknown)".
            try {
                applicationInfo = pm.getApplicationInfo(pname, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                applicationInfo = null;
            }
            // getApplicationLabel may return any CharSequence, such as styled text, so it is turned
            // into a String rather than cast.
            final String applicationName = String.valueOf(applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "(unknown)");
            itemTextView.setText(applicationName);
            itemTextView.setGravity(Gravity.CENTER);
            appLay.addView(itemTextView);
            itemTextView.setTextColor(Color.parseColor("#333333"));
            flowLayout.addView(appLay);
            // One line, cut with an ellipsis at the end, so long names do not grow the tile.
            itemTextView.setMaxLines(1);
            itemTextView.setEllipsize(TextUtils.TruncateAt.END);
            appLay.setTag(Constant.STILL_VIEW);
            // The id is the tile's index in hiddenInfoList; GestureSwipeListenerApps passes it to
            // showPopApp to find the tile's app.
            appLay.setId(i);
            // Each tile gets its own listener and detector, so gesture state from one tile never
            // mixes with another.
            final GestureSwipeListenerApps listner = new GestureSwipeListenerApps(context,appLay,pname,lname);
            final GestureDetector gestureDetectorStill = new GestureDetector(context, listner);
            appLay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true always makes the tile consume every touch, so the detector
                    // sees the full gesture and mainlay's close click never fires from a tile.
                    gestureDetectorStill.onTouchEvent(motionEvent);
                    return true;
                }
            });
        }

    }


    /**
     * Makes the panel visible and swaps the bottom-anchored 90% by 60% params from onCreate for
     * params that fill the parent, with top padding of 3% of screen height, then records
     * full-screen mode.
     */
    void checkWhereToPut(){
        String folder_loc_x = sharedPreferences.getString(loc_x,"");
        String folder_loc_y = sharedPreferences.getString(loc_y,"");
        String folder_size_x = sharedPreferences.getString(size_x,"");
        String folder_size_y = sharedPreferences.getString(size_y,"");
        folderMainLay.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params;
        params =  new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        folderMainLay.setPadding(0,3*screenHeight/100,0,0);
        folderMainLay.setLayoutParams(params);
        changeToFullScreen = true;
    }


    //////////////////////////////start Resize folder////////////////////////////////////////

    void resizeFolder(final RelativeLayout resizeLay, ImageView resizeIcon){
        // Drag handler for a resize handle: on ACTION_DOWN it stores the handle-to-finger offset,
        // on ACTION_MOVE it moves the handle with the finger and resizes resizeLay to follow, and
        // on ACTION_UP it saves the resulting size.
        resizeIcon.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dXResize = view.getX() - event.getRawX();
                        dYResize = view.getY() - event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Worked example, screen 1080 px wide so 5% is 54: down at raw (900,1500)
                        // with the handle at (950,1600) gives offsets 50 and 100; moving to
                        // (800,1400) places the handle at (796,1446) and sizes the layout 904 by
                        // 1554.
                        float x=event.getRawX() + dXResize- 5*screenWidth/100;
                        float y=event.getRawY() + dYResize- 5*screenWidth/100;
                        // Zero duration makes the move take effect at once, so the handle tracks
                        // the finger with no lag.
                        view.animate()
                                .x(x)
                                .y(y)
                                .setDuration(0)
                                .start();
                        // dynamic resize
                        int layout_width = (int) (event.getRawX() + dXResize)+ 5*screenWidth/100;
                        int layout_height = (int) (event.getRawY() + dYResize)+ 5*screenWidth/100;
                        // New params carry no alignment rules, so any rules resizeLay had are
                        // dropped and only its width and height are set.
                        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(layout_width, layout_height);
                        resizeLay.setLayoutParams(params);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Sizes are saved as strings because the size keys are read back with
                        // getString; each commit writes synchronously.
                        editor.putString(size_x,""+resizeLay.getWidth())
                                .commit();
                        editor.putString(size_y,""+resizeLay.getHeight())
                                .commit();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    // Returning false leaves any other action unhandled by this listener.
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /////////////////////////////////////////////  END RESIZE FOLDER ////////////////////////////////
    //////////////////////////////////////////// POP UP MENU ////////////////////////////////////////////

    void showPopApp(View anchorView, final int id, final float x , final float y) {
        // id is the tile's view id, i.e. its index in hiddenInfoList; x and y are raw screen
        // coordinates of the touch, used to place the menu. Rows are added top to bottom: optional
        // app shortcuts, lock or unlock, unhide, app info, uninstall.
        final PInfo p = hiddenInfoList.get(id);
        final LinearLayout popuplayout = new LinearLayout(context);
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        // Stroke is screenWidth/200 px, 5 px on a 1080 px wide screen.
        shape.setStroke(screenWidth/200,Color.parseColor("#10000000"));
        popuplayout.setBackground(shape);

        final String pName = p.getPname();
        final String lName = p.getLaunchName();

        // Lock state comes from whether this package name is in the stored locked list.
        if (Constant.getLockedList(context).contains(pName)) {
            isApplocked = true;
        } else {
            isApplocked = false;
        }


        ////////  Shortcuts for default launcher user ////////
        if (!isApplocked && LauncherUtil.isLauncherDefault(context)){
            List<ShortcutInfo> shortcutInfoList = new ArrayList<ShortcutInfo>();
            final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            try {
                // ShortcutQuery exists from API 25 (N_MR1); on older devices the menu has no
                // shortcut rows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                            .setPackage(pName)
                            .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC|LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED|LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
                    // The user handle is derived from the package's uid; a missing package throws
                    // NameNotFoundException, caught below, and the menu is still built without
                    // shortcut rows.
                    UserHandle userHandle = UserHandle.getUserHandleForUid(context.getPackageManager().getPackageUid(pName, PackageManager.GET_META_DATA));
                    List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, userHandle);
                    if (shortcuts != null) {
                        for (int i = 0; i < shortcuts.size(); i++) {
                            final ShortcutInfo shortcutInfo = shortcuts.get(i);
                            // Icons are requested at the screen's density so they match the
                            // display.
                            Drawable iconDrawable = launcherApps.getShortcutIconDrawable(shortcutInfo, context.getResources().getDisplayMetrics().densityDpi);
                            CharSequence shortLabel = shortcutInfo.getShortLabel();
                            LinearLayout shortcut = addItemSettings(context, iconDrawable, "" + shortLabel);
                            popuplayout.addView(shortcut);
                            shortcut.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Starts the shortcut with no source bounds or options, then
                                    // closes the menu.
                                    launcherApps.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null, shortcutInfo.getUserHandle());
                                    if (popupWindowApp != null) {
                                        popupWindowApp.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }




        // Final so the click listener below can refer to the row it is attached to.
        final LinearLayout LockAppLay;

        if (isApplocked){
            Drawable unlockicon = ResourcesCompat.getDrawable(getResources(), R.drawable.unlock_icon, null);
            LockAppLay = addItemSettings(context, unlockicon,"Unlock ");
            popuplayout.addView(LockAppLay);
        } else {
            Drawable lock = ResourcesCompat.getDrawable(getResources(),R.drawable.lock_icon, null);
            LockAppLay = addItemSettings(context, lock,"Lock ");
            popuplayout.addView(LockAppLay);
        }

        Drawable hideicon = ResourcesCompat.getDrawable(getResources(),R.drawable.unhide_icon, null);
        final LinearLayout unhideAppLay = addItemSettings(context, hideicon,"unhide App");
        popuplayout.addView(unhideAppLay);


        Drawable info_icon = ResourcesCompat.getDrawable(getResources(),R.drawable.info_icon_black, null);
        final LinearLayout appInfoLay = addItemSettings(context, info_icon,"App Info");
        popuplayout.addView(appInfoLay);

        Drawable uninstallicon = ResourcesCompat.getDrawable(getResources(),R.drawable.uninstall_icon_black, null);
        final LinearLayout uninstallLay = addItemSettings(context, uninstallicon,"Uninstall");
        popuplayout.addView(uninstallLay);
        
        int width = 40*screenWidth/100;
        // Height is rows times 5% of screen height; with no shortcuts there are 4 rows, so 4 x 96
        // = 384 px on a 1920 px tall screen.
        int height = popuplayout.getChildCount() * (box_height*screenHeight/100);
        popuplayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams popuplayoutparms = new  ViewGroup.LayoutParams(width,height);
        popuplayout.setLayoutParams(popuplayoutparms);
        // ############ click Listeners ####################

        LockAppLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row flashes white, then after 200 ms the menu closes and the lock action
                // runs.
                LockAppLay.setBackgroundColor(Color.WHITE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss(); }
                        if (isApplocked){
                            //unlock app
                            Constant.unlockApp(context, pName + "//" + lName);
                        } else {
                            // lock app
                            if (Constant.getLockPin(context).equalsIgnoreCase("")){
                                Toast.makeText(context,"Create Pin to Lock Apps",Toast.LENGTH_SHORT).show();
                                Constant.createpin(context);
                            }else {
                                Constant.addApptoLock(context, pName );
                                Toast.makeText(context,"App Locked",Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                },200);


            }
        });

        unhideAppLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unhiding runs immediately, without the delay used by the other rows.
                Constant.unhideApp(context,pName);
                if (popupWindowApp != null) {
                    popupWindowApp.dismiss();
                }
                // Rebuilding refreshes hiddenInfoList and the tile ids together, so the unhidden
                // app leaves the grid and the later ids stay valid indexes.
                loadFOlder();
                startActivity(new Intent(context,BlackActivity.class));
                Toast.makeText(context,"App unhidden",Toast.LENGTH_SHORT).show();
            }
        });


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
                        // Opens the system details page for this package through a "package:" URI;
                        // if no activity handles it, the general manage-applications screen opens
                        // instead.
                        Intent intent = null;
                        try {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" +pName));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent intent1 = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent1);
                        }
                    }
                },200);
            }
        });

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

                        // Uninstall is handed to Constant after the same 200 ms flash and menu
                        // dismissal as the other rows.
                        Constant.uninstallApp(context,pName);

                    }
                }, 200);

            }
        });


        // popup anchor
        popuplayout.setPivotY(0);
        // Pivot at the top-left by default, so the scale-in grows from the touch point.
        popuplayout.setPivotX(0);
        int finalX;
        int finalY;
        int popupWidth = width;
        int popupHeight = height;
        // Flips the menu to the left of the touch if it would pass the right edge; e.g. width
        // 1080, menu 432, x 900 gives 1332 > 1080, so finalX = 468 and the pivot moves right so it
        // grows leftward.
        if (x + popupWidth > screenWidth) {
            finalX = (int) (x - popupWidth);
            popuplayout.setPivotX(screenWidth);
        }else {
            finalX = (int) x;
        }
        // Same flip vertically: height 1920, menu 384, y 1700 gives 2084 > 1920, so finalY = 1316
        // and the pivot moves down so it grows upward.
        if (y + popupHeight > screenHeight) {
            finalY = (int) (y - popupHeight);
            popuplayout.setPivotY(screenHeight);
        } else {
            finalY = (int) y;
        }
        // Focusable popup sized to the computed box; START|TOP gravity makes finalX and finalY
        // offsets from the screen's top-left corner.
        popupWindowApp = new PopupWindow( popuplayout, popupWidth, popupHeight,true);
        popupWindowApp.showAtLocation( anchorView, Gravity.START | Gravity.TOP, finalX,finalY);
        // Scale is set to 0 after showing, then both axes animate to 1 over 300 ms; the two
        // animate calls share one ViewPropertyAnimator, so they run together.
        popuplayout.setScaleY(0);
        popuplayout.setScaleX(0);
        popuplayout.animate().scaleX(1).setDuration(300);
        popuplayout.animate().scaleY(1).setDuration(300);
    }// end show pop Apps menu

    /**
     * Safe to call before any menu has been shown, since the null check skips the dismiss.
     */
    void hidePopUpApp(){
        if (popupWindowApp != null) {
            popupWindowApp.dismiss();
        }
    }

    /////////////////////////////////// Drag shadow builder class
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        // Shadow size, used to scale the view when drawing
        private Point mScaleFactor;

        // Constructor. Stores the View.
        public MyDragShadowBuilder(View view) {
            super(view);
        }

        // Defines a callback that sends the drag shadow dimensions and touch point back to the
        // system.
        @Override
        public void onProvideShadowMetrics (Point size, Point touch){
            // Sets the width of the shadow to one eighth more than the width of the original View
            int width = (getView().getWidth()) + (getView().getWidth()/8);
            // Sets the height of the shadow to one eighth more than the height of the original View
            int height = getView().getHeight() + (getView().getHeight()/8);
            size.set(width, height);
            // mScaleFactor refers to the same Point passed in as size, so onDrawShadow reads the
            // enlarged size; a 200x160 view gives a 225x180 shadow.
            mScaleFactor = size;
            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width/2, height/2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales the canvas by shadow size over view size, 1.125 on each axis in that example,
            // so the view is drawn filling the larger shadow; onProvideShadowMetrics must run
            // first to set mScaleFactor.
            canvas.scale((float)mScaleFactor.x/getView().getWidth(),(float)mScaleFactor.y/getView().getHeight());
            getView().draw(canvas);
        }
    }

    /**
     * Builds one menu row: a square icon 5% of screen width and a 12sp label, laid out
     * horizontally and centred vertically. The row is widht% of width by box_height% of height,
     * 486x96 px on a 1080x1920 screen, and the typeface is read from the given context on each
     * call.
     */
    LinearLayout addItemSettings(Context context,Drawable icon, String text){

        Typeface typeface = Constant.getTypeface(context);

        LinearLayout containerLay = new LinearLayout(context);
        LinearLayout.LayoutParams layoutparms = new LinearLayout.LayoutParams(widht*screenWidth/100,box_height*screenHeight/100);
        containerLay.setLayoutParams(layoutparms);
        containerLay.setPadding(3*screenWidth/100,0,3*screenWidth/100,0);

        ImageView newicon = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5*screenWidth/100,5*screenWidth/100);
        newicon.setLayoutParams(params);
        newicon.setImageDrawable(icon);

        TextView textview = new TextView(context);
        LinearLayout.LayoutParams textviewParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textviewParms.setMargins(2*screenWidth/100,0,0,0);
        textview.setLayoutParams(textviewParms);
        textview.setText(text);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        textview.setTypeface(typeface);
        textview.setTextColor(Color.parseColor("#333333"));

        containerLay.addView(newicon);
        containerLay.addView(textview);
        containerLay.setOrientation(LinearLayout.HORIZONTAL);
        containerLay.setGravity(Gravity.CENTER_VERTICAL);
        return  containerLay;
    }



    /////////////////////////////////// Start Gesture listener class
    public class GestureSwipeListenerApps extends  GestureDetector.SimpleOnGestureListener {
        /**
         * The tile this listener serves; its id is the index that showPopApp reads from
         * hiddenInfoList.
         */
        View view;
        final Context myContext;
        String pName,lName;

        public GestureSwipeListenerApps(Context context,View view, String pName,String lName){
            super();
            this.myContext = context;
            this.view = view;
            this.pName = pName;
            this.lName = lName;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // The default onDown returns false; the tile's touch listener returns true anyway, so
            // the rest of the gesture still reaches the detector.
            return super.onDown(event);
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A confirmed single tap fires only after the double-tap timeout passes, so a double
            // tap does not also launch the app.
            LaunchApp.launcheActivity(context,pName,lName);
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(final MotionEvent event) {
            // Shrinks the tile to 90% and, when that ends, restores it and opens the menu; both
            // calls set up the same ViewPropertyAnimator, so the last setDuration(100) governs the
            // shrink.
            view.animate().scaleX(0.90f).setDuration(300);
            view.animate().scaleY(0.90f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1f).setDuration(100);
                    view.animate().scaleY(1f).setDuration(100);
                    // Raw coordinates are screen-relative, matching the screen-size checks
                    // showPopApp uses to flip the menu.
                    showPopApp(view,view.getId(),event.getRawX(),event.getRawY());
                }
            }).setDuration(100);
            return super.onDoubleTap(event);
        }

        @Override
        public void onLongPress(final MotionEvent event) {
            // A long press gives the same shrink, restore and menu as a double tap.
            super.onLongPress(event);
            view.animate().scaleX(0.90f).setDuration(300);
            view.animate().scaleY(0.90f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1f).setDuration(100);
                    view.animate().scaleY(1f).setDuration(100);
                    showPopApp(view,view.getId(),event.getRawX(),event.getRawY());
                }
            }).setDuration(100);


        }
    }   // end swipe Gesture listener class



}
