/*
 * Linear layout manager that sizes the RecyclerView to its content by measuring every adapter
 * item, not only the visible ones. Each item is taken from the recycler, measured with margins and
 * decorations into measuredSize, and recycled. Along the orientation sizes add up; across it the
 * first item's size is used; a dimension the parent sets EXACTLY keeps the parent's size.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class vWrappingLinearLayoutManager extends LinearLayoutManager {
    public vWrappingLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Shared output: index 0 is width, index 1 height; it is overwritten for each item, so it is
     * read right after each call.
     */
    private int[] measuredSize = new int[2];
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] outDimensions) {
        try {
            View view = recycler.getViewForPosition(position);
            if (view.getVisibility() == View.GONE) {
                outDimensions[0] = 0;
                outDimensions[1] = 0;
                return;
            }

            super.measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Padding plus decoration insets count as used space, so the child spec leaves room
            // for them.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + getDecoratedLeft(view) + getDecoratedRight(view), lp.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + getDecoratedTop(view) + getDecoratedBottom(view), lp.height);
            view.measure(childWidthSpec, childHeightSpec);

            outDimensions[0] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            outDimensions[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin + lp.topMargin;
            recycler.recycleView(view);
        } catch (Exception e) {
            // A child that cannot be measured is skipped: it adds no size
            outDimensions[0] = 0;
            outDimensions[1] = 0;
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        for (int i = 0; i < getItemCount(); i++) {
            if( getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // The width along a horizontal list is unbounded, so each item takes its natural
                // width.
                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), heightSpec, measuredSize);
                width += measuredSize[0];
                // The cross size comes from item 0 only; items 40 and 60 high give height 40.
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), measuredSize);
                height += measuredSize[1];
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }

        // Vertical list, items 50 and 70 high, AT_MOST 100: the height is 120, since only EXACTLY
        // uses the spec size.
        setMeasuredDimension(
                widthMode != View.MeasureSpec.EXACTLY ? width : widthSize,
                heightMode != View.MeasureSpec.EXACTLY ? height : heightSize);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
