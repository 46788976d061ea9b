/*
 * Shows settings: the app version, a credits link, and for an active session a promotional-alerts
 * switch and a logout row. The switch sends each change to the server, stores it locally only on
 * success, and reverts on failure. Logout asks for confirmation and clears the server cart first
 * when the basket has items, then calls the server logout and, whatever its outcome, the base
 * class's local logout.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.widgets.vSwitch;
import com.belrinia.buyer.R;
import com.belrinia.buyer.crisp.CrispSetup;

public class SettingsActivity extends BuyerBaseActivity implements View.OnClickListener {

    LinearLayout notificationsRow;
    vSwitch notificationsSwitch;
    LinearLayout creditsRow;
    LinearLayout creditsButton;
    TextView appVersionText;
    LinearLayout logoutContainer;
    LinearLayout logoutRow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getAnalyticsTracker().sendScreen("Settings");

        notificationsRow = findViewById(R.id.notifications);
        notificationsRow.setOnClickListener(this);
        notificationsSwitch = findViewById(R.id.notifications_switch);
        creditsRow = findViewById(R.id.credits);
        creditsRow.setOnClickListener(this);
        creditsButton = findViewById(R.id.credits);
        creditsButton.setOnClickListener(this);
        appVersionText = findViewById(R.id.app_version);
        appVersionText.setText("Version "+getVersionName());

        logoutContainer = (LinearLayout) findViewById(R.id.logoutView);
        logoutRow = (LinearLayout) findViewById(R.id.logout);
        // The logout row gets a click listener only with an active session, so it does nothing
        // otherwise.
        if(preferences.isSessionActive()) {
            logoutContainer.setVisibility(View.VISIBLE);
            logoutRow.setOnClickListener(this);
        }


        if(preferences.isSessionActive()){
            notificationsRow.setVisibility(View.VISIBLE);

            // The stored state is applied before the listener is attached, so setting it does not
            // trigger a server update.
            notificationsSwitch.setChecked(preferences.isNotificationsEnabled());
            notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                    showLoading("Updating your preference...");
                    getApiService().getProfileApi().updatePromotionalAlerts(isChecked, new StatusCallback() {
                        @Override
                        public void onStatus(boolean isSuccess, int statusCode, String message) {
                            dismissLoadingDialog();
                            if(isSuccess){
                                preferences.setNotificationsEnabled(isChecked);
                            }
                            else{
                                showToast("Something went wrong, try again!");
                                notificationsSwitch.setCheckedWithoutCallback(!isChecked);
                            }
                        }
                    });
                }
            });


        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {

        if(v == notificationsRow){

            // Tapping the row flips the switch, which runs the same listener and server update as
            // a direct toggle.
            if(notificationsSwitch.isChecked()){
                notificationsSwitch.setChecked(false);
            }
            else{
                notificationsSwitch.setChecked(true);
            }

        }
        else if(v == creditsRow){
            startActivity(new Intent(context, CreditsActivity.class));
        }
        else if(v != creditsButton && v == logoutRow){
            // With items in the cart the user must confirm first. Logout starts once clearCart
            // has answered, while the session is still valid.
            if (preferences.getCartCount() > 0) {
                showConfirmDialog(false, "Alert!", "Items you added to your food basket will be removed if you log out. Continue?", "YES", "NO", new ButtonCallback() {
                    @Override
                    public void onButtonClick(int clickType, String message) {
                        // Only a YES answer, compared ignoring case, clears the cart; logout then
                        // runs once clearCart answers, whether or not it succeeded.
                        dismissLoadingDialog();
                        if (message.equalsIgnoreCase("YES")) {
                            getApiService().getCartApi().clearCart(new StatusCallback() {
                                @Override
                                public void onStatus(boolean isSuccess, int statusCode, String message) {
                                    logout();
                                }
                            });
                        }
                    }
                });
            } else {
                logout();
            }
        }
    }




    /**
     * Calls the server logout with the stored access token. The loading dialog is dismissed and
     * CrispSetup's session ended in either outcome; success logs out locally with one message,
     * failure logs out locally with another and offers a RETRY snackbar that calls this method
     * again.
     */
    public void logout() {
        showLoading("Logging out, wait..");
        getApiService().getAuthApi().logout(preferences.getAccessToken(), new StatusCallback() {
            @Override
            public void onStatus(boolean isSuccess, int statusCode, String message) {
                dismissLoadingDialog();
                new CrispSetup(context).endSession();
                if (isSuccess) {
                    logout("Logged out successfully.");
                }
                else {
                    logout("Logged out.");
                    showSnackbarAction("Unable to Logout!", "RETRY", new ActionCallback() {
                        @Override
                        public void onAction() {
                            logout();
                        }
                    });
                }
            }
        });
    }

}
