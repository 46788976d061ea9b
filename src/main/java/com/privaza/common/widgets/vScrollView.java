/*
 * ScrollView that tracks whether its content is scrolled to the bottom and offers posted scrolls
 * to a view or to the end.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class vScrollView extends ScrollView {

    private ScrollViewListener scrollListener = null;
    /**
     * Only onScrollChanged sets this, so it stays false until the first scroll.
     */
    boolean atBottom;

    public vScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Jumps without animation; getTop is relative to the view's direct parent, not to the scroll
     * content as a whole.
     */
    public void scrollToView(final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, view.getTop());
            }
        });
    }

    public boolean isBottomVisible() {
        // True when isContentTallerThanView() returns false, or when the view sits at the bottom.
        return !isContentTallerThanView() || atBottom;
    }
    /**
     * Example: a view 800 high with 16 px top and bottom padding and a child 780 high gives 800 <
     * 812, so true; with no child the result is false.
     */
    public boolean isContentTallerThanView() {
        final View child = getChildAt(0);
        if (null != child) {
            int childHeight = child.getHeight();
            return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
        }
        return false;
    }

    public void scrollToBottom() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // fullScroll also moves focus to the bottommost focusable view in the new visible
                // area, or back to this view if there is none.
                fullScroll(FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Zero exactly at the bottom, the bottom padding included. At least one child is required.
        int maxScroll = getChildAt(getChildCount()-1).getBottom() + getPaddingBottom() - (getHeight() + getScrollY());
        if(maxScroll == 0)
            atBottom = true;
        else
            atBottom = false;

        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, atBottom, x, y, oldx, oldy);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        void onScrollChanged(vScrollView scrollView,
                             boolean atBottom, int x, int y, int oldx, int oldy);
    }
}
