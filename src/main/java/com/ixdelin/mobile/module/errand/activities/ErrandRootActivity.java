/*
 * Hosts ErrandRootFragment in the container view and wires the toolbar's up button to close the
 * screen; the other BaseActivity hooks are left empty. onCreate either adds a new fragment or,
 * after recreation, picks up the one the fragment manager restored. Visibility changes reported to
 * the activity are forwarded to that fragment.
 */
package com.ixdelin.mobile.module.errand.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.base.BaseActivity;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.fragments.ErrandRootFragment;

public class ErrandRootActivity extends BaseActivity {

    private ErrandRootFragment rootFragment;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.merrand_activity_root;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initToolbar() {
        // the toolbar is set up from onCreate, posted after the fragment transaction
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // Null until onCreate has added or looked up the fragment.
        if (rootFragment != null) {
            rootFragment.onVisibilityChanged(isVisible);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A null bundle means a first launch. On recreation the fragment manager restores the
        // earlier fragment itself, so adding another here would put two in the container.
        if (bundle == null) {
            rootFragment = new ErrandRootFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, rootFragment).commit();
        } else {
            rootFragment = (ErrandRootFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // Posting defers setupToolbar to a later main-thread message, queued behind the work that
        // commit() schedules, rather than running it inside onCreate.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
