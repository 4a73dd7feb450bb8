// Stand-in for the AlphabetIndex-Fast-Scroll-RecyclerView library (in.myinnos.alphabetsindexfastscrollrecycler), which no registry serves; written from its callers.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a vertical letter bar at its right edge. The letters are the sections of
 * the adapter's SectionIndexer; touching or dragging inside the bar highlights the touched letter
 * and scrolls its first position to the top. Touches outside the bar go to the RecyclerView.
 * There is no preview bubble.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private final float density;
    private final float scaledDensity;
    private float barWidth;
    private float barMargin;
    private float cornerRadius;
    private int barColor = Color.BLACK;
    private float barTransparentValue = 0.6f;
    private int strokeColor = Color.TRANSPARENT;
    private int textColor = Color.WHITE;
    private float textSize;
    private boolean barVisible = true;
    private boolean highlightVisible = true;
    private int touchedSection = -1;
    private boolean tracking;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());
        barWidth = 20 * density;
        barMargin = 5 * density;
        cornerRadius = 5 * density;
        textSize = 12 * scaledDensity;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Size in sp. */
    public void setIndexTextSize(int size) {
        textSize = size * scaledDensity;
        invalidate();
    }

    public void setIndexBarColor(String color) {
        barColor = Color.parseColor(color);
        invalidate();
    }

    /** Radius in dp. */
    public void setIndexBarCornerRadius(int radius) {
        cornerRadius = radius * density;
        invalidate();
    }

    /** Opacity of the bar background, 0 to 1. */
    public void setIndexBarTransparentValue(float value) {
        barTransparentValue = value;
        invalidate();
    }

    /** Margin in px. */
    public void setIndexbarMargin(float margin) {
        barMargin = margin;
        invalidate();
    }

    /** Width in px. */
    public void setIndexbarWidth(float width) {
        barWidth = width;
        invalidate();
    }

    /** Accepted for the callers; there is no preview bubble. */
    public void setPreviewPadding(int padding) {
    }

    public void setIndexBarVisibility(boolean visible) {
        barVisible = visible;
        invalidate();
    }

    public void setIndexBarStrokeColor(String color) {
        strokeColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarHighLightTextVisibility(boolean visible) {
        highlightVisible = visible;
        invalidate();
    }

    public void setIndexBarTextColor(String color) {
        textColor = Color.parseColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        updateBarRect();
        barPaint.setColor(barColor);
        barPaint.setAlpha((int) (barTransparentValue * 255));
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint);
        if (Color.alpha(strokeColor) != 0) {
            strokePaint.setColor(strokeColor);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, strokePaint);
        }
        float sectionHeight = barRect.height() / sections.length;
        textPaint.setTextSize(Math.min(textSize, sectionHeight));
        float centerOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            boolean highlighted = highlightVisible && i == touchedSection;
            textPaint.setColor(highlighted ? Color.parseColor("#40c4ff") : textColor);
            textPaint.setFakeBoldText(highlighted);
            float y = barRect.top + sectionHeight * i + sectionHeight / 2 - centerOffset;
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), y, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && inBar(e.getX(), e.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inBar(e.getX(), e.getY())) {
                    break;
                }
                tracking = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollToSectionAt(e.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    scrollToSectionAt(e.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    touchedSection = -1;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private Object[] sections() {
        if (!barVisible || !(getAdapter() instanceof SectionIndexer)) {
            return null;
        }
        return ((SectionIndexer) getAdapter()).getSections();
    }

    private void updateBarRect() {
        barRect.set(getWidth() - barMargin - barWidth, barMargin, getWidth() - barMargin, getHeight() - barMargin);
    }

    private boolean inBar(float x, float y) {
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return false;
        }
        updateBarRect();
        return barRect.contains(x, y);
    }

    /**
     * getSections() is called again first: the adapter rebuilds its section positions there, and
     * the index is kept below the current number of sections.
     */
    private void scrollToSectionAt(float y) {
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        updateBarRect();
        int i = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        i = Math.max(0, Math.min(i, sections.length - 1));
        touchedSection = i;
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(i);
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
        invalidate();
    }
}
