/*
 * Wraps the buyer address-book endpoints of BuyerService: add, update and delete a saved address,
 * and fetch either the saved list or the location history. Each method sends the device ID, the
 * app version and the access token read from BuyerPrefs at call time, then reports through a
 * callback. All of them map results the same way. A reply that passes its check gives 200, a reply
 * that fails it gives 500, an error with a response gives its HTTP status, and -1 means no status
 * could be read. Errors go first to MaintenanceUpgradeHandler; when it reports an error as
 * handled, the callback is not called at all.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.ApiResponse;
import com.belrinia.buyer.api.model.AddressInfo;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddressBookApi {

    Context context;
    /**
     * Service proxy created once from the RestAdapter passed to the constructor.
     */
    BuyerService service;
    /**
     * Read on each request for the current access token, so a token saved after construction is
     * used by later calls.
     */
    BuyerPrefs prefs;

    String deviceId;
    int appVersion;

    /**
     * Needs a non-null RestAdapter, because the service interface is created from it here.
     */
    public AddressBookApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter){
        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        service = restAdapter.create(BuyerService.class);
        prefs = new BuyerPrefs(context);
    }


    /**
     * Sends the record converted to AddressInfo. Success requires a non-empty ID in the reply, and
     * that ID is handed to the callback as the new address ID.
     */
    public void addFavourite(AddressRecord addressInfo, final AddFavouriteCallback callback){

        service.addAddress(deviceId, appVersion, prefs.getAccessToken(), new AddressInfo(addressInfo), new Callback<AddressInfo>() {
            @Override
            public void success(AddressInfo addressInfo, Response response) {
                // A reply without an ID, even one with a 2xx status, is reported as a failure with
                // code 500 and a null ID.
                if(addressInfo != null && addressInfo.getID()!=null && addressInfo.getID().length()>0){
                    Log.d("FreshcartLogs", "ADDRESS_BOOK_API : [ ADD_FAVOURITE ]  >>  Success , AddressID = "+addressInfo.getID());
                    callback.onResult(true, 200, addressInfo.getID());
                }
                else{
                    Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ ADD_FAVOURITE ]  >>  Failure");
                    callback.onResult(false, 500, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A true result means the handler took over the error, so the caller gets no
                // callback and must not wait on one.
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    // For an error with no HTTP response, such as a network failure, getResponse()
                    // gives null. The status read then throws, and the catch reports -1.
                    try{
                        Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ ADD_FAVOURITE ]  >>  Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), null);
                    }catch (Exception e){
                        Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ ADD_FAVOURITE ]  >>  Error = "+error.getKind());
                        callback.onResult(false, -1, null);
                    }
                }
            }
        });

    }
    /**
     * status is true only on success, statusCode is 200, 500, an HTTP status or -1, and
     * addedAddressID is null on every failure.
     */
    public interface AddFavouriteCallback {
        void onResult(boolean status, int statusCode, String addedAddressID);
    }



    /**
     * Success needs a reply code equal to "OK", ignoring case; any other code, or none, gives
     * status false with 500.
     */
    public void deleteFavourite(final String FAVOURITE_ID, final StatusCallback callback){

        service.deleteAddress(deviceId, appVersion, prefs.getAccessToken(), FAVOURITE_ID, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if(apiResponse != null && apiResponse.getCode()!=null && apiResponse.getCode().equalsIgnoreCase("OK")){
                    Log.d("FreshcartLogs", "ADDRESS_BOOK_API : [ DELETE_FAVOURITE ]  >>  Success , for ID = "+FAVOURITE_ID);
                    callback.onStatus(true, 200, "Success");
                }
                else{
                    Log.d("FreshcartLogs", "ADDRESS_BOOK_API : [ DELETE_FAVOURITE ]  >>  Failure , for ID = "+FAVOURITE_ID);
                    callback.onStatus(false, 500, "Failure");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // As in addFavourite, a handled error produces no callback, and an unreadable
                // status becomes -1.
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{
                        Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ DELETE_FAVOURITE ]  >>  Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    }catch (Exception e){
                        Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ DELETE_FAVOURITE ]  >>  Error = "+error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }


    /**
     * Fetches the saved addresses; any non-null list, an empty one included, counts as success
     * with code 200.
     */
    public void getFavourites(final FavouritesCallback callback){

        service.getAddressBook(deviceId, appVersion, prefs.getAccessToken(), new Callback<List<AddressRecord>>() {

            @Override
            public void success(List<AddressRecord> addressesList, Response response) {
                if(addressesList != null){ Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ FAVOURITES ]  >>  Success , Found = "+addressesList.size());
                    callback.onResult(true, 200, addressesList);
                }
                else{Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ FAVOURITES ]  >>  Failure");
                    callback.onResult(false, 500, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ FAVOURITES ]  >>  Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), null);
                    }catch (Exception e){Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ FAVOURITES ]  >>  Error = "+error.getKind());
                        callback.onResult(false, -1, null);
                    }
                }
            }
        });

    }
    /**
     * addressList is null on every failure path.
     */
    public interface FavouritesCallback {
        void onResult(boolean status, int statusCode, List<AddressRecord> addressList);
    }



    /**
     * Same flow as getFavourites against the location-history endpoint. It reuses
     * FavouritesCallback, so the callback itself cannot tell which list it received.
     */
    public void getLocationHistory(final FavouritesCallback callback){

        service.getLocationHistory(deviceId, appVersion, prefs.getAccessToken(), new Callback<List<AddressRecord>>() {

            @Override
            public void success(List<AddressRecord> addressesList, Response response) {
                if(addressesList != null){ Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ LOCATION_HISTORY ]  >>  Success , Found = "+addressesList.size());
                    callback.onResult(true, 200, addressesList);
                }
                else{Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ LOCATION_HISTORY ]  >>  Failure");
                    callback.onResult(false, 500, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ LOCATION_HISTORY ]  >>  Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        callback.onResult(false, error.getResponse().getStatus(), null);
                    }catch (Exception e){Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ LOCATION_HISTORY ]  >>  Error = "+error.getKind());
                        callback.onResult(false, -1, null);
                    }
                }
            }
        });

    }






    /**
     * Sends the whole record as AddressInfo, and reads the record's ID only for logging. Success
     * follows the same "OK" code rule as deleteFavourite.
     */
    public void updateFavourite(final AddressRecord address, final StatusCallback callback){
        service.updateAddress(deviceId, appVersion, prefs.getAccessToken(), new AddressInfo(address), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if(apiResponse != null && apiResponse.getCode()!=null && apiResponse.getCode().equalsIgnoreCase("OK")){
                    Log.d("FreshcartLogs", "ADDRESS_BOOK_API : [ UPDATE_FAVOURITE ]  >>  Success , for ID = "+address.getID());
                    callback.onStatus(true, 200, "Success");
                }
                else{
                    Log.d("FreshcartLogs", "ADDRESS_BOOK_API : [ UPDATE_FAVOURITE ]  >>  Failure , for ID = "+address.getID());
                    callback.onStatus(false, 500, "Failure");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(new MaintenanceUpgradeHandler(context).handleApiError(error) == false){
                    try{
                        Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ UPDATE_FAVOURITE ]  >>  Error = "+error.getKind()+" , StatusCode = "+error.getResponse().getStatus());
                        callback.onStatus(false, error.getResponse().getStatus(), "Error");
                    }catch (Exception e){
                        Log.d("FreshcartLogs", "\nADDRESS_BOOK_API : [ UPDATE_FAVOURITE ]  >>  Error = "+error.getKind());
                        callback.onStatus(false, -1, "Error");
                    }
                }
            }
        });
    }


}
