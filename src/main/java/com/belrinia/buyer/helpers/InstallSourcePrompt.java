/*
 * Asks a signed-in buyer with no recorded install source where they heard of the app, then sends
 * the answer to the profile API. A background task decides whether to ask and loads the option
 * list. A single-choice dialog then either saves the pick at once or, for "Others", opens a
 * comment form that must be valid before saving. The caller's StatusCallback hears success as soon
 * as a choice is made, before the save request returns.
 */
package com.belrinia.buyer.helpers;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.privaza.common.callback.CodeCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.widgets.vTextInputLayout;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.api.model.InstallSourceRequest;
import com.belrinia.buyer.model.BuyerDetails;

import java.util.ArrayList;
import java.util.List;

public class InstallSourcePrompt {
    BuyerBaseActivity activity;

    public InstallSourcePrompt(BuyerBaseActivity activity) {
        this.activity = activity;
    }

    public void showPrompt(StatusCallback callback) {
        new InstallSourceTask(this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The nested classes pass explicit references down a chain, from prompt to task to option
     * listener to comment listener, and use them to reach the activity, the callback and the
     * sources list.
     */
    class InstallSourceTask extends AsyncTask<Void, Void, Void> {
        final InstallSourcePrompt prompt;
        final StatusCallback callback;

        boolean hasPendingSource = false;
        List<String> sources = new ArrayList<>();

        InstallSourceTask(InstallSourcePrompt prompt, StatusCallback callback){
            this.prompt = prompt;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                BuyerDetails buyerDetails = prompt.activity.preferences.getBuyerDetails();

                // All conditions must hold: an active session, a non-empty buyer ID and a blank
                // install source. Otherwise hasPendingSource stays false and the caller is told
                // success without a prompt.
                if(prompt.activity.preferences.isSessionActive() && buyerDetails != null && buyerDetails.getID() != null && buyerDetails.getID().length() > 0) {
                    if(buyerDetails.getInstallSource() == null || buyerDetails.getInstallSource().trim().length() == 0) {
                        hasPendingSource = true;
                        sources = prompt.activity.preferences.getInstallSources();
                    }
                }
            }
            catch (Exception e){}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                // "Others" is always appended as the last option, so for sources [A, B] the
                // choices become [A, B, Others] and code 2 selects the comment form. Any exception
                // in this method reports failure with code 500.
                sources.add("Others");

                if(hasPendingSource){
                    // The first argument is true when the app_type string equals "internal",
                    // ignoring case. The value -1 is passed as the initial selection.
                    prompt.activity.showSingleChoice((prompt.activity.getString(R.string.app_type).equalsIgnoreCase("internal")), "How did you hear about Belrinia?", sources, -1, new InstallSourceOptionListener(this));
                }
                else{
                    if(callback != null){
                        callback.onStatus(true, 200, "Success");
                    }
                }
            }
            catch (Exception e){
                if(callback != null){
                    callback.onStatus(false, 500, "Error");
                }
            }
        }



        class InstallSourceOptionListener implements CodeCallback {
            final InstallSourceTask task;
            InstallSourceOptionListener(InstallSourceTask task){
                this.task = task;
            }
            @Override
            public void onCode(int code) {
                try{
                    // The code is an index into sources. Any entry equal to "Others", ignoring
                    // case, opens the comment form, including one that came from preferences.
                    if (task.sources.get(code).equalsIgnoreCase("Others")) {
                        View dialogView = LayoutInflater.from(task.prompt.activity).inflate(R.layout.dialog_install_source,null);
                        vTextInputLayout commentsLayout = (vTextInputLayout)dialogView.findViewById(R.id.comments);
                        dialogView.findViewById(R.id.done).setOnClickListener(new OthersCommentClickListener(this, commentsLayout));

                        // Shown with false as the dismissable flag, so the form is left through
                        // its done button.
                        task.prompt.activity.showCustomView(dialogView, false);
                    }
                    else{
                        // Success is reported before saveSource runs, and the source is saved with
                        // an empty comment.
                        if (task.callback != null) {
                            task.callback.onStatus(true, 200, "Success");
                        }

                        task.saveSource(task.sources.get(code), "");
                    }
                }
                catch (Exception e){}
            }


            class OthersCommentClickListener implements View.OnClickListener {
                final InstallSourceOptionListener optionListener;
                final vTextInputLayout layout;
                OthersCommentClickListener(InstallSourceOptionListener optionListener, vTextInputLayout layout){
                    this.optionListener = optionListener;
                    this.layout = layout;
                }

                @Override
                public void onClick(View view) {
                    // Trimmed text must be non-empty, at least four characters and contain an
                    // ASCII letter. For example, "1234" fails with "Invalid input" and "ab12"
                    // passes.
                    String comments = layout.getText().trim();
                    // Set before validation, so an empty entry returns with this message in place
                    // without calling showError.
                    layout.updateError("* Enter comments");
                    if (comments.length() == 0) {
                        return;
                    } else if (comments.length() < 4) {
                        layout.showError("* Input must be at least 4 characters");
                        return;
                    }
                    else if(comments.matches(".*[a-zA-Z]+.*") == false) {
                        layout.showError("* Invalid input");
                        return;
                    }


                    // Runs only after validation passes, so the caller hears success, the overlay
                    // closes and "Others" is saved with the comments, in that order.
                    if (optionListener.task.callback != null) {
                        optionListener.task.callback.onStatus(true, 200, "Success");
                    }

                    optionListener.task.prompt.activity.dismissOverlay();

                    optionListener.task.saveSource("Others", comments);
                }
            }
        }


        final void saveSource(String source, String comments){
            try{
                prompt.activity.getApiService().getProfileApi().updateInstallSource(new InstallSourceRequest(source, comments), new SaveSourceCallback(this, source));
            }catch (Exception e){}
        }

        class SaveSourceCallback implements StatusCallback {
            final InstallSourceTask task;
            final String source;
            SaveSourceCallback(InstallSourceTask task, String source){
                this.task = task;
                this.source = source;
            }

            @Override
            public void onStatus(boolean success, int statusCode, String message) {
                // A failed save is ignored: no retry and no message. On success a toast is shown
                // and an analytics event uses the chosen source as its label.
                if(success){
                    try{
                        task.prompt.activity.showToast("Thanks for your input");

                        task.prompt.activity.getAnalyticsTracker().sendEvent(true, "Install Source", source, task.prompt.activity.preferences.getContactDetail());
                    }
                    catch (Exception e){}
                }
            }
        }
    }
}
