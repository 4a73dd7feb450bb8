/*
 * A layout that turns touch gestures into launcher actions. Two GestureDetectors share the same
 * fling rules: one gets events in onInterceptTouchEvent, before any child sees them, and the other
 * gets the events that reach onTouchEvent. A vertical fling calls swipeUpGesture or
 * swipeDownGesture. Each of those reads a stored setting and maps its number to a service command,
 * a search screen or the app list. A long press on this view opens LauncherSettings. Horizontal
 * flings trigger nothing.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class SwipeCatcher extends RelativeLayout {

    /**
     * Set by every constructor; the gesture actions use it to read settings, send service messages
     * and start activities.
     */
    Context context;
    GestureDetector gestureDetector, interceptDetector;

    /**
     * Minimum travel in pixels between the down event and the up event, tested on one axis at a
     * time against getX or getY differences.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;

    /**
     * Minimum fling speed in pixels per second, as GestureDetector reports it, compared with the
     * absolute velocity on the axis being tested.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * The three constructors build the same pair of detectors, so the view behaves alike whether
     * it is created in code or inflated from XML.
     */
    public SwipeCatcher(Context context) {
        super(context);
        this.context = context;
        GestureSwipeListenerApps gestureListener = new GestureSwipeListenerApps(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        InterceptGestures intercept=new InterceptGestures(context);
        interceptDetector=new GestureDetector(context,intercept);
    }

    public SwipeCatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        GestureSwipeListenerApps gestureListener = new GestureSwipeListenerApps(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        InterceptGestures intercept=new InterceptGestures(context);
        interceptDetector=new GestureDetector(context,intercept);
    }

    public SwipeCatcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        GestureSwipeListenerApps gestureListener = new GestureSwipeListenerApps(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        InterceptGestures intercept=new InterceptGestures(context);
        interceptDetector=new GestureDetector(context,intercept);
    }

    /**
     * Returning true claims every event that reaches this view, so the detector sees the whole
     * stream from down to up, which it needs to recognise flings and long presses.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Feeding the detector here lets a fling that starts over a child still be recognised.
     * Returning the superclass result leaves the events with the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        interceptDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;

        public GestureSwipeListenerApps(Context context) {
            myContext = context;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }


        /**
         * A long press that reaches this view's own touch handling opens LauncherSettings.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            Intent settingsIntent = new Intent(context, LauncherSettings.class);
            context.startActivity(settingsIntent);
            super.onLongPress(e);
        }

        /**
         * The horizontal tests run first, so a diagonal fling that passes both axes is dropped.
         * For example, from (100,500) to (300,250) with velocityX 800, e2.x minus e1.x is 200,
         * which is more than 120, so false is returned even though the finger also rose 250 px.
         * Screen y grows downward, so e1.y above e2.y means an upward swipe.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // horizontal swipes are ignored
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return false;
            }
            if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return false;
            }
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                swipeUpGesture();
                return true;
            }
            if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                swipeDownGesture();
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }


    /**
     * Applies the same fling rules to events seen during interception; unlike
     * GestureSwipeListenerApps, it has no long-press action.
     */
    public class InterceptGestures extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;

        public InterceptGestures(Context context) {
            myContext = context;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // horizontal swipes are ignored
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return false;
            }
            if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return false;
            }
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                swipeUpGesture();
                return true;
            }
            if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                swipeDownGesture();
                return true;
            }
            return false;

        }
    }


    /**
     * The swipe-down setting is parsed as an int that picks the action. Values 0 to 3 send a
     * command string through Constant.sendMessageService, 4 opens SearchActivity2 with no
     * transition and 5 reveals the drawer layout. Any other number does nothing, and a non-numeric
     * value makes parseInt throw NumberFormatException.
     */
    void swipeDownGesture() {

        int gestureFunction = Integer.parseInt(Constant.getGestureSwipeDown(context));
        if (gestureFunction == 0){
            Constant.sendMessageService(context, "lock");
        }
        else if (gestureFunction == 1){
            Constant.sendMessageService(context, "recent");
        }
        else if (gestureFunction == 2){
            Constant.sendMessageService(context, "notification");
        }
        else if (gestureFunction == 3){
            Constant.sendMessageService(context, "power");
        }
        else if (gestureFunction == 4){
            Intent intent = new Intent(context, SearchActivity2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
        else if (gestureFunction == 5){
            // The drawer is shown only when MainActivity has created it and it is currently GONE,
            // so a repeated swipe does not replay the 150 ms slide-in.
            if (MainActivity.all_apps_lay != null && MainActivity.all_apps_lay.getVisibility()==View.GONE) {
                MainActivity.all_apps_lay.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp).duration(150).playOn(MainActivity.all_apps_lay);
            }
        }
    }


    /**
     * Uses the same mapping as swipeDownGesture for 0 to 4, read from the swipe-up setting. Value
     * 5 starts AllAppsActivity instead of revealing the in-place drawer.
     */
    void swipeUpGesture() {
        int gestureFunction = Integer.parseInt(Constant.getGestureSwipeUp(context));
        if (gestureFunction == 0){
            Constant.sendMessageService(context, "lock");
        }
        else if (gestureFunction == 1){
            Constant.sendMessageService(context, "recent");
        }
        else if (gestureFunction == 2){
            Constant.sendMessageService(context, "notification");
        }
        else if (gestureFunction == 3){
            Constant.sendMessageService(context, "power");
        }
        else if (gestureFunction == 4){
            Intent drawerSeach = new Intent(context, SearchActivity2.class);
            drawerSeach.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(drawerSeach);
        }
        else if (gestureFunction == 5){
            Intent i = new Intent(context, AllAppsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(i);
        }



    }

}
