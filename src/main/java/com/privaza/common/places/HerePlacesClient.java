/*
 * Fetches HERE autosuggest predictions and hands them to a HerePredictionsCallback as a list of
 * maps with the keys title and vicinity. The stored key and api serve every request, while app id,
 * app code, tf and addressFilter are passed with each call. Success gives code 200. Failure gives
 * 500 when the reply cannot be read, the HTTP status on a network error that carries one, and -1
 * otherwise.
 */
package com.privaza.common.places;

import android.util.Log;

import com.privaza.common.p.PlacesResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HerePlacesClient {
    HereAutosuggestApi api;
    String apiKey;

    public HerePlacesClient(String apiKey, HereAutosuggestApi api) {
        this.apiKey = apiKey;
        this.api = api;
    }

    /**
     * predictions is null whenever status is false.
     */
    public interface HerePredictionsCallback {
        void onPredictions(boolean status, int code, String query, List<Map<String, String>> predictions);
    }

    public void getPredictions(String at, final String query, int radius, String appid, String appcode,
                               String tf, String addressFilter, final HerePredictionsCallback predictionsCallback) {
        // Only a null location is replaced, with an empty string; the other arguments go to the
        // request unchanged.
        if (at == null) {
            at = "";
        }
        api.autosuggest(at, query, radius, apiKey, appid, appcode, tf, addressFilter, new Callback<PlacesResponse>() {
            @Override
            public void success(PlacesResponse placesResponse, Response response) {
                // A null response, results array or title throws inside this block. The catch
                // then reports a failure with code 500.
                try {
                    Log.d("heremaps", "\nhereapi : PlacePredictions : Success , Found = " + placesResponse.getResults().length + " for (place_query = " + query + ")");
                    List<Map<String, String>> places = new ArrayList<>();

                    // Each result gets its own map, and the list keeps the order of the results
                    // array.
                    for (PlacesResponse.PlaceResult place : placesResponse.getResults()) {
                        Map<String, String> placeData = new HashMap<>();
                        placeData.put("title", place.getTitle());
                        placeData.put("vicinity", place.getVicinity());
                        Log.e("title map", place.getTitle());
                        Log.e("placeData", "" + placeData);
                        places.add(placeData);
                        Log.e("sort","" + places);

                        // Builds a TreeMap of the same two entries ordered by
                        // ReverseStringComparator, so keys come out descending, e.g.
                        // {vicinity=..., title=...}. The sorted copy is written only to the log
                        // and standard output.
                        ReverseStringComparator comparator = new ReverseStringComparator(placeData);

                        Map newMap = new TreeMap(comparator);
                        newMap.putAll(placeData);
                        System.out.println(newMap);
                        Log.e("newMap", "" + newMap);
                    }
                    predictionsCallback.onPredictions(true, 200, query, places);
                    Log.e("query name", query);
                }  catch (NullPointerException e) {
                    e.printStackTrace();
                    predictionsCallback.onPredictions(false, 500, query, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    Log.d("heremaps logs", "\nHereAPi : PlacePredictions : Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus() + " for (place_query = " + query + ")");
                    predictionsCallback.onPredictions(false, error.getResponse().getStatus(), query, null);
                } catch (Exception e) {
                    Log.d("heremaps logs", "\nHERE API : PlacePredictions : Error = " + error.getKind() + " for (place_query = " + query + ")");
                    predictionsCallback.onPredictions(false, -1, query, null);
                }
            }
        });

    }


    /**
     * Orders any two objects by their toString values in reverse natural order, so "vicinity"
     * sorts before "title".
     */
    class ReverseStringComparator implements Comparator {

        public ReverseStringComparator(Map<String, String> placeData) {
        }
        /**
         * Strings that are equal compare as 0, so a TreeMap using this comparator keeps only one
         * of those keys.
         */
        public int compare(Object o1, Object o2) {
            // Convert to string:
            String e1 = o1.toString();
            String e2 = o2.toString();
            // Compare in reverse order:
            return e2.compareTo(e1);

        }
    }


}
