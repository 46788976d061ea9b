/*
 * Sizes a RecyclerView to its content by measuring every adapter item during onMeasure and summing
 * their sizes along the orientation. For each item, measureChild fetches a view from the recycler
 * and measures it against the parent's padding and the item's layout params. It writes the
 * margin-inclusive size into the shared childSizes buffer and then hands the view back to the
 * recycler.
 */
package com.privaza.common.widgets;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class vDynamicLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused for every item: index 0 holds width and index 1 holds height, both with margins, and
     * a failed measurement leaves the previous values in place.
     */
    private int[] childSizes = new int[2];

    protected vDynamicLinearLayoutManager() {
        super(null);
    }

    /**
     * Any exception, including one from getViewForPosition, is swallowed and leaves sizeInfo
     * unchanged.
     */
    private void measureChild(RecyclerView.Recycler recycler, int pos, int widthSpec, int heightSpec, int[] sizeInfo) {
        try {
            View view = recycler.getViewForPosition(pos);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);

                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);

                view.measure(childWidthSpec, childHeightSpec);
                sizeInfo[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                sizeInfo[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        // Example: a vertical list with items 100, 150 and 120 high, the first one 300 wide,
        // measures 300 by 370; the cross size comes only from item 0.
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSizes);
            if(getOrientation() == HORIZONTAL) {
                width += childSizes[0];
                if (i == 0)
                    height = childSizes[1];
            }else{
                height += childSizes[1];
                if (i == 0)
                    width = childSizes[0];
            }
        }

        // Only an EXACTLY spec overrides the summed size; AT_MOST and UNSPECIFIED keep it.
        if(widthMode == View.MeasureSpec.EXACTLY)
            width = widthSize;
        if(heightMode == View.MeasureSpec.EXACTLY)
            height = heightSize;

        setMeasuredDimension(width, height);
    }
}
