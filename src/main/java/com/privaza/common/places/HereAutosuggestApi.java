/*
 * Declares one asynchronous HERE Places autosuggest call for Retrofit. Location, query text,
 * radius and credentials go out as query parameters, and a PlacesResponse is delivered to the
 * callback.
 */
package com.privaza.common.places;

import com.privaza.common.p.PlacesResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface HereAutosuggestApi {

    @GET("/places/v1/autosuggest") void autosuggest(@Query("at") String near, @Query("q") String q, @Query("radius") int radius, @Query("key")String apiKey, @Query("app_id") String appId,
                                                    @Query("app_code") String appCode, @Query("tf") String tf, @Query("addressFilter") String addressFilter,
                                                    Callback<PlacesResponse> callback);
}
