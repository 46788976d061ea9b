/*
 * CoordinatorLayout behavior that lifts its view above a Snackbar. It depends on any
 * SnackbarLayout, shifts the view up by the part of the bar that is showing, and animates it back
 * to zero when the bar goes away.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.Snackbar;

public class vFABSnackbarCoordinateBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * This constructor signature is what lets the behavior be named in a layout attribute.
     */
    public vFABSnackbarCoordinateBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                          @NonNull View child, @NonNull View dependency) {
        // Example: a 120 px bar fully shown (translation 0) gives -120, and halfway in
        // (translation 60) gives -60; the min with 0 keeps the view from moving down.
        float translationY = Math.min(0, ViewCompat.getTranslationY(dependency) - dependency.getHeight());
        ViewCompat.setTranslationY(child, translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(@NonNull CoordinatorLayout parent,
                                       @NonNull View child, @NonNull View dependency) {
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(child);
        animator.translationY(0);
        animator.start();
    }
}
