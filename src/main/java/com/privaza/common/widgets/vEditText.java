/*
 * Extends EditText with a debounced text callback and a callback for the keyboard's Done action.
 * Each edit records its time, cancels the pending timer and schedules a task 800 ms later on a new
 * Timer. That task skips itself if another edit came in, and otherwise posts the current text to
 * the listener on the UI thread. Typing with pauses under 800 ms therefore yields one callback,
 * for the final text.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.privaza.common.callback.MessageCallback;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class vEditText extends EditText {

    /**
     * Read by the watcher before scheduling; when false, edits still cancel timers but schedule
     * nothing.
     */
    boolean delayedSearchEnabled = true;
    Timer searchTimer = new Timer();
    /**
     * Null until the first beforeTextChanged; the delayed task reads it and is only scheduled
     * after an edit has set it.
     */
    Date lastEditTime;
    MessageCallback submitListener;

    public vEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The timer's thread would outlive the view, so it ends with the window; the next edit starts a
     * new timer.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        searchTimer.cancel();
    }

    public void setSoftKeyBoardListener(MessageCallback listener) {
        submitListener = listener;
        // Returns false, so the EditText's own handling of the action still runs after the
        // callback; the listener must be non-null when Done is pressed.
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    submitListener.onMessage(getText().toString());
                }
                return false;
            }
        });

    }

    /**
     * Each call adds a further watcher rather than replacing an earlier one.
     */
    public void setTextChangeListener(TextChangeListener textChangeListener){
        addTextChangedListener(new SearchTextWatcher(this, textChangeListener));
    }

    class SearchTextWatcher implements TextWatcher {
        final vEditText outer;
        final TextChangeListener listener;
        SearchTextWatcher(vEditText outer, TextChangeListener listener) {
            this.outer = outer;
            this.listener = listener;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (outer.delayedSearchEnabled) {
                // A cancelled Timer accepts no new tasks, so every edit gets a fresh Timer with
                // its own thread.
                outer.searchTimer = new Timer();
                outer.searchTimer.schedule(new SearchDelayTask(this), 800);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            outer.lastEditTime = new Date();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cancelling drops the task still pending from the previous edit and lets that Timer's
            // thread end.
            if (outer.searchTimer != null) {
                outer.searchTimer.cancel();
            }
        }

        class SearchDelayTask extends TimerTask {
            final SearchTextWatcher watcher;
            SearchDelayTask(SearchTextWatcher watcher){
                this.watcher = watcher;
            }

            @Override
            public void run() {
                Date now = new Date();
                // Skips the callback if an edit happened within the last 180 ms. This runs on the
                // Timer's own thread, so the text is read and the listener called on the UI thread.
                if (watcher.outer.lastEditTime.getTime() + 180 > now.getTime()) {
                    return;
                }
                watcher.outer.post(new Runnable() {
                    @Override
                    public void run() {
                        watcher.listener.onTextChange(watcher.outer.getText().toString());
                    }
                });
            }
        }
    }

    public interface TextChangeListener {
        void onTextChange(String text);
    }

}
