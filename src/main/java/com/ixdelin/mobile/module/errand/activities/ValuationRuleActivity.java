/*
 * Shows the charging rules for an errand, chosen by the errand_type extra: either the send rules
 * (distance, weight and special-hours fees) or the buy rules (distance fees only). The rules
 * arrive as a sticky ErrandSetting on the default EventBus. Registering in onStart delivers the
 * latest one to onGetErrandSettingEvent, which fills the text views and then removes the sticky
 * event. The setting is also kept in a field and written to the saved state as Gson JSON, and
 * onRestoreInstanceState feeds it back through the same handler.
 */
package com.ixdelin.mobile.module.errand.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.base.presenter.BasePresenter;
import com.ixdelin.mobile.module.common.base.BaseActivity;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.adapter.PeriodOfTimeAdapter;
import com.ixdelin.mobile.module.errand.model.ErrandChargingRule;
import com.ixdelin.mobile.module.errand.model.ErrandFeeRule4Buy;
import com.ixdelin.mobile.module.errand.model.ErrandSetting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ValuationRuleActivity extends BaseActivity<BasePresenter> {

    private Toolbar toolbar;

    private TextView errandFeeText;
    private TextView baseMileText;
    private TextView baseMileFeeText;
    private TextView minMaxMileText;
    private TextView minMaxMileFeeText;
    private TextView overMaxMileText;
    private TextView overMaxMileFeeText;
    private TextView baseWeightText;
    private TextView baseWeightFeeText;
    private TextView minMaxWeightText;
    private TextView minMaxWeightFeeText;
    private TextView overMaxWeightText;
    private TextView overMaxWeightFeeText;
    private RecyclerView specialTimeRecycler;

    private LinearLayout sendLayout;
    private LinearLayout buyLayout;
    private TextView buyBaseMileText;
    private TextView buyBaseMileFeeText;
    private TextView buyMinMaxMileText;
    private TextView buyMinMaxMileFeeText;
    private TextView buyOverMaxMileText;
    private TextView buyOverMaxMileFeeText;
    private TextView buyErrandFeeText;

    private ErrandSetting setting;

    /**
     * A value of 1 selects the send rules, and any other value selects the buy rules. The event
     * handler branches on this field, so it must be read from the intent before the setting is
     * shown.
     */
    private int errandType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.merrand_activity_valuation_rule;
    }

    @Override
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("计价规则");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initPresenter() {
        presenter = new BasePresenter<>();
    }

    @Override
    protected void initViews() {
        DebugLog.trace();
        errandFeeText = findViewById(R.id.tv_errand_fee);
        baseMileText = findViewById(R.id.tv_base_male);
        baseMileFeeText = findViewById(R.id.tv_base_male_fee);
        minMaxMileText = findViewById(R.id.tv_min_max_male);
        minMaxMileFeeText = findViewById(R.id.tv_min_max_male_fee);
        overMaxMileText = findViewById(R.id.tv_over_max_male);
        overMaxMileFeeText = findViewById(R.id.tv_over_max_male_fee);
        baseWeightText = findViewById(R.id.tv_base_weight);
        baseWeightFeeText = findViewById(R.id.tv_base_weight_fee);
        minMaxWeightText = findViewById(R.id.tv_min_max_weight);
        minMaxWeightFeeText = findViewById(R.id.tv_min_max_weight_fee);
        overMaxWeightText = findViewById(R.id.tv_over_max_weight);
        overMaxWeightFeeText = findViewById(R.id.tv_over_max_weight_fee);
        specialTimeRecycler = findViewById(R.id.rv_special_time_fee);

        sendLayout = findViewById(R.id.layout_rule_send);

        buyBaseMileText = findViewById(R.id.tv_buy_base_male);
        buyBaseMileFeeText = findViewById(R.id.tv_buy_base_male_fee);
        buyMinMaxMileText = findViewById(R.id.tv_buy_min_max_male);
        buyMinMaxMileFeeText = findViewById(R.id.tv_buy_min_max_male_fee);
        buyOverMaxMileText = findViewById(R.id.tv_buy_over_max_male);
        buyOverMaxMileFeeText = findViewById(R.id.tv_buy_over_max_male_fee);
        buyLayout = findViewById(R.id.layout_rule_buy);
        buyErrandFeeText = findViewById(R.id.tv_buy_errand_fee);


        // A missing extra falls back to 1, the send rules.
        errandType = getIntent().getIntExtra("errand_type", 1);

        // Only one of the two rule blocks is visible, and the handler fills only the views of the
        // visible block.
        if (errandType == 1) {
            sendLayout.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.GONE);
        } else {
            sendLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any sticky ErrandSetting already posted straight to
        // onGetErrandSettingEvent. Pairing it with the unregister in onStop limits the
        // subscription to the started screen and avoids registering twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once stopped, the screen receives no further ErrandSetting events until the next onStart
        // registers it again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The sticky setting is gone once shown, so a recreated screen fills its rules from the copy
     * kept in the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When no setting was ever received, Gson writes the text null, which reads back as a null
        // object and makes the handler return early.
        outState.putString("errand_setting", CommonLibApp.getInstance().getGson().toJson(setting));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onGetErrandSettingEvent(CommonLibApp.getInstance().getGson().fromJson(savedInstanceState.getString("errand_setting"), ErrandSetting.class));
    }

    @Subscribe(sticky = true)
    public void onGetErrandSettingEvent(ErrandSetting errandSetting) {
        DebugLog.log("onGetErrandSettingEvent");
        // A null setting, such as one restored from that null JSON, leaves every view as the
        // layout defined it.
        if (errandSetting == null) {
            return;
        }
        // Kept so onSaveInstanceState can write it and the buy branch can read from it.
        this.setting = errandSetting;

        if (errandType == 1) {
            // Send rules come from the send charging rule, and the code assumes the setting
            // carries one.
            ErrandChargingRule rule = errandSetting.getChargingRule4Send();

            // A missing errand fee is shown as 0 instead of being passed to the formatter as null.
            errandFeeText.setText(String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(rule.getErrandFeeRule().getErrandFee() == null ? 0 : rule.getErrandFeeRule().getErrandFee())));

            // Each fee block is filled only when its rule exists and its switch is on; otherwise
            // those rows keep their layout text.
            if (rule.getMileageFeeRule() != null && rule.getMileageFeeRule().isMileageFeeSwitch()) {  //有距离规则
                ErrandChargingRule.MileageFeeRule mileageFeeRule = rule.getMileageFeeRule();

                // The distance rows describe three bands. The first runs from 0 to the base
                // mileage at the base fee. The second runs from the base to the more-than mileage
                // at the add fee per step of add mileage. The third lies beyond the more-than
                // mileage, with its own per-step fee.
                baseMileText.setText("0-" + String.format(getResources().getString(R.string.errand_rule_base_mile), PriceFormatter.toDecimal(rule.getMileageFeeRule().getBaseMileage())));
                baseMileFeeText.setText(String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(mileageFeeRule.getBaseMileageFee())));
                minMaxMileText.setText(String.format("%s-%s"
                        , PriceFormatter.toDecimal(mileageFeeRule.getBaseMileage())
                        , String.format(getResources().getString(R.string.errand_rule_base_mile), PriceFormatter.toDecimal(mileageFeeRule.getMoreThanMileage()))));
                minMaxMileFeeText.setText(String.format("%s+%s",
                        String.format(getResources().getString(R.string.errand_rule_base_mile_add_fee), PriceFormatter.toDecimal(mileageFeeRule.getAddMileage()))
                        , String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(mileageFeeRule.getAddMileageFee()))));
                // For example, if toDecimal gives 10 for the more-than mileage, this row reads
                // 超出10.00公里.
                overMaxMileText.setText(String.format("超出%1$.2f公里", PriceFormatter.toDecimal(mileageFeeRule.getMoreThanMileage())));
                overMaxMileFeeText.setText(String.format("%s+%s", String.format(getResources().getString(R.string.errand_rule_base_mile_add_fee), PriceFormatter.toDecimal(mileageFeeRule.getMoreThanAddMileage()))
                        , String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(mileageFeeRule.getMoreThanAddMileageFee()))));
            }

            if (rule.getWeightFeeRule() != null && rule.getWeightFeeRule().isWeightFeeSwitch()) {

                ErrandChargingRule.WeightFeeRule weightFeeRule = rule.getWeightFeeRule();
                // The weight rows follow the same three bands in kilograms, all formatted to two
                // decimals. If toDecimal gives 5 for the base weight, this row reads 0-5.00千克.
                baseWeightText.setText(String.format("0-%1$.2f千克", PriceFormatter.toDecimal(weightFeeRule.getBaseWeight()).floatValue()));
                baseWeightFeeText.setText(String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(weightFeeRule.getBaseWeightFee())));

                minMaxWeightText.setText(String.format("%1$.2f-%2$.2f千克", PriceFormatter.toDecimal(weightFeeRule.getBaseWeight()), PriceFormatter.toDecimal(weightFeeRule.getMoreThanWeight())));
                // The per-step price is built by joining the step size to the cost string, for
                // example 每1.00千克+ followed by the formatted add-weight fee.
                minMaxWeightFeeText.setText(String.format("每%1$.2f千克+", PriceFormatter.toDecimal(weightFeeRule.getAddWeight())) + String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(weightFeeRule.getAddWeightFee())));

                overMaxWeightText.setText(String.format("超出%1$.2f千克", PriceFormatter.toDecimal(weightFeeRule.getMoreThanWeight())));
                overMaxWeightFeeText.setText(String.format("每%1$.2f千克+", PriceFormatter.toDecimal(weightFeeRule.getMoreThanAddWeight())) + String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(weightFeeRule.getMoreThanAddWeightFee())));
            }

            if (rule.getSpecialHoursFeeRule() != null && rule.getSpecialHoursFeeRule().isSpecialHoursFeeSwitch()) {
                ErrandChargingRule.SpecialHoursFeeRule specialHoursFeeRule = rule.getSpecialHoursFeeRule();
                // The special-hours list goes straight to the adapter, one row per period; with no
                // list, the recycler is left without an adapter.
                if (specialHoursFeeRule.getSpecialHoursList() != null) {
                    PeriodOfTimeAdapter periodOfTimeAdapter = new PeriodOfTimeAdapter(R.layout.merrand_item_period_time, specialHoursFeeRule.getSpecialHoursList());
                    specialTimeRecycler.setLayoutManager(new LinearLayoutManager(this));
                    specialTimeRecycler.setAdapter(periodOfTimeAdapter);
                }
            }
        } else {
            // Reads from the field set above, which holds the same object as errandSetting.
            ErrandFeeRule4Buy rule4Buy = setting.getErrandFeeRule4Buy();
            // Without a buy rule, the buy rows keep their layout text.
            if (rule4Buy != null) {
                // Uses the same three distance bands as the send rule, drawn from
                // ErrandFeeRule4Buy.
                buyBaseMileText.setText("0-" + String.format(getResources().getString(R.string.errand_rule_base_mile), PriceFormatter.toDecimal(rule4Buy.getBaseMileage())));
                buyBaseMileFeeText.setText(String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(rule4Buy.getBaseMileageFee())));

                buyMinMaxMileText.setText(String.format("%1s-%2s"
                        , String.format(getResources().getString(R.string.errand_rule_base_mile), PriceFormatter.toDecimal(rule4Buy.getBaseMileage()))
                        , String.format(getResources().getString(R.string.errand_rule_base_mile), PriceFormatter.toDecimal(rule4Buy.getMoreThanMileage()))));
                buyMinMaxMileFeeText.setText(String.format("%1s+%2s"
                        , String.format(getResources().getString(R.string.errand_rule_base_mile_add_fee), PriceFormatter.toDecimal(rule4Buy.getAddMileage()))
                        , String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(rule4Buy.getAddMileageFee()))));

                buyOverMaxMileText.setText(String.format("超出%1$.2f公里", PriceFormatter.toDecimal(rule4Buy.getMoreThanMileage())));
                buyOverMaxMileFeeText.setText(String.format("%s+%s"
                        , String.format(getResources().getString(R.string.errand_rule_base_mile_add_fee), PriceFormatter.toDecimal(rule4Buy.getMoreThanAddMileage()))
                        , String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(rule4Buy.getMoreThanAddMileageFee()))));

            }

        }

        // After removal, any later registration, here or in another subscriber, no longer receives
        // this setting from the bus.
        EventBus.getDefault().removeStickyEvent(errandSetting);
    }
}
