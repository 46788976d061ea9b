package com.privaza.common;

import com.belrinia.buyer.R;

/**
 * placeholderDrawable is an integer resource, read by BaseFragment with getInteger.
 */
public class DrawableIds {
    public static final int placeholderDrawable = R.integer.animation_duration;
}
