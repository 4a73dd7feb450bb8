/*
 * Builds a quick-settings panel for the launcher drawer as a three-by-three grid of tiles, filled
 * from a saved list of setting keys, with the fifth tile (index 4) fixed as a shortcut to the
 * system settings screen. doHomeSettings rebuilds the whole grid from that list, and it runs again
 * after every edit: after a pick in the chooser dialog's adapter, and after drag-and-drop, where
 * onDrag swaps two entries or sets one to "empty" and saves the list. Tapping a tile acts on its
 * key. Navigation keys go to an accessibility service; Wi-Fi, Bluetooth, rotation and torch are
 * toggled in place; other keys open system screens or slide in volume or brightness slider panels.
 * Tile backgrounds from onDrawable and offDrawable show on or off state, and the static flashOn
 * flag carries torch state between the fragment and FlashlightProvider.
 */
package valrodex.os.launcher;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own drag listener. Each movable tile and the remove icon register it, so a
 * single onDrag method handles both swapping tiles and clearing them.
 */
public class SlideBarQuickSettings extends Fragment implements View.OnDragListener {

    /**
     * Static, so torch state outlives any single fragment instance. It decides whether the next
     * tap turns the torch on or off, and which background a rebuilt torch tile gets.
     */
    public static boolean flashOn = false;
    int screenWidth;
    int screenHeight;
    RelativeLayout mainLay;
    Context context;
    Dialog dialog;
    FlowLayout flowLay;
    /**
     * Index of the empty tile that opened the chooser dialog. The adapter's click handler reads it
     * to decide which list slot gets the picked key.
     */
    private int chooseSettingId = 0;
    /**
     * Built again on every doHomeSettings call, so these fields always point at the tiles
     * currently on screen. lay5 is the fixed settings tile that shows and hides the remover.
     */
    LinearLayout lay1, lay2, lay3, lay4, lay5, lay6, lay7, lay8, lay9;
    ImageView removeImage;
    RelativeLayout boxlay;
    LinearLayout boxLay2;
    /**
     * box1 to box3 drive the music, alarm and ring volumes in the volume panel. brightnessBox
     * drives screen brightness in the separate brightness panel.
     */
    BoxedVertical box1, box2, box3, brightnessBox;

    ImageView volume_icon, alarm_icon, phone_icon;

    /**
     * Keeps the host context, which every view built in code here and every system-service lookup
     * needs. It is set before onCreateView runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Reads the screen size first, because every size below and in doHomeSettings is a percentage
     * of it. It then builds the grid and sets up the hidden remove icon that dragged tiles are
     * dropped on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settins_frag, container, false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        mainLay = view.findViewById(R.id.mainlay);
        boxlay = view.findViewById(R.id.boxLay);
        box1 = view.findViewById(R.id.box1);
        box2 = view.findViewById(R.id.box2);
        box3 = view.findViewById(R.id.box3);
        flowLay = view.findViewById(R.id.flowLay);
        // The grid is 30% of the screen height on each side, and each tile is 10%. At a height of
        // 2000 px that gives a 600 px grid and 200 px tiles, which is room for three tiles per
        // row.
        RelativeLayout.LayoutParams flowParams = new RelativeLayout.LayoutParams(screenHeight * 30 / 100, screenHeight * 30 / 100);
        flowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        flowLay.setLayoutParams(flowParams);

        removeImage = view.findViewById(R.id.removeImage);
        volume_icon = view.findViewById(R.id.volume_icon);
        alarm_icon = view.findViewById(R.id.alarm_icon);
        phone_icon = view.findViewById(R.id.phone_icon);

        boxLay2 = view.findViewById(R.id.boxLay2);
        brightnessBox = view.findViewById(R.id.brightnessBox);

        // Has to run after flowLay is found and the screen size is read, because it adds tiles
        // sized from screenHeight into flowLay.
        doHomeSettings();
        // The remove icon is 18% of the screen width and padded by 5% on every side. At a width of
        // 1080 px that is a 194 px square with 54 px of padding, centred over the same spot as the
        // middle tile.
        RelativeLayout.LayoutParams tempParam = new RelativeLayout.LayoutParams(screenWidth * 18 / 100, screenWidth * 18 / 100);
        tempParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        removeImage.setLayoutParams(tempParam);
        removeImage.setPadding(screenWidth * 5 / 100, screenWidth * 5 / 100, screenWidth * 5 / 100, screenWidth * 5 / 100);
        removeImage.setImageResource(R.drawable.remove_icon);
        // onDrag checks for this exact string literal with ==. The check matches only because both
        // sides are the same interned literal.
        removeImage.setTag("REMOVER");
        removeImage.setOnDragListener(this);
        return view;
    }

    /**
     * Zooms the middle tile out while the remove icon zooms in over it, so while a drag is under
     * way the centre of the grid becomes the drop target for deleting. Nothing happens until
     * doHomeSettings has created lay5.
     */
    void showRemover() {
        if (lay5 != null) {
            removeImage.setVisibility(View.VISIBLE);
            removeImage.getDrawable().setColorFilter(Color.parseColor("#fbfbfb"), PorterDuff.Mode.MULTIPLY);
            YoYo.with(Techniques.ZoomOut)
                    .duration(300)
                    .playOn(lay5);
            YoYo.with(Techniques.ZoomIn)
                    .duration(300)
                    .playOn(removeImage);
        }

    }

    /**
     * Undoes showRemover by zooming the middle tile back in and the remove icon out.
     */
    void hideRemover() {
        if (lay5 != null) {
            YoYo.with(Techniques.ZoomIn)
                    .duration(300)
                    .playOn(lay5);
            YoYo.with(Techniques.ZoomOut)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            removeImage.setVisibility(View.GONE);
                        }
                    })
                    .duration(300)
                    .playOn(removeImage);
        }
    }

    /**
     * Throws away the current tiles and builds nine new ones from the saved settings list. Each
     * tile is a LinearLayout cell holding a view from getOneView, and each gets a click listener,
     * a long-click listener for dragging and, except for index 4, this fragment as a drop
     * listener.
     */
    void doHomeSettings() {
        // Clears the old tiles first, so that rebuilding after a drop or a dialog pick replaces
        // the grid instead of adding a second set of tiles.
        flowLay.removeAllViews();
        lay1 = new LinearLayout(context);
        lay2 = new LinearLayout(context);
        lay3 = new LinearLayout(context);
        lay4 = new LinearLayout(context);
        lay5 = new LinearLayout(context);
        lay6 = new LinearLayout(context);
        lay7 = new LinearLayout(context);
        lay8 = new LinearLayout(context);
        lay9 = new LinearLayout(context);

        flowLay.addView(lay1);
        flowLay.addView(lay2);
        flowLay.addView(lay3);
        flowLay.addView(lay4);
        flowLay.addView(lay5);
        flowLay.addView(lay6);
        flowLay.addView(lay7);
        flowLay.addView(lay8);
        flowLay.addView(lay9);

        // Every tile is 10% of the screen height on each side, so three fit across the 30% grid.
        RelativeLayout.LayoutParams tempParam = new RelativeLayout.LayoutParams(screenHeight * 10 / 100, screenHeight * 10 / 100);
        lay1.setLayoutParams(tempParam);
        RelativeLayout.LayoutParams tempParam1 = new RelativeLayout.LayoutParams(screenHeight * 10 / 100, screenHeight * 10 / 100);
        lay2.setLayoutParams(tempParam1);
        RelativeLayout.LayoutParams tempParam2 = new RelativeLayout.LayoutParams(screenHeight * 10 / 100, screenHeight * 10 / 100);
        lay3.setLayoutParams(tempParam2);
        RelativeLayout.LayoutParams tempParam3 = new RelativeLayout.LayoutParams(screenHeight * 10 / 100, screenHeight * 10 / 100);
        lay4.setLayoutParams(tempParam3);
        RelativeLayout.LayoutParams tempParam4 = new RelativeLayout.LayoutParams(screenHeight * 10 / 100, screenHeight * 10 / 100);
        lay5.setLayoutParams(tempParam4);
        RelativeLayout.LayoutParams tempParam5 = new RelativeLayout.LayoutParams(screenHeight * 10 / 100, screenHeight * 10 / 100);
        lay6.setLayoutParams(tempParam5);
        RelativeLayout.LayoutParams tempParam6 = new RelativeLayout.LayoutParams(screenHeight * 10 / 100, screenHeight * 10 / 100);
        lay7.setLayoutParams(tempParam6);
        RelativeLayout.LayoutParams tempParam7 = new RelativeLayout.LayoutParams(screenHeight * 10 / 100, screenHeight * 10 / 100);
        lay8.setLayoutParams(tempParam7);
        RelativeLayout.LayoutParams tempParam8 = new RelativeLayout.LayoutParams(screenHeight * 10 / 100, screenHeight * 10 / 100);
        lay9.setLayoutParams(tempParam8);

        lay1.setGravity(Gravity.CENTER);
        lay2.setGravity(Gravity.CENTER);
        lay3.setGravity(Gravity.CENTER);
        lay4.setGravity(Gravity.CENTER);
        lay5.setGravity(Gravity.CENTER);
        lay6.setGravity(Gravity.CENTER);
        lay7.setGravity(Gravity.CENTER);
        lay8.setGravity(Gravity.CENTER);
        lay9.setGravity(Gravity.CENTER);


        lay1.removeAllViews();
        lay2.removeAllViews();
        lay3.removeAllViews();
        lay4.removeAllViews();
        lay5.removeAllViews();
        lay6.removeAllViews();
        lay7.removeAllViews();
        lay8.removeAllViews();
        lay9.removeAllViews();

        // Gives the icon for tiles whose saved key is "empty": an add button for each, except
        // index 4, which shows the settings icon.
        ArrayList<Integer> resourceIdsArray = new ArrayList<>();
        resourceIdsArray.clear();
        resourceIdsArray.add(R.drawable.add_button);
        resourceIdsArray.add(R.drawable.add_button);
        resourceIdsArray.add(R.drawable.add_button);
        resourceIdsArray.add(R.drawable.add_button);
        resourceIdsArray.add(R.drawable.start_setting);
        resourceIdsArray.add(R.drawable.add_button);
        resourceIdsArray.add(R.drawable.add_button);
        resourceIdsArray.add(R.drawable.add_button);
        resourceIdsArray.add(R.drawable.add_button);

        ArrayList<LinearLayout> layoutsArray = new ArrayList<>();
        layoutsArray.clear();
        layoutsArray.add(lay1);
        layoutsArray.add(lay2);
        layoutsArray.add(lay3);
        layoutsArray.add(lay4);
        layoutsArray.add(lay5);
        layoutsArray.add(lay6);
        layoutsArray.add(lay7);
        layoutsArray.add(lay8);
        layoutsArray.add(lay9);


        // firsTimeSettings runs before the list is read. The list is then copied, so the click
        // listeners below keep working from this snapshot until the grid is rebuilt.
        Constant.firsTimeSettings(context);
        final ArrayList<String> settingsLists = new ArrayList<>(Constant.getSettingsList(context));

        // get(position) for positions 0 through 8 means the saved list must hold at least nine
        // entries.
        for (int position = 0; position < 9; position++) {

            Log.e("position", position + " " + settingsLists.get(position));
            LinearLayout layTemp = layoutsArray.get(position);

            // Every cell has the icon at child 0 and the label at child 1, as getOneView builds
            // it. The casts here depend on that order.
            final LinearLayout oneView = getOneView();
            final ImageView Iv = (ImageView) oneView.getChildAt(0);
            final TextView tv = (TextView) oneView.getChildAt(1);


            // An empty slot shows only its placeholder icon, tinted, with the label hidden.
            if (settingsLists.get(position).equalsIgnoreCase("empty")) {
                Iv.setImageResource(resourceIdsArray.get(position));
                Iv.getDrawable().setColorFilter(Color.parseColor("#fbfbfb"), PorterDuff.Mode.MULTIPLY);
                Iv.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                oneView.setGravity(Gravity.CENTER);
                tv.setVisibility(View.GONE);
            } else {
                final String key = settingsLists.get(position);
                // Sets the icon, label and on/off background for the key. For Wi-Fi, Bluetooth,
                // location, airplane, rotation, torch and data it also reads the current system
                // state.
                settingsItemsSetUp(context, key, Iv, tv, oneView);

                // settingsItemsSetUp swapped the image resource after its own tint call, so the
                // new icon is tinted here. Padding goes back to 1% of the width, replacing the 2%
                // set there.
                Iv.getDrawable().setColorFilter(Color.parseColor("#fbfbfb"), PorterDuff.Mode.MULTIPLY);
                Iv.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
            }

            // Index 4 is always shown as the "Settings" tile, even when it holds a key. Its icon
            // comes from the saved key, or from start_setting when the key is "empty".
            if (position == 4) {
                oneView.setGravity(Gravity.START);
                oneView.setBackground(offDrawable());
                tv.setText("Settings");
                tv.setVisibility(View.VISIBLE);
            }

            layTemp.addView(oneView);
            // Index 4 never gets the STILL_VIEW tag or a drag listener, so tiles can't be dropped
            // onto the settings tile.
            if (position != 4) {
                layTemp.setTag(Constant.STILL_VIEW);
                layTemp.setOnDragListener(this);
            }
            // The id records the slot index. The drop handler reads it from the cell's first child
            // to know which list entries to swap or clear.
            oneView.setId(position);


            // Copied into a final local so the anonymous listeners can capture the slot index for
            // this loop pass.
            final int finalPosition = position;
            layTemp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Index 4 opens the system settings screen whatever key it holds. An empty
                    // slot opens the chooser for that slot. Any other key runs the matching block
                    // below.
                    if (finalPosition == 4) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 0);
                    } else if (settingsLists.get(finalPosition).equalsIgnoreCase("empty")) {
                        chooseSettingId = finalPosition;
                        chooseSettingsDialog();
                    } else {
                        final String key = settingsLists.get(finalPosition);
                        // This key is stored with a trailing space, and the chooser dialog saves
                        // it with the same spelling. The two must stay identical, or Home tiles
                        // stop responding.
                        if (key.equalsIgnoreCase("KEY_HOME ")) {
                            // Every navigation key follows the same pattern. If the accessibility
                            // service is on, the tile flashes the accent colour and the named
                            // command is sent. If it is off, the user is sent to enable it.
                            if (Constant.isAccessibilityServiceEnabled(context, MyAccService.class)) {
                                oneView.setBackground(onDrawable());
                                Handler handler = new Handler();
                                // The tile stays highlighted for 50 ms. Then it goes back to off
                                // and the command goes to the service, so the press is visible
                                // before the action runs.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        oneView.setBackground(offDrawable());
                                        Constant.sendMessageService(context, "home");
                                    }
                                }, 50);
                            } else {
                                Constant.goToAccess(context);
                                // Returning here skips the drawer-closing step at the end of the
                                // click, so the drawer stays open while the user deals with the
                                // accessibility prompt.
                                return;
                            }
                        }

                        if (key.equalsIgnoreCase("KEY_RECENT")) {
                            if (Constant.isAccessibilityServiceEnabled(context, MyAccService.class)) {
                                oneView.setBackground(onDrawable());
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        oneView.setBackground(offDrawable());
                                        Constant.sendMessageService(context, "recent");
                                    }
                                }, 50);

                            } else {
                                Constant.goToAccess(context);
                                return;
                            }
                        }

                        if (key.equalsIgnoreCase("KEY_BACK")) {
                            if (Constant.isAccessibilityServiceEnabled(context, MyAccService.class)) {
                                oneView.setBackground(onDrawable());
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        oneView.setBackground(offDrawable());
                                        Constant.sendMessageService(context, "back");
                                    }
                                }, 50);
                            } else {
                                Constant.goToAccess(context);
                                return;
                            }
                        }

                        if (key.equalsIgnoreCase("KEY_NOTIFICATION")) {
                            if (Constant.isAccessibilityServiceEnabled(context, MyAccService.class)) {
                                oneView.setBackground(onDrawable());
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        oneView.setBackground(offDrawable());
                                        Constant.sendMessageService(context, "notification");
                                    }
                                }, 50);
                            } else {
                                Constant.goToAccess(context);
                                return;
                            }
                        }


                        if (key.equalsIgnoreCase("KEY_SCREEN_SHOT")) {
                            if (Constant.isAccessibilityServiceEnabled(context, MyAccService.class)) {
                                oneView.setBackground(onDrawable());
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        oneView.setBackground(offDrawable());
                                        Constant.sendMessageService(context, "screenshot");
                                    }
                                }, 50);
                            } else {
                                Constant.goToAccess(context);
                                return;
                            }
                        }

                        if (key.equalsIgnoreCase("KEY_POWER")) {
                            if (Constant.isAccessibilityServiceEnabled(context, MyAccService.class)) {
                                oneView.setBackground(onDrawable());
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        oneView.setBackground(offDrawable());
                                        Constant.sendMessageService(context, "power");
                                    }
                                }, 50);
                            } else {
                                Constant.goToAccess(context);
                                return;
                            }
                        }

                        if (key.equalsIgnoreCase("KEY_LOCK")) {
                            if (Constant.isAccessibilityServiceEnabled(context, MyAccService.class)) {
                                oneView.setBackground(onDrawable());
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        oneView.setBackground(offDrawable());
                                        Constant.sendMessageService(context, "lock");
                                    }
                                }, 50);
                            } else {
                                Constant.goToAccess(context);
                                return;
                            }
                        }
                        // Location is not toggled here. The click only opens the system location
                        // screen, and the tile's on/off look comes from the next rebuild.
                        if (key.equalsIgnoreCase("KEY_LOCATION")) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);

                        }
                        if (key.equalsIgnoreCase("KEY_WIFI")) {
                            // From Android Q on, the internet connectivity panel opens instead.
                            // Below Q, doWifi toggles the radio directly and updates the tile at
                            // once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                                startActivityForResult(intent, 222);
                            } else {
                                doWifi(false, Iv, tv, oneView);
                            }
                        }
                        if (key.equalsIgnoreCase("KEY_BLUETOOTH")) {
                            doBluetooth(false, Iv, tv, oneView);
                        }

                        // Tries the airplane-mode screen first, then the general wireless screen.
                        // A toast appears only when neither activity exists.
                        if (key.equalsIgnoreCase("KEY_AIRPLANE")) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException anf) {
                                try {
                                    Intent wirelessIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    wirelessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(wirelessIntent);
                                } catch (ActivityNotFoundException anff) {
                                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        if (key.equalsIgnoreCase("KEY_ROTATESCREEN")) {
                            // A missing accelerometer_rotation setting leaves the value at 0. Both
                            // branches need write-settings permission before
                            // setRotationScreenFromSettings flips the setting.
                            int uiAutoRotationValue = 0;
                            try {
                                uiAutoRotationValue = Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation");
                            } catch (Settings.SettingNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (uiAutoRotationValue == 0) {
                                if (!Constant.hasWriteSettingsPermission(context)) {
                                    Constant.changeWriteSettingsPermission(context);
                                    return;
                                } else {
                                    setRotationScreenFromSettings(context, Iv, oneView);
                                }
                            } else {
                                if (!Constant.hasWriteSettingsPermission(context)) {
                                    Constant.changeWriteSettingsPermission(context);
                                    return;
                                } else {
                                    setRotationScreenFromSettings(context, Iv, oneView);
                                }
                            }

                        }
                        // The torch toggle needs a live Activity to request the camera permission,
                        // so nothing happens while the fragment is detached.
                        if (key.equalsIgnoreCase("KEY_FLASHLIGHT")) {
                            if (getActivity() != null) {
                                turnFlashOnOff(getActivity(), Iv, oneView);
                            }
                        }
                        // Mobile data is not switched here. Q and later open the connectivity
                        // panel; earlier versions open the operator settings, falling back to the
                        // wireless settings.
                        if (key.equalsIgnoreCase("KEY_DATA")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                                startActivityForResult(intent, 222);
                            } else {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException anf) {
                                    try {
                                        Intent wirelessIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                        wirelessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(wirelessIntent);
                                    } catch (ActivityNotFoundException anff) {
                                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        // Volume and brightness highlight for 300 ms, then slide in their slider
                        // panel over the grid. The drawer stays open for them.
                        if (key.equalsIgnoreCase("KEY_VOLUME")) {
                            oneView.setBackground(onDrawable());
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    oneView.setBackground(offDrawable());
                                    volumeStuff();
                                }
                            }, 300);

                        }

                        if (key.equalsIgnoreCase("KEY_BRIGHTNESS")) {
                            oneView.setBackground(onDrawable());
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    oneView.setBackground(offDrawable());
                                    brightnessStuff();
                                }
                            }, 300);

                        }

                        // About 100 ms after the tap, the drawer closes for every key that got
                        // this far, except volume, torch and brightness, which need the panel to
                        // stay visible. Keys that returned early never reach this point.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (key.equalsIgnoreCase("KEY_VOLUME") ||
                                        key.equalsIgnoreCase("KEY_FLASHLIGHT") ||
                                        key.equalsIgnoreCase("KEY_BRIGHTNESS")) {

                                } else {
                                    MainActivity.mainDrawer.closeDrawers();
                                }
                            }
                        }, 100);


                    }

                }
            });
            // Long-pressing any tile except index 4 starts a drag. The pressed cell itself is the
            // local state, so onDrag can read its tag and its child's slot id.
            layTemp.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (finalPosition != 4) {
                        showRemover();
                        // The DRAG_VIEW tag marks the dragged cell for onDrag. The cell is hidden
                        // so only the enlarged shadow shows. Both are undone when the drag ends.
                        view.setTag(Constant.DRAG_VIEW);
                        view.startDrag(null, new MyDragShadowBuilder(view), view, 0);
                        view.setVisibility(View.INVISIBLE);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

    }

    /**
     * Builds one tile's content: a vertical LinearLayout filling its cell with a 1% margin,
     * holding an icon and then a label. Callers depend on that child order.
     */
    private LinearLayout getOneView() {
        LinearLayout oneView = new LinearLayout(context);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayoutParams.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
        oneView.setLayoutParams(mLayoutParams);
        oneView.setOrientation(LinearLayout.VERTICAL);

        ImageView image = new ImageView(context);
        // The icon is 10% of the screen width with 2% padding, e.g. 108 px with 21 px padding at a
        // width of 1080 px.
        LinearLayout.LayoutParams mLayoutParamsT = new LinearLayout.LayoutParams(screenWidth * 10 / 100, screenWidth * 10 / 100);
        image.setImageResource(R.drawable.add_button);
        image.setLayoutParams(mLayoutParamsT);
        image.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
        oneView.addView(image);

        TextView tv = new TextView(context);
        tv.setText("");
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTypeface(Constant.getTypeface(context));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);


        oneView.addView(tv);

        tv.setTextColor(Color.parseColor("#fbfbfb"));
        // The label fills the rest of the cell with bottom gravity and wraps to at most two
        // ellipsized lines, so text sits at the foot of the tile.
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.BOTTOM);
        return oneView;
    }

    /**
     * Runs for every tile with STILL_VIEW and for the remove icon. v is the view receiving the
     * event, and the dragged cell comes from the drag's local state. Returning true for every
     * event keeps this listener receiving the whole drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // This is the cell passed to startDrag in the long-click listener.
        View draggedView = (View) event.getLocalState();
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:

                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // When the dragged cell enters another tile, Constant.gotoDraggedViewLocation is
                // called with both views. Tags are compared by reference against the shared
                // constants.
                if (v.getTag() == Constant.STILL_VIEW && draggedView.getTag() == Constant.DRAG_VIEW) {

                    Constant.gotoDraggedViewLocation(draggedView, draggedView, v);
                }
                // Entering the remove icon tints it red to show that dropping will clear the tile.
                if (draggedView.getTag() == Constant.DRAG_VIEW && v.getTag() == "REMOVER") {

                    removeImage.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                }
                break;

            // Leaving a tile calls comeBackToStillView, and leaving the remove icon brings back
            // its normal tint.
            case DragEvent.ACTION_DRAG_EXITED:

                if (v.getTag() == Constant.STILL_VIEW && draggedView.getTag() == Constant.DRAG_VIEW) {

                    Constant.comeBackToStillView(draggedView, draggedView, v);
                }
                if (draggedView.getTag() == Constant.DRAG_VIEW && v.getTag() == "REMOVER") {

                    removeImage.getDrawable().setColorFilter(Color.parseColor("#fbfbfb"), PorterDuff.Mode.MULTIPLY);
                }
                break;

            case DragEvent.ACTION_DROP:
                // Dropped: swap the two slots, or clear the slot when dropped on the remover

                if (v.getTag() == Constant.STILL_VIEW && draggedView.getTag() == Constant.DRAG_VIEW) {
                    // Each cell's first child carries its slot index as its view id, set in
                    // doHomeSettings.
                    ViewGroup oldView = (ViewGroup) v;
                    ViewGroup newView = (ViewGroup) draggedView;
                    View child = oldView.getChildAt(0);
                    View child2 = newView.getChildAt(0);

                    Log.e("stillviewid", "" + child.getId());
                    Log.e("dragviewid", "" + child2.getId());
                    final ArrayList<String> tempList;
                    tempList = Constant.getSettingsList(context);
                    // The list is read fresh, the two slot indexes are swapped, the list is saved
                    // and the grid is rebuilt. For example, dragging slot 2 onto slot 7 swaps
                    // entries 7 and 2, so their keys trade places.
                    Collections.swap(tempList, child.getId(), child2.getId());
                    ArrayHelper arrayHelper = new ArrayHelper(context);
                    arrayHelper.saveArray("settings_list", tempList);
                    doHomeSettings();

                }
                // Dropping on the remove icon resets the dragged slot to "empty", saves the list
                // and rebuilds, which turns that tile back into an add button.
                if (draggedView.getTag() == Constant.DRAG_VIEW && v.getTag() == "REMOVER") {

                    removeImage.getDrawable().setColorFilter(Color.parseColor("#fbfbfb"), PorterDuff.Mode.MULTIPLY);
                    ViewGroup newView = (ViewGroup) draggedView;
                    View child2 = newView.getChildAt(0);

                    final ArrayList<String> tempList;
                    tempList = Constant.getSettingsList(context);
                    tempList.set(child2.getId(), "empty");

                    ArrayHelper arrayHelper = new ArrayHelper(context);
                    arrayHelper.saveArray("settings_list", tempList);

                    doHomeSettings();
                }

                // Runs for every drop, whether it lands on a tile or on the remove icon.
                hideRemover();
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // Every registered listener gets DRAG_ENDED, so this runnable may be posted
                // several times. Each run only restores visibility and the STILL_VIEW tag, so
                // running it again gives the same result.
                if (v != null && draggedView != null) {
                    (((View) event.getLocalState())).post(new Runnable() {
                        @Override
                        public void run() {
                            hideRemover();
                            draggedView.setVisibility(View.VISIBLE);
                            draggedView.setTag(Constant.STILL_VIEW);
                        }
                    });
                }
                break;
        }
        return true;
    }

    /**
     * Draws the drag shadow as an enlarged copy of the tile. The touch point sits at its centre,
     * so the tile appears to lift under the finger.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        // Makes the shadow a fifth larger than the view and centres the touch point in it
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width, height;
            width = getView().getWidth() + getView().getWidth() / 5;
            height = getView().getHeight() + getView().getWidth() / 5;

            size.set(width, height);

            // Keeps the size point so onDrawShadow can scale the canvas to it. The framework asks
            // for metrics before it draws the shadow.
            mScaleFactor = size;
            touch.set(width / 2, height / 2);
        }
        /**
         * Holds the shadow's width and height in pixels. Despite the name, it is a size, not a
         * ratio.
         */
        private Point mScaleFactor;

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scale canvas with mScaleFactor (see onProvideShadowMetrics())
            canvas.scale(
                    mScaleFactor.x / (float) getView().getWidth(),
                    mScaleFactor.y / (float) getView().getHeight());

            // After scaling, drawing the view at its normal size fills the larger shadow area.
            View view = getView();
            view.draw(canvas);
        }
    }

    /**
     * Opens a list of every action a tile can hold. Picking one writes its key into slot
     * chooseSettingId, which the tile's click set before opening this dialog.
     */
    void chooseSettingsDialog() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.choose_settings_dialog);
        LinearLayout mainLay = dialog.findViewById(R.id.mainlay);
        TextView headerTv = dialog.findViewById(R.id.header_text);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyler_view);
        mainLay.setBackgroundColor(Color.parseColor("#333333"));
        headerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mainLay.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
        headerTv.setText("Select Action");
        headerTv.setTextColor(Color.WHITE);
        headerTv.setTypeface(Constant.getTypeface(context));

        // Three parallel lists, matched by index: icon, label shown in the dialog, and key saved
        // to the settings list. Entry 0 maps "None" to "empty", so picking it clears the slot.
        ArrayList<SettingsListControl> settingsArraylist = new ArrayList<>();

        ArrayList<Integer> iconIds = new ArrayList<>();
        iconIds.add(R.drawable.add_button);
        iconIds.add(R.drawable.noti_home);
        iconIds.add(R.drawable.noti_recent);
        iconIds.add(R.drawable.noti_back);
        iconIds.add(R.drawable.noti_notification);
        iconIds.add(R.drawable.noti_screenshot);
        iconIds.add(R.drawable.noti_power);
        iconIds.add(R.drawable.noti_lock);
        iconIds.add(R.drawable.noti_location);
        iconIds.add(R.drawable.noti_wifi);
        iconIds.add(R.drawable.noti_airplane);
        iconIds.add(R.drawable.noti_bluetooth);
        iconIds.add(R.drawable.noti_screenrotation);
        iconIds.add(R.drawable.noti_flash);
        iconIds.add(R.drawable.noti_data);
        iconIds.add(R.drawable.volume_w);
        iconIds.add(R.drawable.brightness_w);

        ArrayList<String> strings = new ArrayList<>();
        strings.add("None");
        strings.add("Home");
        strings.add("Recent");
        strings.add("Back");
        strings.add("Notification");
        strings.add("Screen Shot");
        strings.add("Power");
        strings.add("Lock");
        strings.add("Location");
        strings.add("Wifi");
        strings.add("Airplane");
        strings.add("Bluetooth");
        strings.add("Rotate Screen");
        strings.add("Flashlight");
        strings.add("Data");
        strings.add("Volume");
        strings.add("Brightness");

        // These keys must match the strings that the tile click handler and settingsItemsSetUp
        // compare against, including the trailing space after KEY_HOME.
        ArrayList<String> stringKeys = new ArrayList<>();
        stringKeys.add("empty");
        stringKeys.add("KEY_HOME ");
        stringKeys.add("KEY_RECENT");
        stringKeys.add("KEY_BACK");
        stringKeys.add("KEY_NOTIFICATION");
        stringKeys.add("KEY_SCREEN_SHOT");
        stringKeys.add("KEY_POWER");
        stringKeys.add("KEY_LOCK");
        stringKeys.add("KEY_LOCATION");
        stringKeys.add("KEY_WIFI");
        stringKeys.add("KEY_AIRPLANE");
        stringKeys.add("KEY_BLUETOOTH");
        stringKeys.add("KEY_ROTATESCREEN");
        stringKeys.add("KEY_FLASHLIGHT");
        stringKeys.add("KEY_DATA");
        stringKeys.add("KEY_VOLUME");
        stringKeys.add("KEY_BRIGHTNESS");

        // The loop runs for the size of iconIds, so strings and stringKeys need at least as many
        // entries. All three hold 17.
        for (int i = 0; i < iconIds.size(); i++) {
            SettingsListControl settings = new SettingsListControl();
            settings.setImageId(iconIds.get(i));
            settings.setStringId(strings.get(i));
            settings.setSettingKey(stringKeys.get(i));
            settingsArraylist.add(settings);
        }
        SettingsAdapter adapter = new SettingsAdapter(context, settingsArraylist);
        recyclerView.setAdapter(adapter);
        recyclerView.setPadding(0, screenHeight * 2 / 100, 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (dialog.getWindow() != null) {
            // The dialog is 90% of the screen width and as tall as its content.
            dialog.getWindow().setLayout(screenWidth * 90 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();

    }

    /**
     * An eight-digit colour string, which Color.parseColor reads as alpha followed by red, green
     * and blue.
     */
    public static String OFF_COLOR = "#993d3d3d";

    /**
     * Builds a new rounded rectangle in the accent colour from Constant for each call. The corner
     * radius is 2% of the screen width.
     */
    private Drawable onDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(screenWidth * 2 / 100);
        gradientDrawable.setColor(Constant.getAccentColor(context));
        return gradientDrawable;
    }

    /**
     * Same shape as onDrawable but filled with OFF_COLOR. Each call returns a new drawable, so
     * tiles never share one background object.
     */
    private Drawable offDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(screenWidth * 2 / 100);
        gradientDrawable.setColor(Color.parseColor(OFF_COLOR));
        return gradientDrawable;
    }

    /**
     * Fills a tile's icon, label and background for a saved key. Keys are checked one after
     * another, with no else, and a key that matches none leaves the add-button icon and an empty
     * label.
     */
    public void settingsItemsSetUp(Context context, String key, ImageView imageView, TextView textView, LinearLayout oneView) {
        // This local screen width hides the field of the same name and is read again from the
        // context's resources.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        imageView.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
        // The tint goes onto the drawable the view holds before the key's icon is set. Callers
        // tint again after this method returns.
        imageView.getDrawable().setColorFilter(Color.parseColor("#fbfbfb"), PorterDuff.Mode.MULTIPLY);
        // An empty key also drops the icon's background and clears the label.
        if (key.equalsIgnoreCase("empty")) {
            imageView.setImageResource(R.drawable.add_button);
            imageView.setBackground(null);
            textView.setText("");
        }

        if (key.equalsIgnoreCase("KEY_HOME ")) {
            imageView.setImageResource(R.drawable.noti_home);
            textView.setText("Home");
            oneView.setBackground(offDrawable());
        }

        if (key.equalsIgnoreCase("KEY_RECENT")) {
            imageView.setImageResource(R.drawable.noti_recent);
            textView.setText("Recent");
            oneView.setBackground(offDrawable());
        }

        if (key.equalsIgnoreCase("KEY_BACK")) {
            imageView.setImageResource(R.drawable.noti_back);
            textView.setText("Back");
            oneView.setBackground(offDrawable());
        }

        if (key.equalsIgnoreCase("KEY_NOTIFICATION")) {
            imageView.setImageResource(R.drawable.noti_notification);
            textView.setText("Notification");
            oneView.setBackground(offDrawable());
        }
        if (key.equalsIgnoreCase("KEY_SCREEN_SHOT")) {
            imageView.setImageResource(R.drawable.noti_screenshot);
            textView.setText("Screen Shot");
            oneView.setBackground(offDrawable());
        }
        if (key.equalsIgnoreCase("KEY_POWER")) {
            imageView.setImageResource(R.drawable.noti_power);
            textView.setText("Power");
            oneView.setBackground(offDrawable());
        }
        if (key.equalsIgnoreCase("KEY_LOCK")) {
            imageView.setImageResource(R.drawable.noti_lock);
            textView.setText("Lock");
            oneView.setBackground(offDrawable());
        }

        // The tile is on when isLocationEnabled sees a non-zero location mode.
        if (key.equalsIgnoreCase("KEY_LOCATION")) {
            imageView.setImageResource(R.drawable.noti_location);
            textView.setText("Location");
            if (isLocationEnabled(context)) {
                oneView.setBackground(onDrawable());
            } else {
                oneView.setBackground(offDrawable());
            }
        }

        // doWifi with justTv set to true only reads the Wi-Fi state to set the label and
        // background, without toggling anything.
        if (key.equalsIgnoreCase("KEY_WIFI")) {
            imageView.setImageResource(R.drawable.noti_wifi);
            textView.setText("Wifi");
            doWifi(true, imageView, textView, oneView);
        }

        if (key.equalsIgnoreCase("KEY_AIRPLANE")) {
            imageView.setImageResource(R.drawable.noti_airplane);
            textView.setText("Airplane");
            // An airplane-mode value that is missing counts as 0, which means off. Any non-zero
            // value shows the tile as on.
            boolean isEnabled = Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            if (isEnabled) {
                oneView.setBackground(onDrawable());
            } else {
                oneView.setBackground(offDrawable());
            }
        }
        if (key.equalsIgnoreCase("KEY_BLUETOOTH")) {
            imageView.setImageResource(R.drawable.noti_bluetooth);
            textView.setText("Bluetooth");
            doBluetooth(true, imageView, textView, oneView);
        }

        if (key.equalsIgnoreCase("KEY_ROTATESCREEN")) {
            imageView.setImageResource(R.drawable.noti_screenrotation);
            textView.setText("Rotate Screen");
            // Rotation shows as on when auto-rotate is enabled (non-zero). A missing setting
            // counts as off.
            int uiAutoRotationValue = 0;
            try {
                uiAutoRotationValue = Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (uiAutoRotationValue == 0) {
                oneView.setBackground(offDrawable());
            } else {
                oneView.setBackground(onDrawable());
            }
        }

        if (key.equalsIgnoreCase("KEY_CLEAN")) {
            imageView.setImageResource(R.drawable.ic_clean);
            textView.setText("Clean");
            oneView.setBackground(offDrawable());
        }

        if (key.equalsIgnoreCase("KEY_FLASHLIGHT")) {
            imageView.setImageResource(R.drawable.noti_flash);
            textView.setText("Flashlight");
            // The torch tile uses the static flag rather than querying the camera, so it shows
            // whatever this process last set.
            if (flashOn) {
                oneView.setBackground(onDrawable());
            } else {
                oneView.setBackground(offDrawable());
            }
        }

        if (key.equalsIgnoreCase("KEY_DATA")) {
            imageView.setImageResource(R.drawable.noti_data);
            textView.setText("Data");
            // The mobile-data state is read by reflection from a ConnectivityManager method. Any
            // failure leaves the value false, so the tile then reads "Data Off".
            boolean mobileDataEnabled = false;
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                Class cmClass = Class.forName(cm.getClass().getName());
                Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true); // Make the method callable
                // get the setting for "mobile data"
                mobileDataEnabled = (Boolean) method.invoke(cm);
            } catch (Exception e) {
                // Some problem accessible private API
            }
            if (mobileDataEnabled) {

                oneView.setBackground(onDrawable());
                textView.setText("Data On");
            } else {
                oneView.setBackground(offDrawable());
                textView.setText("Data Off");
            }
        }
        if (key.equalsIgnoreCase("KEY_VOLUME")) {
            imageView.setImageResource(R.drawable.volume_w);
            textView.setText("Volume");
            oneView.setBackground(offDrawable());
        }
        if (key.equalsIgnoreCase("KEY_BRIGHTNESS")) {
            imageView.setImageResource(R.drawable.brightness_w);
            textView.setText("Brightness");
            oneView.setBackground(offDrawable());
        }
    }

    /**
     * With justTv set to true it only shows the current Wi-Fi state. With false it flips the radio
     * and updates the label and background at once, without waiting for the change to take effect.
     * A null WifiManager leaves the tile untouched.
     */
    void doWifi(boolean justTv, ImageView imageView, TextView textView, LinearLayout oneView) {
        WifiManager wifiManager;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (justTv) {
            if (wifiManager != null) {
                if (wifiManager.isWifiEnabled()) {
                    textView.setText("Wifi On");
                    oneView.setBackground(onDrawable());
                } else {
                    textView.setText("Wifi Off");
                    oneView.setBackground(offDrawable());
                }
            }

        } else {
            if (wifiManager != null) {
                if (wifiManager.isWifiEnabled()) {
                    // The text and background are set from the requested state right after the
                    // call; the call's return value is not checked.
                    wifiManager.setWifiEnabled(false);
                    textView.setText("Wifi Off");
                    oneView.setBackground(offDrawable());
                } else {
                    wifiManager.setWifiEnabled(true);
                    textView.setText("Wifi On");
                    oneView.setBackground(onDrawable());
                }
            }

        }

    }

    /**
     * Bluetooth follows the same pattern as doWifi. justTv only reflects the adapter state, while
     * false enables or disables it. With no default adapter, nothing changes.
     */
    void doBluetooth(boolean justTv, ImageView imageView, TextView textView, LinearLayout oneView) {
        // Initializes Bluetooth adapter.
        BluetoothAdapter bluetoothAdapter = null;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (justTv) {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    textView.setText("Bluetooth On");
                    oneView.setBackground(onDrawable());
                } else {
                    textView.setText("Bluetooth Off");
                    oneView.setBackground(offDrawable());
                }
            }
        } else {
            // The tile shows the requested state right after enable() or disable() is called, not
            // the adapter's confirmed state.
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    textView.setText("Bluetooth Off");
                    oneView.setBackground(offDrawable());
                } else {
                    bluetoothAdapter.enable();
                    textView.setText("Bluetooth On");
                    oneView.setBackground(onDrawable());
                }
            }
        }

    }

    /**
     * Reads the secure location_mode setting, where 0 means off. A missing setting also counts as
     * 0, so the method returns false.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        boolean enabled = false;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (locationMode != 0) {
            enabled = true;
        }

        return enabled;
    }

    /**
     * Switches the auto-rotate setting. Turning it off locks the screen at its current rotation,
     * and turning it on restores sensor rotation. The tile's background changes to match. A
     * missing setting throws, is caught, and leaves everything unchanged.
     */
    public void setRotationScreenFromSettings(Context context, ImageView imageView, LinearLayout linearLayout) {
        try {
            if (Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation") == 1) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // USER_ROTATION is written before auto-rotate is turned off, so the locked
                // orientation is the current one. For example, a display at rotation 1 stays
                // there.
                Settings.System.putInt(context.getContentResolver(), Settings.System.USER_ROTATION,
                        display.getRotation());
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                linearLayout.setBackground(offDrawable());

            } else {
                linearLayout.setBackground(onDrawable());
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code passed to requestPermissions when the camera permission is asked for.
     */
    public static final int REQUEST_CAMERA = 101;

    /**
     * Toggles the torch based on flashOn. On Marshmallow and later, camera permission is needed
     * first, and without it the toggle is skipped.
     */
    public void turnFlashOnOff(Activity activity, ImageView imageView, LinearLayout linearLayout) {

        // The permission request is asynchronous, so the check just below still fails on this tap.
        // The torch can only change on a later tap, once permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }

        // A device without a camera flash gets a toast instead of a toggle, on both API paths.
        final boolean hasFlashLight =
                activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                if (hasFlashLight) {
                    FlashlightProvider flashProvider = new FlashlightProvider(activity);
                    if (!flashOn) {
                        flashProvider.turnFlashlightOn(imageView, linearLayout);
                    } else {
                        flashProvider.turnFlashlightOff(imageView, linearLayout);
                    }
                } else {
                    Toast.makeText(activity, "Flashlight Not Found", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (hasFlashLight) {
                FlashlightProvider flashProvider = new FlashlightProvider(activity);
                if (!flashOn) {
                    flashProvider.turnFlashlightOn(imageView, linearLayout);
                } else {
                    flashProvider.turnFlashlightOff(imageView, linearLayout);
                }
            } else {
                Toast.makeText(activity, "Flashlight Not Found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An inner class, so it can set the outer flashOn flag and use onDrawable and offDrawable for
     * the tile. Marshmallow and later use CameraManager torch mode; older versions hold a Camera
     * in torch mode.
     */
    public class FlashlightProvider {

        public Context context;
        public CameraManager camManager;
        /** Shared by every provider, so turning the torch off uses the camera that turned it on. */
        static Camera camera;

        public FlashlightProvider(Context ctx) {
            this.context = ctx;
        }

        /**
         * On success it sets flashOn and paints the tile as on. If a CameraAccessException is
         * thrown, it is logged and both the flag and the tile stay unchanged.
         */
        public void turnFlashlightOn(ImageView imageView, LinearLayout linearLayout) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    String cameraId = null;

                    if (camManager != null) {
                        // Uses the first id the camera manager lists.
                        cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, true);
                        flashOn = true;
                        linearLayout.setBackground(onDrawable());
                    }
                } catch (CameraAccessException e) {
                    Log.e("baba", e.toString());
                }
            } else {
                // Below Marshmallow, the torch stays on only while the opened camera runs its
                // preview in torch mode. The camera is kept in the static field so
                // turnFlashlightOff can reach it.
                camera = Camera.open();
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
                flashOn = true;
                linearLayout.setBackground(onDrawable());
            }


        }

        /**
         * Mirrors turnFlashlightOn: it clears flashOn and paints the tile as off once the torch
         * mode is set.
         */
        public void turnFlashlightOff(ImageView imageView, LinearLayout linearLayout) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    String cameraId = null;
                    if (camManager != null) {
                        cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, false);
                        flashOn = false;
                        linearLayout.setBackground(offDrawable());
                    }

                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                // If no camera is held, for example because the torch was never turned on through
                // this class, a camera is opened just to set flash mode off before it is stopped
                // and released.
                if (camera == null) {
                    camera = Camera.open();
                }
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                camera.stopPreview();
                camera.release();
                flashOn = false;
                linearLayout.setBackground(offDrawable());
            }
        }
    }

    /**
     * Shows the three volume sliders in place of the grid. The grid slides out right and the panel
     * slides in left; tapping the panel background reverses both animations.
     */
    void volumeStuff() {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        boxlay.setLayoutParams(p);
        boxlay.setGravity(Gravity.CENTER);

        // Each slider is 12% of the screen width wide and 60% tall, with 7% side margins. At a
        // width of 1080 px that is 129 by 648 px, placed at the start, centre and end of the
        // panel.
        RelativeLayout.LayoutParams box = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 60 / 100);
        box.setMargins(screenWidth * 7 / 100, 0, screenWidth * 7 / 100, 0);
        box.addRule(RelativeLayout.ALIGN_PARENT_START);
        box1.setLayoutParams(box);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(screenWidth * 7 / 100, screenWidth * 7 / 100);
        imageParams.setMargins(screenWidth * 9 / 100, screenHeight / 100, screenWidth * 7 / 100, 0);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        volume_icon.setLayoutParams(imageParams);


        RelativeLayout.LayoutParams box2Params = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 60 / 100);
        box2Params.setMargins(screenWidth * 7 / 100, 0, screenWidth * 7 / 100, 0);
        box2Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box2.setLayoutParams(box2Params);

        RelativeLayout.LayoutParams alarmParams = new RelativeLayout.LayoutParams(screenWidth * 7 / 100, screenWidth * 7 / 100);
        alarmParams.setMargins(screenWidth * 7 / 100, screenHeight / 100, screenWidth * 7 / 100, 0);
        alarmParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        alarm_icon.setLayoutParams(alarmParams);


        RelativeLayout.LayoutParams box3Params = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 60 / 100);
        box3Params.setMargins(screenWidth * 7 / 100, 0, screenWidth * 7 / 100, 0);
        box3Params.addRule(RelativeLayout.ALIGN_PARENT_END);
        box3.setLayoutParams(box3Params);

        RelativeLayout.LayoutParams phoneIconParams = new RelativeLayout.LayoutParams(screenWidth * 7 / 100, screenWidth * 7 / 100);
        phoneIconParams.setMargins(screenWidth * 7 / 100, screenHeight / 100, screenWidth * 9 / 100, 0);
        phoneIconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        phone_icon.setLayoutParams(phoneIconParams);

        boxlay.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideOutRight)
                .duration(300)
                .playOn(flowLay);
        YoYo.with(Techniques.SlideInLeft)
                .duration(300)
                .playOn(boxlay);
        // Binds the sliders each time the panel opens, so they start from the current stream
        // volumes.
        boxesListener(box1, box2, box3);

        boxlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boxlay.setVisibility(View.GONE);
                YoYo.with(Techniques.SlideInRight)
                        .duration(300)
                        .playOn(flowLay);
                YoYo.with(Techniques.SlideOutLeft)
                        .duration(300)
                        .playOn(boxlay);
            }
        });
    }

    /**
     * The single brightness slider works the same way as volumeStuff, but in a horizontal
     * LinearLayout, using the same 12% by 60% size.
     */
    void brightnessStuff() {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        boxLay2.setLayoutParams(p);
        boxLay2.setGravity(Gravity.CENTER);
        boxLay2.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams box = new LinearLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 60 / 100);
        box.setMargins(screenWidth * 7 / 100, 0, screenWidth * 7 / 100, 0);
        brightnessBox.setLayoutParams(box);

        boxLay2.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideOutRight)
                .duration(300)
                .playOn(flowLay);
        YoYo.with(Techniques.SlideInLeft)
                .duration(300)
                .playOn(boxLay2);
        brightnessListener();

        boxLay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boxLay2.setVisibility(View.GONE);
                YoYo.with(Techniques.SlideInRight)
                        .duration(300)
                        .playOn(flowLay);
                YoYo.with(Techniques.SlideOutLeft)
                        .duration(300)
                        .playOn(boxLay2);
            }
        });
    }

    void brightnessListener() {
        // The slider range is 0 to 255, the scale of the brightness setting, which is fed into it
        // unchanged; a missing setting gives -1.
        brightnessBox.setMax(255);
        int curBrightnessValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        brightnessBox.setValue(curBrightnessValue);
        brightnessBox.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                // Brightness is written only with write-settings permission. Without it, moving
                // the slider changes nothing on screen.
                if (Constant.hasWriteSettingsPermission(context)) {
                    Constant.changeScreenBrightness(context, value);
                }
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {
                // Starting a drag without permission sends the user to grant it.
                if (!Constant.hasWriteSettingsPermission(context)) {
                    Constant.changeWriteSettingsPermission(context);
                }
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {

            }
        });
    }

    /**
     * Sets each slider's range to its audio stream's maximum and its value to the current volume,
     * with a step of 1. Each change is written straight back to the stream. Without an
     * AudioManager, no slider is bound.
     */
    void boxesListener(BoxedVertical box1, BoxedVertical box2, BoxedVertical box3) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        box1.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        box1.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        box1.setStep(1);


        box1.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                // Flags of 0 change the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        value, 0);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {

            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {

            }
        });

        box2.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        box2.setValue(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        box2.setStep(1);
        box2.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                        value, 0);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {

            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {

            }
        });

        // The ring slider is bound only when zen_mode is 0 or missing. Otherwise it keeps whatever
        // range and listener it already had, and only a toast appears.
        try {
            if (android.provider.Settings.Global.getInt(context.getContentResolver(), "zen_mode") == 0) {
                // Device is in normal mode, use normal commands
                Toast.makeText(context, "zen mode off", Toast.LENGTH_SHORT).show();

                box3.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
                box3.setValue(audioManager.getStreamVolume(AudioManager.STREAM_RING));
                box3.setStep(1);
                box3.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
                    @Override
                    public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                        audioManager.setStreamVolume(AudioManager.STREAM_RING,
                                value, 0);
                    }

                    @Override
                    public void onStartTrackingTouch(BoxedVertical boxedPoints) {

                    }

                    @Override
                    public void onStopTrackingTouch(BoxedVertical boxedPoints) {

                    }
                });

            } else {
                // Device is in silent mode, use silence commands
                Toast.makeText(context, "zen mode on", Toast.LENGTH_SHORT).show();
            }
        } catch (Settings.SettingNotFoundException e) {
            // A missing zen_mode setting is treated like normal mode, and the ring slider is bound
            // in the same way.
            e.printStackTrace();

            box3.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
            box3.setValue(audioManager.getStreamVolume(AudioManager.STREAM_RING));
            box3.setStep(1);
            box3.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
                @Override
                public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING,
                            value, 0);
                }

                @Override
                public void onStartTrackingTouch(BoxedVertical boxedPoints) {

                }

                @Override
                public void onStopTrackingTouch(BoxedVertical boxedPoints) {

                }
            });
        }
    }

    /**
     * Inner adapter for the chooser dialog. It reads the outer screenWidth for sizing and the
     * outer chooseSettingId and dialog when an item is picked.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.MyViewHolder> {

        private List<SettingsListControl> settingsLists;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView widgetName;
            public ImageView imageView;
            public LinearLayout singleList;

            /**
             * Sizes each row's icon to 13% of the screen width with a 3% gap to the label. The
             * label is centred and limited to two ellipsized lines.
             */
            public MyViewHolder(View view) {
                super(view);
                widgetName = view.findViewById(R.id.text1);
                imageView = view.findViewById(R.id.icon1);
                singleList = view.findViewById(R.id.mainlay);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth * 13 / 100, screenWidth * 13 / 100);
                p.setMargins(0, 0, screenWidth * 3 / 100, 0);
                imageView.setLayoutParams(p);
                imageView.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);

                LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                widgetName.setLayoutParams(p1);
                widgetName.setEllipsize(TextUtils.TruncateAt.END);
                widgetName.setGravity(Gravity.CENTER);
                widgetName.setMaxLines(2);
                widgetName.setTypeface(Constant.getTypeface(context));
                widgetName.setTextColor(Color.parseColor("#fbfbfb"));
            }
        }

        public SettingsAdapter(Context context, List<SettingsListControl> customWidgets) {
            this.settingsLists = customWidgets;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settings_single, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // Each row shows the label and icon of one chooser entry, with the icon tinted like
            // the tiles.
            final SettingsListControl settingsList = settingsLists.get(position);
            holder.widgetName.setText(settingsList.getStringId());
            holder.imageView.setImageResource(settingsList.getImageId());
            holder.imageView.getDrawable().setColorFilter(Color.parseColor("#fbfbfb"), PorterDuff.Mode.MULTIPLY);

            holder.singleList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves the picked key into the slot that opened the dialog, rebuilds the grid
                    // so the tile shows it, and then closes the dialog if it is still showing.
                    Constant.addItemToSettingsList(context, chooseSettingId, settingsList.getSettingKey());
                    doHomeSettings();

                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per chooser entry; the dialog passes 17.
            return settingsLists.size();
        }
    }
}
