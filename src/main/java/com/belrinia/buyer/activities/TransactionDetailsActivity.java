/*
 * Shows one wallet transaction whose ID arrives in the launching intent's "ID" extra. onCreate
 * binds the detail views and calls loadTransactionDetails, which fetches the transaction through
 * the wallet API and hands a successful result to showTransaction. onNewIntent swaps in a new ID
 * and reloads through reloadData. The fetched transaction is kept so a tap on the link view can
 * open its order in OrderDetailsActivity.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.R;
import com.belrinia.buyer.api.WalletApi;
import com.belrinia.buyer.model.WalletTransaction;

public class TransactionDetailsActivity extends BuyerBaseActivity implements View.OnClickListener {

    /**
     * Despite its name, this holds whatever ID arrives in the "ID" extra. That ID is sent to
     * fetchTransaction.
     */
    String transactionId;
    /**
     * Set by showTransaction and read by onClick; null until the first successful fetch.
     */
    WalletTransaction transaction;

    TextView idView;
    TextView dateView;
    TextView typeView;
    TextView amountView;
    View linkLayout;
    TextView linkNameView;
    TextView linkView;
    View commentsLayout;
    TextView commentsView;
    TextView closingBalanceView;

    @Override
    public void reloadData() {    super.reloadData();

        loadTransactionDetails();
    }

    @Override
    public void onClick(View v) {
        // Only the order link is handled; the extra carries the order ID, not the readable ID
        // shown in the link text.
        if(v == linkView) {
            Intent viewIntent = new Intent(context, OrderDetailsActivity.class);
            viewIntent.putExtra("ID", transaction.getOrderID());
            startActivity(viewIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);

        getAnalyticsTracker().sendScreen("Transaction Details");


        initViews();
        initRefresh();

        transactionId = getIntent().getStringExtra("ID");

        idView = (TextView) findViewById(R.id.id);
        dateView = (TextView) findViewById(R.id.date);
        typeView = (TextView) findViewById(R.id.type);
        amountView = (TextView) findViewById(R.id.amount);
        linkLayout = findViewById(R.id.linkView);
        linkNameView = (TextView) findViewById(R.id.link_name);
        linkView = (TextView) findViewById(R.id.link);
        linkView.setOnClickListener(this);
        commentsLayout = findViewById(R.id.commentsView);
        commentsView = (TextView) findViewById(R.id.comments);
        closingBalanceView = (TextView) findViewById(R.id.closing_balance);


        loadTransactionDetails();
    }

    @Override
    protected void onNewIntent(Intent intent) {    super.onNewIntent(intent);

        // An intent without an "ID" extra leaves the current transaction on screen.
        if(intent.getStringExtra("ID") != null){
            transactionId = intent.getStringExtra("ID");
            reloadData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's home button, acts as back and is reported as
        // handled.
        onBackPressed();
        return true;
    }







    //################################################## DATA DOWNLOAD & UI #################################################//
     public void loadTransactionDetails(){
            showProgressMessage("Loading transaction details, wait..");
            // The callback's status picks the branch: success renders the transaction, failure
            // passes responseCode to the base error display.
            getApiService().getWalletApi().fetchTransaction(transactionId, new WalletApi.TransactionCallback() {
                @Override
                public void onResult(boolean status, int responseCode, String message, WalletTransaction walletTransaction) {
                    if(status){
                        showTransaction(walletTransaction);
                    }
                    else{
                        showNetworkError(responseCode, "Unable to load order details, try again!");
                    }
                }
            });
    }


    public void showTransaction(WalletTransaction walletTransaction){
        // Stored before rendering so onClick can use it even if a later view update throws.
        transaction = walletTransaction;
        // Any exception while filling the views is swallowed, leaving whatever fields were set
        // before it.
        try {
            showContent();

            idView.setText(walletTransaction.getID());
            dateView.setText(DateUtils.convertUtcToFormat(walletTransaction.getCreatedDate(), "MMM dd yyyy, hh:mm a"));
            typeView.setText(walletTransaction.getTypeString());
            // The sign picks the label and the absolute value is shown, e.g. an amount of -1500
            // gives "Debit: ₹ " followed by 1500 as formatted by formatGroupedNumber.
            amountView.setText((walletTransaction.getAmount() < 0 ? "Debit: " : "Credit: ")+"\u20b9"+" "+
                    AppUtils.formatGroupedNumber(Math.abs(walletTransaction.getAmount())));
            // The link row appears only when the transaction has an order ID.
            if(walletTransaction.getOrderID() != null){
                linkLayout.setVisibility(View.VISIBLE);
                linkNameView.setText("Order");
                linkView.setText(walletTransaction.getOrderReadableID());
            }
            else {
                linkLayout.setVisibility(View.GONE);
            }
            // Comments made only of whitespace count as empty and hide the row.
            if(walletTransaction.getComments() != null && walletTransaction.getComments().trim().length() > 0){
                commentsLayout.setVisibility(View.VISIBLE);
                commentsView.setText(walletTransaction.getComments().trim());
            }
            else{
                commentsLayout.setVisibility(View.GONE);
            }

            closingBalanceView.setText("\u20b9 "+AppUtils.formatGroupedNumber(walletTransaction.getEndingBalance()));
        } catch (Exception e) {}

    }


}
