/*
 * View contract in a presenter pairing: receives its presenter, toggles loading, collects Rx
 * subscriptions and shows error messages.
 */
package org.brisarex.presenter;

import androidx.annotation.NonNull;

import io.reactivex.disposables.Disposable;

public interface BaseView<T> {

    void setPresenter(@NonNull T presenter);

    void showLoading();

    void hideLoading();

    void addSubscription(Disposable... subscriptions);

    void onError(String msg);
}
