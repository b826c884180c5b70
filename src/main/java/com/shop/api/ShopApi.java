/*
 * Declares a Retrofit service with three calls. Each posts a parameter map as the body to "/", and
 * they differ only in how the response data is typed: fans, orders or raw JSON.
 */
package com.shop.api;

import com.google.gson.JsonElement;
import com.shop.model.FansResult;
import com.shop.model.OrderResult;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ShopApi {

    @POST("/")
    public Observable<Result<FansResult>> getFansList(@Body Map<String, Object> params);

    @POST("/")
    public Observable<Result<OrderResult>> getOrderList(@Body Map<String, Object> params);

    @POST("/")
    public Observable<Result<JsonElement>> postRequest(@Body Map<String, Object> params);

}
