/*
 * Gives the common package constant names for the app's slide in and slide out animation
 * resources.
 */
package com.privaza.common;

import com.belrinia.buyer.R;

/**
 * Animation resources of the common module, loaded by the base activity and fragment.
 */
public class AttrIds {
    public static final int slide_in = R.anim.slide_in;
    public static final int slide_out = R.anim.slide_out;
}
