/*
 * NestedScrollView that reports on every scroll whether the bottom of its content has been
 * reached, and can scroll smoothly to a child's bottom edge.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class vNestedScrollView extends NestedScrollView {

    private NestedScrollViewListener scrollListener = null;
    /**
     * Set on each scroll by the exact-zero test, so a scroll that stops one pixel short counts as
     * not at the bottom.
     */
    boolean scrolledToBottom;

    public vNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The scroll is posted to the calling thread's looper, so it runs after the current work and
     * reads the child's bottom at that later time; a null child is ignored.
     */
    public void scrollToChildBottom(final View child) {
        if (child != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, child.getBottom());
                }
            });
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Zero exactly at the bottom, e.g. last child bottom 2000, height 800, scrollY 1200; the
        // bottom padding scrolls into view too. At least one child is required.
        int maxScroll = getChildAt(getChildCount()-1).getBottom() + getPaddingBottom() - (getHeight() + getScrollY());
        if(maxScroll == 0)
            scrolledToBottom = true;
        else
            scrolledToBottom = false;

        if (scrollListener != null)
            scrollListener.onScrollChanged(this, scrolledToBottom, x, y, oldx, oldy);
    }

    public void setScrollViewListener(NestedScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public interface NestedScrollViewListener {
        void onScrollChanged(vNestedScrollView scrollView, boolean scrolledToBottom, int x, int y, int oldx, int oldy);
    }
}
