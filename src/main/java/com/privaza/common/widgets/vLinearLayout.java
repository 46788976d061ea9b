/*
 * LinearLayout that draws its children scaled about its centre by a factor set through
 * setScaleBoth.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class vLinearLayout extends LinearLayout {

    private float scale = 1f;

    public vLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The children are drawn here; a layout normally skips onDraw.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.scale(scale, scale, width / 2, height / 2);
        super.dispatchDraw(canvas);
    }

    /**
     * Only drawing is scaled, while layout and touch areas keep their unscaled bounds; e.g. 0.5
     * halves everything around the centre, and invalidate redraws with the new factor.
     */
    public void setScaleBoth(float scale){
        this.scale = scale;
        invalidate();
    }
}
