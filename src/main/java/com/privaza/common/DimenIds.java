package com.privaza.common;

import com.belrinia.buyer.R;

/**
 * marginDimen is the drawable vCollageImageView shows while an image loads and when it fails.
 */
public class DimenIds {
    public static final int marginDimen = R.drawable.image_default;
}
