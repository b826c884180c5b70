/*
 * Retrofit service for orders in which every method posts its map as the body to the same root
 * path. Each call is distinguished only by the map it carries and by the reply type: a list of
 * addresses, typed order and confirm models, and raw Gson trees for detail, request and operate.
 */
package com.lorratec.api;

import com.google.gson.JsonElement;
import com.lorratec.model.ConfirmOrder;
import com.lorratec.user.model.Address;
import com.shop.model.OrderResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OrderApi {

    @POST("/")
    Observable<Result<ArrayList<Address>>> getAddresses(@Body Map<String, Object> map);

    @POST("/")
    Observable<Result<OrderResult>> getOrder(@Body Map<String, Object> map);

    @POST("/")
    Observable<Result<ConfirmOrder>> getConfirmOrder(@Body Map<String, Object> map);

    @POST("/")
    Observable<Result<JsonElement>> getOrderDetail(@Body Map<String, Object> map);

    @POST("/")
    Observable<Result<JsonElement>> request(@Body Map<String, Object> map);

    @POST("/")
    Observable<Result<JsonElement>> operateOrder(@Body Map<String, Object> map);
}
