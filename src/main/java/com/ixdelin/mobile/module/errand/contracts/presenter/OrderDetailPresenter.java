/*
 * Handles one order's detail screen: loading, cancelling and deleting through the ErrandApi
 * singleton. Each call builds a chain with applySchedulers, registers it with addSubscribe, and
 * forwards the outcome to the matching view callback on the main thread. Errors are passed through
 * as raw throwables, so the view decides how to present them. Nothing is shared between the three
 * calls except mView.
 */
package com.ixdelin.mobile.module.errand.contracts.presenter;

import io.reactivex.observers.DisposableObserver;

import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.errand.api.ErrandApi;
import com.ixdelin.mobile.module.errand.contracts.OrderDetailContract;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;

import okhttp3.ResponseBody;

public class OrderDetailPresenter extends BasePresenter<OrderDetailContract.View> implements OrderDetailContract.Presenter {

    @Override
    public void getOrderDetail(String billNum, int type) {
        addSubscribe(ErrandApi.getInstance().getOrderDetail(billNum, type)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ErrandOrder>() {
                    @Override
                    public void onNext(ErrandOrder order) {
                        // Runs on the main thread because of applySchedulers, so the view can
                        // update widgets directly.
                        mView.onGetDetailSuccess(order);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onGetDetailErr(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void onCancelOrder(String billNum) {
        // Cancellation is a PUT whose ResponseBody content is ignored.
        addSubscribe(ErrandApi.getInstance().cancelOrder(billNum)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Any emitted response counts as success; server failures arrive through
                        // onError instead.
                        mView.onCancelSucc();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onCancelErr(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void deleteOrder(String billNum) {
        // Deletion is an HTTP DELETE on the same bill number; as with cancel, only whether a
        // response arrives matters.
        addSubscribe(ErrandApi.getInstance().deleteOrder(billNum)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        mView.onDeleteSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The raw error reaches the view unchanged, with no ApiErrors formatting
                        // applied here.
                        mView.onDeleteErr(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
