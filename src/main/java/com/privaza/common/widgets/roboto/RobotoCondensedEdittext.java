/*
 * EditText that loads Roboto Condensed from the app's assets when it is constructed and applies it
 * as its typeface.
 */
package com.privaza.common.widgets.roboto;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class RobotoCondensedEdittext extends EditText{
    Typeface font;


    public RobotoCondensedEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
        setTypeface(this.font);
    }

}
