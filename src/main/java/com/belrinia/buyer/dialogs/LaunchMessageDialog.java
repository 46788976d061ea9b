/*
 * Shows a one-off launch banner in the activity's overlay, at most once per distinct banner unless
 * the banner allows repeats. The constructor inflates and wires the layout once; each show call
 * stores the banner, runs a background check against the last banner kept in preferences, and then
 * fills either the image layout or the text layout on the main thread. The message field is shared
 * between show and onClick, so a click always acts on the banner from the most recent show call.
 */
package com.belrinia.buyer.dialogs;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.model.Banner;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class LaunchMessageDialog implements View.OnClickListener {

    BuyerBaseActivity activity;

    /**
     * Set by each show call and read by onClick, which passes it to handleAppUrl when an action,
     * the image or the action label is tapped.
     */
    Banner message;

    /**
     * Inflated once with no parent and reused by every show call, so fields left over from one
     * banner are only cleared where onPostExecute sets them again.
     */
    View dialogView;

    View detailsHolder, imageHolder;
    TextView titleView, detailsView;
    ImageView imageView;
    Button actionButton;
    TextView actionImageView;
    View closeView;

    public LaunchMessageDialog(BuyerBaseActivity activity) {
        // Any exception is swallowed, so a failure partway leaves the views after that point null;
        // later uses of them then throw inside the catch blocks in show and are only printed.
        try{
            this.activity = activity;
            dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_launch_message, null);

            detailsHolder = dialogView.findViewById(R.id.detailsHolder);
            imageHolder = dialogView.findViewById(R.id.imageHolder);
            titleView = (TextView) dialogView.findViewById(R.id.title);
            detailsView = (TextView) dialogView.findViewById(R.id.details);
            imageView = (ImageView) dialogView.findViewById(R.id.image);
            imageView.setOnClickListener(this);
            actionButton = (Button) dialogView.findViewById(R.id.action);
            actionButton.setOnClickListener(this);
            actionImageView = (TextView) dialogView.findViewById(R.id.actionImage);
            actionImageView.setOnClickListener(this);
            closeView = dialogView.findViewById(R.id.close);
            closeView.setOnClickListener(this);
        }catch (Exception e){}

    }


    public void show(Banner message){
        this.message = message;

        // A null banner starts no task and shows nothing, but it still replaces the stored
        // message.
        if(this.message != null) {
            new AsyncTask<Void, Void, Void>() {
                // Written on the worker thread and read in onPostExecute; AsyncTask runs
                // onPostExecute after doInBackground finishes, so the main thread sees the final
                // value.
                boolean shouldShow = false;

                // Returns false when either banner is null, so a first launch with nothing saved
                // counts as a new banner. Otherwise status and eight fields must all match
                // null-safely; a change in any one, even only the end date, makes it a new banner.
                private boolean isSameMessage(Banner message, Banner lastShownMessage) {
                    if (message != null && lastShownMessage != null && message.getStatus() == lastShownMessage.getStatus()
                            && AppUtils.equalsNullSafe(message.getTitle(), lastShownMessage.getTitle())
                            && AppUtils.equalsNullSafe(message.getDetails(), lastShownMessage.getDetails())
                            && AppUtils.equalsNullSafe(message.getImage(), lastShownMessage.getImage())
                            && AppUtils.equalsNullSafe(message.getAction(), lastShownMessage.getAction())
                            && AppUtils.equalsNullSafe(message.getURL(), lastShownMessage.getURL())
                            && AppUtils.equalsNullSafe(message.getAppURL(), lastShownMessage.getAppURL())
                            && AppUtils.equalsNullSafe(message.getStartDate(), lastShownMessage.getStartDate())
                            && AppUtils.equalsNullSafe(message.getEndDate(), lastShownMessage.getEndDate())
                    ) {
                        return true;
                    }

                    return false;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Read before the checks because the repeat rule measures elapsed time
                        // against this server time, not the device clock.
                        String currentServerTime = activity.getPreferences().getServerTime();

                        // Inactive or invalid banners leave shouldShow false, so nothing is saved
                        // and nothing is shown.
                        if (message.getStatus() && message.isValidMessage()) {
                            Banner lastShownMessage = activity.getPreferences().getLastLaunchMessage();

                            // Set should show
                            if (isSameMessage(message, lastShownMessage)) {
                                if(message.showOnce() == false){  // If show once flag set false, message should be shown again after 4 hrs
                                    // The limit is 1000 * 60 * 60 * 4 = 14,400,000 ms. A banner
                                    // with showOnce set that matches the saved one is never shown
                                    // again.
                                    if(DateUtils.millisBetween(currentServerTime, activity.getPreferences().getLastLaunchMessageShownTime()) >= (1000*60*60*4)){
                                        shouldShow = true;
                                    }
                                }
                            } else {
                                shouldShow = true;
                            }

                            if(shouldShow){
                                // Saved on the worker thread before any view work, so a banner
                                // that is later not displayed still becomes the saved last banner.
                                // This covers a failed image load or a banner with no image, title
                                // or details.
                                activity.getPreferences().saveLastLaunchMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }


                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    try{
                        if(shouldShow) {
                            // An image takes precedence: when one is set, the title and details
                            // are not shown even if present.
                            if (message.getImage() != null && message.getImage().trim().length() > 0) {
                                imageHolder.setVisibility(View.VISIBLE);
                                detailsHolder.setVisibility(View.GONE);
                                // Tapping this label, like tapping the image, goes through onClick
                                // to handleAppUrl.
                                if (message.getAction() != null && message.getAction().trim().length() > 0) { // If action defined, show BTN instead of touching on image
                                    actionImageView.setVisibility(View.VISIBLE);
                                    actionImageView.setText(message.getAction());
                                } else {
                                    actionImageView.setVisibility(View.GONE);
                                }

                                // The overlay opens only after the image has loaded. On error
                                // nothing is displayed, even though the banner was already saved
                                // in doInBackground.
                                Picasso.get().load(message.getImage()).into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        activity.showOverlay(dialogView, true, true);
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                            } else if ((message.getTitle() != null && message.getTitle().trim().length() > 0) || (message.getDetails() != null && message.getDetails().trim().length() > 0)) {
                                // Used only when there is no image and at least one of title or
                                // details is non-blank; with neither, no overlay appears.
                                detailsHolder.setVisibility(View.VISIBLE);
                                imageHolder.setVisibility(View.GONE);

                                if (message.getTitle() != null && message.getTitle().trim().length() > 0) {
                                    titleView.setVisibility(View.VISIBLE);
                                    // Title and details are converted from HTML before display, so
                                    // markup in them is rendered as text.
                                    titleView.setText(AppUtils.htmlToText(message.getTitle()));
                                } else {
                                    titleView.setVisibility(View.GONE);
                                }

                                if (message.getDetails() != null && message.getDetails().trim().length() > 0) {
                                    detailsView.setVisibility(View.VISIBLE);
                                    detailsView.setText(AppUtils.htmlToText(message.getDetails()));
                                } else {
                                    detailsView.setVisibility(View.GONE);
                                }

                                // Without an action the button shows its layout text, "OK".
                                if (message.getAction() != null && message.getAction().trim().length() > 0) {
                                    actionButton.setText(message.getAction());
                                } else {
                                    actionButton.setText("OK");
                                }

                                // Unlike the image branch, this opens the overlay at once, since
                                // there is nothing to wait for.
                                activity.showOverlay(dialogView, true, true);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    @Override
    public void onClick(View view) {
        // The three action targets all close the overlay before handing the banner to
        // handleAppUrl; the close view only closes it.
        if(view == actionButton || view == actionImageView || view == imageView){
            activity.dismissOverlay();
            activity.handleAppUrl(message);
        }
        else if(view == closeView){
            activity.dismissOverlay();
        }
    }

}
