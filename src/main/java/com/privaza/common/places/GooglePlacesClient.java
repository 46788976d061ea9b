/*
 * Wraps the Google Maps service calls and turns their replies into PostalAddress objects or lists
 * of prediction maps. Reverse geocoding runs synchronously and returns an ApiResult. An async
 * variant runs that same call on an AsyncTask and hands the outcome to a PlaceDetailsCallback.
 * Place details and autocomplete report through listeners called from Retrofit callbacks. Codes
 * follow one pattern: 200 on success, 500 on a non-OK service status or missing result, the HTTP
 * status on a network error that carries one, and -1 when no status can be read.
 */
package com.privaza.common.places;

import android.os.AsyncTask;
import android.util.Log;

import com.privaza.common.p.ApiResult;
import com.privaza.common.p.PostalAddress;
import com.privaza.common.places2.AutocompleteResponse;
import com.privaza.common.places2.GeocodeResponse;
import com.privaza.common.places2.GoogleGeocodeResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GooglePlacesClient  {

    /**
     * Both fields are set once in the constructor and shared by every request; apiKey goes out as
     * the key query parameter on all three calls.
     */
    GooglePlacesApi api;
    String apiKey;

    /**
     * From getPlaceDetails, latLng and postalAddress are null on failure. From
     * getPlaceByLatLngAsync, latLng is always the requested point and placeId is an empty string.
     */
    public interface PlaceDetailsCallback{
        void onPlaceDetails(boolean status,int code,LatLng latLng,String placeId,PostalAddress postalAddress);
    }

    /**
     * Each prediction map holds the keys description and place_id; predictions is null whenever
     * status is false.
     */
    public interface PredictionsCallback{
        void onPredictions(boolean status,int code,String query ,List<Map<String,String>> predictions);
    }

    public GooglePlacesClient(String key, GooglePlacesApi api) {
        this.apiKey = key;
        this.api = api;
    }

    /**
     * Blocks the calling thread on the network request. A reply with at least one result gives
     * status true, code 200 and an address built from the first result; any other outcome gives
     * status false and a null item.
     */
    public ApiResult<PostalAddress> getPlaceByLatLng(final LatLng latLng){
        try{
            // The point is joined into one query value, e.g. latitude 12.97 and longitude 77.59
            // become "12.97,77.59".
            GoogleGeocodeResponse googleGeocodeResponse = api.getGeocode(latLng.latitude+","+latLng.longitude,apiKey);

            // ZERO_RESULTS also enters this branch, so its empty results array leads to the 500
            // failure just below.
            if (googleGeocodeResponse.getStatus().equalsIgnoreCase("OK") || googleGeocodeResponse.getStatus().equalsIgnoreCase("ZERO_RESULTS")){
                if (googleGeocodeResponse.getResults()==null || googleGeocodeResponse.getResults().length <= 0) {
                    Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByLatLng : Failure , Details = NO_RESULTS for ("+latLng+")");
                    return new ApiResult<>(false,500,"Failure",null);
                }

                // Only the first result is used; any further results are ignored.
                GoogleGeocodeResponse.GoogleGeocodeResult result = googleGeocodeResponse.getResults()[0];
                GoogleGeocodeResponse.GoogleGeocodeResult.GoogleGeocodeAddressComponent[] addressComponents = result.getAddress_components();

                GoogleGeocodeResponse.GoogleGeocodeResult.GoogleGeometry geometry =result.getGeometry();
                PostalAddress postalAddress = new PostalAddress();
                // latLng keeps the requested point, while latitude and longitude below come from
                // the first result's geometry, so the two can differ slightly.
                postalAddress.setLatLng(latLng);
                postalAddress.setFullName(result.getFormatted_address());
                postalAddress.setLatitude((result.getGeometry().getLocation().getLat()));
                postalAddress.setLongtitude((result.getGeometry().getLocation().getLng()));
                Log.e("lat from g",""+result.getGeometry().getLocation().getLat());
                Log.e("lat from gll",""+result.getGeometry().getLocation().getLng());
                Log.e("lat from ",""+geometry.getLocation().getLat());
                Log.e("lat from ",""+geometry.getLocation().getLng());

                // Each component is matched by the first of its types that is one of the eight
                // recognised ones, and the break stops checking that component's other types. For
                // example, types [political, locality] skip political, set the locality, then
                // stop. A later component with the same type overwrites an earlier value, and
                // components with no recognised type are skipped.
                for (int i=0;i< addressComponents.length;i++){
                    String [] types = addressComponents[i].getTypes();
                    for (int j=0;j<types.length;j++){
                        if (types[j].equalsIgnoreCase("premise")) {
                            postalAddress.setPremise(addressComponents[i].getLong_name());
                            break;
                        }else if (types[j].equalsIgnoreCase("route")) {
                            postalAddress.setRoute(addressComponents[i].getLong_name());
                            break;
                        }else if (types[j].equalsIgnoreCase("sublocality_level_2")) {
                            postalAddress.setSublocalityLevel_2(addressComponents[i].getLong_name());
                            break;
                        }else if (types[j].equalsIgnoreCase("sublocality_level_1")) {
                            postalAddress.setSublocalityLevel_1(addressComponents[i].getLong_name());
                            break;
                        }else if (types[j].equalsIgnoreCase("locality")) {
                            postalAddress.setLocality(addressComponents[i].getLong_name());
                            break;
                        }else if (types[j].equalsIgnoreCase("administrative_area_level_1")) {
                            postalAddress.setState(addressComponents[i].getLong_name());
                            break;
                        }else if (types[j].equalsIgnoreCase("country")) {
                            postalAddress.setCountry(addressComponents[i].getLong_name());
                            break;
                        }else if (types[j].equalsIgnoreCase("postal_code")) {
                            postalAddress.setPostalCode(addressComponents[i].getLong_name());
                            break;
                        }
                    }

                }

                Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByLatLng : Success , Details="+postalAddress.getFullAddress()+" for ("+latLng+")");
                return new ApiResult<>(true,200,"success",postalAddress);
            } else if (googleGeocodeResponse.getStatus().equalsIgnoreCase("ZERO_RESULTS")){
                Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByLatLng : Success , Details = ZERO_RESULTS for ("+latLng+")");
                return new ApiResult<>(true,200,"Success",null);
            } else {
                Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByLatLng : Failure = "+googleGeocodeResponse.getStatus()+" for ("+latLng+")");
                return new ApiResult<>(false,500,"Failure",null);
            }

        } catch (RetrofitError e) {
            // If reading the HTTP status throws, for instance because the error carries no
            // response, the inner catch reports code -1 instead.
            try {
                Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByLatLng : Error = "+e.getKind() + " , StatusCode = "+e.getResponse().getStatus()+" for ("+latLng+")");
                return new ApiResult<>(false,e.getResponse().getStatus(),"Error");
            } catch (Exception e1){
                Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByLatLng : Error = "+e.getKind()+" for ("+latLng+")");
                return new ApiResult<>(false,-1,"Error");
            }
        } catch (NullPointerException npe){
            npe.printStackTrace();
            return new ApiResult<>(false,-1,"Error");
        }

    }

    /**
     * Runs getPlaceByLatLng in doInBackground and passes its result to the callback in
     * onPostExecute, which AsyncTask runs on the main thread. AsyncTask requires execute() to be
     * called from the main thread.
     */
    public void getPlaceByLatLngAsync(final LatLng latLng , final PlaceDetailsCallback placeDetailsCallback){

        try {
            new AsyncTask<Void, Void, Void>() {

                // Written on the background thread and read in onPostExecute; AsyncTask makes the
                // value written in doInBackground visible there.
                ApiResult<PostalAddress> result;

                @Override
                protected Void doInBackground(Void... voids) {
                    result = getPlaceByLatLng(latLng);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // A null callback simply discards the result. placeId is passed as empty
                    // because a coordinate lookup has no place id.
                    if (placeDetailsCallback != null) {
                        placeDetailsCallback.onPlaceDetails(result.getStatus(),result.getCode(), latLng,"", result.getItem());
                    }
                }

            }.execute();
        } catch (NullPointerException npe){
            npe.printStackTrace();
        }


            }

    /**
     * Only status OK with a non-null result succeeds, giving code 200, the location from the
     * result's geometry and the given place_id; any other status gives code 500.
     * placeDetailsCallback must not be null, since every path calls it without a check.
     */
    public void getPlaceDetails(final String place_id, final PlaceDetailsCallback placeDetailsCallback) {

        api.getPlaceDetails(place_id, apiKey, new Callback<GeocodeResponse>() {
            @Override
            public void success(GeocodeResponse geocodeResponse, Response response) {
                if (geocodeResponse.getStatus().equalsIgnoreCase("OK")) {
                    if (geocodeResponse.getResult() != null){
                        GeocodeResponse.GeocodeResult geocodeResult = geocodeResponse.getResult();
                        GeocodeResponse.GeocodeResult.AddressComponent[] addressComponents = geocodeResult.getAddress_components();
                            PostalAddress postalAddress = new PostalAddress();
                            // Here latLng is taken from the result's geometry, and the separate
                            // latitude and longitude fields that getPlaceByLatLng fills are left
                            // as they are.
                            postalAddress.setLatLng(new LatLng(geocodeResult.getGeometry().getLocation().getLat(), geocodeResult.getGeometry().getLocation().getLng()));
                            postalAddress.setFullName(geocodeResult.getFormatted_address());
                            // Uses the same type matching as getPlaceByLatLng: the first
                            // recognised type per component wins, and later components overwrite
                            // earlier ones.
                            for (int i = 0; i < addressComponents.length; i++) {
                                String[] types = addressComponents[i].getTypes();
                                for (int j = 0; j < types.length; j++) {
                                    if (types[j].equalsIgnoreCase("premise")) {
                                        postalAddress.setPremise(addressComponents[i].getLong_name());
                                        break;
                                    } else if (types[j].equalsIgnoreCase("route")) {
                                        postalAddress.setRoute(addressComponents[i].getLong_name());
                                        break;
                                    } else if (types[j].equalsIgnoreCase("sublocality_level_2")) {
                                        postalAddress.setSublocalityLevel_2(addressComponents[i].getLong_name());
                                        break;
                                    } else if (types[j].equalsIgnoreCase("sublocality_level_1")) {
                                        postalAddress.setSublocalityLevel_1(addressComponents[i].getLong_name());
                                        break;
                                    } else if (types[j].equalsIgnoreCase("locality")) {
                                        postalAddress.setLocality(addressComponents[i].getLong_name());
                                        break;
                                    } else if (types[j].equalsIgnoreCase("administrative_area_level_1")) {
                                        postalAddress.setState(addressComponents[i].getLong_name());
                                        break;
                                    } else if (types[j].equalsIgnoreCase("country")) {
                                        postalAddress.setCountry(addressComponents[i].getLong_name());
                                        break;
                                    } else if (types[j].equalsIgnoreCase("postal_code")) {
                                        postalAddress.setPostalCode(addressComponents[i].getLong_name());
                                        break;
                                    }
                                }

                            }
                        Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByPlaceID : Success , Details="+postalAddress.getId()+" for (place_id = "+place_id+")");
                        placeDetailsCallback.onPlaceDetails(true,200,postalAddress.getLatLng(),place_id,postalAddress);
                    } else {
                        Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByPlaceID : Failure = NO_RESULTS ,  for (place_id = "+place_id+")");
                        placeDetailsCallback.onPlaceDetails(false,500,null,place_id,null);
                    }
                } else{
                    Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByPlaceID : Failure = "+geocodeResponse.getStatus()+" for (place_id = "+place_id+")");
                    placeDetailsCallback.onPlaceDetails(false,500,null,place_id,null);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Reports the HTTP status when it can be read; otherwise the inner catch reports
                // -1.
                try {
                    Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByPlaceID : Error = "+error.getKind() + " , StatusCode = "+error.getResponse().getStatus()+" for (place_id = "+place_id+")");
                    placeDetailsCallback.onPlaceDetails(false,error.getResponse().getStatus(),null,place_id,null);
                } catch (Exception e){
                    Log.d("GoCiboLogs","\nGOOGLE_API : PlaceDetailsByPlaceID : Error = "+error.getKind()+" for (place_id = "+place_id+")");
                    placeDetailsCallback.onPlaceDetails(false,-1,null,place_id,null);
                }
            }
        });

    }

    /**
     * OK and ZERO_RESULTS both count as success, so ZERO_RESULTS with an empty predictions array
     * gives status true, code 200 and an empty list rather than null.
     */
    public void getPredictions(final String place_query,String near, int radius ,  final PredictionsCallback predictionsCallback) {

        // A null location becomes an empty string before it is sent; radius is passed through
        // unchanged.
        if (near==null){
            near = "";
        }

        api.getAutocomplete(place_query,near,radius,apiKey, new Callback<AutocompleteResponse>() {
            @Override
            public void success(AutocompleteResponse autocompleteResponse, Response response) {


                if (autocompleteResponse.getStatus().equalsIgnoreCase("OK") || autocompleteResponse.getStatus().equalsIgnoreCase("ZERO_RESULTS")){
                    Log.d("GoCiboLogs","\nGOOGLE_API : PlacePredictions : Success , Found = "+autocompleteResponse.getPredictions().length+" for (place_query = "+place_query+")");
                    List<Map<String, String>> places = new ArrayList<>();

                    // Each prediction becomes its own two-entry map, and the list keeps the order
                    // of the response.
                    for (AutocompleteResponse.Prediction place : autocompleteResponse.getPredictions()) {
                        Map<String, String> predictionsItem = new HashMap<>();
                        predictionsItem.put("description", place.getDescription());
                        predictionsItem.put("place_id", place.getPlace_id());
                        places.add(predictionsItem);
                    }
                    predictionsCallback.onPredictions(true,200,place_query,places);
                } else {
                    Log.d("GoCiboLogs","\nGOOGLE_API : PlacePredictions : Failure = "+autocompleteResponse.getStatus()+" for (place_query = "+place_query+")");
                    predictionsCallback.onPredictions(false,500,place_query,null);
                }


            }

            @Override
            public void failure(RetrofitError error) {
                // Same fallback as the other failure handlers: the HTTP status if it can be read,
                // otherwise -1.
                try {
                    Log.d("GoCiboLogs","\nGOOGLE_API : PlacePredictions : Error = "+error.getKind() + " , StatusCode = "+error.getResponse().getStatus()+" for (place_query = "+place_query+")");
                    predictionsCallback.onPredictions(false,error.getResponse().getStatus(),place_query,null);
                } catch (Exception e){
                    Log.d("GoCiboLogs","\nGOOGLE_API : PlacePredictions : Error = "+error.getKind()+" for (place_query = "+place_query+")");
                    predictionsCallback.onPredictions(false,-1,place_query,null);
                }
            }
        });


    }

}
