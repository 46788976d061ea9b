/*
 * Inflates LayoutIds.fragmentLayout as this fragment's view without attaching it to the container,
 * which the fragment host attaches itself. onViewCreated adds nothing beyond the superclass call.
 */
package com.privaza.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privaza.common.LayoutIds;

public class LayoutFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(LayoutIds.fragmentLayout, container, false);
    }
}
