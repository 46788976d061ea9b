/*
 * Exposes one app integer resource id to the common package under a constant name.
 */
package com.privaza.common;

import com.belrinia.buyer.R;

/**
 * animation_duration is an integer resource, read by BaseFragment with getInteger.
 */
public class DrawableIds {
    public static final int animation_duration = R.integer.animation_duration;
}
