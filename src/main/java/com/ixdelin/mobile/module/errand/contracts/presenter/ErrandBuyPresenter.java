/*
 * Drives the buy screen through two requests on the ErrandApi singleton. Each chain runs through
 * applySchedulers, is passed to addSubscribe from BasePresenter, and reports back to mView on the
 * main thread. Fee-quote failures go to the view's generic showError. Order-creation failures go
 * to onCreateOrderErr, and both carry an "error:" prefix on the message from ApiErrors.
 */
package com.ixdelin.mobile.module.errand.contracts.presenter;

import io.reactivex.observers.DisposableObserver;

import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.errand.api.ErrandApi;
import com.ixdelin.mobile.module.errand.contracts.ErrandBuyContract;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderBuyRequest;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeBuyResult;

public class ErrandBuyPresenter extends BasePresenter<ErrandBuyContract.View> implements ErrandBuyContract.Presenter {

    @Override
    public void onCalFeeForBuy(final ErrandOrderBuyRequest request, final boolean isNeedCreateOrder) {
        addSubscribe(ErrandApi.getInstance().calFeeForBuy(request)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ErrandOrderFeeBuyResult>() {
                    @Override
                    public void onNext(ErrandOrderFeeBuyResult result) {
                        mView.onCalFeeSuccess(result, isNeedCreateOrder);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ApiErrors turns the throwable into text; a message of "timeout" is shown
                        // as "error:timeout".
                        String err = ApiErrors.getErrorMessage(e);
                        mView.showError("error:" + err);
                    }

                    // A single response is expected, so completion needs no handling.
                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void createOrderForBuy(ErrandOrderBuyRequest request) {
        addSubscribe(ErrandApi.getInstance().createBuyOrder(request)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ErrandOrder>() {
                    @Override
                    public void onNext(ErrandOrder order) {
                        mView.onCreateOrderSuccess(order);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String err = ApiErrors.getErrorMessage(e);
                        // Passes a string, matching the contract's onCreateOrderErr signature.
                        mView.onCreateOrderErr("error:" + err);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
