/*
 * A common parent for check boxes that forwards only the two-argument constructor, which is the
 * one used when inflating from XML.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box base of the Roboto check boxes, which set their own typeface.
 */
public class BaseCheckBox extends CheckBox {

    public BaseCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
