/*
 * Button that loads Roboto Light from the app's assets when it is constructed and applies it as
 * its typeface.
 */
package com.privaza.common.widgets.roboto;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class RobotoLightButton extends android.widget.Button{
    Typeface font;


    public RobotoLightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        setTypeface(this.font);
    }
}
