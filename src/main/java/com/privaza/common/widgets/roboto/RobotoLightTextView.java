/*
 * TextView that loads Roboto Light from the app's assets when it is constructed and applies it as
 * its typeface.
 */
package com.privaza.common.widgets.roboto;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoLightTextView extends TextView {
    Typeface font;


    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        setTypeface(this.font);
    }
}
