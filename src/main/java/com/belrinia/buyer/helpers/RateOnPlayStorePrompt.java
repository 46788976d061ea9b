/*
 * Offers a Play Store rating prompt once the app is initialized and a signed-in buyer has not yet
 * been marked as rated. A background check sets shouldShow, and the main thread then builds a
 * non-dismissable dialog with a do-not-show-again box, a later button and a rate button. Each
 * outcome reports to the optional StatusCallback: success when rating, -1 when skipped or not
 * shown, and 500 on an exception.
 */
package com.belrinia.buyer.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.privaza.common.callback.StatusCallback;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.storage.BuyerPrefs;

public class RateOnPlayStorePrompt {
    BuyerBaseActivity activity;

    public RateOnPlayStorePrompt(BuyerBaseActivity activity) {
        this.activity = activity;
    }

    public void showRatePrompt(StatusCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            boolean shouldShow = false;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    BuyerPrefs preferences = new BuyerPrefs(activity);

                    // All three conditions must hold; an exception here leaves shouldShow false,
                    // so the caller gets the not-shown status.
                    if (activity.getBelriniaApp().isInitialized() && preferences.isSessionActive()
                            && preferences.isRatedOnPlaystore() == false
                    ) {
                        shouldShow = true;
                    }
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                try {
                    if (shouldShow) {
                        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rate_on_playstore, null);
                        CheckBox doNotShowAgain = (CheckBox) dialogView.findViewById(R.id.doNotShowAgain);
                        Button later = (Button) dialogView.findViewById(R.id.later);
                        Button rate = (Button) dialogView.findViewById(R.id.rate);

                        // Ticking the box greys out rate, blocks its clicks and renames later to
                        // "Skip", so the only way out is the later button.
                        doNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                try {
                                    rate.setTextColor(ContextCompat.getColor(activity, isChecked ? R.color.grey : R.color.action_button_color));
                                    later.setText(isChecked ? "Skip" : "Later");
                                    rate.setClickable(!isChecked);
                                } catch (Exception e) {
                                }
                            }
                        });
                        later.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (callback != null) {
                                        callback.onStatus(false, -1, "Skipped");
                                    }
                                    // With the box ticked, skipping makes the same
                                    // markRatedOnStore call as rating, marking the profile as
                                    // rated.
                                    if (doNotShowAgain.isChecked()) {
                                        activity.getApiService().getProfileApi().markRatedOnStore(null);
                                    }
                                    activity.dismissOverlay();
                                } catch (Exception e) {
                                }
                            }
                        });
                        rate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (callback != null) {
                                        callback.onStatus(true, 200, "Success");
                                    }
                                    // Marked as rated before the store opens, whether or not the
                                    // buyer then rates.
                                    activity.getApiService().getProfileApi().markRatedOnStore(null);
                                    activity.dismissOverlay();
                                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    // The market: scheme needs a store app. Without one,
                                    // ActivityNotFoundException falls back to the Play Store web
                                    // page in a browser.
                                    try {
                                        activity.startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // The return stops the not-shown callback below from firing when the
                        // dialog is displayed; the buttons report instead.
                        activity.showCustomView(dialogView, false);
                        return;
                    }
                    if (callback != null) {
                        callback.onStatus(false, -1, "Alreay rated/skipped");
                    }
                } catch (Exception e) {
                    // Any exception while building the dialog reports failure with code 500.
                    if (callback != null) {
                        callback.onStatus(false, 500, "Error");
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
