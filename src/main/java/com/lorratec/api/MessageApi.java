/*
 * Retrofit service that posts the map as the body to the root path and parses messages.
 */
package com.lorratec.api;

import com.lorratec.model.MessageResult;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface  MessageApi {

    @POST("/")
    Observable<Result<MessageResult>> getMessages(@Body Map<String, Object> map);

}
