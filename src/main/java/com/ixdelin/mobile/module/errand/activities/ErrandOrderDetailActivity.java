/*
 * Shows one errand order's details and turns its status into two bottom action buttons. The bill
 * number and type come from the launching intent, and the type picks which ViewStub (send or buy)
 * is inflated. The presenter's detail callback fills the shared fee, number and time views plus
 * the views of the matching stub, and caches the order in errandOrder. Clicks read that cached
 * order to open PayActivity for request codes 10 or 11, show cancel, refund or delete dialogs that
 * call the presenter, dial the rider, or post a sticky rebuy event. A successful cancel or payment
 * reloads the detail, and a successful delete posts a refresh event and closes the screen.
 */
package com.ixdelin.mobile.module.errand.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.adapters.ImageGridAdapter;
import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.base.BaseActivity;
import com.ixdelin.mobile.module.common.utils.DateUtils;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.contracts.OrderDetailContract;
import com.ixdelin.mobile.module.errand.contracts.presenter.OrderDetailPresenter;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandStatus;
import com.ixdelin.mobile.module.errand.model.Event.ReFreshEvent;
import com.ixdelin.mobile.module.errand.model.Event.RebuyEvent;
import com.ixdelin.mobile.module.errand.payment.PayTypeHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/**
 * Serves as the click listener for every clickable view here and as the presenter's view callback.
 * errandOrder stays null until the first detail load succeeds, so handlers that read it check it
 * first.
 */
public class ErrandOrderDetailActivity extends BaseActivity<OrderDetailPresenter> implements View.OnClickListener, OrderDetailContract.View{

    private Toolbar toolbar;
    /**
     * Read from the intent extra bill_num. When it is null or empty, initData sends no request and
     * the screen stays unfilled.
     */
    private String billNum;
    /**
     * Intent extra type, defaulting to 0. A value of 1 selects the send layout and any other value
     * the buy layout. The same value is passed back to the presenter when the detail reloads after
     * a cancel.
     */
    private int orderType;
    /**
     * Views shared by both order types; initViews looks up every one of them whatever the type.
     */
    private TextView orderStatusView, cancelTimeView, itemStatusView, errandFeeView, tipsView, totalFeeView, takeTimeView,
    orderNumView, orderNumCopyView, placeOrderTimeView, remarkView, payOrderTypeView;
    /**
     * Send-layout views, found only when orderType is 1 and null otherwise.
     */
    private TextView itemNameView, getFromWhereView, personFromWhereView, phoneFromWhereView, locationGoToView, personGoToView, phoneGoToView;
    /**
     * Buy-layout views, found only when orderType is not 1 and null otherwise.
     */
    private TextView buyFromNearView, buyLocationBuyView, buyLocationDetailView, buyLocationReceiveView, buyPersonReceiveView, buyPhoneReceiveView,
    itemBuyNameView, realPriceLabelView, realPriceView, itemOrderPayView, expectedCostView;
    private ImageView circleGoToIcon;
    private ConstraintLayout fromWhereInfoLayout, fromWhereLayout, itemRealPriceLayout, getLocationLayout, receiveLocationLayout,
    goodsViewFirstLayout, goodsViewSecondLayout;
    private TextView normalActionView, highLightActionView;
    private FrameLayout pickUpTimeLayout;
    private ViewStub helpSendStub;
    private RecyclerView buyGoodsFirstRecycler, buyGoodsSecondRecycler;
    /**
     * The last order returned by the presenter. Each reload replaces it, and every click handler
     * and the result callback read it.
     */
    private ErrandOrder errandOrder;

    @Override
    protected int getLayoutId() {
        return R.layout.merrand_activity_order_detail;
    }

    @Override
    protected void initData() {
        // Relies on initViews having already read billNum from the intent. With no bill number
        // nothing is requested, errandOrder stays null, and the copy and the two action handlers
        // return early.
        if (!TextUtils.isEmpty(billNum)) {
            presenter.getOrderDetail(billNum, orderType);
        }
    }

    @Override
    protected void initViews() {
        // The extras must be read before the stub choice below, because orderType decides which
        // layout is inflated.
        if (getIntent() != null) {
            billNum = getIntent().getStringExtra("bill_num");
            orderType = getIntent().getIntExtra("type", 0);
        }

        orderStatusView = findViewById(R.id.tv_order_status);
        cancelTimeView = findViewById(R.id.tv_order_cancel_time);
        itemStatusView = findViewById(R.id.tv_item_status);
        errandFeeView = findViewById(R.id.tv_errand_fee);
        tipsView = findViewById(R.id.tv_tips);
        totalFeeView = findViewById(R.id.tv_total_fee);
        pickUpTimeLayout = findViewById(R.id.layout_pick_up_time);
        takeTimeView = findViewById(R.id.tv_take_time);
        orderNumView = findViewById(R.id.tv_order_num);
        orderNumCopyView = findViewById(R.id.tv_order_num_copy);
        orderNumCopyView.setOnClickListener(this);
        placeOrderTimeView = findViewById(R.id.tv_place_order_time);
        payOrderTypeView = findViewById(R.id.tv_pay_order_type);
        remarkView = findViewById(R.id.tv_remark);

        normalActionView = findViewById(R.id.tv_order_normal);
        normalActionView.setOnClickListener(this);
        highLightActionView = findViewById(R.id.tv_order_high_light);
        highLightActionView.setOnClickListener(this);
        // Only one stub is inflated, so the other layout's views stay null. onGetDetailSuccess
        // branches on the loaded order's type, which therefore has to agree with this intent type.
        if (orderType == 1) {
            helpSendStub = findViewById(R.id.vs_help_send);
            // Views inside a stub can only be found after inflate(), so the lookups below must
            // follow it.
            helpSendStub.inflate();
            itemNameView = findViewById(R.id.tv_item_name);
            getFromWhereView = findViewById(R.id.tv_get_from_where);
            personFromWhereView = findViewById(R.id.tv_person_from_where);
            phoneFromWhereView = findViewById(R.id.tv_phone_from_where);
            fromWhereInfoLayout = findViewById(R.id.layout_from_where_info);
            fromWhereLayout = findViewById(R.id.layout_from_where);
            circleGoToIcon = findViewById(R.id.iv_circle_go_to);
            locationGoToView = findViewById(R.id.tv_location_go_to);
            personGoToView = findViewById(R.id.tv_person_go_to);
            phoneGoToView = findViewById(R.id.tv_phone_go_to);
        } else {
            ViewStub helpBuyStub = findViewById(R.id.vs_help_buy);
            helpBuyStub.inflate();
            itemBuyNameView = findViewById(R.id.tv_item_buy_name);
            buyGoodsFirstRecycler = findViewById(R.id.rv_buy_goods_first);
            goodsViewFirstLayout = findViewById(R.id.layout_goods_view_first);
            buyGoodsSecondRecycler = findViewById(R.id.rv_buy_goods_second);
            goodsViewSecondLayout = findViewById(R.id.layout_goods_view_second);
            realPriceLabelView = findViewById(R.id.tv_real_price_label);
            realPriceView = findViewById(R.id.tv_real_price);
            itemOrderPayView = findViewById(R.id.tv_item_order_pay);
            // This button pays the actual goods fee. onGetDetailSuccess shows it only when that
            // fee is positive and not yet paid.
            itemOrderPayView.setOnClickListener(this);
            itemRealPriceLayout = findViewById(R.id.layout_item_real_price);
            buyFromNearView = findViewById(R.id.tv_buy_from_from_near);
            buyLocationBuyView = findViewById(R.id.tv_buy_location_buy);
            buyLocationDetailView = findViewById(R.id.tv_buy_location_detail);
            buyLocationReceiveView = findViewById(R.id.tv_buy_location_receive);
            buyPersonReceiveView = findViewById(R.id.tv_buy_person_receive);
            buyPhoneReceiveView = findViewById(R.id.tv_buy_phone_receive);
            receiveLocationLayout = findViewById(R.id.layout_buy_receive_location);
            getLocationLayout = findViewById(R.id.layout_buy_get_location);
            expectedCostView = findViewById(R.id.tv_expected_cost);
        }
    }

    @Override
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("订单详情");
        setSupportActionBar(toolbar);
        // setSupportActionBar has to come first so that getSupportActionBar returns this toolbar's
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initPresenter() {
        // The presenter must exist before initData calls getOrderDetail on it.
        presenter = new OrderDetailPresenter();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. The two action buttons change meaning with the order status
        // and mirror the labels set in onGetDetailSuccess, so the two methods must change
        // together.
        int id = view.getId();
        // The goods payment differs from the order payment further down: it passes the actual
        // goods fee, a different payType, a fixed subject and request code 11.
        if (id == R.id.tv_item_order_pay) {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderId", errandOrder.getId());
            // Appending _goods gives this payment a bill number distinct from the plain one that
            // the order payment passes; for example, ABC123 becomes ABC123_goods.
            intent.putExtra("bilNum", errandOrder.getBillNum().concat("_goods"));
            intent.putExtra("order_price", errandOrder.getBuyGoodsActualFee());
            intent.putExtra("payType", 29);
            intent.putExtra("order_subject", "骑手垫付的购买商品的费用");
            // onActivityResult matches request code 11 and reloads the detail on RESULT_OK.
            startActivityForResult(intent, 11);
        } else if (id == R.id.tv_order_num_copy) {
            // Nothing to copy until the detail has loaded.
            if (errandOrder == null) {
                return ;
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The bill number serves as both the clip label and the clip text.
            clipboard.setPrimaryClip(ClipData.newPlainText(errandOrder.getBillNum(), errandOrder.getBillNum()));
            ToastUtils.show(this, R.string.activity_order_detail_copy_success);
        } else if (id == R.id.tv_order_normal) {
            if (errandOrder == null) {
                return ;
            }
            // While the order awaits payment, the normal button cancels it. Confirming calls
            // onCancelOrder, and the result arrives in onCancelSucc or onCancelErr.
            if (errandOrder.getStatus() == ErrandStatus.WAIT_PAY.value) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.bbc_dialog_cancel_content);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.onCancelOrder(errandOrder.getBillNum());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (errandOrder.getStatus() == ErrandStatus.WAIT_TAKE_ORDER.value) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.errand_dialog_apply_to_refund);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.onCancelOrder(errandOrder.getBillNum());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (errandOrder.getStatus() == ErrandStatus.CANCELED.value) {
                // Canceled and finished orders both offer deletion through the shared dialog.
                showDeleteDialog();
            } else if (errandOrder.getStatus() == ErrandStatus.WAIT_GET_ITEM.value || errandOrder.getStatus() == ErrandStatus.IN_DISTRIBUTION.value) {
                // While the item awaits pickup or is in distribution, the button opens the dialer
                // with the number from getSysUserPhone.
                callPhone(errandOrder.getSysUserPhone());
            } else if (errandOrder.getStatus() == ErrandStatus.FINISHED.value) {
                showDeleteDialog();
            }
        } else if (id == R.id.tv_order_high_light) {
            if (errandOrder == null) {
                return ;
            }
            // While the order awaits payment, the highlighted button pays the total fee with
            // request code 10. For type 1 orders the subject is built from the item type and max
            // weight; otherwise it is the goods info.
            if (errandOrder.getStatus() == ErrandStatus.WAIT_PAY.value) {
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("orderId", errandOrder.getId());
                intent.putExtra("bilNum", errandOrder.getBillNum());
                intent.putExtra("order_price", errandOrder.getTotalFee());
                intent.putExtra("payType", 28);
                if (errandOrder.getType() == 1) {
                    intent.putExtra("order_subject", String.format(getResources().getString(R.string.errand_item_info),
                            errandOrder.getSendGoodsType(), errandOrder.getSendGoodsMaxWeight()));
                } else {
                    intent.putExtra("order_subject", errandOrder.getBuyGoodsInfo());
                }
                startActivityForResult(intent, 10);
            } else if (errandOrder.getStatus() == ErrandStatus.CANCELED.value || errandOrder.getStatus() == ErrandStatus.FINISHED.value) {
                // Canceled or finished orders reorder through buyAgain. onGetDetailSuccess leaves
                // this button hidden for every other status.
                buyAgain();
            }
        }
    }

    /**
     * Confirming deletes by bill number, and the outcome goes to onDeleteSuccess or onDeleteErr.
     * It is reached only from the normal button after the null check, so errandOrder is set.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(R.string.errand_dialog_delete_content);
        builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                presenter.deleteOrder(errandOrder.getBillNum());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fills the number into the dialer instead of placing the call. Any exception, such as no
     * activity handling ACTION_DIAL, is printed and swallowed, so the screen stays open.
     */
    private void callPhone(String phoneNum) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetDetailSuccess(ErrandOrder order) {
        // Caches the order first, because the click handlers and the goods-payment check below
        // read errandOrder.
        errandOrder = order;
        // Both buttons are hidden before the status branch so that on a reload no button from the
        // previous status lingers. An unmatched status leaves both hidden and keeps the old status
        // text.
        normalActionView.setVisibility(View.GONE);
        highLightActionView.setVisibility(View.GONE);
        if (order.getStatus() == ErrandStatus.WAIT_PAY.value) {
            orderStatusView.setText(getResources().getString(R.string.errand_order_state_wait_pay));
            normalActionView.setVisibility(View.VISIBLE);
            highLightActionView.setVisibility(View.VISIBLE);
            normalActionView.setText(getResources().getString(R.string.errand_order_action_cancel_order));
            highLightActionView.setText(getResources().getString(R.string.errand_order_action_pay));
            // The last moment to pay comes from getNonPaymentLastTime and is formatted to hours
            // and minutes by DateUtils.
            cancelTimeView.setText(String.format("请在%s内支付，超时订单将自动取消", DateUtils.formatHourMinute(errandOrder.getNonPaymentLastTime())));
        } else if (order.getStatus() == ErrandStatus.WAIT_TAKE_ORDER.value) {
            orderStatusView.setText(getResources().getString(R.string.errand_order_state_wait_get));
            normalActionView.setVisibility(View.VISIBLE);
            normalActionView.setText(getResources().getString(R.string.errand_order_action_apply_refund));
            // getDeliveryTime is wrapped in a Date, so it is taken as epoch milliseconds.
            cancelTimeView.setText(String.format("等待骑手接单，预计%s送达", DateUtils.formatDateMinute(new Date(errandOrder.getDeliveryTime()))));
        } else if (order.getStatus() == ErrandStatus.CANCELED.value) {
            orderStatusView.setText(getResources().getString(R.string.errand_order_state_canceled));
            normalActionView.setVisibility(View.VISIBLE);
            highLightActionView.setVisibility(View.VISIBLE);
            normalActionView.setText(getResources().getString(R.string.errand_order_action_delete_order));
            highLightActionView.setText(getResources().getString(R.string.errand_order_action_rebuy));
            cancelTimeView.setText(getResources().getString(R.string.errand_order_canceled_desc));
        } else if (order.getStatus() == ErrandStatus.WAIT_GET_ITEM.value) {
            orderStatusView.setText(getResources().getString(R.string.errand_order_state_wait_pick_up));
            normalActionView.setVisibility(View.VISIBLE);
            normalActionView.setText(getResources().getString(R.string.errand_order_action_contact_rider));
            cancelTimeView.setText(String.format(getResources().getString(R.string.errand_order_delivery_time), DateUtils.formatDateMinute(new Date(errandOrder.getDeliveryTime()))));
        } else if (order.getStatus() == ErrandStatus.IN_DISTRIBUTION.value) {
            orderStatusView.setText(getResources().getString(R.string.errand_order_state_distribution));
            normalActionView.setVisibility(View.VISIBLE);
            normalActionView.setText(getResources().getString(R.string.errand_order_action_contact_rider));
            cancelTimeView.setText(String.format(getResources().getString(R.string.errand_order_pick_goods_delivery_time), DateUtils.formatDateMinute(new Date(errandOrder.getDeliveryTime()))));
        } else if (order.getStatus() == ErrandStatus.FINISHED.value) {
            orderStatusView.setText(getResources().getString(R.string.errand_order_state_finished));
            normalActionView.setVisibility(View.VISIBLE);
            highLightActionView.setVisibility(View.VISIBLE);
            normalActionView.setText(getResources().getString(R.string.errand_order_action_delete_order));
            highLightActionView.setText(getResources().getString(R.string.errand_order_action_rebuy));
            // The millisecond gap between creation and actual delivery is divided by 60000 to give
            // minutes; for example, a gap of 1,800,000 ms shows 30.
            cancelTimeView.setText(String.format(getResources().getString(R.string.errand_order_finished_desc), (errandOrder.getActualDeliveryTime() - errandOrder.getCreatedAt())/60000));
        }
        // Branches on the loaded order's type and touches only the views that initViews found for
        // that type's stub.
        if (order.getType() == 1) {
            // 帮寄件
            itemNameView.setText(String.format(getResources().getString(R.string.errand_item_info), order.getSendGoodsType(), order.getSendGoodsMaxWeight()));
            getFromWhereView.setText(order.getSendPickUpAddress());
            personFromWhereView.setText(order.getSendPickUpName());
            phoneFromWhereView.setText(order.getSendPickUpPhone());
            locationGoToView.setText(order.getReceiverAddress());
            personGoToView.setText(order.getReceiverName());
            phoneGoToView.setText(order.getReceiverPhone());
            pickUpTimeLayout.setVisibility(View.VISIBLE);
            takeTimeView.setText(DateUtils.formatDayTime(order.getSendPickUpTime()));
        } else {
            // 帮买件
            pickUpTimeLayout.setVisibility(View.GONE);
            // Address type 1 shows the from-near label instead of a specific shop address, and any
            // other value shows getBuyAddress. The detail line is hidden in both cases.
            if (order.getBuyAddressType() == 1) {
                buyFromNearView.setVisibility(View.VISIBLE);
                buyLocationBuyView.setVisibility(View.GONE);
                buyLocationDetailView.setVisibility(View.GONE);
            } else {
                buyLocationDetailView.setVisibility(View.GONE);
                buyFromNearView.setVisibility(View.GONE);
                buyLocationBuyView.setVisibility(View.VISIBLE);
                buyLocationBuyView.setText(order.getBuyAddress());
            }
            buyLocationReceiveView.setText(order.getReceiverAddress());
            buyPersonReceiveView.setText(order.getReceiverName());
            buyPhoneReceiveView.setText(order.getReceiverPhone());
            itemBuyNameView.setText(order.getBuyGoodsInfo());
            // The card is hidden only when there is no actual fee and the actual image list is
            // null. An empty but non-null list keeps it visible; for example, fee 0 with [] still
            // shows the card.
            if (order.getBuyGoodsActualFee() <= 0 && order.getBuyGoodsActualImageList() == null) {
                findViewById(R.id.card_view_buy_info).setVisibility(View.GONE);
            } else {
                findViewById(R.id.card_view_buy_info).setVisibility(View.VISIBLE);
            }
            // A positive actual fee shows the price row, with the pay button only while
            // isBuyGoodsPayment is false. Otherwise the row is hidden and the text is cleared so
            // that a reload leaves no old price.
            if (order.getBuyGoodsActualFee() > 0) {
                itemRealPriceLayout.setVisibility(View.VISIBLE);
                realPriceView.setText(String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(order.getBuyGoodsActualFee())));
                if (errandOrder.isBuyGoodsPayment()) {
                    itemOrderPayView.setVisibility(View.GONE);
                } else {
                    itemOrderPayView.setVisibility(View.VISIBLE);
                }
            } else {
                itemRealPriceLayout.setVisibility(View.GONE);
                realPriceView.setText("");
            }
            // Reference images fill the first grid in four columns. A null list leaves whatever
            // adapter an earlier load set.
            if (order.getBuyGoodsReferenceImageList() != null) {
                ImageGridAdapter adapter = new ImageGridAdapter(this, order.getBuyGoodsReferenceImageList(), false, false);
                buyGoodsFirstRecycler.setLayoutManager(new GridLayoutManager(this, 4));
                // The decoration is added only once, because this method runs again on every
                // reload and each extra decoration would add another 8 pixels on each side.
                if (buyGoodsFirstRecycler.getItemDecorationCount() == 0) {
                    buyGoodsFirstRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);

                            outRect.left = 8;
                            outRect.right = 8;
                            outRect.top = 8;
                            outRect.bottom = 8;
                        }
                    });
                }
                buyGoodsFirstRecycler.setAdapter(adapter);
            }
            // Actual images go to the second grid under the same rules as the first grid.
            if (order.getBuyGoodsActualImageList() != null) {
                ImageGridAdapter adapter = new ImageGridAdapter(this, order.getBuyGoodsActualImageList(), false, false);
                buyGoodsSecondRecycler.setLayoutManager(new GridLayoutManager(this, 4));
                if (buyGoodsSecondRecycler.getItemDecorationCount() == 0) {
                    buyGoodsSecondRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);

                            outRect.left = 8;
                            outRect.right = 8;
                            outRect.top = 8;
                            outRect.bottom = 8;
                        }
                    });
                }
                buyGoodsSecondRecycler.setAdapter(adapter);
            }
            // The estimated goods cost uses the same errand_cost format as the fees below.
            expectedCostView.setText(String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(order.getBuyGoodsEstimateFee())));
        }
        // These fields are shared by both order types and use the views found in initViews.
        errandFeeView.setText(String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(order.getErrandFee())));
        tipsView.setText(String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(order.getTip())));
        totalFeeView.setText(String.format(getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(order.getTotalFee())));
        orderNumView.setText(order.getBillNum());
        placeOrderTimeView.setText(DateUtils.formatDateMinute(new Date(order.getCreatedAt())));
        remarkView.setText(order.getRemark());
        // PayTypeHelper turns the numeric pay type into a display name.
        payOrderTypeView.setText(PayTypeHelper.getPayTypeName(order.getPayType(), this));
    }

    @Override
    public void onGetDetailErr(Throwable e) {
        ToastUtils.show(this, ApiErrors.getErrorMessage(e));
    }

    @Override
    public void onCancelSucc() {
        ToastUtils.show(this, getResources().getString(R.string.errand_cancel_order_success));
        // Reloads with the intent's orderType so the screen shows the new status. A cancel is
        // reached only from a loaded order, so errandOrder is set here.
        presenter.getOrderDetail(errandOrder.getBillNum(), orderType);
    }

    @Override
    public void onCancelErr(Throwable e) {
        ToastUtils.show(this, ApiErrors.getErrorMessage(e));
    }

    @Override
    public void buyAgain() {
        // The post is sticky, so a subscriber that registers after this point still gets it. The
        // event carries the whole order plus its type.
        EventBus.getDefault().postSticky(new RebuyEvent(errandOrder, errandOrder.getType()));
        // Nothing here finishes this screen, so it stays in the back stack under the started
        // activity.
        startActivity(new Intent(this, ErrandRootActivity.class));
    }

    @Override
    public void onDeleteSuccess() {
        ToastUtils.show(this, getResources().getString(R.string.errand_cancel_order_success));
        // The event is not sticky, so only subscribers registered at this moment receive it. The
        // screen then closes because the order was deleted.
        EventBus.getDefault().post(new ReFreshEvent());
        finish();
    }

    @Override
    public void onDeleteErr(Throwable e) {
        ToastUtils.show(this, ApiErrors.getErrorMessage(e));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 10 (order payment) and 11 (goods payment) both reload the detail when the
        // result is RESULT_OK. Any other result leaves the screen as it is.
        if (resultCode == RESULT_OK && (requestCode == 10 || requestCode == 11)) {
            if (errandOrder != null) {
                DebugLog.log("mChoosedOrder");
                // The reload uses the loaded order's own type rather than the intent's orderType.
                presenter.getOrderDetail(errandOrder.getBillNum(), errandOrder.getType());
            }
        }
    }
}
