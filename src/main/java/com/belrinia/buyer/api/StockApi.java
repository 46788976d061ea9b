/*
 * Asks the server whether stock exists for an item and its chosen attributes, and reports the
 * answer through StockCallback. The constructor builds the BuyerService from the given RestAdapter
 * and opens BuyerPrefs, so every request sends the same device ID and app version with the access
 * token read from BuyerPrefs at call time. Results arrive later in Retrofit's Callback and are
 * passed on as a success flag, status code, message and StockLimit.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.model.StockLimit;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StockApi {

    Context context;
    BuyerService service;
    String deviceId;
    int appVersion;
    BuyerPrefs session;

    public StockApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter){

        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.service = restAdapter.create(BuyerService.class);
        this.session = new BuyerPrefs(context);

    }


    public void checkStock(String itemStockDetailID, List<String> selectedAttributes, final StockCallback stockCallback){

        // The item ID comes first, then a comma and the attributes joined by AppUtils.join with
        // ","; an empty list sends the bare ID, for example "A1".
        String stockDetails = itemStockDetailID+(selectedAttributes.size()>0?","+AppUtils.join(selectedAttributes, ","):"");

        service.getWarehouseMeatItemStock(deviceId, appVersion, session.getAccessToken(), stockDetails, new Callback<StockLimit>() {
            @Override
            public void success(StockLimit stockLimit, Response response) {
                // A missing response body or an empty or null ID counts as no stock, not as a
                // transport error.
                if( stockLimit !=null && stockLimit.getID() !=null && stockLimit.getID().length()>0 ) {
                    Log.i("BuyerLogs", "\nSTOCK_API : [ WAREHOUSE_MEAT_ITEM_STOCK ]  >>  Success");
                    stockCallback.onResult(true, 200, "Success", stockLimit);
                }
                else
                {
                    Log.i("BuyerLogs", "\nSTOCK_API : [ WAREHOUSE_MEAT_ITEM_STOCK ]  >>  Failure, Msg: Stock Not Found");
                    // No stock is still reported as isSuccess true with status 200, so callers
                    // must check the "Failure" message or the null StockLimit to tell it apart.
                    stockCallback.onResult(true, 200, "Failure", null);
                }
            }
            @Override
            public void failure(RetrofitError error){
                // When MaintenanceUpgradeHandler handles the error, stockCallback is never called,
                // so callers must not wait on it in that case.
                if ( !new MaintenanceUpgradeHandler(context).handleApiError(error) ){
                    try{
                        Log.i("BuyerLogs", "\nSTOCK_API : [ WAREHOUSE_MEAT_ITEM_STOCK ]  >>  Error = "+error.getKind() + " , StatusCode = "+error.getResponse().getStatus());
                        stockCallback.onResult(false, error.getResponse().getStatus(), "Error", null);
                    } catch (Exception e) {
                        // Reached when reading the status throws, as when the error has no
                        // response attached; the caller then gets -1 as the status code.
                        Log.i("BuyerLogs", "\nSTOCK_API : [ WAREHOUSE_MEAT_ITEM_STOCK ]  >>  Error = "+error.getKind());
                        stockCallback.onResult(false, -1, "Error", null);
                    }
                }
            }
        });

    }

    public interface StockCallback{
        void onResult(boolean isSuccess, int statusCode, String message, StockLimit stockLimit);
    }

}
