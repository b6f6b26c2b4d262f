/*
 * Backs the order list screen with paged loading, cancel and delete through the ErrandApi
 * singleton. Each request runs through applySchedulers, is registered with addSubscribe, and
 * reports to one view callback on the main thread. Errors are forwarded as raw throwables. Each
 * page load is a separate request; the view is given each MaxResponse page and keeps track of its
 * own offset.
 */
package com.ixdelin.mobile.module.errand.contracts.presenter;

import io.reactivex.observers.DisposableObserver;

import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.errand.api.ErrandApi;
import com.ixdelin.mobile.module.errand.contracts.OrderListContract;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;

import okhttp3.ResponseBody;

public class OrderListPresenter extends BasePresenter<OrderListContract.View> implements OrderListContract.Presenter {

    @Override
    public void getOrderList(int skip, int status) {
        addSubscribe(ErrandApi.getInstance().getOrderList(skip, status)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<MaxResponse<ErrandOrder>>() {
                    @Override
                    public void onNext(MaxResponse<ErrandOrder> response) {
                        // The whole MaxResponse page is passed on, leaving the view to decide
                        // whether it replaces or extends what is shown.
                        mView.onGetOrderListSuccess(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed page load reaches the view as the raw throwable.
                        mView.onGetError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void cancelOrder(String billNum) {
        addSubscribe(ErrandApi.getInstance().cancelOrder(billNum)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The callback carries no bill number, so the view must remember which
                        // order it cancelled if it needs to update that row.
                        mView.onCancelSuccess();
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
        addSubscribe(ErrandApi.getInstance().deleteOrder(billNum)
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // As with cancel, the success callback does not say which order was
                        // removed.
                        mView.onDeleteSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The raw error is forwarded without formatting.
                        mView.onDeleteErr(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
