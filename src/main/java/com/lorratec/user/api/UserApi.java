/*
 * Every method POSTs its parameter map to the same root path, so the map's "action" entry chooses
 * the operation; for example, ReceiveAddressActivity sends getUserAddressList and saveUserAddress.
 */
package com.lorratec.user.api;

import com.google.gson.JsonElement;
import com.lorratec.user.model.Address;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 用户相关接口
 */
public interface UserApi {

    @POST("/")
    Observable<Result<JsonElement>> postAction(@Body Map<String, Object> params);

    /**
     * The reply's data is decoded as a list of Address, which loadAddressList appends to the list.
     */
    @POST("/")
    Observable<Result<ArrayList<Address>>> getAddressList(@Body Map<String, Object> params);

    @POST("/")
    Observable<Result<JsonElement>> saveAddress(@Body Map<String, Object> params);

}
