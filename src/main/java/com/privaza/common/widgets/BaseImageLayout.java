/*
 * A ViewGroup that measures each child at the size the child asks for, then flows the children
 * into rows.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children left to right in rows, starting a new row when the next child does not fit
 * the width. vCollageImageView sizes the children so they fill a rows × columns grid. A child added
 * during a layout pass (vCollageImageView adds its cells in its first onLayout) gets a new pass.
 */
public class BaseImageLayout extends ViewGroup {

    public BaseImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Posting runs requestLayout after the current pass finishes, not during it.
        post(this::requestLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This sets the group's own size from the specs alone; the children's sizes never affect
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // UNSPECIFIED puts no limit from this layout on a child's size, so a child with a
                // fixed layout_width keeps exactly that width.
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The x > 0 test keeps a child wider than the row on the current empty row instead of
            // wrapping it forever. Example: with width 300 and children 120 wide, the first two
            // sit at x 0 and 120, and the third would end at 360, so it moves to x 0 on the next
            // row.
            if (x > 0 && x + childWidth > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth;
            // A row is as tall as its tallest child, so the next row starts below that child.
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }
}
