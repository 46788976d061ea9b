/*
 * Switch that can change its checked state without notifying its listener, by detaching the
 * listener around setChecked and then attaching one again.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class vSwitch extends Switch {
    CompoundButton.OnCheckedChangeListener listener;

    public vSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setCheckedSilently(boolean checked, CompoundButton.OnCheckedChangeListener listener){
        setOnCheckedChangeListener(null);
        setChecked(checked);
        setOnCheckedChangeListener(listener);
    }

    public void setCheckedWithoutCallback(boolean checked){
        setCheckedSilently(checked, this.listener);
    }

    /**
     * Overridden so the current listener is kept in the field, which setCheckedWithoutCallback
     * puts back after the silent change.
     */
    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        this.listener = listener;
    }


}
