/*
 * Renders day labels as a single-choice column: the row whose adapter position equals
 * selectedPosition gets a white background and highlight text, and every other row gets a gray
 * background and major text color. The selection is read only while binding. A caller changes it
 * with setSelectedPosition and then has the adapter rebind rows.
 */
package com.ixdelin.mobile.module.errand.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.errand.R;

import java.util.List;

public class ChooseDayAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Starts at 0, so the first day shows as selected before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    public ChooseDayAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    protected void bindDay(BaseViewHolder holder, String s) {
        TextView tv = holder.getView(R.id.day);
        tv.setText(s);
        if (selectedPosition == holder.getAdapterPosition()) {
            tv.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            tv.setTextColor(getContext().getResources().getColor(R.color.text_color_high_light));
        } else {
            tv.setBackgroundColor(getContext().getResources().getColor(R.color.bg_gray));
            tv.setTextColor(getContext().getResources().getColor(R.color.r_color_major));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindDay(helper, item);
    }
}
