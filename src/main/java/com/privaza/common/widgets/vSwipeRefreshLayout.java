/*
 * SwipeRefreshLayout that allows a pull to refresh only while the activity's app bar is fully
 * expanded. It listens to the bar's offset from attach until detach.
 */
package com.privaza.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privaza.common.ViewIds;
import com.google.android.material.appbar.AppBarLayout;

public class vSwipeRefreshLayout extends SwipeRefreshLayout implements AppBarLayout.OnOffsetChangedListener {

    private AppBarLayout appBarLayout;

    public vSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means fully expanded; any collapse, e.g. -40, disables the gesture.
        setEnabled(verticalOffset == 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bar is only found when the context is an Activity itself; otherwise no listener is
        // added and the enabled state is left alone.
        if (getContext() instanceof Activity) {
            appBarLayout = ((Activity) getContext()).findViewById(ViewIds.appBarLayout);
            if (appBarLayout != null) {
                appBarLayout.addOnOffsetChangedListener(this);
            }
        }
    }

    @Override protected void onDetachedFromWindow() {
        // Removing the listener and dropping the reference stops the bar from holding this view
        // after detach.
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
            appBarLayout = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the parent's touch handling is dropped and the event is
        // reported as handled.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
