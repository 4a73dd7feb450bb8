/*
 * Wraps each hosted app widget so that touches on it also drive the launcher. It records where and
 * when a press starts. On release, a press held past the long-press timeout with little movement
 * calls the stored long-click listener. A move of more than 50 px instead pages
 * MainActivity.view_pager left or right, slides up MainActivity.all_apps_lay, or opens
 * SearchActivity2. Swipes are consumed by intercepting the up event, and any NullPointerException
 * is swallowed as not intercepted.
 */
package valrodex.os.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class WidgetView extends AppWidgetHostView {
    /**
     * Time of the last ACTION_DOWN in milliseconds, used to measure how long the press lasted.
     */
    private long down;
    private View.OnLongClickListener longClick;

    float orignalX = 0, orignalY = 0;
    Context context;

    public WidgetView(Context context) {
        super(context);
        this.context = context;
    }

    public WidgetView(Context context, int animationIn, int animationOut) {
        super(context, animationIn, animationOut);
    }

    @Override
    protected View getDefaultView() {
        return super.getDefaultView();
    }

    /**
     * Stores the listener instead of passing it on, so the view's built-in long press never fires;
     * the listener is called only from onInterceptTouchEvent on release.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.longClick = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    down = System.currentTimeMillis();
                    // Stops parent views such as the pager from taking over the gesture, so that
                    // this view receives the up event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    orignalX = ev.getX();
                    orignalY = ev.getY();

                    break;
                case MotionEvent.ACTION_UP:
                    final long duration = System.currentTimeMillis() - down;
                    boolean longClickPerformed = false;
                    // A press held past the system's long-press timeout without moving as far as a
                    // swipe (50 px) counts as a long click, checked only on release; a null
                    // listener throws and is caught below.
                    if (duration > ViewConfiguration.getLongPressTimeout()
                            && Math.abs(orignalX - ev.getX()) <= 50 && Math.abs(orignalY - ev.getY()) <= 50) {
                        longClick.onLongClick(this);
                        longClickPerformed = true;
                    }
                    float upX = ev.getX();
                    float upY = ev.getY();

                    // Left swipe
                    if (orignalX - upX > 50) {
                        if (MainActivity.view_pager != null) {
                            int currentItem = MainActivity.view_pager.getCurrentItem();
                            MainActivity.view_pager.setCurrentItem(currentItem+1);
                        }
                        // Returning true on the up event takes it away from the widget, whose own
                        // views get ACTION_CANCEL instead of a click.
                        return true;
                    }
                    // Right swipe
                    else if (upX - orignalX > 50) {
                        if (MainActivity.view_pager != null) {
                            int currentItem = MainActivity.view_pager.getCurrentItem();
                            MainActivity.view_pager.setCurrentItem(currentItem-1);
                        }
                        return true;

                    }
                    // Swipe up
                    else if (orignalY - upY > 50) {
                        MainActivity.all_apps_lay.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp)
                                .duration(300)
                                .playOn(MainActivity.all_apps_lay);
                        return true;
                    } else if (upY - orignalY > 50) {
                        Intent intent = new Intent(context,SearchActivity2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    }
                else
                    {
                        orignalX = 0;
                        orignalY = 0;
                    }
                    // True only when a long click fired, so that after a long press the widget
                    // does not also treat the release as a click.
                    result = longClickPerformed;
                    break;

            }
        } catch (NullPointerException e) {
            result = false;
        }
        return result;
    }
}
