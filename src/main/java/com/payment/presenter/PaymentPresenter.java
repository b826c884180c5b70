package com.payment.presenter;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.payment.api.ApiFactory;
import com.payment.api.PayApi;
import com.payment.model.PayInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.brisarex.BaseApplication;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.model.Result;
import org.brisarex.util.AndroidUtils;
import org.brisarex.util.logger.L;

public class PaymentPresenter implements PaymentContract.Presenter {
    public final PaymentContract.View view;
    public final PayApi payApi;

    public PaymentPresenter(@NonNull final PaymentContract.View view) {
        AndroidUtils.checkNotNull(view, "view is not be null");
        this.view = view;
        this.view.setPresenter(this);
        payApi = MyRetrofit.get().createService(PayApi.class);
    }

    @Override
    public void start() {
        loadPayInfo();
    }

    @Override
    public void loadPayInfo() {
        ArrayMap<String, Object> data = ApiFactory.buildCommonParams();
        data.put("action", "payOrder");
        data.put("uid", BaseApplication.getCurrentUser().getUid());
        data.put("order_id", view.getOrderId());


        Disposable disposable = payApi
                .fetchPayInfo(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<PayInfo>>() {
                    @Override
                    public void accept(Result<PayInfo> result) throws Exception {
                        if (result.isSuccess()) {

                            PayInfo payInfo = result.data;
                            view.showPayInfo(payInfo);
                        } else {
                            view.onError(result.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onError(NetworkFactory.getErrorMessage(throwable));
                        L.e(throwable, throwable.getMessage());
                    }
                });
        view.addSubscription(disposable);
    }
}
