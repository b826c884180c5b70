/*
 * Retrofit service whose methods post their map as the body to the root path, with a typed result
 * for the list and untyped Gson replies for detail and submit.
 */
package com.lorratec.api;

import com.google.gson.JsonElement;
import com.lorratec.model.CollectionResult;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CollectionApi {

    @POST("/")
    Observable<Result<CollectionResult>> getCollections(@Body Map<String, Object> map);

    @POST("/")
    Observable<Result<JsonElement>> getCollectionDetail(@Body Map<String, Object> map);

    @POST("/")
    Observable<Result<JsonElement>> submit(@Body Map<String, Object> map);
}
