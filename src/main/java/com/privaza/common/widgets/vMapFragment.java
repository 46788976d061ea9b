/*
 * Map fragment whose map view is placed inside a DragLayout; that DragLayout becomes the
 * fragment's root view and carries a drag listener.
 */
package com.privaza.common.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class vMapFragment extends SupportMapFragment {

    private DragLayout dragLayout;
    private View fragmentView;

    /**
     * Returns the inner map view, not the DragLayout that onCreateView returned.
     */
    @Override
    public View getView() {
        return this.fragmentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        fragmentView = super.onCreateView(inflater, parent, savedInstanceState);
        dragLayout = new DragLayout(getActivity());
        dragLayout.addView(fragmentView);
        return dragLayout;
    }

    /**
     * Needs onCreateView to have run first; before that, dragLayout is null.
     */
    public void setDragListener(DragLayout.DragListener listener) {
        dragLayout.setOnDragListener(listener);
    }
}
