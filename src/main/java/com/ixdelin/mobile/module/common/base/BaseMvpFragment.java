/*
 * Sets up pages in this order: the view is inflated, then the presenter is attached, then initView
 * and initData run. The page is torn down again in onDestroyView. It keeps the host activity for
 * toasts and for a lazily built loading dialog that showProgress and hideProgress share. findView
 * looks up views in the inflated root.
 */
package com.ixdelin.mobile.module.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.common.base.view.BaseView;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.errand.R;

/**
 * Base page: inflates getLayoutId(), then calls initPresenter, initView and initData in that
 * order once the view exists.
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends Fragment implements BaseView {
    /**
     * The cast requires the host to be an Activity; set in onAttach so that showError and
     * showProgress can use it.
     */
    protected Activity activity;
    protected P presenter;
    /**
     * Null until onCreateView, so findView works only after the view exists.
     */
    private View rootView;
    private LoadingDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presenter before initView and initData, so both can subscribe through it.
        initPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        initView(view);
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initPresenter();

    protected abstract void initView(View view);

    protected void initData() {
    }

    public <T extends View> T findView(int id) {
        // Unchecked cast: T is whatever the caller assigns to, and a wrong type fails with
        // ClassCastException at the assignment.
        return (T) rootView.findViewById(id);
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void showError(String message) {
        ToastUtils.show(activity, message);
    }

    /**
     * Ends the loading state after a failure whose message has already been shown.
     */
    public void showError() {
        hideProgress();
    }

    public void showProgress() {
        // Built on the first call and reused, so repeated calls show the same dialog.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog.Builder(activity).setLayout(R.layout.common_dialog_loading).build();
        }
        progressDialog.show();
    }

    public void hideProgress() {
        // Safe to call when no dialog was built or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is hidden first so it doesn't stay on screen after the view is gone;
        // detaching disposes the pending subscriptions.
        hideProgress();
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }
}
