/*
 * Pairs the presenter and view interfaces for payment: the presenter loads pay info, and the view
 * shows it and supplies the order id.
 */
package com.payment.presenter;

import com.payment.model.PayInfo;

import org.brisarex.presenter.BasePresenter;
import org.brisarex.presenter.BaseView;

public interface PaymentContract {
    interface Presenter extends BasePresenter {
        void loadPayInfo();
    }

    interface View extends BaseView<Presenter> {
        void showPayInfo(PayInfo payInfo);

        String getOrderId();
    }
}
