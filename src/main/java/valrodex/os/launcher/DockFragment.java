/*
 * Builds the launcher dock from a stored list of "//"-separated entries and handles taps, double
 * taps, long presses and drag-and-drop on its icons. loadDock reads the list stored under
 * Constant.DOCK_LIST, drops entries of hidden apps, and adds one view per entry whose id is that
 * entry's position in the filtered list. onDrag, the popup menus and the gesture listeners all
 * index dockItems by that id, save the changed list and call loadDock again to rebuild. A local
 * "load_dock" broadcast triggers the same rebuild from outside. Long press starts a drag and opens
 * a popup held in the static popupWindowApp, which drag movement, onResume and every menu action
 * dismiss.
 */
package valrodex.os.launcher;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is the drag listener for the dock bar and for every dock slot, so every drop
 * reaches onDrag with the slot or bar as v and the dragged view as the event's local state.
 */
public class DockFragment extends Fragment implements View.OnDragListener{
    /**
     * Set in onAttach and used by every view builder, preference read and intent below, so nothing
     * here may run before the fragment is attached.
     */
    Context context;
    /**
     * Each entry is a code, then optional parts, joined by "//": an app holds package and activity
     * name, a contact holds a URI split in two. After loadDock it holds the list with hidden apps
     * removed, and every edit below saves this filtered list back.
     */
    ArrayList<String> dockItems;
    LinearLayout dock_fragment_main, main_app_container, blur_con;
    /**
     * Always sized from the portrait orientation, so percentages give the same icon sizes
     * whichever way the device is held.
     */
    int screenWidth, screenHeight;
    String iconPackName;
    /**
     * Recreated on each loadDock and used by onDrag and the popups to read and save the dock and
     * home page lists.
     */
    ArrayHelper arrayHelper;
    /**
     * Rebuilds the dock whenever a "load_dock" local broadcast arrives, so other screens can
     * refresh it after editing the stored list.
     */
    private BroadcastReceiver loadDock=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the broadcast's own context parameter, which shadows the field.
            if (context!=null){
                loadDock();
            }
        }
    };
    /**
     * Set true by loadDock once READ_CONTACTS is granted and never set back; contact entries are
     * drawn only while it is true.
     */
    private boolean CONTACT_PERMISSION=false;

    /**
     * Start of the current drag, captured on the first ACTION_DRAG_LOCATION; zero means "not
     * captured yet" and is restored on drop and drag end.
     */
    float orignalPointX=0, orignalPointY=0;

    public DockFragment() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use because the receiver, the gesture listeners and the popups need a
        // Context outside lifecycle callbacks.
        this.context=context;
    }
    /**
     * Screen sizes and the icon pack name are read before the first loadDock because every slot
     * size and app icon depends on them; the receiver is registered after that first load. When
     * MainActivity.isPortrait is false, width and height are swapped so screenWidth is still the
     * portrait width, e.g. 2340x1080 in landscape gives screenWidth 1080.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (MainActivity.isPortrait){
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight=getResources().getDisplayMetrics().heightPixels;
        }else{
            screenWidth = getResources().getDisplayMetrics().heightPixels;
            screenHeight=getResources().getDisplayMetrics().widthPixels;
        }
        View view = inflater.inflate(R.layout.dock_fragment, container, false);
        blur_con=view.findViewById(R.id.blur_con);
        dock_fragment_main=view.findViewById(R.id.dock_fragment_main);
        // The bar itself carries DOCK_DROP and listens for drags, so a home item dropped on empty
        // bar space between icons is still accepted by onDrag.
        dock_fragment_main.setTag(Constant.DOCK_DROP);
        // One percent of the width on each side, e.g. 10 px when screenWidth is 1080.
        dock_fragment_main.setPadding(screenWidth/100, 0, screenWidth/100, 0);
        dock_fragment_main.setOnDragListener(this);
        main_app_container=view.findViewById(R.id.app_container);
        // Read once per view creation; changing the icon pack needs the view to be recreated to
        // take effect.
        iconPackName= Constant.getIconPack(context);
        // Called directly for the first paint, then on every broadcast, drop and removal.
        loadDock();
        LocalBroadcastManager.getInstance(Objects.requireNonNull(context)).registerReceiver(loadDock, new IntentFilter("load_dock"));
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The popup is static and not focusable, so it can outlive a launch; coming back to the
        // launcher closes any menu left open.
        if (popupWindowApp!=null && popupWindowApp.isShowing()){
            popupWindowApp.dismiss();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when no view was ever created, so that case is ignored.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(loadDock);
        }catch (IllegalArgumentException e){

        }
    }
    void loadDock(){
        // Checked on every rebuild so contacts appear as soon as the permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            CONTACT_PERMISSION=true;
        }
        arrayHelper=new ArrayHelper(context);
        // Every rebuild starts from an empty container; stale views would otherwise keep ids that
        // no longer match list positions.
        main_app_container.removeAllViews();
        dockItems=arrayHelper.getArray(Constant.DOCK_LIST);

        // For each hidden package, removes every dock entry whose second part equals it, ignoring
        // case; entries with no second part, such as empty slots, are kept. The removal goes
        // through the iterator so the list can shrink while it is walked.
        ArrayList<String > hiddenApp=new ArrayList<>();
        hiddenApp.addAll(Constant.getHiddenApp(context));
        for (int i=0; i<hiddenApp.size();i++){
            Iterator<String> it = dockItems.iterator();
            while (it.hasNext()) {
                String[] item= it.next().split("//");
                if (item.length>1 && item[1].equalsIgnoreCase(hiddenApp.get(i))) {
                    it.remove();
                }
            }
        }
        // One view per remaining entry, each with id i so later code can map a view back to
        // dockItems. Entries with an unknown code, or contacts without permission, add no view, so
        // ids can skip numbers.
        for (int i=0; i<dockItems.size(); i++){
            String arr[]=dockItems.get(i).split("//");
            String actionCode=arr[0];
            if (actionCode.equalsIgnoreCase(Constant.TAG_EMPTY)) {
                RelativeLayout relativeLayout=new RelativeLayout(context);
                // An empty slot is 18% wide and 14% tall with 1% side margins, e.g. 194 by 151 px
                // with 10 px margins for screenWidth 1080.
                LinearLayout.LayoutParams relativeLayoutParam=new LinearLayout.LayoutParams(screenWidth*18/100, screenWidth*14/100);
                relativeLayoutParam.setMargins(screenWidth/100, 0,screenWidth/100 ,0);
                relativeLayout.setLayoutParams(relativeLayoutParam);
                main_app_container.addView(relativeLayout);
                TextView icon=new TextView(context);
                RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                icon.setLayoutParams( params);
                relativeLayout.setOnDragListener(this);
                // Tagged like a dock icon, so a home item dropped here joins the dock and a dock
                // icon dropped here moves into this slot.
                relativeLayout.setTag(Constant.DOCK_STILL_VIEW);
                // The id is the position in dockItems, which onDrag uses as the swap target.
                relativeLayout.setId(i);
                icon.setText(""+i);
                icon.setTextColor(Color.WHITE);
                icon.setTextSize(30);
                icon.setGravity(Gravity.CENTER);
            } else if (actionCode.equalsIgnoreCase(Constant.TAG_APP)) {
                // Part 1 is the package name and part 2 the activity name, both passed on to icon
                // lookup, launch and the popup.
                final String pName= arr[1];
                final String lName=arr[2];
                RelativeLayout relativeLayout=new RelativeLayout(context);
                relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                relativeLayout.setGravity(RelativeLayout.CENTER_HORIZONTAL);
                ImageView icon=new ImageView(context);
                // The icon box is 12% of the width with 1% padding, e.g. 129 px with 10 px padding
                // for screenWidth 1080.
                RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(screenWidth*12/100, screenWidth*12/100);
                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                icon.setLayoutParams(params1);
                icon.setImageDrawable(Constant.getAppIcon(context, pName, lName, iconPackName));
                icon.setPadding(screenWidth/100,screenWidth/100,screenWidth/100,screenWidth/100);
                relativeLayout.addView(icon);
                main_app_container.addView(relativeLayout);
                relativeLayout.setTag(Constant.DOCK_STILL_VIEW);
                relativeLayout.setOnDragListener(this);
                relativeLayout.setId(i);
                // The listener keeps this slot's view and names so taps, double taps and long
                // presses act on this entry.
                GestureSwipeListenerApps gestureSwipeListener=new GestureSwipeListenerApps(context, relativeLayout, pName, lName);
                GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListener);
                // Every event is fed to the detector and consumed, so the detector sees the whole
                // gesture from down to up and can tell taps, double taps and long presses apart.
                relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }else if (actionCode.equalsIgnoreCase(Constant.TAG_CONTACT) && CONTACT_PERMISSION){
                addContactToHome(dockItems, i);
            }
        }
    }

    /**
     * Adds one contact slot for dockItems entry i, read from the contacts provider; if the query
     * returns no row, no view is added and that position has no slot.
     */
    private void addContactToHome(ArrayList<String> dockItems, int i) {
            String array[]=dockItems.get(i).split("//");
            // Splitting on "//" also cut the stored contact URI at its own "//", so parts 1 and 2
            // are joined again to rebuild the URI.
            String contactUri=array[1]+"//"+array[2];
            Cursor phones = context.getContentResolver().query(Uri.parse(contactUri), null, null, null, null);
            // Only the first row is used; a null cursor or an empty result skips the slot but
            // still reaches the close below.
            if (phones != null && phones.moveToFirst()) {
                long mId =phones.getLong(phones.getColumnIndex (ContactsContract.CommonDataKinds.Phone._ID));
                String lookUpkey=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String image_uri =phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                RelativeLayout relativeLayout=new RelativeLayout(context);
                relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                relativeLayout.setGravity(RelativeLayout.CENTER_HORIZONTAL);
                ImageView icon=new ImageView(context);
                // Contact icons are 10% of the width, smaller than the 12% app icons, e.g. 108 px
                // for screenWidth 1080.
                RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(screenWidth*10/100, screenWidth*10/100);
                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                icon.setLayoutParams(params1);
                icon.setPadding(screenWidth/100,screenWidth/100,screenWidth/100,screenWidth/100);

                final Drawable preDraw=ResourcesCompat.getDrawable(getResources(), R.drawable.contact_anonymous, null);
                // Glide shows the anonymous contact image while the thumbnail loads, and keeps it
                // when the thumbnail URI is null or fails.
                Glide
                        .with(context)
                        .asBitmap()
                        .load(image_uri)
                        .placeholder(preDraw)
                        .into(new BitmapImageViewTarget(icon) {
                            // Overridden so the loaded bitmap is shown as a circle instead of the
                            // square image the default target would set.
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                icon.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                relativeLayout.addView(icon);

                relativeLayout.setOnDragListener(this);
                relativeLayout.setTag(Constant.DOCK_STILL_VIEW);
                main_app_container.addView(relativeLayout);
                // Like app slots, the id is the list position, used by the drag swap and by the
                // remove popup.
                relativeLayout.setId(i);
                GestureSwipeListenerContact gestureSwipeListener=new GestureSwipeListenerContact(context, relativeLayout, mId, lookUpkey);
                GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListener);
                relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }
            // Closed on both paths, whether or not a row was read.
            if (phones != null) {
                phones.close();
            }
    }
    /**
     * Gesture handling for an app slot: tap launches, double tap opens the menu, long press opens
     * the menu and starts a drag.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;
        View view;
        String pName, lName;
        public GestureSwipeListenerApps(final Context context, View view, String pName, String lName) {
            this.myContext = context;
            this.view=view;
            this.pName=pName;
            this.lName=lName;
        }
        @Override
        public boolean onDown(MotionEvent event) {
            return super.onDown(event);
        }


        /**
         * Runs only after the double-tap timeout has passed without a second tap. The slot shrinks
         * to 95% and, 100 ms later, is restored before the app is launched, giving a short press
         * effect.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            final Handler handler=new Handler();
            view.setScaleX(0.95f);
            view.setScaleY(0.95f);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setScaleX(1);
                    view.setScaleY(1);
                    LaunchApp.launcheActivity(context, pName, lName);
                }
            },100);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            // Both calls go to the view's single property animator, so the last setDuration, 100
            // ms, applies to the shrink; the menu opens once the shrink ends, at the touch's
            // screen coordinates.
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1.0f).setDuration(100);
                    view.animate().scaleY(1.0f).setDuration(100);
                    showPopApp(view, view.getId(), (int) e.getRawX(), (int) e.getRawY());
                }
            }).setDuration(100);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // The menu is shown before the drag starts; onDrag hides it again once the finger
            // moves more than the threshold from where the drag began.
            showPopApp(view, view.getId(), (int) e.getRawX(), (int) e.getRawY());
            // This tag tells onDrag that a dock icon, not a home item, is being dragged;
            // ACTION_DRAG_ENDED restores DOCK_STILL_VIEW.
            view.setTag(Constant.DOCK_DRAG_VIEW);
            View.DragShadowBuilder myShadow = new MyDragShadowBuilder(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The slot view itself is the local state, so drop targets read its tag and id;
                // startDrag is the call for releases before Nougat.
                view.startDragAndDrop(null, myShadow, view, View.DRAG_FLAG_OPAQUE);
            }else{
                view.startDrag(null, myShadow, view, 0);
            }
            // Hidden while dragging so only the shadow is seen; the drag-end handler makes it
            // visible again.
            view.setVisibility(View.INVISIBLE);
            Constant.vibratePhone(context);
        }

    }
    /**
     * Draws the drag shadow one eighth larger than the view it copies.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        private Point mScaleFactor;
        public MyDragShadowBuilder(View v) {
            super(v);
        }
        @Override
        public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint) {
            int width, height;
            // Integer division, e.g. a 120 px view gives a 135 px shadow.
            width = getView().getWidth()+getView().getWidth()/8;
            height = getView().getHeight()+getView().getHeight()/8;
            outShadowSize.set(width, height);
            // Keeps the size point so onDrawShadow, which the framework calls after this method,
            // knows the scale to apply.
            mScaleFactor=outShadowSize;
            // Set the touch point at the middle of the Canvas.
            outShadowTouchPoint.set(width / 2, height / 2);
        }
        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales the canvas by shadow size over view size, e.g. 135/120 = 1.125, so the view
            // is drawn to fill the larger shadow.
            canvas.scale((float)mScaleFactor.x/getView().getWidth(), (float)mScaleFactor.y/getView().getHeight());
            getView().draw(canvas);
        }
    }
    /**
     * Static, so one open menu is shared by all instances; each new menu dismisses the previous
     * one before replacing it.
     */
    public static PopupWindow popupWindowApp;
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Null when the drag started outside this app; ACTION_DRAG_ENDED checks for that, while
        // the other branches read its tag directly.
        final View localState=(View)(event.getLocalState());
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:

                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // Tags are compared by reference, so they must be set from the same Constant
                // fields. The move effect runs only when a dock icon is dragged over another dock
                // slot.
                if (v.getTag()==Constant.DOCK_STILL_VIEW && localState.getTag()==Constant.DOCK_DRAG_VIEW){
                    Constant.gotoDraggedViewLocation(localState, localState, v);
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if (v.getTag()==Constant.DOCK_STILL_VIEW && localState.getTag()==Constant.DOCK_DRAG_VIEW){
                    Constant.comeBackToStillView(localState, localState, v);
                }
                break;
            case DragEvent.ACTION_DROP:
                // Dropped: move a home item into the dock, or swap two dock items
                orignalPointX=0;
                orignalPointY=0;
                // A home-page item dropped on the bar or on any dock slot is appended to the end
                // of the dock, whatever slot it lands on. Its place on the page, found by its view
                // id in the list under Constant.PICK_PAGE_NAME, becomes TAG_EMPTY so other page
                // items keep their positions.
                if ((v.getTag()==Constant.DOCK_DROP || v.getTag()== Constant.DOCK_STILL_VIEW) && localState.getTag()==Constant.DRAG_VIEW) {
                    ArrayList<String> fromFrag=arrayHelper.getArray(Constant.PICK_PAGE_NAME);
                    String toDock=fromFrag.get(localState.getId());
                    fromFrag.set(localState.getId(), Constant.TAG_EMPTY);
                    arrayHelper.saveArray(Constant.PICK_PAGE_NAME, fromFrag);
                    // Both lists are saved before the rebuilds so the dock and the home page
                    // reload the moved item from storage.
                    dockItems.add(toDock);
                    arrayHelper.saveArray(Constant.DOCK_LIST, dockItems);
                    loadDock();
                // Tells the home page the dragged item came from to reload, through the same
                // broadcast naming that page.
                Constant.loadHomeApps(context, "load_home_"+Constant.PICK_PAGE_NAME);
                }
                // A dock icon dropped on another dock slot swaps the two entries by their ids,
                // e.g. dragging id 0 onto id 2 exchanges list positions 0 and 2, then saves and
                // rebuilds.
                if (v.getTag()==Constant.DOCK_STILL_VIEW && localState.getTag()==Constant.DOCK_DRAG_VIEW) {
                    Collections.swap(dockItems, localState.getId(), v.getId());
                    arrayHelper.saveArray(Constant.DOCK_LIST, dockItems);
                    loadDock();
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                orignalPointX=0;
                orignalPointY=0;
                if (v!=null && localState!=null){
                    // Clears the source page name so a later drag cannot use this drag's page.
                    Constant.PICK_PAGE_NAME ="";
                    final View view = (View) event.getLocalState();
                    if (view != null) {
                        // The dragged view is made visible again through post(), which runs after
                        // the drag system has finished with it. This undoes
                        // setVisibility(INVISIBLE) from onLongPress, and a dock icon gets its
                        // resting tag back so it takes drops again.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                localState.setVisibility(View.VISIBLE);
                                // Only views still inside the dock container get the resting tag
                                // back; a view removed by loadDock during the drop keeps its tag.
                                if (localState.getParent()==main_app_container) localState.setTag(Constant.DOCK_STILL_VIEW);
                            }
                        });
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The first location event of a drag fixes the origin; the zero checks rely on the
                // reset in drop and drag end.
                if (orignalPointX==0){
                    orignalPointX=event.getX();
                }
                if (orignalPointY==0){
                    orignalPointY=event.getY();
                }
                // Two percent of the width, computed in integers first, e.g. 1080 * 2 / 100 = 21,
                // so 21.0.
                float threshold=screenWidth * 2 / 100;
                Log.e("locc", event.getX() + "  " + event.getY());
                // Moving more than the threshold from the origin in either direction on either
                // axis closes the menu opened by the long press, so a still finger keeps it open
                // and a real drag hides it.
                if (event.getX() > orignalPointX + threshold
                        || event.getX() < orignalPointX - threshold
                        || event.getY() > orignalPointY + threshold
                        || event.getY() < orignalPointY - threshold){
                    hidePopUpApp();
                }
                break;
        }
        // Returns true. DragEvent.getResult() will return true.
        return true;
    }
    /**
     * Dismiss only; the field keeps the closed window until the next menu replaces it.
     */
    void hidePopUpApp(){
        if (popupWindowApp!=null){
            popupWindowApp.dismiss();
        }
    }
    /**
     * Builds and shows the menu for the app at dock position id, anchored near screen point x, y:
     * app shortcuts first, then Lock or Unlock, Hide App, App Info, Remove and Uninstall.
     */
    void showPopApp(View view, int id, int x, int y ){
        // Parts 1 and 2 must exist, so this is called only for app entries.
        String array[]=dockItems.get(id).split("//");
        RelativeLayout relativeLayout=new RelativeLayout(context);
        CardView cardView=new CardView(context);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        cardView.setRadius(screenWidth *3/100);
        cardView.setElevation(0);
        RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        cardView.setLayoutParams(params1);
        relativeLayout.addView(cardView);

        LinearLayout settingCon=new LinearLayout(context);
        // With blurring off the rows sit on a rounded box in the dock colour; with it on, the blur
        // layout is inflated into the card behind them.
        if (!Constant.isBlurringOn(context)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Constant.getDockColor(context));
            gradientDrawable.setCornerRadius(screenWidth * 3 / 100);
            settingCon.setBackground(gradientDrawable);
        }else{
            getLayoutInflater().inflate(R.layout.real_time_blur, cardView, true);
        }
        relativeLayout.addView(settingCon);
        final String pName=array[1];
        final String lName=array[2];
        // Stored in the field so the lock click handler, which runs later, reads whether this app
        // was locked when the menu was built.
        if (Constant.getLockedList(context).contains(pName)) {
            isApplocked = true;
        }else{
            isApplocked =false;
        }
        // Shortcuts are listed only for unlocked apps and only when this launcher is the default,
        // since LauncherApps shortcut queries are allowed only for the default launcher.
        if (!isApplocked)
            if (LauncherUtil.isLauncherDefault(context)) {
                final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                List<ShortcutInfo> shortcuts = new ArrayList<>();
                try {
                    // Shortcut queries exist from Android 7.1 on; dynamic, manifest and pinned
                    // shortcuts are all requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        final LauncherApps.ShortcutQuery q = new LauncherApps.ShortcutQuery()
                                .setPackage(pName)
                                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                                        | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                                        | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
                        // The user handle is taken from the package's uid; if the package is not
                        // installed the exception is caught below and the menu shows no shortcuts.
                        shortcuts = launcherApps.getShortcuts(q, UserHandle.getUserHandleForUid(context.getPackageManager().getPackageUid(pName, PackageManager.GET_META_DATA)));
                        if (shortcuts != null) {
                            for (int i=0; i<shortcuts.size();i++) {
                                final ShortcutInfo shortcutInfo=shortcuts.get(i);
                                Drawable drawable = launcherApps.getShortcutIconDrawable(shortcutInfo, context.getResources().getDisplayMetrics().densityDpi);
                                CharSequence label = shortcutInfo.getShortLabel();
                                // Each shortcut becomes one menu row, which also adds one row to
                                // the popup height computed further down.
                                LinearLayout shortcutLay = addItemSettings(context, drawable, label + "");
                                settingCon.addView(shortcutLay);
                                shortcutLay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Starts the shortcut for its own package, id and user,
                                        // then closes the menu.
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
        // The lock row's icon and label depend on the current locked state.
        LinearLayout lockLay;
        if (isApplocked){
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.unlock_icon, null);
            lockLay=addItemSettings(context, drawable, "Unlock ");
            settingCon.addView(lockLay);
        }else{
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.lock_icon, null);
            lockLay=addItemSettings(context, drawable, "Lock ");
            settingCon.addView(lockLay);
        }
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.hide_icon_black, null);
        LinearLayout hideLay=addItemSettings(context, drawable, "Hide App");
        settingCon.addView(hideLay);
        Drawable drawable1 = ResourcesCompat.getDrawable(getResources(), R.drawable.info_icon_black, null);
        LinearLayout appInfoLay=addItemSettings(context, drawable1, "App Info");
        settingCon.addView(appInfoLay);
        Drawable drawable3 = ResourcesCompat.getDrawable(getResources(), R.drawable.remove_icon_black, null);
        LinearLayout removeLay=addItemSettings(context, drawable3, "Remove");
        settingCon.addView(removeLay);
        Drawable drawable2 = ResourcesCompat.getDrawable(getResources(), R.drawable.uninstall_icon_black, null);
        LinearLayout uninstallLay=addItemSettings(context, drawable2, "Uninstall");
        settingCon.addView(uninstallLay);
        removeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLay.setBackgroundColor(Color.WHITE);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp!=null){
                            popupWindowApp.dismiss();
                        }
                        // Removing shifts later entries down by one, so the list is saved and the
                        // dock rebuilt to give views ids that match again; the rebuild waits for
                        // the shrink to finish.
                        dockItems.remove(id);
                        arrayHelper.saveArray(Constant.DOCK_LIST, dockItems);
                        view.animate().scaleX(0).setDuration(500);
                        view.animate().scaleY(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                loadDock();
                            }
                        }).setDuration(300);
                    }
                }, 200);
            }
        });
        lockLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockLay.setBackgroundColor(Color.WHITE);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp!=null){
                            popupWindowApp.dismiss();
                        }
                        // Locked apps are unlocked by package and activity name joined with "//",
                        // while locking uses the package name alone.
                        if (isApplocked){
                            Constant.unlockApp(context, pName + "//" + lName);
                        }else{
                            // When Constant.getLockPin returns an empty string, PIN creation
                            // starts instead of locking the app.
                            if (Constant.getLockPin(context).equalsIgnoreCase("")){
                                Toast.makeText(context, "Create Pin to Lock Apps", Toast.LENGTH_SHORT).show();
                                Constant.createpin(context);
                            }else{
                                Constant.addApptoLock(context, pName);
                                Toast.makeText(context, "App Locked", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, 200);
            }
        });

        hideLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding runs only when Constant.isItemPurchased is true; otherwise the purchase
                // dialog is shown.
                if (Constant.isItemPurchased(context)) {
                    Constant.hideApp(context, pName);
                    if (popupWindowApp != null) {
                        popupWindowApp.dismiss();
                    }
                    startActivity(new Intent(context, BlackActivity.class));
                    Toast.makeText(context, "App hidden", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, "Prime Feature", Toast.LENGTH_SHORT).show();
                    Constant.showPrimeDialog(context);
                }
            }
        });



        appInfoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInfoLay.setBackgroundColor(Color.WHITE);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appInfoLay.setBackgroundColor(Color.TRANSPARENT);
                        if (popupWindowApp!=null){
                            popupWindowApp.dismiss();
                        }
                        // Opens the system details page for the package; if no activity handles
                        // it, the general application list opens instead.
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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
        uninstallLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallLay.setBackgroundColor(Color.WHITE);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uninstallLay.setBackgroundColor(Color.TRANSPARENT);
                        if (popupWindowApp!=null){
                            popupWindowApp.dismiss();
                        }
                        Constant.uninstallApp(context, pName);
                    }
                }, 200);
            }
        });
        // The menu is 40% of the width, and one row per child tall, each 5% of the height. For
        // 1080 by 2340 px with two shortcuts: 7 rows of 117 px give 819 px, by 432 px wide.
        int popupWidth = screenWidth *40/100;
        int popupHeight = settingCon.getChildCount()*(box_height*screenHeight/100);
        settingCon.setPivotX(0);
        settingCon.setPivotY(0);
        settingCon.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams relativeLayoutParam=new RelativeLayout.LayoutParams(popupWidth, popupHeight);
        settingCon.setLayoutParams(relativeLayoutParam);
        // The menu flips left of the touch when it would pass the right edge, e.g. x = 900 becomes
        // 468; the pivot moves so the scale animation grows from that side.
        if (x + screenWidth *40/100 > screenWidth) {
            x = x - screenWidth * 40 / 100 ;
            settingCon.setPivotX(screenWidth);
        }
        // Likewise it flips above the touch when it would pass the bottom, e.g. y = 1800 with
        // height 819 becomes 981.
        if((y+ popupHeight) > screenHeight){
            y=y-popupHeight;
            settingCon.setPivotY(screenHeight);
        }

        if (popupWindowApp!=null && popupWindowApp.isShowing()){
            popupWindowApp.dismiss();
        }
        // Created non-focusable so touches outside it still reach the dock and the drag in
        // progress is not interrupted.
        popupWindowApp = new PopupWindow(relativeLayout, popupWidth, popupHeight, false);
        popupWindowApp.showAtLocation(view, Gravity.START|Gravity.TOP, x ,y );
        // The scale from zero to one uses a duration of 0, so the menu appears at full size at
        // once.
        settingCon.setScaleY(0);
        settingCon.setScaleX(0);
        settingCon.animate().scaleX(1).setDuration(0);
        settingCon.animate().scaleY(1).setDuration(0);
    }
    /**
     * Builds a thin horizontal divider, width/300 tall with 3% side and 1% vertical margins, in
     * translucent black.
     */
    LinearLayout lineView(Context context){
        LinearLayout lineView=new LinearLayout(context);
        LinearLayout.LayoutParams lineViewParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth/300);
        lineViewParam.setMargins(screenWidth*3/100, screenHeight/100, screenWidth*3/100, screenHeight/100);
        lineView.setLayoutParams(lineViewParam);
        lineView.setBackgroundColor(Color.parseColor("#60000000"));
        return lineView;
    }
    /**
     * Percentages for menu rows: widht of the screen width and box_height of the screen height;
     * the popup height sums box_height per row.
     */
    int widht=45,main_height=38, box_height=5;
    /**
     * Builds one menu row: an icon 5% of the width square, then the label in the launcher typeface
     * at 12 sp, centred vertically inside a row sized from widht and box_height.
     */
    LinearLayout addItemSettings(Context context, Drawable drawable, String text){
        Typeface typeface=Constant.getTypeface(context);
        LinearLayout itemLay=new LinearLayout(context);
        itemLay.setLayoutParams(new LinearLayout.LayoutParams(widht*screenWidth/100, box_height*screenHeight/100));
        itemLay.setPadding(screenWidth*3/100, 0, screenWidth*3/100,0);
        ImageView icon=new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*5/100, screenWidth*5/100));
        icon.setImageDrawable(drawable);
        TextView textView=new TextView(context);
        LinearLayout.LayoutParams textViewParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParam.setMargins(screenWidth*2/100,0,0,0);
        textView.setLayoutParams(textViewParam);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.parseColor("#333333"));
        itemLay.addView(icon);
        itemLay.addView(textView);
        itemLay.setOrientation(LinearLayout.HORIZONTAL);
        itemLay.setGravity(Gravity.CENTER_VERTICAL);
        return itemLay;
    }
    /**
     * Shared between showPopApp, which sets it, and the lock click handler, which reads it when
     * clicked.
     */
    boolean isApplocked =false;
    /**
     * Shows a one-row Remove menu for the contact at dock position id, placed and flipped at the
     * screen edges the same way as the app menu.
     */
    void showPopFOlderAndContact(View view, int id, float x, float y, boolean isContact){
        dockItems.get(id).split("//");
        LinearLayout settingCon=new LinearLayout(context);
        settingCon.setBackgroundColor(Color.parseColor(Constant.WINDOW_DULL_WHITE));
        Drawable drawable3 = ResourcesCompat.getDrawable(getResources(), R.drawable.remove_icon_black, null);
        LinearLayout removeLay=addItemSettings(context, drawable3, "Remove");
        settingCon.addView(removeLay);
        int popupWidth = screenWidth *40/100;
        int popupHeight = settingCon.getChildCount()*(box_height*screenHeight/100);
        settingCon.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams relativeLayoutParam=new ViewGroup.LayoutParams(popupWidth, popupHeight);
        settingCon.setLayoutParams(relativeLayoutParam);
        removeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLay.setBackgroundColor(Color.WHITE);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp!=null){
                            popupWindowApp.dismiss();
                        }
                        // Unlike app removal, the entry is replaced with TAG_EMPTY instead of
                        // deleted, so the other dock entries keep their positions and ids.
                        dockItems.set(id, Constant.TAG_EMPTY);
                        arrayHelper.saveArray(Constant.DOCK_LIST, dockItems);
                        view.animate().scaleX(0).setDuration(500);
                        view.animate().scaleY(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                loadDock();
                            }
                        }).setDuration(300);
                    }
                }, 200);
            }
        });


        settingCon.setPivotX(0);
        settingCon.setPivotY(0);
        // Same edge flips as in showPopApp, but on float coordinates that are cast to int when the
        // menu is shown.
        if (x + screenWidth *40/100 > screenWidth) {
            x = x - screenWidth * 40 / 100;
            settingCon.setPivotX(screenWidth);
        }
        if((y+ popupHeight) > screenHeight){
            y=y-popupHeight;
            settingCon.setPivotY(screenHeight);
        }
        if (popupWindowApp!=null && popupWindowApp.isShowing()){
            popupWindowApp.dismiss();
        }
        // Here the row container itself is the popup content, and the scale animation runs over
        // 300 ms.
        popupWindowApp = new PopupWindow(settingCon, popupWidth, popupHeight, false);
        popupWindowApp.showAtLocation(view, Gravity.START|Gravity.TOP, (int)x ,(int)y );
        settingCon.setScaleY(0);
        settingCon.setScaleX(0);
        settingCon.animate().scaleX(1).setDuration(300);
        settingCon.animate().scaleY(1).setDuration(300);
    }
    /**
     * Gesture handling for a contact slot: tap opens the contact, double tap opens the Remove
     * menu, long press starts a drag without a menu.
     */
    public class GestureSwipeListenerContact extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;
        View view;
        long id;
        String lookUpkey;
        public GestureSwipeListenerContact(final Context context, View view, long mId, String lookUpkey) {
            this.myContext = context;
            this.view=view;
            this.id=mId;
            this.lookUpkey=lookUpkey;
        }
        @Override
        public boolean onDown(MotionEvent event) {
            return super.onDown(event);
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            final Handler handler=new Handler();
            view.setScaleX(0.95f);
            view.setScaleY(0.95f);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setScaleX(1);
                    view.setScaleY(1);
                    // The contact is opened through a lookup URI built from the row id and lookup
                    // key; failures to start an activity are printed and the tap does nothing
                    // further.
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(ContactsContract.Contacts.getLookupUri(id, lookUpkey));
                        try {
                            context.startActivity(intent);
                        } catch (Exception edd) {
                            edd.printStackTrace();
                        }
                    } catch (Exception ex) {
                    }
                }
            },100);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1.0f).setDuration(100);
                    view.animate().scaleY(1.0f).setDuration(100);
                    // Opens the Remove menu at the touch's screen coordinates after the shrink
                    // animation ends.
                    showPopFOlderAndContact(view, view.getId(), e.getRawX(), e.getRawY(), false);
                }
            }).setDuration(100);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Same drag start as for app slots, so contacts can be swapped with other dock
            // entries; no menu is shown and the phone does not vibrate.
            view.setTag(Constant.DOCK_DRAG_VIEW);
            View.DragShadowBuilder myShadow = new MyDragShadowBuilder(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.startDragAndDrop(null, myShadow, view, View.DRAG_FLAG_OPAQUE);
            }else{
                view.startDrag(null, myShadow, view, 0);
            }
            view.setVisibility(View.INVISIBLE);
        }
        /**
         * Returns false, so flings on a contact slot are not handled here.
         */
        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

            return false;
        }

    }
}
