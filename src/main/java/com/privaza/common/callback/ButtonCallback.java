/*
 * Has a single method, so a lambda can handle both buttons of a dialog.
 */
package com.privaza.common.callback;

/**
 * TwoButtonDialog calls this with the pressed button (1 for the first, 2 for the second) and that
 * button's label.
 */
public interface ButtonCallback {

    void onButtonClick(int button, String label);
}
