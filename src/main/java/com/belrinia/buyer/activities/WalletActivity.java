/*
 * Shows the wallet balance and links to the monthly statement. onCreate and reloadData both call
 * loadBalance, which asks the wallet API for the balance and either shows it with a rupee sign or
 * shows a retry error. Tapping the statement view opens WalletStatementActivity.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.WalletApi;
import com.belrinia.buyer.model.WalletBalance;

public class WalletActivity extends BuyerBaseActivity implements View.OnClickListener {

    TextView balanceView;
    View statementView;

    @Override
    public void reloadData() {    super.reloadData();

        loadBalance();
    }
    @Override
    public void onClick(View view) {
        if(view == statementView){
            startActivity(new Intent(context, WalletStatementActivity.class));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        initViews();
        initRefresh();


        getAnalyticsTracker().sendScreen("Wallet");

        balanceView = (TextView) findViewById(R.id.balance);
        statementView = findViewById(R.id.showStatement);
        statementView.setOnClickListener(this);

        loadBalance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is treated as back; the base class result is still returned afterwards.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    // Balance

    public void loadBalance(){
        showProgressMessage("Loading...");
        getApiService().getWalletApi().fetchWallet(new WalletApi.WalletCallback() {
            @Override
            public void onResult(boolean status, int responseCode, String message, WalletBalance balance) {
                // A failed fetch ignores responseCode and message and shows the same retry prompt
                // each time.
                if(status){
                    showContent();

                    balanceView.setText("\u20b9 "+AppUtils.formatGroupedNumber(balance.getBalance()));
                }
                else{
                    showErrorWithRetry("Something went wrong, try again!");
                }
            }
        });
    }

}
