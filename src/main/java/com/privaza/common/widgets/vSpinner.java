/*
 * Spinner that tracks whether its dropdown is open and reports opening and closing to a listener.
 * performClick marks it open, and when the window regains focus while it is marked open, the popup
 * is taken to have closed.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class vSpinner extends Spinner {

    private SpinnerEventsListener eventsListener;
    private boolean dropdownOpen = false;

    public vSpinner(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public boolean isDropdownOpen() {
        return dropdownOpen;
    }

    /**
     * Only resets the flag and notifies the listener; it does not close the popup itself.
     */
    public void dismissDropdown(){
        dropdownOpen = false;
        if(eventsListener != null)
            eventsListener.onDropdownClosed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if(isDropdownOpen() && hasWindowFocus) {
            dismissDropdown();
        }
    }

    @Override
    public boolean performClick() {
        dropdownOpen = true;
        if(eventsListener != null)
            eventsListener.onDropdownOpened();
        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public interface SpinnerEventsListener {
        void onDropdownOpened();
        void onDropdownClosed();
    }
}
