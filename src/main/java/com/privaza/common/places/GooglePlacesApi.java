/*
 * Declares three Google Maps web service calls for Retrofit. Place details and autocomplete run
 * asynchronously through a Callback, while the geocode lookup returns its response directly and so
 * blocks the calling thread.
 */
package com.privaza.common.places;

import com.privaza.common.places2.AutocompleteResponse;
import com.privaza.common.places2.GeocodeResponse;
import com.privaza.common.places2.GoogleGeocodeResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GooglePlacesApi {

    @GET("/place/details/json") void getPlaceDetails(@Query("placeid") String place_id, @Query("key") String apiKey, Callback<GeocodeResponse> callback);

    /**
     * latLng is sent as "latitude,longitude" text, in the form GooglePlacesClient builds it.
     */
    @GET("/geocode/json") GoogleGeocodeResponse getGeocode(@Query("latlng") String latLng, @Query("key") String apiKey);

    @GET("/place/autocomplete/json") void getAutocomplete(@Query("input") String place_query, @Query("location") String near,@Query("radius") int radius, @Query("key") String apiKey, Callback<AutocompleteResponse> callback);

}
