/*
 * Fetches the errand settings once through the ErrandApi singleton and hands them to the view on
 * the main thread. On failure it picks a user-facing message from the API error body, then signals
 * the error separately. The message therefore appears before the view's own error handling runs.
 * The subscription goes through addSubscribe from BasePresenter.
 */
package com.ixdelin.mobile.module.errand.contracts.presenter;

import io.reactivex.observers.DisposableObserver;

import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.common.models.ErrorBody;
import com.ixdelin.mobile.module.errand.api.ErrandApi;
import com.ixdelin.mobile.module.errand.contracts.ErrandRootContract;
import com.ixdelin.mobile.module.errand.model.ErrandSetting;

public class ErrandRootPresenter extends BasePresenter<ErrandRootContract.View> implements ErrandRootContract.Presenter {

    @Override
    public void getErrandSetting() {
        addSubscribe(ErrandApi.getInstance().getSetting()
                .compose(ErrandApi.applySchedulers())
                .subscribeWith(new DisposableObserver<ErrandSetting>() {
                    @Override
                    public void onNext(ErrandSetting setting) {
                        mView.onGetSettingSuccess(setting);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getErrorBody can return null, for example when the failure carried no
                        // API error body; that case takes the plain fallback message.
                        ErrorBody body = ApiErrors.getErrorBody(e);
                        if (body != null) {
                            // Error code 204 gets a fixed message saying no errand configuration
                            // exists. Other codes append the server's error message to the "出错了！"
                            // prefix.
                            if (body.getErrorCode() == 204) {
                                mView.showError("出错了！暂无配置跑腿相关信息！");
                            } else {
                                mView.showError("出错了！" + body.getErrorMessage());
                            }
                        } else {
                            mView.showError("出错了！");
                        }
                        // Called after the message in every branch, so the view can rely on the
                        // user already having been told.
                        mView.onGetSettingError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
