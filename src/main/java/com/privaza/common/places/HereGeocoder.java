/*
 * Forward-geocodes free text through HereGeocodeApi and reports to a GeocodeCallback a
 * PostalAddress with the coordinates and label of the first match. The api is fixed at
 * construction, while the key is passed with each geocode call. The parsed address is built in the
 * result field before the callback runs, so that field is shared across calls.
 */
package com.privaza.common.places;

import android.util.Log;

import com.privaza.common.p.PostalAddress;
import com.privaza.common.places2.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HereGeocoder {
    HereGeocodeApi api ;

    /**
     * Replaced with a new object whenever a reply has at least one view, then filled from the
     * first match; the callback receives this same object.
     */
    PostalAddress result;


    public interface GeocodeCallback{
        void onGeocoded(boolean status,int code , String message , String searchText , PostalAddress postalAddress);
    }

    public HereGeocoder(String apiKey, HereGeocodeApi api) {
        this.api = api;
    }
    /**
     * The callback always runs once: with the address of the first match, or with status false and
     * a null address when the request fails, nothing matches or the reply lacks a field.
     */
    public void geocode(String apiKey, final String searchtext, final GeocodeCallback geocodeCallback){

        api.geocode(apiKey,searchtext, new Callback<Place>() {
            @Override
            public void success(Place geocodeResponse, Response response) {
                try {
                    // Needs a non-null reply with at least one view. A null inner response or view
                    // list throws here and is caught below.
                    if (geocodeResponse != null && geocodeResponse.getResponse().getView().size() > 0) {
                        List<Place.ViewItem> viewitems = geocodeResponse.getResponse().getView();
                        result = new PostalAddress();

                        // The address always comes from the first result of the first view.
                        for (int i = 0; i < viewitems.size(); i++) {
                            List<Place.ResultItem> resultItems = viewitems.get(0).getResult();

                            Place.Location location = resultItems.get(0).getLocation();
                            Place.Address address = resultItems.get(0).getLocation().getAddress();

                            // Coordinates come from the display position, and both the LatLng and
                            // the separate latitude and longitude fields get the same values.
                            LatLng latLng = new LatLng(location.getDisplayPosition().getLatitude(), location.getDisplayPosition().getLongitude());
                            result.setLatLng(latLng);
                            result.setLatitude(location.getDisplayPosition().getLatitude());
                            result.setLongtitude(location.getDisplayPosition().getLongitude());
                            result.setFullName(address.getLabel());
                            Log.e("setFullname", "" + address.getLabel());
                            Log.e("fkk", "" + result.getFullName());
                        }
                        geocodeCallback.onGeocoded(true, 200, "Success", searchtext, result);
                    } else {
                        // No reply or no match: no address, not one an earlier call left.
                        geocodeCallback.onGeocoded(false, 500, "Failure", searchtext, null);
                    }
                }   catch (NullPointerException e){
                    // result may already hold a new, partly filled object at this point, but the
                    // callback still receives null.
                    e.printStackTrace();
                    geocodeCallback.onGeocoded(false, 500, "Failure", searchtext, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Reports the HTTP status if it can be read, otherwise -1 from the inner catch.
                try {
                    Log.d("heremaps logs", "\nHERE API : PlacePredictions : Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus() + " for (place_query =  " + searchtext);
                    geocodeCallback.onGeocoded(false, error.getResponse().getStatus(), "Error", searchtext, null);
                } catch (Exception e) {
                    Log.d("GoCiboLogs", "\nGOOGLE_API : PlaceDetailsByPlaceID : Error = " + error.getKind() + " for (place_id = " + searchtext + ")");
                    geocodeCallback.onGeocoded(false, -1, "Error", searchtext, null);
                }
            }
        });
    }
}
