/*
 * Retrofit service whose two calls both POST a parameter map as the body to the root path; they
 * differ only in how the Result payload is parsed.
 */
package com.payment.api;

import com.google.gson.JsonElement;
import com.payment.model.PayInfo;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PayApi {
    @POST("/")
    Observable<Result<JsonElement>> postJson(@Body Map<String, Object> data);

    @POST("/")
    Observable<Result<PayInfo>> fetchPayInfo(@Body Map<String, Object> data);
}
