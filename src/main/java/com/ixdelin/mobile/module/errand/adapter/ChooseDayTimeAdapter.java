/*
 * Binds each time row by formatting its milliseconds into the time text and choosing the checkbox
 * button image. The matching position gets the tinted selected icon and other rows get the plain
 * icon. The adapter keeps only the selected position, so callers set it and then rebind rows to
 * show the change.
 */
package com.ixdelin.mobile.module.errand.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.errand.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Single-choice list of times given as epoch milliseconds and shown as 24-hour "HH:mm" in the
 * device's default time zone. Nothing is selected until setSelectedPosition is called, because
 * NO_POSITION never matches a row position.
 */
public class ChooseDayTimeAdapter extends BaseQuickAdapter<Long, BaseViewHolder> {
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private int selectedPosition = RecyclerView.NO_POSITION;

    private Drawable checkedDrawable;

    public ChooseDayTimeAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    protected void bindTime(BaseViewHolder holder, Long time) {
        // A fresh drawable is loaded on every bind, and mutate() gives it its own state, so the
        // SRC_ATOP tint with the highlight color does not alter other uses of the same mipmap
        // resource.
        checkedDrawable = getContext().getResources().getDrawable(R.mipmap.ic_pay_selected);
        checkedDrawable.mutate();
        checkedDrawable.setColorFilter(getContext().getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);

        holder.setText(R.id.time, timeFormat.format(new Date(time)));
        CheckBox checkBox = holder.getView(R.id.checkbox);

        if (selectedPosition == holder.getAdapterPosition()) {
            checkBox.setButtonDrawable(checkedDrawable);
        } else {
            checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Long item) {
        bindTime(helper, item);
    }
}
