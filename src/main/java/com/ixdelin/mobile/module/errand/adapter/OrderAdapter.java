/*
 * Binds each errand order into a list card. The order type chooses a send-or-buy label and the
 * route details, and the order status chooses a status text and up to two action buttons; the card
 * also shows the creation time. Both action buttons are hidden first, and each status branch
 * reveals the ones it needs, so recycled rows never keep buttons from an earlier order. Only text
 * and visibility are set here; this adapter attaches no click handling.
 */
package com.ixdelin.mobile.module.errand.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.common.utils.DateUtils;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandStatus;

import java.util.Date;

public class OrderAdapter extends BaseQuickAdapter<ErrandOrder, BaseViewHolder> {

    public OrderAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bindOrder(BaseViewHolder holder, ErrandOrder order) {
        // Type 1 takes the send branch, and any other value is treated as a buy order.
        if (order.getType() == 1) {
            holder.setText(R.id.tv_label_help_buy, "帮我送");
            holder.setTextColor(R.id.tv_label_help_buy, getContext().getResources().getColor(R.color.errand_from_where));
            holder.setBackgroundResource(R.id.tv_label_help_buy, R.drawable.bg_help_send_corner);
            // Fills errand_item_info with the goods type and the maximum weight, in that order.
            holder.setText(R.id.tv_item_name, String.format(getContext().getResources().getString(R.string.errand_item_info), order.getSendGoodsType(), order.getSendGoodsMaxWeight()));
            holder.setText(R.id.tv_get_from_where, order.getSendPickUpAddress());
            holder.setText(R.id.tv_person_from_where, order.getSendPickUpName());
            holder.setText(R.id.tv_phone_from_where, order.getSendPickUpPhone());
            holder.setText(R.id.tv_location_go_to, order.getReceiverAddress());
            holder.setText(R.id.tv_person_go_to, order.getReceiverName());
            holder.setText(R.id.tv_phone_go_to, order.getReceiverPhone());
            // Each branch sets the visibility of both the buy-location text and the pickup block,
            // because views are reused across orders of the other type.
            holder.setGone(R.id.tv_buy_type_near, true);
            holder.setGone(R.id.layout_from_where_info, false);
        } else {    //帮我买
            holder.setText(R.id.tv_label_help_buy, "帮我买");
            holder.setTextColor(R.id.tv_label_help_buy, getContext().getResources().getColor(R.color.errand_go_to));
            holder.setBackgroundResource(R.id.tv_label_help_buy, R.drawable.bg_help_buy_corner);
            holder.setText(R.id.tv_item_name, order.getBuyGoodsInfo());
            holder.setGone(R.id.layout_from_where_info, true);
            holder.setGone(R.id.tv_buy_type_near, false);
            // Address type 1 shows the fixed nearby-purchase text in place of an address; any
            // other value shows getBuyAddress().
            if (order.getBuyAddressType() == 1) {
                holder.setText(R.id.tv_buy_type_near, "就近购买");
            } else {
                holder.setText(R.id.tv_buy_type_near, order.getBuyAddress());
            }
            holder.setText(R.id.tv_location_go_to, order.getReceiverAddress());
            holder.setText(R.id.tv_person_go_to, order.getReceiverName());
            holder.setText(R.id.tv_phone_go_to, order.getReceiverPhone());
        }
        // getCreatedAt() is taken as epoch milliseconds by the Date constructor and printed to the
        // minute by DateUtils.
        holder.setText(R.id.tv_item_order_time, DateUtils.formatDateMinute(new Date(order.getCreatedAt())));
        TextView orderActionNormal = holder.getView(R.id.tv_item_order_action_normal);
        TextView orderActionHighLight = holder.getView(R.id.tv_item_order_action_high_light);
        TextView orderState = holder.getView(R.id.tv_item_status);
        // setGone(id, true) hides both buttons, and the branches below make them visible again
        // with setVisibility.
        holder.setGone(R.id.tv_item_order_action_normal, true);
        holder.setGone(R.id.tv_item_order_action_high_light, true);

        // Waiting-for-payment, canceled and finished show two buttons. Waiting-for-taker,
        // waiting-for-pickup and in-distribution show only the normal button, so the highlight
        // button stays hidden and its text is not set. A status matching none of these leaves both
        // buttons hidden and sets no status text.
        if (order.getStatus() == ErrandStatus.WAIT_PAY.value) {
            orderState.setText(getContext().getResources().getString(R.string.errand_order_state_wait_pay));
            orderActionNormal.setVisibility(View.VISIBLE);
            orderActionHighLight.setVisibility(View.VISIBLE);
            orderActionNormal.setText(getContext().getResources().getString(R.string.errand_order_action_cancel_order));
            orderActionHighLight.setText(getContext().getResources().getString(R.string.errand_order_action_pay));
        } else if (order.getStatus() == ErrandStatus.WAIT_TAKE_ORDER.value) {
            orderState.setText(getContext().getResources().getString(R.string.errand_order_state_wait_get));
            orderActionNormal.setVisibility(View.VISIBLE);
            orderActionNormal.setText(getContext().getResources().getString(R.string.errand_order_action_apply_refund));
        } else if (order.getStatus() == ErrandStatus.CANCELED.value) {
            orderState.setText(getContext().getResources().getString(R.string.errand_order_state_canceled));
            orderActionNormal.setVisibility(View.VISIBLE);
            orderActionHighLight.setVisibility(View.VISIBLE);
            orderActionNormal.setText(getContext().getResources().getString(R.string.errand_order_action_delete_order));
            orderActionHighLight.setText(getContext().getResources().getString(R.string.errand_order_action_rebuy));
        } else if (order.getStatus() == ErrandStatus.WAIT_GET_ITEM.value) {
            orderState.setText(getContext().getResources().getString(R.string.errand_order_state_wait_pick_up));
            orderActionNormal.setVisibility(View.VISIBLE);
            orderActionNormal.setText(getContext().getResources().getString(R.string.errand_order_action_contact_rider));
        } else if (order.getStatus() == ErrandStatus.IN_DISTRIBUTION.value) {
            orderState.setText(getContext().getResources().getString(R.string.errand_order_state_distribution));
            orderActionNormal.setVisibility(View.VISIBLE);
            orderActionNormal.setText(getContext().getResources().getString(R.string.errand_order_action_contact_rider));
        } else if (order.getStatus() == ErrandStatus.FINISHED.value) {
            orderState.setText(getContext().getResources().getString(R.string.errand_order_state_finished));
            orderActionNormal.setVisibility(View.VISIBLE);
            orderActionHighLight.setVisibility(View.VISIBLE);
            orderActionNormal.setText(getContext().getResources().getString(R.string.errand_order_action_delete_order));
            orderActionHighLight.setText(getContext().getResources().getString(R.string.errand_order_action_rebuy));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ErrandOrder item) {
        bindOrder(helper, item);
    }
}
