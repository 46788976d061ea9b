/*
 * Fetches catalogue data for the buyer through a Retrofit BuyerService: categories, a meat item's
 * previous selection, and meat items by category. Every request carries the device id, app version
 * and the access token stored in BuyerPrefs at call time. Each reply is checked for a null body,
 * reported as 500, before the caller's callback sees it. Failures go first to a
 * MaintenanceUpgradeHandler, which may consume them so that the callback never fires. Item
 * searches also read the saved delivery location, so results follow whatever location is stored
 * when the call is made.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.belrinia.buyer.api.model.ItemSearchRequest;
import com.belrinia.buyer.api.model.ItemDetails;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.model.Category;
import com.belrinia.buyer.model.CartItem;
import com.belrinia.buyer.model.ProductAttribute;
import com.belrinia.buyer.model.WarehouseMeatItem;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ItemsApi {
    /**
     * Retrofit proxy built in the constructor from the given RestAdapter; all requests here go
     * through it.
     */
    BuyerService service;

    /**
     * Supplies the access token at each call, and for item searches the delivery location as well.
     */
    BuyerPrefs session;
    String deviceId;
    int appVersion;

    Context context;


    /**
     * Builds the proxy and preferences store; no request is sent here.
     */
    public ItemsApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter){
        this.context = context;

        this.deviceId = deviceId;
        this.appVersion = appVersion;
        service = restAdapter.create(BuyerService.class);
        session = new BuyerPrefs(context);
    }



    //_______________ Categories _____


    public interface CategoriesCallback{
        /**
         * statusCode is 200, 500 for a null list, the HTTP status, or -1 when the error has no
         * response.
         */
        void onResult(boolean status, int statusCode, List<Category> categories);
    }

    /**
     * categories is non-null only when status is true; an empty list still counts as success with
     * 200.
     */
    public void getCategories(final CategoriesCallback callback){
        service.getCategories(this.deviceId, this.appVersion, session.getAccessToken(),  new Callback<List<Category>>() {
            @Override
            public void success(List<Category> categories, Response response) {
                if(categories != null) {
                    Log.i("AppLogs", "\nITEMS_API : [ CATEGORIES ]  >>  Success , Found = " + categories.size());
                    callback.onResult(true, 200, categories);
                }
                else{
                    Log.i("AppLogs", "\nITEMS_API : [ CATEGORIES ]  >>  Failure");
                    callback.onResult(false, 500, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // When handleApiError returns true, the callback is not called at all.
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        // A failure without a response makes getResponse() null; the exception is
                        // caught below and reported as -1.
                        Log.i("AppLogs", "\nITEMS_API : [ CATEGORIES ]  >>  Error = "+ error.getKind() +" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), null);
                    }
                    catch (Exception e){
                        Log.i("AppLogs", "\nITEMS_API : [ CATEGORIES ]  >>  Error = "+ error.getKind());
                        callback.onResult(false, -1, null);
                    }
                }
            }
        });
    }




    public interface PreviousSelectionCallback{
        void onResult(boolean status, int statusCode, String message, List<ProductAttribute> attributes, CartItem previousCartItem);
    }

    /**
     * On success, the attributes and the previous order item are both taken from the same
     * ItemDetails. Failures, an empty reply among them, pass null for both.
     */
    public void getMeatItemPreviousSelection(String meatItemId, final PreviousSelectionCallback callback){

        // meatItemId is sent as a plain argument; the ItemDetails reply carries both parts handed
        // to the callback.
        service.getMeatItemPrefs(this.deviceId, this.appVersion, session.getAccessToken(), meatItemId, new Callback<ItemDetails>() {
            @Override
            public void success(ItemDetails itemDetails, Response response) {
                if(itemDetails != null) {
                    Log.i("AppLogs", "\nITEMS_API : [ MEAT_ITEM_PREVIOUS_SELECTION_DETAILS ]  >>  Success");
                    callback.onResult(true, 200,"Success", itemDetails.getMeatItemAttributesList(), itemDetails.getPreviouesCartItemDetails());
                }
                else{
                    Log.i("AppLogs", "\nITEMS_API : [ MEAT_ITEM_PREVIOUS_SELECTION_DETAILS ]  >>  Failure");
                    callback.onResult(false, 500, "Failure", null, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        Log.i("AppLogs", "\nITEMS_API : [ MEAT_ITEM_PREVIOUS_SELECTION_DETAILS ]  >>  Error = "+ error.getKind() +" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false,  error.getResponse().getStatus(), "Error", null , null);
                    }
                    catch (Exception e){
                        Log.i("AppLogs", "\nITEMS_API : [ MEAT_ITEM_PREVIOUS_SELECTION_DETAILS ]  >>  Error = "+error.getKind());
                        callback.onResult(false, -1,"Error", null, null);
                    }
                }
            }
        });
    }



    /**
     * meatItems is non-null only when status is true; codes follow the same 200, 500, HTTP status
     * or -1 scheme as CategoriesCallback.
     */
    public interface MeatItemsCallback{
        void onResult(boolean status, int statusCode, List<WarehouseMeatItem> meatItems);
    }

    public void getMeatItems(final String categoryName, final MeatItemsCallback callback){
        // The search pairs categoryName with the delivery location stored at call time, so
        // changing the saved location changes the results of later calls; categoryName is also
        // logged with each outcome.
        service.searchItems(this.deviceId, this.appVersion, session.getAccessToken(), new ItemSearchRequest(categoryName, session.getDeliverLocation()), new Callback<List<WarehouseMeatItem>>() {
            @Override
            public void success(List<WarehouseMeatItem> meatItems, Response response) {
                // A null list is mapped to 500, so success always carries a list, possibly empty.
                if(meatItems != null) {
                    Log.i("AppLogs", "\nITEMS_API : [ MEAT_ITEMS ]  >>  Success"+" , Found = " + meatItems.size() + " , for Categroy/SubCategory = " + categoryName);
                    callback.onResult(true, 200, meatItems);
                }
                else{
                    Log.i("AppLogs", "\nITEMS_API : [ MEAT_ITEMS ]  >>  Failure" + " ,  for Categroy/SubCategory = " + categoryName);
                    callback.onResult(false, 500, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A fresh handler is made for each failure, and its handleApiError decides whether
                // the caller hears about the error at all.
                MaintenanceUpgradeHandler handler = new MaintenanceUpgradeHandler(context);
                if(!handler.handleApiError(error)){

                    try{
                        // Network failures with no response raise here on getResponse() and fall
                        // to the catch, which reports -1 with the category name still logged.
                        Log.i("AppLogs", "\nITEMS_API : [ MEAT_ITEMS ]  >>  Error = "+ error.getKind() +" , StatusCode = "+error.getResponse().getStatus() + " ,  for Categroy/SubCategory = " + categoryName);
                        callback.onResult(false, error.getResponse().getStatus(), null);
                    }
                    catch (Exception e){
                        Log.i("AppLogs", "\nITEMS_API : [ MEAT_ITEMS ]  >>  Error = "+ error.getKind() + " ,  for Categroy/SubCategory = " + categoryName);
                        callback.onResult(false, -1, null);
                    }
                }
            }
        });
    }







}
