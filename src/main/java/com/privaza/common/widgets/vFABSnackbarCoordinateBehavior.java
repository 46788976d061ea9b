package com.privaza.common.widgets;

import a.f.l.t;
import a.f.l.x;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * Moves the attached view upward while a Snackbar is shown.
 */
public class vFABSnackbarCoordinateBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * This two-argument constructor lets the behavior be declared in layout XML. The attributes
     * are not read.
     */
    public vFABSnackbarCoordinateBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean e(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // Only a Snackbar layout counts as a dependency.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean h(@NonNull CoordinatorLayout parent,
                                          @NonNull View child, @NonNull View dependency) {
        // Clamped to at most 0, so the child only ever moves up, never below its resting place.
        float translationY = Math.min(0, t.H(dependency) - dependency.getHeight());
        t.A0(child, translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(@NonNull CoordinatorLayout parent,
                                       @NonNull View child, @NonNull View dependency) {
        x animator = t.c(child);
        animator.k(0);
        animator.j();
    }
}
