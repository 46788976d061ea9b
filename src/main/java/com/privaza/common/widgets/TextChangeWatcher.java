/*
 * Debounces edits in a vTextInputLayout: each change stamps the edit time and cancels the pending
 * timer, then schedules a SettleTask 800 ms later, which reports the text only if no edit came in
 * the last 180 ms.
 */
package com.privaza.common.widgets;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Date;
import java.util.Timer;

class TextChangeWatcher implements TextWatcher {
    final vTextInputLayout.DelayedTextListener listener;
    final vTextInputLayout layout;

    TextChangeWatcher(vTextInputLayout layout, vTextInputLayout.DelayedTextListener listener){
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if(layout.watching) {
            // A fresh Timer is needed because a cancelled Timer cannot schedule again, and
            // onTextChanged cancels the previous one.
            layout.settleTimer = new Timer();
            layout.settleTimer.schedule(new SettleTask(this), 800);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        layout.lastEditTime= new Date();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (layout.settleTimer !=null)
            layout.settleTimer.cancel();
    }
}
