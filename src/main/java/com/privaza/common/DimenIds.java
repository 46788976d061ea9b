/*
 * Exposes one app drawable resource id to the common package under a constant name.
 */
package com.privaza.common;

import com.belrinia.buyer.R;

/**
 * image_default is the drawable vCollageImageView shows while an image loads and when it fails.
 */
public class DimenIds {
    public static final int image_default = R.drawable.image_default;
}
