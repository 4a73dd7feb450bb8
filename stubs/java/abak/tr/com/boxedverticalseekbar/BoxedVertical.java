// Stand-in for the BoxedVerticalSeekBar library (abak.tr.com.boxedverticalseekbar), which no registry serves; written from its callers.
package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider drawn as a rounded box whose lower part is filled up to the value. The value
 * runs from 0 at the bottom to max at the top, snapped to the step. Touching it reports
 * onStartTrackingTouch on down, onPointsChanged on the tap and on every change while dragging,
 * and onStopTrackingTouch on up.
 */
public class BoxedVertical extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical boxedPoints, int points);

        void onStartTrackingTouch(BoxedVertical boxedPoints);

        void onStopTrackingTouch(BoxedVertical boxedPoints);
    }

    private int max = 100;
    private int step = 1;
    private int value = 0;
    private OnValuesChangeListener listener;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final float cornerRadius;

    public BoxedVertical(Context context) {
        this(context, null);
    }

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(Color.parseColor("#80555555"));
        fillPaint.setColor(Color.parseColor("#1e88e5"));
        cornerRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMax(int max) {
        this.max = Math.max(max, 0);
        setValue(value);
    }

    /** Clamps to 0..max; does not call the listener. */
    public void setValue(int value) {
        this.value = Math.max(0, Math.min(value, max));
        invalidate();
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawRect(rect, boxPaint);
        float fillTop = max == 0 ? getHeight() : getHeight() - getHeight() * (float) value / max;
        canvas.drawRect(0, fillTop, getWidth(), getHeight(), fillPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                value = valueAt(event.getY());
                invalidate();
                if (listener != null) {
                    listener.onPointsChanged(this, value);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int newValue = valueAt(event.getY());
                if (newValue != value) {
                    value = newValue;
                    invalidate();
                    if (listener != null) {
                        listener.onPointsChanged(this, value);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int valueAt(float y) {
        if (getHeight() == 0) {
            return value;
        }
        float fraction = Math.max(0f, Math.min(1f, (getHeight() - y) / getHeight()));
        int s = step > 0 ? step : 1;
        int snapped = Math.round(fraction * max / s) * s;
        return Math.min(snapped, max);
    }
}
