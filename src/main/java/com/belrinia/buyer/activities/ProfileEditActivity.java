/*
 * Edits the name and email of the buyer details that arrive as JSON, sends the update and returns
 * the result. onCreate fills both inputs from buyer_details_json. The done button checks the
 * email, builds updateRequest and calls updateProfile. On success the local details are updated
 * from the request, saved to preferences and returned as JSON with result code 18. On failure a
 * RETRY snackbar sends the same request again.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vTextInputLayout;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.model.BuyerProfile;
import com.belrinia.buyer.crisp.CrispSetup;
import com.belrinia.buyer.model.BuyerDetails;

public class ProfileEditActivity extends BuyerBaseActivity implements View.OnClickListener{

    BuyerDetails buyerDetails;
    vTextInputLayout nameInput, emailInput;
    View doneButton;

    /**
     * Kept as a field so that RETRY resends the same request without checking the inputs again.
     */
    BuyerProfile updateRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        getAnalyticsTracker().sendScreen("Edit Profile");

        String userJson = getIntent().getStringExtra("buyer_details_json");
        // Its name and email prefill the inputs. Its other values are carried unchanged into the
        // update request.
        buyerDetails = new com.google.gson.Gson().fromJson(userJson, BuyerDetails.class);



        nameInput = (vTextInputLayout) findViewById(R.id.user_name);
        emailInput = (vTextInputLayout) findViewById(R.id.user_email);

        nameInput.setText(buyerDetails.getName());
        emailInput.setText(buyerDetails.getEmail());


        doneButton = findViewById(R.id.doneEdit);
        doneButton.setOnClickListener(this);

        doneButton.startAnimation(slideInAnimation);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // BACK BUTTON pressed listen
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        if( view == doneButton ){

            String name = nameInput.getText();
            // The email is trimmed but the name is not. An empty email passes, so only a non-empty
            // malformed address is rejected and shown as an error.
            String email = emailInput.getText().trim();


            boolean isValid = true;

            if( email.length() > 0 && !AppUtils.isEmail(email) ){
                isValid = false;
                emailInput.showError("*Enter a valid email address");
            }

            if( isValid ){
                // Sends the edited name and email with the stored mobile number, birth date,
                // marital status and anniversary, so those stay as they are.
                updateRequest = new BuyerProfile(name,null,email,buyerDetails.getMobile(),buyerDetails.getDOB(),buyerDetails.getMatrialStatus(),buyerDetails.getAnniversary());
                updateProfile();
            }

        }
    }


    public void updateProfile(){
        getApiService().getProfileApi().updateProfile(updateRequest, new StatusCallback() {
            @Override
            public void onStatus(boolean status, int statusCode, String error) {
                if( status ){

                    // The request is copied back into buyerDetails before saving, so the
                    // preferences and the returned JSON match what was sent.
                    buyerDetails.setEmail( updateRequest.getEmail() );
                    buyerDetails.setName( updateRequest.getName() );
                    buyerDetails.setDOB( updateRequest.getDOB() );
                    buyerDetails.setMatrialStatus( updateRequest.getMatrialStaus() );
                    buyerDetails.setAnniversary( updateRequest.getAnniversary() );

                    preferences.saveBuyerDetails(buyerDetails); // Updating user in preferences

                    new CrispSetup(context).updateUserInfo();

                    Intent intent = new Intent(); //Post it the result
                    intent.putExtra("profile_data_json", new com.google.gson.Gson().toJson(buyerDetails));
                    setResult(18, intent);
                    finish();
                }
                else{
                    // The HTTP status is handled first. The snackbar's RETRY then calls
                    // updateProfile again with the unchanged updateRequest.
                    handleHttpError(statusCode);
                    showSnackbarOn(doneButton, "Unable to update profile", "RETRY", new ActionCallback() {
                        @Override
                        public void onAction() {
                            updateProfile();
                        }
                    });
                }

            }
        });
    }
}
