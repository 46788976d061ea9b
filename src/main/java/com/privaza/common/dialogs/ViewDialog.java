/*
 * Shows a View supplied by the caller inside a dialog, optionally on a transparent window
 * background.
 */
package com.privaza.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewDialog {

    AlertDialog dialog;
    Context context;

    public ViewDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
    }

    public void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }

    public void showView(boolean cancelable, View view) {
        // Keeps the window's default background.
        showViewTransparent(cancelable, view, false);
    }

    public void showViewTransparent(boolean cancelable, View view, boolean transparent) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        dialog.setCancelable(cancelable);
        if (transparent) {
            try {
                // Clearing the window background leaves only the view's own drawing visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {

            }
        }
        try {
            // A View can have only one parent, and adding one that already has a parent throws.
            // Detaching it here before show lets the same view be shown again after an earlier
            // dialog.
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Failures are printed, not thrown.
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
