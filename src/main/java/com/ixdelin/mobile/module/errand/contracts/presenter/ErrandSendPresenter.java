/*
 * Drives the send screen with two requests on the ErrandApi singleton, each switched with
 * applySchedulers and registered through addSubscribe. Fee-quote results go to onCalFeeSuccess.
 * Quote failures are shown directly with showError and an "error:" prefix. Order creation returns
 * the new order to onCreateOrderSuccess, and its failure is forwarded as the raw Throwable.
 */
package com.ixdelin.mobile.module.errand.contracts.presenter;

import io.reactivex.observers.DisposableObserver;

import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.errand.api.ErrandApi;
import com.ixdelin.mobile.module.errand.contracts.ErrandSendContract;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeSendResult;
import com.ixdelin.mobile.module.errand.model.ErrandOrderSendRequestBody;

public class ErrandSendPresenter extends BasePresenter<ErrandSendContract.View> implements ErrandSendContract.Presenter {
    @Override
    public void calFeeForSend(ErrandOrderSendRequestBody body) {
        addSubscribe(ErrandApi.getInstance().calFeeForSend(body)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ErrandOrderFeeSendResult>() {
                    @Override
                    public void onNext(ErrandOrderFeeSendResult result) {
                        mView.onCalFeeSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String err = ApiErrors.getErrorMessage(e);
                        // A quote failure produces only a message on screen; no contract callback
                        // tells the view the quote is missing.
                        mView.showError("error:" + err);
                    }

                    // The endpoint yields a single response, so completion needs no handling.
                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void createSendOrder(ErrandOrderSendRequestBody body) {
        addSubscribe(ErrandApi.getInstance().createSendOrder(body)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ErrandOrder>() {
                    @Override
                    public void onNext(ErrandOrder order) {
                        mView.onCreateOrderSuccess(order);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The raw throwable goes to the view unformatted, unlike the buy
                        // presenter, which passes a prefixed string.
                        mView.onCreateOrderErr(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
