/*
 * Check box built on BaseCheckBox that loads Roboto Condensed from the app's assets when it is
 * constructed and sets it as its typeface.
 */
package com.privaza.common.widgets.roboto;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.privaza.common.widgets.BaseCheckBox;

public class RobotoCondensedCheckBox extends BaseCheckBox {
    Typeface font;


    public RobotoCondensedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
        setTypeface(this.font);
    }
}
