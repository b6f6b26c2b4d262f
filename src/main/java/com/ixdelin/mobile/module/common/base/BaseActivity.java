/*
 * Fixes the setup order of every screen: the layout is set first, then the presenter is attached,
 * then the toolbar, views and data hooks run. The presenter is detached again in onDestroy. Also
 * provides a toolbar with a back arrow, a resume/pause visibility hook, and errors shown as
 * toasts.
 */
package com.ixdelin.mobile.module.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.common.base.view.BaseView;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.errand.R;

/**
 * Base screen: onCreate sets the layout and then calls initPresenter, initToolbar, initViews and
 * initData in that order. The presenter may stay null.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {
    /**
     * Stays null unless initPresenter assigns it; every use in this class checks for null first.
     */
    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The presenter is created and attached before views and data, because subclasses
        // subscribe through it in initData, as AddressActivity.load does.
        initPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        initToolbar();
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initPresenter();

    protected abstract void initToolbar();

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses override onVisibilityChanged to react to the screen being in the foreground
        // (true) or not (false).
        onVisibilityChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onVisibilityChanged(false);
    }

    protected void onVisibilityChanged(boolean isVisible) {
    }

    protected void setToolbarTitle(Toolbar toolbar, String title) {
        toolbar.setTitle(title);
    }

    /**
     * The layout's toolbar as the action bar, with the title and a back arrow that closes the
     * screen.
     */
    protected void setBackToolbar(String title) {
        // Requires the layout to contain a Toolbar with id toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, title);
        setSupportActionBar(toolbar);
        // After setSupportActionBar this returns that toolbar's action bar, which shows the back
        // arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow only finishes this screen; it doesn't navigate up to a parent screen.
                finish();
            }
        });
    }

    @Override
    public void showError(String message) {
        ToastUtils.show(this, message);
    }

    @Override
    protected void onDestroy() {
        // Detaching disposes the presenter's subscriptions before the activity is torn down.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
