/*
 * A FrameLayout that reports the start and end of a touch to one listener and passes every event
 * on unchanged.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps a view and tells a DragListener when a touch on it starts and ends, without consuming the
 * touch.
 */
public class DragLayout extends FrameLayout {

    DragListener dragListener;

    public interface DragListener {
        void onDragStart();
        void onDragEnd();
    }

    public DragLayout(Context context) {
        super(context);
    }

    public void setOnDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no listener set, events pass straight through.
        if (dragListener != null) {
            // getAction is compared directly, so secondary-pointer down and up actions fire
            // neither callback, and moves are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragListener.onDragStart();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                dragListener.onDragEnd();
            }
        }
        // The result of super is returned, so the children still handle the touch and the listener
        // cannot consume it.
        return super.dispatchTouchEvent(event);
    }
}
