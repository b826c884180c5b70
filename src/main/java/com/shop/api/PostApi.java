/*
 * Declares a Retrofit service whose one call posts a parameter map as the request body to "/" and
 * returns untyped JSON data.
 */
package com.shop.api;

import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PostApi {

    @POST("/")
    public Observable<Result<JsonElement>> postRequest(@Body Map<String, Object> params);

}
