/*
 * Retrofit service that posts its map as the body to the root path and parses goods or shop art
 * pages.
 */
package com.lorratec.api;

import com.lorratec.model.GoodsResult;
import com.shop.model.ShopArtResult;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GoodsApi {

    @POST("/")
    Observable<Result<GoodsResult>> getGoods(@Body Map<String,Object> map);

    @POST("/")
    Observable<Result<ShopArtResult>> getShopArts(@Body Map<String, Object> map);
}
