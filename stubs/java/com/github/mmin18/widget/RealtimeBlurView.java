// Stand-in for the RealtimeBlurView library (com.github.mmin18.widget), which no registry serves; written from its callers.
// It does NOT blur: blurring what lies behind is rendering only, so this view just fills itself with its overlay colour.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A plain view that draws its overlay colour (translucent white until setOverlayColor is called). */
public class RealtimeBlurView extends View {

    private int overlayColor = Color.parseColor("#AAFFFFFF");

    public RealtimeBlurView(Context context) {
        super(context);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverlayColor(int color) {
        if (overlayColor != color) {
            overlayColor = color;
            invalidate();
        }
    }

    /**
     * Only fills the view with the overlay colour. The library's view first draws a blurred copy
     * of what lies behind it, then the overlay.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(overlayColor);
    }
}
