/*
 * Shows string tags with a single-choice highlight. The row at selectedPosition gets the highlight
 * stroke background and highlight text color, and every other row gets the cancel-style stroke and
 * major text color.
 */
package com.ixdelin.mobile.module.errand.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.errand.R;

import java.util.List;

public class ItemTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Defaults to 0, so the first tag starts selected; the setter changes only the field and takes
     * effect when rows are bound again.
     */
    private int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public ItemTagAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    protected void bindTag(BaseViewHolder holder, String s) {
        holder.setText(R.id.tv_tab_item, s);
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.setBackgroundResource(R.id.tv_tab_item, R.drawable.bg_btn_highlight_stroke_corner_no_padding);
            holder.setTextColor(R.id.tv_tab_item, getContext().getResources().getColor(R.color.text_color_high_light));
        } else {
            holder.setBackgroundResource(R.id.tv_tab_item, R.drawable.bg_btn_cancel_stroke_corner_no_padding);
            holder.setTextColor(R.id.tv_tab_item, getContext().getResources().getColor(R.color.r_color_major));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindTag(helper, item);
    }
}
