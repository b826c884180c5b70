/*
 * Retrofit service that posts the map as the body to the root path and parses offer records.
 */
package com.lorratec.api;

import com.lorratec.model.OfferPriceResult;

import io.reactivex.Observable;

import java.util.Map;

import org.brisarex.model.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OfferRecordApi {

    @POST("/")
    Observable<Result<OfferPriceResult>> getOfferRecords(@Body Map<String, Object> map);

}
