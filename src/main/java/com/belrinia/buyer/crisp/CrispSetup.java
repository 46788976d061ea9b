/*
 * Connects the app to the Crisp chat SDK. initialize sets up the SDK with the context stored at
 * construction and the website id from resources, then calls updateUserInfo, which sends the
 * stored buyer's name, phone and email to the chat user on a background thread. endSession resets
 * the chat session. Every SDK failure is caught and printed rather than thrown.
 */
package com.belrinia.buyer.crisp;

import android.content.Context;
import android.os.AsyncTask;

import com.belrinia.buyer.R;
import com.belrinia.buyer.model.BuyerDetails;
import com.belrinia.buyer.storage.BuyerPrefs;

import im.crisp.sdk.Crisp;

public class CrispSetup {

    /**
     * Used both to initialize the SDK and to read string resources and buyer preferences.
     */
    Context context;


    public CrispSetup(Context context) {
        this.context = context;
    }


    public void endSession() {
        try {
            // Ends the current chat session
            Crisp.Session.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialize() {
        try {
            Crisp.initialize(context);

            // Configures the chat with the app id from resources
            Crisp.getInstance().setWebsiteId(context.getString(R.string.crisp_app_id));

            // Runs only after initialization and setWebsiteId have succeeded; if either throws,
            // the catch skips this call.
            updateUserInfo();

        } catch (Exception e) { e.printStackTrace(); }
    }

    public void updateUserInfo() {
        try {
            // The preferences read and the SDK calls run on the shared thread pool, so this method
            // returns at once and the user fields are set later.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        BuyerDetails buyerDetails = new BuyerPrefs(context).getBuyerDetails();
                        // With no stored buyer, a placeholder built from fixed strings with a
                        // guest name is used, so the setters below never get a null BuyerDetails.
                        if (buyerDetails == null)
                            buyerDetails = new BuyerDetails("","Guest User");

                        // Passes the buyer's name, mobile and email to the chat user
                        Crisp.User.setNickname(buyerDetails.getName());
                        Crisp.User.setPhone(buyerDetails.getMobile());
                        Crisp.User.setEmail(buyerDetails.getEmail());

                    } catch (Exception e) { e.printStackTrace(); }
                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) { }
    }
}
