/*
 * Makes the three wallet requests through a BuyerService built from the given RestAdapter: one
 * transaction, the balance, and a month's statement. Each request sends the device ID and app
 * version along with the token from BuyerPrefs. Each reply arrives through its own callback
 * interface. Every failure first goes to MaintenanceUpgradeHandler, and the caller's callback runs
 * only if that handler does not consume the error. A failure callback always receives a null
 * payload, plus the HTTP status or -1.
 */
package com.belrinia.buyer.api;

import android.content.Context;

import com.privaza.common.utils.DateUtils;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.model.WalletBalance;
import com.belrinia.buyer.model.WalletTransaction;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Wallet-backed lookups: a single transaction, the wallet balance and the monthly statement. Each
 * request reads the access token from BuyerPrefs at call time, so a newly saved token is used on
 * the next request.
 */
public class WalletApi {

    Context context;
    BuyerService service;
    /**
     * deviceId and appVersion are fixed at construction and sent with every request.
     */
    String deviceId;
    int appVersion;
    BuyerPrefs session;

    public WalletApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter){

        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        // The service is created once per WalletApi and used by all three fetch methods.
        this.service = restAdapter.create(BuyerService.class);
        this.session = new BuyerPrefs(context);

    }


    public void fetchTransaction(String transactionId, final TransactionCallback transactionCallback) {

        // A success always reports status 200 and "Success", whatever status the response actually
        // carried.
        service.getTransaction(deviceId, appVersion, session.getAccessToken(), transactionId, new Callback<WalletTransaction>() {
            @Override
            public void success(WalletTransaction walletTransaction, Response response) {
                transactionCallback.onResult(true, 200, "Success", walletTransaction);
            }

            @Override
            public void failure(RetrofitError error) {
                // If the maintenance handler consumes the error, the callback is never invoked,
                // and callers must not wait on it.
                if (!new MaintenanceUpgradeHandler(context).handleApiError(error)) {
                    // A network error carries no HTTP response, so getStatus() throws and the
                    // caller is given -1.
                    try {
                        transactionCallback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    } catch (Exception e) {
                        transactionCallback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });
    }

    public void fetchWallet(final WalletCallback walletCallback) {

        // This request carries no argument beyond the common device, version and token values.
        service.getWallet(deviceId, appVersion, session.getAccessToken(), new Callback<WalletBalance>() {
            @Override
            public void success(WalletBalance walletBalance, Response response) {

                walletCallback.onResult(true, 200, "Success", walletBalance);
            }

            @Override
            public void failure(RetrofitError error) {
                // Same contract as fetchTransaction: handled errors skip the callback, and errors
                // without a response report -1.
                if ( !new MaintenanceUpgradeHandler(context).handleApiError(error) ){
                    try{
                        walletCallback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    } catch (Exception e) {
                        walletCallback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });

    }

    /**
     * Only the month and year of the date reach the server, so the result covers the whole month.
     * The date string is handed back to the callback so a caller can match replies to requests.
     */
    public void fetchStatement(final String date, final StatementCallback statementCallback) {

        // How the date string must be formatted is decided by DateUtils.parseCalendar. The day and
        // time of day are not used.
        Calendar calendar = DateUtils.parseCalendar(date);
        // Calendar.MONTH is zero-based, so a date in March gives 2, which is sent as 3.
        int month = calendar.get(Calendar.MONTH)+1;
        int year = calendar.get(Calendar.YEAR);

        // The month sent is 1-based and the year is the full calendar year, so a date in March
        // 2024 sends 3 and 2024.
        service.getWalletStatement(deviceId, appVersion, session.getAccessToken(), month, year, new Callback<List<WalletTransaction>>() {
            @Override
            public void success(List<WalletTransaction> walletTransactions, Response response) {
                statementCallback.onResult(true, 200, "Success", date, walletTransactions);
            }

            @Override
            public void failure(RetrofitError error) {

                if ( !new MaintenanceUpgradeHandler(context).handleApiError(error) ) {
                    try {
                        statementCallback.onResult(false, error.getResponse().getStatus(), "Error", date, null);
                    } catch (Exception e) {
                        statementCallback.onResult(false, -1, "Error", date, null);
                    }
                }
            }
        });
    }

    /**
     * On failure, walletBalance is null, and statusCode is either the HTTP status or -1.
     */
    public interface WalletCallback {
        void onResult(boolean isSuccess, int statusCode, String message, WalletBalance walletBalance);
    }

    /**
     * date always echoes the argument given to fetchStatement, on success and on failure.
     */
    public interface StatementCallback{
        void onResult(boolean isSuccess, int statusCode, String message, String date, List<WalletTransaction> transactions);
    }

    /**
     * On failure, transaction is null, and statusCode is either the HTTP status or -1.
     */
    public interface TransactionCallback {
        void onResult(boolean isSuccess, int statusCode, String message, WalletTransaction transaction);
    }

}
