/*
 * Shows a tip picker whose first row means no extra fee and whose later rows each show one fee
 * from the list, formatted as a price into the errand_cost string. A click reports the position
 * and fee to the listener, records that position as selected and redraws every row. As a result,
 * only the clicked row shows the highlighted text color and stroke background.
 */
package com.ixdelin.mobile.module.errand.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.errand.R;

import java.util.ArrayList;
import java.util.List;

public class ExtraFeeAdapter extends RecyclerView.Adapter {
    private List<Long> fees = new ArrayList<>();

    private Context context;
    private OnFeeSelectListener listener;

    /**
     * Defaults to 0, the no-fee row, until setSelectedPosition or a click changes it; the setter
     * does not redraw rows by itself.
     */
    private int selectedPosition;

    public ExtraFeeAdapter(List<Long> fees, Context context, OnFeeSelectListener listener) {
        this.fees = fees;
        this.context = context;
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, and createTipHolder ignores viewType, so every row
        // inflates the same tip layout.
        return super.getItemViewType(position);
    }

    // position 0 is the "no tip" entry; the rest map to fees[position - 1]
    public void bindTip(ExtraFeeAdapter.TipViewHolder holder, final int position) {
        if (position == 0) {
            holder.tipView.setText("不加了");
        } else {
            holder.tipView.setText(String.format(context.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(fees.get(position - 1))));
        }
        if (position == selectedPosition) {
            holder.tipView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
            holder.tipView.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_highlight_stroke_corner));
        } else {
            holder.tipView.setTextColor(context.getResources().getColor(R.color.r_color_major));
            holder.tipView.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_cancel_stroke_corner));
        }
        // Rows get a click handler only when a listener was given; with a null listener no handler
        // is set.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before the selection changes. For fees [200, 500], a
                    // click on position 2 reports fee 500, and position 0 reports 0.
                    listener.onFeeSelected(position, position == 0 ? 0 : fees.get(position - 1));
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public ExtraFeeAdapter.TipViewHolder createTipHolder(ViewGroup parent, int viewType) {
        return new TipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.merrand_item_tip, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTip((TipViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTipHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null fee list still yields one row, the no-fee entry; for fees [200, 500] the count is
        // 3.
        return fees != null ? 1 + fees.size() : 1;
    }

    public static class TipViewHolder extends RecyclerView.ViewHolder {
        TextView tipView;

        public TipViewHolder(View itemView) {
            super(itemView);
            tipView = itemView.findViewById(R.id.tv_item_tip);
        }
    }

    public interface OnFeeSelectListener {
        void onFeeSelected(int position, long fee);
    }
}
