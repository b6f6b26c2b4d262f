/*
 * Renders an HTML string from the intent in a WebView, under a toolbar title that also comes from
 * the intent. It has no presenter and no views to set up, so only the toolbar and data hooks do
 * anything.
 */
package com.ixdelin.mobile.module.common.activities;

import android.webkit.WebView;

import com.ixdelin.mobile.module.common.base.BaseActivity;
import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.errand.R;

/**
 * Shows an HTML text (intent_key_content) under a title (intent_key_title).
 */
public class WebViewActivity extends BaseActivity<BasePresenter> {

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_web_view;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initToolbar() {
        setBackToolbar(getIntent().getStringExtra("intent_key_title"));
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        String content = getIntent().getStringExtra("intent_key_content");
        // A missing content extra leaves the WebView empty; the HTML is loaded with no base URL
        // and declared as UTF-8.
        if (content != null) {
            ((WebView) findViewById(R.id.web_view)).loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
