/*
 * Both methods POST the parameter map as the body to the root path and differ only in how the
 * reply's Result is typed.
 */
package com.lorratec.user.api;

import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 登录 api
 */
public interface LoginApi {

    @POST("/")
    Observable<Result<JsonElement>> postForJson(@Body Map<String, Object> params);

    @POST("/")
    Observable<Result> postForResult(@Body Map<String, Object> params);
}
