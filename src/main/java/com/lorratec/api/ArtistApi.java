/*
 * Retrofit service whose methods all post their map as the body to the same root path. Calls
 * therefore differ only in the map they send and in how the reply is parsed: typed results for
 * artists and fans, raw Gson trees for the rest.
 */
package com.lorratec.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratec.model.ArtistResult;
import com.shop.model.FansResult;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ArtistApi {

    @POST("/")
    Observable<Result<ArtistResult>> getArtists(@Body Map<String,Object> map);

    @POST("/")
    Observable<Result<FansResult>> getFans(@Body Map<String,Object> map);

    @POST("/")
    Observable<Result<JsonObject>> getArtistInfo(@Body Map<String,Object> map);

    @POST("/")
    Observable<Result<JsonElement>> getArtistDetail(@Body Map<String,Object> map);

    @POST("/")
    Observable<Result<JsonElement>> post(@Body Map<String,Object> map);
}
