/*
 * RecyclerView with pagination reporting, tolerant scroll and visibility helpers, and shorthand
 * setups for its layout managers. setScrollListener installs one scroll listener that, on every
 * scroll, tells the PaginationListener whether the last visible item lies near the end of the
 * data. List setups are grids with one span, so the grid-only visibility helpers work after the
 * list and grid setups but return 0 after the staggered ones.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class vRecyclerView extends RecyclerView {

    Context context;
    PaginationListener paginationListener;
    OnScrollListener paginationScrollListener;

    public vRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public interface PaginationListener{
        void onNearEnd(boolean nearEnd);
    }

    /**
     * Negative positions are ignored, and any exception, such as one from a missing layout
     * manager, is dropped.
     */
    @Override
    public void scrollToPosition(final int position){
        if(position < 0)
            return;
        try {
            getLayoutManager().scrollToPosition(position);
        }catch (Exception e){

        }
    }

    /**
     * Returns 0 when the layout manager is absent or is not a GridLayoutManager, including a plain
     * LinearLayoutManager or a staggered one; when no item is fully visible the manager itself
     * returns RecyclerView.NO_POSITION.
     */
    public int getFirstCompletelyVisibleItemPosition(){
        try {
            GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
            return  layoutManager.findFirstCompletelyVisibleItemPosition();
        }catch (Exception e) {
            return 0;
        }
    }

    /**
     * Falls back to 0 in the same cases as the method above.
     */
    public int getLastCompletelyVisibleItemPosition(){
        try {
            GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
            return  layoutManager.findLastCompletelyVisibleItemPosition();
        }catch (Exception e) {
            return 0;
        }
    }

    public void setScrollListener(PaginationListener paginationListener){
        this.paginationListener = paginationListener;
        // A later call replaces the scroll listener of an earlier one instead of adding a second.
        removeOnScrollListener(paginationScrollListener);
        addOnScrollListener(paginationScrollListener = new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the settling state does anything, and that is a log line.
                switch (newState){
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_DRAGGING:
                        break;
                    case SCROLL_STATE_SETTLING:
                        Log.d("vCommonLogs", "ScrollEND");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(vRecyclerView.this.paginationListener != null) {
                    // Lookahead threshold: 2 items when the adapter holds more than 2, otherwise
                    // 1.
                    long preCount = 1;
                    if (recyclerView.getAdapter().getItemCount() > 2) {
                        preCount = 2;
                    }
                    long childCount = recyclerView.getChildCount();
                    // Linear and grid managers give the last visible position directly; a
                    // staggered one gives it per span, and the furthest counts. An adapter must
                    // also be set.
                    int lastVisible = -1;
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        for (int position : ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null)) {
                            lastVisible = Math.max(lastVisible, position);
                        }
                    } else {
                        lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    }
                    // Near the end when the count of items not currently attached is within
                    // lastVisible plus the threshold. Example: 20 items, 5 attached children and
                    // threshold 2 give 15 <= 14 (false) at lastVisible 12, and 15 <= 15 (true) at
                    // lastVisible 13. onNearEnd fires on every scroll event, with either value.
                    if (recyclerView.getLayoutManager().getItemCount()-childCount <= lastVisible + preCount) {
                        vRecyclerView.this.paginationListener.onNearEnd(true);
                    } else {
                        vRecyclerView.this.paginationListener.onNearEnd(false);
                    }
                }

            }
        });
    }

    public void setupHorizontalGridOrientation(int columns){
        // Tells the RecyclerView that adapter changes never change its own size, so it need not
        // re-measure for them; each setup also replaces the layout manager and the item animator.
        setHasFixedSize(true);
        setLayoutManager(new GridLayoutManager(context, columns, GridLayoutManager.HORIZONTAL, false));
        setItemAnimator(new DefaultItemAnimator());
    }

    public void setupHorizontalStaggeredGridOrientation(int columns){
        setHasFixedSize(true);
        setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.HORIZONTAL));
        setItemAnimator(new DefaultItemAnimator());
    }

    public void setupVerticalGridOrientation(int columns){
        setHasFixedSize(true);
        setLayoutManager(new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false));
        setItemAnimator(new DefaultItemAnimator());
    }

    public void setupVerticalStaggeredGridOrientation(int columns){
        setHasFixedSize(true);
        setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
        setItemAnimator(new DefaultItemAnimator());
    }

    public void setupHorizontalListOrientation(){
        setHasFixedSize(true);
        // A single span makes this grid a plain horizontal list.
        setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        setItemAnimator(new DefaultItemAnimator());
    }

    public void setupVerticalListOrientation(){
        setHasFixedSize(true);
        setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
        setItemAnimator(new DefaultItemAnimator());
    }
}
