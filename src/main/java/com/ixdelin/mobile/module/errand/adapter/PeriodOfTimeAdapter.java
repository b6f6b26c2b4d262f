/*
 * Lists special-hours periods, each as a start-end time range followed by the surcharge for that
 * period.
 */
package com.ixdelin.mobile.module.errand.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.common.utils.DateUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.model.ErrandChargingRule;

import java.util.List;

public class PeriodOfTimeAdapter extends BaseQuickAdapter<ErrandChargingRule.SpecialHoursFeeRule.SpecialHours, BaseViewHolder> {

    public PeriodOfTimeAdapter(int layoutResId, List<ErrandChargingRule.SpecialHoursFeeRule.SpecialHours> data) {
        super(layoutResId, data);
    }

    protected void bindPeriod(BaseViewHolder holder, ErrandChargingRule.SpecialHoursFeeRule.SpecialHours period) {
        // Start and end each go through DateUtils.formatDuration and are joined by a hyphen. The 1
        // and 2 in the pattern are minimum widths, not argument indexes, so the arguments are used
        // in order and padded only if shorter.
        holder.setText(R.id.tv_time, String.format("%1s-%2s", DateUtils.formatDuration(period.getStart()), DateUtils.formatDuration(period.getEnd())));
        // getString with an argument formats errand_cost_with_add directly with the price text.
        holder.setText(R.id.tv_fee, getContext().getResources().getString(R.string.errand_cost_with_add, PriceFormatter.formatPrice(period.getSpecialHoursFee())));
    }

    @Override
    protected void convert(BaseViewHolder helper, ErrandChargingRule.SpecialHoursFeeRule.SpecialHours item) {
        bindPeriod(helper, item);
    }
}
