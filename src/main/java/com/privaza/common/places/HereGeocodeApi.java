/*
 * Declares the asynchronous HERE geocode call that turns free search text into a Place reply
 * through a Retrofit callback.
 */
package com.privaza.common.places;

import com.privaza.common.places2.Place;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface HereGeocodeApi {
    @GET("/geocode.json")
    void geocode(@Query("apiKey") String apiKey, @Query("searchtext") String searchtext, Callback<Place> callback);
}
