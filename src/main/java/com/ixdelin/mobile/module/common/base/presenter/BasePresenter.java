package com.ixdelin.mobile.module.common.base.presenter;

import com.ixdelin.mobile.module.common.base.view.BaseView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the attached view and the subscriptions made for it; detaching disposes them, so no
 * answer reaches a destroyed view.
 */
public class BasePresenter<V extends BaseView> {
    /**
     * Null while no view is attached.
     */
    protected V mView;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        // clear disposes everything but keeps the container usable, so the presenter can be
        // attached again and take new subscriptions.
        disposables.clear();
        mView = null;
    }

    public void addSubscribe(Disposable disposable) {
        disposables.add(disposable);
    }
}
