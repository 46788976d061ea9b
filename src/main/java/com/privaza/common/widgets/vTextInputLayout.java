/*
 * Material text input layout with helpers for its inner EditText: reading trimmed text, showing
 * and clearing errors, reacting to the keyboard's done action, and reporting text once typing
 * settles. The fields lastEditTime, watching and settleTimer are shared with TextChangeWatcher and
 * SettleTask in this package, which run the settle delay.
 */
package com.privaza.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.privaza.common.callback.MessageCallback;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Date;
import java.util.Timer;

/**
 * Each method assumes the layout wraps an EditText.
 */
public class vTextInputLayout  extends TextInputLayout{
    Date lastEditTime;
    boolean watching;
    Timer settleTimer;
    MessageCallback softKeyListener;

    public vTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        watching = true;
        this.settleTimer = new Timer();
    }

    /**
     * The timer's thread would outlive the view, so it ends with the window; the next edit starts a
     * new timer.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        settleTimer.cancel();
    }

    public void clearError(){
        setError(null);
        setErrorEnabled(false);
    }

    public void showError(String error){
        setErrorEnabled(true);
        setError(error);
    }

    /**
     * Trimmed, so input made only of whitespace reads as empty; updateError relies on this.
     */
    public String getText(){
        return getEditText().getText().toString().trim();
    }

    public void setSoftKeyBoardListener(MessageCallback messageCallback){
        this.softKeyListener = messageCallback;
        getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView t, int action, KeyEvent event) {
                if (action == EditorInfo.IME_ACTION_DONE) {
                    // Passes the untrimmed text, unlike getText.
                    softKeyListener.onMessage(getEditText().getText().toString());
                }
                // Returning false lets the EditText's default handling of the action still run.
                return false;
            }
        });

    }

    public void setText(String value){
        getEditText().setText(value);
    }

    public void setTextChangeListener(DelayedTextListener listener){
        // Each call adds another watcher; earlier ones stay attached.
        getEditText().addTextChangedListener(new TextChangeWatcher(this, listener));
    }

    public void updateError(String error){
        // Text made only of whitespace counts as empty and is cleared before the error shows.
        if (getText().trim().length()>0){clearError();}
        else {
            getEditText().setText("");
            showError(error);
        }
    }


    // Called once the text has stopped changing for a short delay.
    public interface DelayedTextListener{
        void onTextSettled(String text);
    }

}
