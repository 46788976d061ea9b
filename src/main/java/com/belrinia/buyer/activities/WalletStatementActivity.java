/*
 * Lists wallet transactions for one month that the user chooses. The month is kept as text in
 * monthView in "MMM yyyy" form. onCreate seeds it with the current month, the change-month picker
 * rewrites it and reloadData re-reads it, and each of these paths ends in loadTransactions. That
 * method fetches the statement for the month and replaces the adapter's rows, while row taps open
 * the transaction or its linked order.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.privaza.common.callback.DateCallback;
import com.privaza.common.utils.DateUtils;
import com.privaza.common.widgets.vRecyclerView;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.TransactionsAdapter;
import com.belrinia.buyer.api.WalletApi;
import com.belrinia.buyer.model.WalletTransaction;

import java.util.ArrayList;
import java.util.List;

public class WalletStatementActivity extends BuyerBaseActivity implements View.OnClickListener {

    TextView monthView;
    View changeMonthView;

    vRecyclerView transactionsList;
    TransactionsAdapter adapter;


    @Override
    public void reloadData() {    super.reloadData();

        // Reuses the month on screen, so a refresh keeps the user's chosen month.
        loadTransactions(monthView.getText().toString());
    }
    @Override
    public void onClick(View view) {
        if(view == changeMonthView){
            String month = monthView.getText().toString();
            // A blank label or the placeholder "month" starts the picker at the server's current
            // time instead.
            if(month == null || month.length() == 0 || month.trim().equalsIgnoreCase("month"))
                month = DateUtils.reformatDate(preferences.getServerTime(), "MMM yyyy");

            // The picked value arrives as date and is reformatted to "MMM yyyy" before
            // loading.
            showDatePicker("Select month", null, null, month, true, false, new DateCallback() {
                @Override
                public void onDateSet(String date, int day, int monthOfYear, int year) {
                    monthView.setText(DateUtils.reformatDate(date, "MMM yyyy"));
                    loadTransactions(monthView.getText().toString());
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_statement);

        initViews();
        initRefresh();


        getAnalyticsTracker().sendScreen("Wallet Statement");

        monthView = (TextView) findViewById(R.id.month);
        changeMonthView = findViewById(R.id.changeMonth);
        changeMonthView.setOnClickListener(this);

        transactionsList = (vRecyclerView) findViewById(R.id.transactionsHolder);
        transactionsList.setupVerticalListOrientation();
        adapter = new TransactionsAdapter(context, new ArrayList<>(), new TransactionsAdapter.TransactionListener() {
            @Override
            public void onTransactionSelected(int position) {
                Intent viewIntent = new Intent(context, TransactionDetailsActivity.class);
                // Passes the transaction's own ID under "ID". TransactionDetailsActivity sends it
                // to fetchTransaction.
                viewIntent.putExtra("ID", adapter.getTransaction(position).getID());
                startActivity(viewIntent);
            }

            @Override
            public void onLinkSelected(int position) {
                // Rows without an order ID ignore the link tap.
                WalletTransaction walletTransaction = adapter.getTransaction(position);
                if(walletTransaction.getOrderID() != null){
                    Intent viewIntent = new Intent(context, OrderDetailsActivity.class);
                    viewIntent.putExtra("ID", walletTransaction.getOrderID());
                    startActivity(viewIntent);
                }
            }
        });
        transactionsList.setAdapter(adapter);

        // Seeded from the device clock, whereas the picker fallback above uses the server time
        // from preferences.
        monthView.setText(DateUtils.formatNow("MMM yyyy"));
        loadTransactions(monthView.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    // Transactions
    public void loadTransactions(String month){
        // A blank or placeholder month, e.g. "Month" in any letter case, shows a prompt instead of
        // calling the API.
        if(month == null || month.length() == 0 || month.trim().equalsIgnoreCase("month")) {
            showErrorMessage("Select month");
            return;
        }

        showProgressMessage("Loading...");
        // Blocks the month picker while a request is pending; the callback re-enables it on every
        // outcome, success or failure.
        changeMonthView.setClickable(false);
        getApiService().getWalletApi().fetchStatement(month, new WalletApi.StatementCallback() {
            @Override
            public void onResult(boolean status, int responseCode, String message, String lastEvaluatedID, List<WalletTransaction> transactions) {
                changeMonthView.setClickable(true);
                if(status) {
                    // An empty month shows a message and leaves the adapter's previous rows in
                    // place.
                    if(transactions.size() > 0){
                        showContent();

                        adapter.replaceTransactions(transactions);
                        // Scrolls to the top so the new month starts at its first row.
                        transactionsList.scrollToPosition(0);
                    }
                    else{
                        showErrorMessage("No transactions to show");
                    }
                }
                else{
                    showErrorWithRetry("Something went wrong, try again!");
                }
            }
        });
    }

}
