/*
 * Shows a list of strings in a dialog built on a single-column vRecyclerView with a
 * SelectableTextAdapter, and reports the tapped row's position through a CodeCallback. The
 * convenience methods lead into showListDialog: showArray goes to showArrayList, which copies the
 * array into a list, which goes to showList, which fixes cancelable to true. Each show first
 * dismisses the previous dialog held in the shared field.
 */
package com.privaza.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;
import com.privaza.common.adapters.SelectableTextAdapter;
import com.privaza.common.callback.CodeCallback;
import com.privaza.common.widgets.vRecyclerView;

import java.util.ArrayList;
import java.util.List;

// Uses a recycler view list, if hint view is included, highlightIndex can be used
// to show the hint view next to the item at a particular index
public class ListDialog {

    /**
     * Built anew by each showListDialog call: a shown AlertDialog keeps the content view it was
     * first shown with, so it cannot take another.
     */
    AlertDialog dialog;
    Context context;

    public ListDialog(Context context) {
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

    // List based dialog
    public void showList(String title, List<String> choices, final int highlightIndex, final CodeCallback callback) {
        // Lists shown through this path are always cancelable.
        showListDialog(true, title, choices, highlightIndex, callback);
    }

    public void showSimpleList(String title, List<String> choices, final CodeCallback callback) {
        // -1 matches no row, so no hint is shown.
        showList(title, choices, -1, callback);
    }

    public void showArrayList(String title, String[] choices, final CodeCallback callback) {
        List<String> list = new ArrayList<String>();
        if (choices != null && choices.length > 0) {
            for (int i = 0; i < choices.length; i++) {
                // Null entries are dropped, so codes count only the kept items: for {"a", null,
                // "b"}, tapping "b" reports 1.
                if (choices[i] != null) {
                    list.add(choices[i]);
                }
            }
        }

        showList(title, list, -1, callback);
    }

    public void showListDialog(boolean cancelable, String title, List<String> choices, final int highlightIndex, final CodeCallback callback) {
        // Dismissing first keeps an older list from staying open under the new one.
        dismissDialog();
        dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(LayoutIds.list_dialog, null);
        dialog.setView(view);
        dialog.setCancelable(cancelable);
        TextView titleView = (TextView)view.findViewById(ViewIds.title);
        vRecyclerView listView = (vRecyclerView)view.findViewById(ViewIds.recycler_view);
        listView.setHasFixedSize(true);
        // A vertical grid with a single span lays the items out as a plain list.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        titleView.setText(title);
        // A null or empty title hides the title view.
        if (title == null || title.length() == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        listView.setAdapter(new SelectableTextAdapter(context, choices, highlightIndex, new CodeCallback() {
            @Override
            public void onCode(int code) {
                // With no callback a tap does nothing, and the dialog stays open.
                if (callback != null) {
                    // Dismissing before the callback means that if the callback opens another list
                    // through this object, that new list is not closed afterwards.
                    dismissDialog();
                    callback.onCode(code);
                }
            }
        }));
        try {
            dialog.show();
        } catch (Exception ex) {
            // If show throws, the trace is printed and no dialog appears.
            ex.printStackTrace();
        }
    }

    // Uses an array
    public void showArray(String[] array, final CodeCallback callback) {
        showArrayList(null, array, callback);
    }
}
