/*
 * Shows the order subject and its formatted price, and pays when the button is tapped. onClick
 * passes the bill number, price and pay type from the intent to BillingStandIn.pay. True sets
 * RESULT_OK and finishes; false shows a toast and keeps the screen open. No presenter is used.
 */
package com.ixdelin.mobile.module.common.activities;

import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.base.BaseActivity;
import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.stubs.BillingStandIn;

/**
 * Pays a bill (bilNum, orderId, payType) of order_price cents for order_subject. The result is
 * RESULT_OK only when the payment went through.
 */
public class PayActivity extends BaseActivity<BasePresenter> implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_pay;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initToolbar() {
        setBackToolbar(getString(R.string.common_pay_title));
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_pay_subject)).setText(getIntent().getStringExtra("order_subject"));
        ((TextView) findViewById(R.id.tv_pay_price)).setText(getString(R.string.errand_cost,
                PriceFormatter.formatPrice(getIntent().getLongExtra("order_price", 0))));
        // The button is the only trigger for payment; initData has nothing to load.
        findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // The price is read from the intent again, so the amount paid equals the one displayed; a
        // missing price or pay type becomes 0.
        if (BillingStandIn.pay(getIntent().getStringExtra("bilNum"), getIntent().getLongExtra("order_price", 0),
                getIntent().getIntExtra("payType", 0))) {
            setResult(RESULT_OK);
            finish();
        } else {
            // No result is set here, so a caller whose user backs out after this receives the
            // default RESULT_CANCELED.
            ToastUtils.show(this, R.string.common_pay_unpaid);
        }
    }
}
