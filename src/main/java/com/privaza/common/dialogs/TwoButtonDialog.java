/*
 * Presents two text blocks and two buttons, and reports which button was pressed through a
 * ButtonCallback. Any dialog still open from this object is dismissed before the next one is
 * built, and each button closes the dialog before calling back.
 */
package com.privaza.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;
import com.privaza.common.callback.ButtonCallback;

/**
 * Two-text, two-button dialog. Each showDialog call builds a new AlertDialog, since a shown one
 * keeps the content view it was first shown with.
 */
public class TwoButtonDialog {

    AlertDialog dialog;
    Context context;

    public TwoButtonDialog(Context context) {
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

    /**
     * firstText and firstLabel fill the first text and left button. secondText and secondLabel fill
     * the second text and right button.
     */
    public void showDialog(boolean cancelable, CharSequence firstText, CharSequence secondText, String firstLabel, String secondLabel, final ButtonCallback callback) {
        // Closes any dialog this object still shows, so only one is open at a time.
        dismissDialog();
        dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(LayoutIds.two_button_dialog, null);
        dialog.setView(view);
        dialog.setCancelable(cancelable);
        TextView firstTextView = (TextView) view.findViewById(ViewIds.first_text);
        TextView secondTextView = (TextView) view.findViewById(ViewIds.second_text);
        firstTextView.setText(firstText);
        secondTextView.setText(secondText);
        final Button leftButton = (Button) view.findViewById(ViewIds.first_button);
        leftButton.setText(firstLabel);
        final Button rightButton = (Button) view.findViewById(ViewIds.second_button);
        rightButton.setText(secondLabel);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means that if the callback opens a new dialog
                // here, that dialog is not closed straight after.
                dismissDialog();
                // With a null callback, the button only closes the dialog.
                if (callback != null) {
                    // The left button reports 1 and its current text. Example: with a label of
                    // "Yes", the callback gets 1 and "Yes".
                    callback.onButtonClick(1, leftButton.getText().toString());
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (callback != null) {
                    // The right button reports 2 with its own text.
                    callback.onButtonClick(2, rightButton.getText().toString());
                }
            }
        });
        try {
            // Exceptions from show are swallowed, and the dialog then doesn't appear.
            dialog.show();
        } catch (Exception ex) {

        }
    }


}
