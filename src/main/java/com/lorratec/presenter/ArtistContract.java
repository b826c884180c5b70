/*
 * Pairs an artist list screen with its presenter: the view supplies the page number and displays
 * types and artists, while the presenter loads data and edits request parameters.
 */
package com.lorratec.presenter;

import com.lorratec.model.ArtistResult;
import com.lorratec.model.TypeModel;

import java.util.List;

import org.brisarex.presenter.BasePresenter;
import org.brisarex.presenter.BaseView;

public interface ArtistContract {

    interface View extends BaseView<Presenter> {
        int getPage();

        void showTypes(List<TypeModel> types);

        void showArtists(ArtistResult result);
    }

    interface Presenter extends BasePresenter {
        void loadArtists();

        void setParam(String key, Object value);

        void clearFilters();
    }
}
