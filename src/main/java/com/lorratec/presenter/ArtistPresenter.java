/*
 * Fetches artist data for an ArtistContract.View through ArtistApi and delivers it on the main
 * thread. start shows loading, then fires two independent requests: positions feeding showTypes
 * and an artist page feeding showArtists. Filters live in the persistent params map, so setParam
 * and clearFilters only shape the next loadArtists and send nothing themselves.
 */
package com.lorratec.presenter;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.lorratec.api.ArtistApi;
import com.lorratec.model.ArtistResult;
import com.lorratec.model.TypeModel;
import com.lorratec.user.api.ApiFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.AndroidUtils;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.logger.L;

public class ArtistPresenter implements ArtistContract.Presenter {
    public final ArtistContract.View view;
    public final ArtistApi artistApi;
    public final ArrayMap<String, Object> positionParams;
    /**
     * page_size stays 15; page and filter keys accumulate here across loads.
     */
    public final ArrayMap<String, Object> params;

    public ArtistPresenter(@NonNull ArtistContract.View view) {
        AndroidUtils.checkNotNull(view, "view is not be null");
        this.view = view;
        this.view.setPresenter(this);
        artistApi = MyRetrofit.get().createService(ArtistApi.class);

        positionParams = new ArrayMap<>();
        positionParams.put("action", "getPositionList");
        positionParams.put("is_home", "1");

        params = new ArrayMap<>();
        params.put("action", "getArtistList");
        params.put("page_size", 15);
    }

    @Override
    public void start() {
        // Only the artist request's callbacks hide the loading state.
        view.showLoading();
        loadPositions();
        loadArtists();
    }

    public void loadPositions() {
        ApiFactory.appendCommonParams(positionParams);
        view.addSubscription(artistApi.getArtistInfo(positionParams)
                .map(result -> {
                    // The data is taken as a JsonObject without a type check, so a non-object
                    // payload throws inside map and reaches the error handler.
                    if (result.isSuccess() && result.data.has("positionList")) {
                        return (List<TypeModel>) GsonUtils.fromJsonElement(result.data.get("positionList"), new TypeToken<ArrayList<TypeModel>>() {
                        }.getType());
                    }
                    // RxJava 2 rejects a null from map with a NullPointerException, so a failed
                    // result or a missing positionList is only logged and showTypes is not called.
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showTypes, e -> L.e(e, e.getMessage())));
    }

    @Override
    public void loadArtists() {
        ApiFactory.appendCommonParams(params);
        // Read from the view on every call, so repeating a call without the view changing its page
        // refetches the same page.
        params.put("page", view.getPage());
        view.addSubscription(artistApi.getArtists(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    view.hideLoading();
                    view.showArtists(result.data);
                }, e -> {
                    view.hideLoading();
                    view.onError(NetworkFactory.getErrorMessage(e));
                    L.e(e, e.getMessage());
                }));
    }

    @Override
    public void setParam(String key, Object value) {
        // For example, setParam("position_id", null) drops that filter rather than storing null.
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    @Override
    public void clearFilters() {
        // page, page_size, action and other setParam keys remain.
        params.remove("first_letter");
        params.remove("position_id");
    }
}
