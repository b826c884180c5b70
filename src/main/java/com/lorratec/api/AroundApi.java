/*
 * Retrofit service that posts the map as the body to the root path and returns a shop page.
 */
package com.lorratec.api;

import com.lorratec.model.ArtistShopResult;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AroundApi {

    @POST("/")
    Observable<Result<ArtistShopResult>> getAroundShops(@Body Map<String, Object> map);
}
