/*
 * Adds named wrappers to AppCompatEditText so callers can show a validation error or replace the
 * hint.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that shows validation feedback as an error on the field or as its hint.
 */
public class BaseEditText extends AppCompatEditText {

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showError(String error) {
        // Passing null to setError clears both the error icon and the message.
        setError(error);
    }

    public void showHint(String hint) {
        setHint(hint);
    }
}
