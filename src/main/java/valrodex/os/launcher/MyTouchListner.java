/*
 * Touch listener that tells taps from long presses for subclasses, which override onClick and
 * onLongClick. On down it records the raw position and posts a delayed runnable. The runnable is
 * removed if the finger moves more than 20 pixels on either axis, or if the touch lifts or is
 * cancelled first. An up with little horizontal drift and no fired long press counts as a click.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class MyTouchListner implements View.OnTouchListener {

    float initialTouchX;
    float initialTouchY;
    float rawX = 0;
    float rawY = 0;
    Context context;
    private int LONG_PRESS_TIME = 500;
    boolean longPressFired = false;
    Handler handler = new Handler();
    /**
     * Runs on the handler after LONG_PRESS_TIME; longPressFired records that the long press fired, so
     * the following ACTION_UP does not also count as a click.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            longPressFired = true;
            onLongClick();
        }
    };

    public MyTouchListner(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressFired = false;
                initialTouchX = motionEvent.getRawX();
                initialTouchY = motionEvent.getRawY();
                rawX = motionEvent.getRawX();
                rawY = motionEvent.getRawY();
                handler.postDelayed(mLongPressed, LONG_PRESS_TIME);
                break;

            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(mLongPressed);
                // Only horizontal drift is checked here. An up within 2 pixels of the down point
                // counts, so a down at x 100 and an up at x 103 gives no click.
                if (Math.abs(motionEvent.getRawX() - initialTouchX) <= 2) {
                    if (!longPressFired) {
                        onClick();
                        // After a click the listener returns false, so the event is not consumed
                        // and the view's own handling still sees the up. Every other path returns
                        // true.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(mLongPressed);
                break;
            case MotionEvent.ACTION_MOVE:
                float xd = motionEvent.getRawX() - initialTouchX;
                float yd = motionEvent.getRawY() - initialTouchY;
                // A move of exactly 20 pixels keeps the long press pending; only 21 or more on
                // either axis cancels it.
                if (yd > 20) {
                    handler.removeCallbacks(mLongPressed);
                } else if (yd < -20) {
                    handler.removeCallbacks(mLongPressed);
                } else if (xd > 20) {
                    handler.removeCallbacks(mLongPressed);
                } else if (xd < -20) {
                    handler.removeCallbacks(mLongPressed);
                }
                break;
        }
        return true;
    }

    public void onClick() {

    }

    public void onLongClick() {

    }

    /**
     * Gives the screen position recorded at the last down, not where the finger is now.
     */
    float getRawX() {
        return rawX;
    }

    float getRawY() {
        return rawY;
    }
}
