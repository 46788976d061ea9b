package com.belrinia.buyer.crisp;

import android.content.Context;
import android.os.AsyncTask;

import com.belrinia.buyer.R;
import com.belrinia.buyer.model.BuyerDetails;
import com.belrinia.buyer.storage.BuyerPrefs;

public class CrispSetup {

    Context context;


    public CrispSetup(Context context) {
        this.context = context;
    }


    public void endSession() {
        try {
            // Ends the current chat session
            d.a.a.a_2.a_3.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialize() {
        try {
            d.a.a.a_2.g(context);

            // Configures the chat with the app id from resources
            d.a.a.a_2.d().h(context.getString(R.string.crisp_app_id));

            updateUserInfo();

        } catch (Exception e) { e.printStackTrace(); }
    }

    public void updateUserInfo() {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        BuyerDetails buyerDetails = new BuyerPrefs(context).getBuyerDetails();
                        if (buyerDetails == null)
                            buyerDetails = new BuyerDetails("","Guest User");

                        // Passes the buyer's name, mobile and email to the chat user
                        d.a.a.a_2.b_2.b(buyerDetails.getName());
                        d.a.a.a_2.b_2.c(buyerDetails.getMobile());
                        d.a.a.a_2.b_2.a(buyerDetails.getEmail());

                    } catch (Exception e) { e.printStackTrace(); }
                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) { }
    }
}
