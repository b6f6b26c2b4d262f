/*
 * Runs the form for a delivery errand, in which the user sends an item from a pickup address to a
 * receiver. Every input (the two addresses, the pickup time, the item type and weight, the tip and
 * the remark) is written into one shared ErrandOrderSendRequestBody. Once checkOrderInput finds no
 * missing field, each input asks the presenter for a fee quote, and onCalFeeSuccess writes the
 * quoted values back into that same body. Submitting the form creates the order and opens payment.
 * A successful payment opens the order detail and asks the parent fragment to refresh. The body is
 * created in initDefaults from initData, and every handler that writes to it depends on that
 * having run.
 */
package com.ixdelin.mobile.module.errand.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.base.BaseMvpFragment;
import com.ixdelin.mobile.module.common.utils.AccountHelper;
import com.ixdelin.mobile.module.common.utils.DateUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderDetailActivity;
import com.ixdelin.mobile.module.errand.activities.ValuationRuleActivity;
import com.ixdelin.mobile.module.errand.adapter.ExtraFeeAdapter;
import com.ixdelin.mobile.module.errand.contracts.ErrandSendContract;
import com.ixdelin.mobile.module.errand.contracts.presenter.ErrandSendPresenter;
import com.ixdelin.mobile.module.errand.model.ErrandChargingRule;
import com.ixdelin.mobile.module.errand.model.ErrandCommonSetting;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeSendResult;
import com.ixdelin.mobile.module.errand.model.ErrandOrderSendRequestBody;
import com.ixdelin.mobile.module.errand.model.ErrandSetting;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the MVP view for ErrandSendPresenter: fee quotes come back through onCalFeeSuccess, and
 * order creation comes back through onCreateOrderSuccess or onCreateOrderErr. Most taps reach the
 * one onClick below, which picks its action by view id.
 */
public class HelpToSendFragment extends BaseMvpFragment<ErrandSendPresenter> implements View.OnClickListener, ErrandSendContract.View {

    private int errandType = 1;
    private ConstraintLayout layoutFromWhere;
    private ConstraintLayout layoutGoTo;
    private ConstraintLayout layoutTakeTheTime;
    private ConstraintLayout layoutItemInfo;
    private ConstraintLayout layoutFromWhereInfo;
    private ConstraintLayout layoutSendToInfo;
    private ConstraintLayout layoutTip;
    private LinearLayout layoutOrderDetail;
    private TextView tvTakeTime;
    private TextView tvGetFromWhere;
    private TextView tvTip;
    private TextView tvPersonFromWhere;
    private TextView tvPhoneFromWhere;
    private TextView tvLocationGoTo;
    private TextView tvPersonGoTo;
    private TextView tvPhoneGoTo;
    private TextView tvGetFromWhereLabel;
    private TextView tvSendToWhereLabel;
    private TextView tvTotalPayPrice;
    private TextView tvPaotuiFee;
    private TextView tvDistance;
    private TextView tvItemInfo;
    private TextView tvExpectedDeliveryTime;
    private ImageView ivTop;
    private TextView tvRuleFee;
    private CheckBox agreementCheck;
    private TextView tvRegisterAgreement;
    private EditText etvItemNote;
    private TextView btnSubmit;
    private LoadingDialog tipDialog;
    private ConstraintLayout layoutDialog;
    private View dividerView;
    /**
     * Tells whether the fee detail panel layoutDialog is open. The summary row toggles it, a tap
     * on the divider closes it, and onCalFeeSuccess resyncs it with the panel's real visibility.
     */
    private boolean orderDetailExpanded;
    /**
     * Hold the addresses last returned by AddressActivity, whose ids are sent back so the picker
     * can mark the current choice. fillOrderInfo fills the request without setting these.
     */
    private Address fromAddress, toAddress;
    /**
     * The single order request that every input writes into. initDefaults replaces it, and it is
     * sent both for fee quotes and for order creation.
     */
    private ErrandOrderSendRequestBody requestBody;
    private ErrandSetting errandSetting;
    /**
     * These four flags are recomputed in initDefaults from the send charging rule;
     * hasSpecialHoursFeeRule decides whether checkOrderInput demands a pickup time.
     */
    private boolean hasErrandFeeRule = false;
    private boolean hasMileageFeeRule = false;
    private boolean hasWeightFeeRule = false;
    private boolean hasSpecialHoursFeeRule = false;
    /**
     * Mirrors the tip switch in the common setting and decides whether the tip row is shown.
     */
    private boolean tipSwitch = false;
    private ErrandCommonSetting.TipInfoBean tipInfo;
    /**
     * The tip chosen in the tip dialog but not yet confirmed; it reaches requestBody only when the
     * confirm button is tapped.
     */
    private long tipAmount;
    /**
     * Index picked in the preset tip grid; an index of 0 or below counts as no tip, so tipAmount
     * becomes 0.
     */
    private int selectedTipIndex;
    private LinearLayout layoutDeliveryTime;
    private TextView tvTipInDialog;
    /**
     * The order returned by creation, kept so that the payment result (request code 12) can open
     * its detail.
     */
    private ErrandOrder errandOrder;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationClientOption = null;

    @Override
    protected int getLayoutId() {
        return R.layout.merrand_fragment_help_to_send;
    }

    /**
     * The setting is kept on the instance field and, as JSON, in the arguments bundle, from which
     * initData reads it back when the system has recreated the fragment.
     */
    public static HelpToSendFragment newInstance(ErrandSetting setting) {

        Bundle args = new Bundle();
        args.putString("errand_setting", CommonLibApp.getInstance().getGson().toJson(setting));

        HelpToSendFragment fragment = new HelpToSendFragment();
        fragment.errandSetting = setting;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void initPresenter() {
        presenter = new ErrandSendPresenter();
    }

    /**
     * Looks up the views and wires their listeners. The fragment itself handles the taps on the
     * rows, the submit button, the fee rule link and the summary row.
     */
    @Override
    protected void initView(View rootView) {
        DebugLog.trace();
        layoutFromWhere = findView(R.id.layout_from_where);
        layoutGoTo = findView(R.id.layout_go_to);
        layoutTakeTheTime = findView(R.id.layout_take_the_time);
        layoutItemInfo = findView(R.id.layout_item_info);
        layoutItemInfo.setOnClickListener(this);
        layoutFromWhere.setOnClickListener(this);
        layoutGoTo.setOnClickListener(this);
        layoutTakeTheTime.setOnClickListener(this);
        layoutItemInfo.setOnClickListener(this);
        tvGetFromWhere = findView(R.id.tv_get_from_where);
        tvPersonFromWhere = findView(R.id.tv_person_from_where);
        tvPhoneFromWhere = findView(R.id.tv_phone_from_where);
        layoutFromWhereInfo = findView(R.id.layout_from_where_info);
        tvLocationGoTo = findView(R.id.tv_location_go_to);
        tvPersonGoTo = findView(R.id.tv_person_go_to);
        tvPhoneGoTo = findView(R.id.tv_phone_go_to);
        layoutSendToInfo = findView(R.id.layout_send_to_info);
        tvSendToWhereLabel = findView(R.id.tv_send_to_where_label);
        tvGetFromWhereLabel = findView(R.id.tv_get_from_where_label);
        layoutTip = findView(R.id.layout_tip);
        layoutTip.setOnClickListener(this);
        tvTotalPayPrice = findView(R.id.tv_total_pay_price);
        // Before any fee has been quoted, the total shows 0 through the same errand_cost format
        // that later quotes use.
        tvTotalPayPrice.setText(String.format(getContext().getResources().getString(R.string.errand_cost), 0f));
        tvDistance = findView(R.id.tv_distance);
        tvExpectedDeliveryTime = findView(R.id.tv_expected_delivery_time);
        btnSubmit = findView(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        layoutDeliveryTime = findView(R.id.layout_delivery_time);
        tvPaotuiFee = findView(R.id.tv_paotui_fee);
        tvTipInDialog = findView(R.id.tv_tip_in_dialog);
        ivTop = findView(R.id.iv_top);
        tvRuleFee = findView(R.id.tv_rule_fee);
        tvRuleFee.setOnClickListener(this);
        dividerView = findView(R.id.divider_view_dialog);
        // A tap on the divider closes the detail panel the same way the collapse branch in onClick
        // does.
        dividerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutDialog.setVisibility(View.GONE);
                orderDetailExpanded = false;
                ivTop.setImageResource(R.mipmap.ic_list_top);
            }
        });
        // This id matches no branch in onClick, so tapping the detail area changes nothing.
        findView(R.id.layout_dialog_fee_detail).setOnClickListener(this);
        layoutDialog = findView(R.id.layout_dialog);
        layoutOrderDetail = findView(R.id.layout_order_detail);
        layoutOrderDetail.setOnClickListener(this);
        tvRegisterAgreement = findView(R.id.register_agreement);
        etvItemNote = findView(R.id.etv_item_note);
        tvItemInfo = findView(R.id.tv_item_info);
        agreementCheck = findView(R.id.agreement_check);
        // Copies the remark into the request on every edit; a remark change doesn't trigger a new
        // fee quote.
        etvItemNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // requestBody is created in initDefaults, so this watcher relies on initData running
                // before the user can type a remark.
                requestBody.setRemark(String.valueOf(s));
                // Keeps the caret right after the changed text.
                etvItemNote.setSelection(start + count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        String agreementText = tvRegisterAgreement.getText().toString();
        // The span range is taken from the text's end, so the agreement string must have at least
        // as many characters as the span covers, or the start index turns negative and setSpan
        // throws.
        SpannableString spanString = new SpannableString(agreementText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the highlight colour and without the default underline.
                ds.setColor(HelpToSendFragment.this.getResources().getColor(R.color.text_color_high_light));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Opens the agreement page. The content extra is added only when the common
                // setting has a non-empty agreement, while the title is always passed.
                Intent intent = new Intent(activity, WebViewActivity.class);
                if (errandSetting.getCommonSetting() != null && !TextUtils.isEmpty(errandSetting.getCommonSetting().getAgreement())) {
                    intent.putExtra("intent_key_content", errandSetting.getCommonSetting().getAgreement());
                }
                intent.putExtra("intent_key_title", getString(R.string.errand_purchase_service_agreement_title));
                startActivity(intent);
            }
        };
        // the link covers the last 10 characters of the agreement text
        spanString.setSpan(clickableSpan, agreementText.length() - 10, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvRegisterAgreement.setText(spanString);
        tvRegisterAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvTakeTime = findView(R.id.tv_take_time);
        tvTip = findView(R.id.tv_tip);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both address rows send a user who is not logged in to login first. Otherwise they open
        // the picker in choose mode: request code 10 is the pickup address and 11 is the receiver,
        // and onActivityResult tells them apart.
        if (id == R.id.layout_from_where) {
            if (AccountHelper.getInstance().needLogin(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                Intent intent = new Intent(activity, AddressActivity.class);
                intent.putExtra("intent_choose_key", true);
                intent.putExtra("intent_show_selected", true);
                // The selected id is passed only after an address has already been picked here.
                if (fromAddress != null)
                    intent.putExtra("intent_selected_address_id", fromAddress.getId());
                startActivityForResult(intent, 10);
            }
        } else if (id == R.id.layout_go_to) {
            if (AccountHelper.getInstance().needLogin(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                Intent intent = new Intent(activity, AddressActivity.class);
                intent.putExtra("intent_choose_key", true);
                intent.putExtra("intent_show_selected", true);
                if (toAddress != null)
                    intent.putExtra("intent_selected_address_id", toAddress.getId());
                startActivityForResult(intent, 11);
            }
        } else if (id == R.id.layout_take_the_time) {
            showTimePicker();
        } else if (id == R.id.layout_item_info) {
            showItemInfoDialog();
        } else if (id == R.id.layout_tip) {
            showTipDialog();
        } else if (id == R.id.layout_order_detail) {
            // Toggles the fee detail panel and swaps the arrow icon to match.
            if (orderDetailExpanded) {
                layoutDialog.setVisibility(View.GONE);
                orderDetailExpanded = false;
                ivTop.setImageResource(R.mipmap.ic_list_top);
            } else {
                ivTop.setImageResource(R.mipmap.ic_list_down);
                layoutDialog.setVisibility(View.VISIBLE);
                orderDetailExpanded = true;
            }
        } else if (id == R.id.btn_submit) {
            // Field checks come before the agreement and login checks, so an incomplete form
            // reports its first missing field, for example the weight when both addresses are set
            // but no weight has been chosen.
            if (!TextUtils.isEmpty(checkOrderInput())) {
                ToastUtils.show(activity, checkOrderInput());
            } else if (!agreementCheck.isChecked()) {
                ToastUtils.show(activity, getContext().getResources().getString(R.string.errand_read_agreement_first));
            } else if (AccountHelper.getInstance().needLogin(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                // The outcome comes back through onCreateOrderSuccess or onCreateOrderErr.
                presenter.createSendOrder(requestBody);
            }
        } else if (id == R.id.tv_rule_fee) {
            // Opens the rule screen for type 1. The setting is posted sticky so the new screen can
            // still read it after it registers later. Because this fragment is also registered
            // while started, onReceiveErrandSetting gets the same object too.
            Intent intent = new Intent(activity, ValuationRuleActivity.class);
            intent.putExtra("errand_type", 1);
            startActivity(intent);
            EventBus.getDefault().postSticky(errandSetting);
        }
    }

    /**
     * Registration here is paired with unregistering in onStop, so setting events reach this
     * fragment only while it is started.
     */
    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    /**
     * When the field is null, as after recreation, the setting is read back from the arguments
     * JSON. initDefaults then dereferences errandSetting, so the setting must have come from
     * newInstance or the arguments.
     */
    @Override
    protected void initData() throws NullPointerException {
        super.initData();
        if (errandSetting == null) {
            errandSetting = CommonLibApp.getInstance().getGson().fromJson(getArguments().getString("errand_setting"), ErrandSetting.class);
        }
        initDefaults();
    }

    /**
     * Prefills both ends of the route from an earlier order; null is ignored. Each line shows the
     * address, as a chosen address does, while the request keeps both the address and its detail.
     */
    public void fillOrderInfo(ErrandOrder errandOrder) {
        // The request keeps the address text and its detail as separate fields.
        if (null != errandOrder) {
            DebugLog.trace();
            tvGetFromWhereLabel.setVisibility(View.GONE);
            layoutFromWhereInfo.setVisibility(View.VISIBLE);
            tvGetFromWhere.setText(errandOrder.getSendPickUpAddress());
            tvPersonFromWhere.setText(errandOrder.getSendPickUpName());
            tvPhoneFromWhere.setText(errandOrder.getSendPickUpPhone());
            requestBody.setSendPickUpAddress(errandOrder.getSendPickUpAddress());
            requestBody.setSendPickUpAddressDetail(errandOrder.getSendPickUpAddressDetail());
            requestBody.setSendPickUpLatitude(errandOrder.getSendPickUpLatitude());
            requestBody.setSendPickUpLongitude(errandOrder.getSendPickUpLongitude());
            requestBody.setSendPickUpZoneCode(errandOrder.getSendPickUpZoneCode());
            requestBody.setSendPickUpName(errandOrder.getSendPickUpName());
            requestBody.setSendPickUpPhone(errandOrder.getSendPickUpPhone());

            tvSendToWhereLabel.setVisibility(View.GONE);
            layoutSendToInfo.setVisibility(View.VISIBLE);
            tvLocationGoTo.setText(errandOrder.getReceiverAddress());
            tvPersonGoTo.setText(errandOrder.getReceiverName());
            tvPhoneGoTo.setText(errandOrder.getReceiverPhone());
            requestBody.setReceiverAddress(errandOrder.getReceiverAddress());
            requestBody.setReceiverAddressDetail(errandOrder.getReceiverAddressDetail());
            requestBody.setReceiverLatitude(errandOrder.getReceiverLatitude());
            requestBody.setReceiverLongitude(errandOrder.getReceiverLongitude());
            requestBody.setReceiverZoneCode(errandOrder.getReceiverZoneCode());
            requestBody.setReceiverName(errandOrder.getReceiverName());
            requestBody.setReceiverPhone(errandOrder.getReceiverPhone());
        }
    }

    /**
     * Starts a fresh request, recomputes the fee-rule flags from the send charging rule, shows or
     * hides the tip row, and sets the pickup time to the next slot. With no charging rule, all
     * four flags stay false.
     */
    private void initDefaults() {
        requestBody = new ErrandOrderSendRequestBody();

        hasErrandFeeRule = false;
        hasMileageFeeRule = false;
        hasWeightFeeRule = false;
        hasSpecialHoursFeeRule = false;
        if (null != errandSetting && null != errandSetting.getChargingRule4Send()) {

            ErrandChargingRule rule = errandSetting.getChargingRule4Send();

            if (rule != null) {
                hasErrandFeeRule = rule.getErrandFeeRule() != null && rule.getErrandFeeRule().isErrandFeeSwitch();
                hasMileageFeeRule = rule.getMileageFeeRule() != null && rule.getMileageFeeRule().isMileageFeeSwitch();
                hasWeightFeeRule = rule.getWeightFeeRule() != null && rule.getWeightFeeRule().isWeightFeeSwitch();
                hasSpecialHoursFeeRule = rule.getSpecialHoursFeeRule() != null && rule.getSpecialHoursFeeRule().isSpecialHoursFeeSwitch();
            }
        }

        // When tipInfo is null, tipSwitch and the tip row keep whatever state they had before.
        if (errandSetting.getCommonSetting() != null) {
            tipInfo = errandSetting.getCommonSetting().getTipInfo();
            if (tipInfo != null) {
                tipSwitch = tipInfo.isTipSwitch();
                if (tipSwitch) {
                    layoutTip.setVisibility(View.VISIBLE);
                } else {
                    layoutTip.setVisibility(View.GONE);
                }
            }
        }

        // The label is a day label followed by hour and minute plus a trailing space. The request
        // stores the slot as epoch milliseconds, and only when a slot exists.
        Date time = DateUtils.getNextTimeSlot();
        if (time != null) {
            tvTakeTime.setText(
                    DateUtils.formatDayLabel(time)
                            .concat(DateUtils.formatHourMinute(time.getTime())) + " ");
            requestBody.setSendPickUpTime(time.getTime());
        }
    }

    /**
     * Returns the message for the first missing field, checked in this order: pickup address,
     * receiver address, weight, then pickup time. It returns "" when nothing is missing. A weight
     * of 0 means none was chosen, and the pickup time is required only under the special-hours
     * rule. The request is logged as JSON on every call.
     */
    private String checkOrderInput() {
        DebugLog.log(CommonLibApp.getInstance().getGson().toJson(requestBody));
        if (TextUtils.isEmpty(requestBody.getSendPickUpAddress())) {
            return "请选择取件地点";
        } else if (TextUtils.isEmpty(requestBody.getReceiverAddress())) {
            return "请选择往哪里送的地点";
        } else if (requestBody.getSendGoodsMaxWeight() == 0) {
            return "请选择物品重量";
        } else if (hasSpecialHoursFeeRule && requestBody.getSendPickUpTime() == 0) {
            return "请选择送达时间";
        }
        return "";
    }

    /**
     * Asks for a quote only when checkOrderInput finds nothing missing, so picking the first
     * address alone sends nothing. Each input handler calls this, so the price refreshes after
     * every change once the form is complete.
     */
    public void calculateFee() {
        if (TextUtils.isEmpty(checkOrderInput()))
            presenter.calFeeForSend(requestBody);
    }

    /**
     * Builds a new dialog on each open but shares one timeCallback among them.
     */
    private void showTimePicker() {
        ChooseTimeDialog timeDialog = new ChooseTimeDialog();
        timeDialog.setListener(timeCallback);
        timeDialog.show(getChildFragmentManager(), ChooseTimeDialog.class.getSimpleName());
    }

    /**
     * The choices come from the setting's send goods info. A choice stores the type and maximum
     * weight, updates the item label and asks for a new quote.
     */
    public void showItemInfoDialog() {
        ItemInfoBottomSheet itemInfoBottomSheet = new ItemInfoBottomSheet();
        itemInfoBottomSheet.setListener(new ItemInfoBottomSheet.OnWeightConfirmListener() {
            @Override
            public void onSelected(String foodType, int foodWeight) {
                requestBody.setSendGoodsType(foodType);
                requestBody.setSendGoodsMaxWeight(foodWeight);
                tvItemInfo.setText(String.format(activity.getResources().getString(R.string.errand_item_info), foodType, foodWeight));
                calculateFee();
            }
        }).setFoodsInfo(errandSetting.getGoodsInfo4Send()).show(getChildFragmentManager(), ItemInfoBottomSheet.class.getSimpleName());
    }

    /**
     * Replaces the current setting; fee-rule flags and tip visibility are only recomputed when
     * initDefaults runs again.
     */
    @Subscribe
    public void onReceiveErrandSetting(ErrandSetting setting) {
        DebugLog.log("ERRAND_TYPE-->" + errandType + "errandSetting-->" + setting.getClass().getSimpleName());
        errandSetting = setting;
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows the dialog's date label followed by the hour and minute of the timestamp. It then
     * stores the timestamp as the pickup time and asks for a new quote.
     */
    ChooseTimeDialog.OnTimeSelectedListener timeCallback = new ChooseTimeDialog.OnTimeSelectedListener() {
        @Override
        public void onTimeSelected(String date, long timeStamp) {
            DebugLog.log(date + "------time-->" + timeStamp);
            tvTakeTime.setText(date.concat(DateUtils.formatHourMinute(timeStamp)));
            requestBody.setSendPickUpTime(timeStamp);
            calculateFee();
        }
    };

    /**
     * Handles only RESULT_OK: code 10 is the pickup address, 11 the receiver address and 12 the
     * payment. A cancelled payment leaves the form and the stored order as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10 && intent != null) {
                DebugLog.log("REQUEST_FROM_WHERE");
                // The field is overwritten before the null check, so a result without an address
                // clears the earlier choice, and the next picker opens with no selected id even
                // though the screen still shows the old address.
                fromAddress = (Address) intent.getExtras().getSerializable("intent_address_key");
                if (fromAddress == null) {
                    return;
                }
                tvGetFromWhereLabel.setVisibility(View.GONE);
                layoutFromWhereInfo.setVisibility(View.VISIBLE);
                tvGetFromWhere.setText(fromAddress.getBuildingAndStreetNum());
                tvPersonFromWhere.setText(fromAddress.getName());
                tvPhoneFromWhere.setText(fromAddress.getTel());
                // The label and the request use the building and street number; the detail address
                // goes only into the request.
                requestBody.setSendPickUpAddress(fromAddress.getBuildingAndStreetNum());
                requestBody.setSendPickUpAddressDetail(fromAddress.getDetailAddress());
                requestBody.setSendPickUpLatitude(fromAddress.getLatitude());
                requestBody.setSendPickUpLongitude(fromAddress.getLongitude());
                requestBody.setSendPickUpZoneCode(fromAddress.getZoneCode());
                requestBody.setSendPickUpName(fromAddress.getName());
                requestBody.setSendPickUpPhone(fromAddress.getTel());
                calculateFee();
            } else if (requestCode == 11 && intent != null) {
                DebugLog.log("REQUEST_GO_TO");
                // As with the pickup address, a result without an address clears toAddress before
                // returning early.
                toAddress = (Address) intent.getExtras().getSerializable("intent_address_key");
                if (toAddress == null) {
                    return;
                }
                tvSendToWhereLabel.setVisibility(View.GONE);
                layoutSendToInfo.setVisibility(View.VISIBLE);
                tvLocationGoTo.setText(toAddress.getBuildingAndStreetNum());
                tvPersonGoTo.setText(toAddress.getName());
                tvPhoneGoTo.setText(toAddress.getTel());
                requestBody.setReceiverAddress(toAddress.getBuildingAndStreetNum());
                requestBody.setReceiverAddressDetail(toAddress.getDetailAddress());
                requestBody.setReceiverLatitude(toAddress.getLatitude());
                requestBody.setReceiverLongitude(toAddress.getLongitude());
                requestBody.setReceiverZoneCode(toAddress.getZoneCode());
                requestBody.setReceiverName(toAddress.getName());
                requestBody.setReceiverPhone(toAddress.getTel());
                calculateFee();
            } else if (requestCode == 12 && errandOrder != null) {
                DebugLog.log("mErrandOrder");
                Intent detailIntent = new Intent(getActivity(), ErrandOrderDetailActivity.class);
                detailIntent.putExtra("bill_num", errandOrder.getBillNum());
                detailIntent.putExtra("type", errandOrder.getType());
                startActivity(detailIntent);
                refreshParentFragment();
            }
        }

    }

    /**
     * Shows a bottom dialog in which a preset grid and a free amount input both set the pending
     * tipAmount. Only the confirm button copies it into the request and asks for a quote; closing
     * with the dismiss icon leaves the request untouched.
     */
    private void showTipDialog() {
        // The dialog is built once and reused; its input gets the text watcher on the first call
        // only, while the listeners set below replace those of the call before.
        boolean firstOpen = tipDialog == null;
        if (tipDialog == null) {
            // The height is half the screen width; on a screen 1080 pixels wide, for example, the
            // dialog is 540 pixels tall.
            tipDialog = new LoadingDialog.Builder(getActivity())
                    .setLayout(R.layout.merrand_dialog_tip)
                    .fromBottom()
                    .setCancelable(true)
                    .setSize(ConstraintLayout.LayoutParams.MATCH_PARENT, PriceFormatter.getScreenWidth(getActivity()) / 2).build();
        }
        RecyclerView recyclerView = tipDialog.findViewById(R.id.rv_tips);
        EditText etvFeeInput = tipDialog.findViewById(R.id.etv_fee_input_tip);
        TextView tvFeeUnit = tipDialog.findViewById(R.id.tv_fee_unit);
        ImageView ivTipMax = tipDialog.findViewById(R.id.iv_tip_max);
        TextView tvMaxValue = tipDialog.findViewById(R.id.tv_max_value);
        // Labels the input with the tip limit from the common setting.
        tvMaxValue.setText(String.format(getContext().getResources().getString(R.string.errand_max_tip_cost), PriceFormatter.formatPrice(tipInfo.getTipLimit())));

        if (firstOpen) etvFeeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    tvFeeUnit.setVisibility(View.VISIBLE);
                    try {
                        // A typed value above a positive limit is replaced by the limit. That
                        // setText re-enters this watcher with the capped text and runs first, and
                        // the outer call sets the warning colours after it, so the warning colours
                        // remain. A limit of 0 or less disables the cap.
                        if (tipInfo.getTipLimit() > 0 && PriceFormatter.parsePrice(String.valueOf(s)).floatValue() > tipInfo.getTipLimit()) {
                            etvFeeInput.setText(String.format(getContext().getResources().getString(R.string.money_no_unit_money),
                                    PriceFormatter.formatPrice(tipInfo.getTipLimit())));
                            ivTipMax.setColorFilter(getContext().getResources().getColor(R.color.color_limit_buy));
                            tvMaxValue.setTextColor(getContext().getResources().getColor(R.color.color_limit_buy));
                        } else {
                            ivTipMax.setColorFilter(getContext().getResources().getColor(R.color.r_color_assist_3));
                            tvMaxValue.setTextColor(getContext().getResources().getColor(R.color.r_color_assist_3));
                        }
                        // Only a positive parsed amount replaces tipAmount, so typing 0 keeps the
                        // earlier amount. A parse failure sets it to 0.
                        if (!TextUtils.isEmpty(etvFeeInput.getText().toString())) {
                            long tempTip = PriceFormatter.parsePrice(etvFeeInput.getText().toString().trim()).longValue();
                            if (tempTip > 0)
                                tipAmount = tempTip;
                        }
                    } catch (Exception e) {
                        DebugLog.error("ex-->");
                        tipAmount = 0;
                    }
                } else {
                    // Clearing the box drops the tip only when no preset is selected, so a chosen
                    // preset survives the clearing that its own handler triggers.
                    if (selectedTipIndex <= 0)
                        tipAmount = 0;
                    tvFeeUnit.setVisibility(View.GONE);
                }
                // Puts the caret at the end, which matters after the capped text replaces what was
                // typed.
                etvFeeInput.setSelection(etvFeeInput.getText().toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows the presets in three columns, with a new adapter on every open. Without presets,
        // the grid is hidden.
        if (tipInfo.getTipList() != null && tipInfo.getTipList().size() > 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            ExtraFeeAdapter tipAdapter = new ExtraFeeAdapter(tipInfo.getTipList(), getContext(), new ExtraFeeAdapter.OnFeeSelectListener() {
                @Override
                public void onFeeSelected(int index, long tipValue) {
                    selectedTipIndex = index;
                    if (selectedTipIndex > 0) {
                        tipAmount = tipValue;
                    } else {
                        tipAmount = 0;
                    }
                    // Clearing the box re-enters the input watcher with empty text. Since
                    // selectedTipIndex is already set, a preset above index 0 keeps its amount and
                    // index 0 resets it.
                    etvFeeInput.setText("");
                }
            });
            // Highlights the earlier preset only while the request carries a positive tip. That
            // tip may have been replaced by the value from the latest quote.
            if (requestBody.getTip() > 0) {
                tipAdapter.setSelectedPosition(selectedTipIndex);
            }
            recyclerView.setAdapter(tipAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        tipDialog.findViewById(R.id.tv_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming shows the pending tip, stores it in the request and asks for a quote.
                // When the form is incomplete, the quote is skipped and only the tip is saved.
                tvTip.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(tipAmount)));
                requestBody.setTip(tipAmount);
                tipDialog.dismiss();
                calculateFee();
            }
        });
        tipDialog.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * Writes the quoted tip, errand fee, total and arrival time back into the request, so a later
     * order creation sends the quoted values. It then updates the total, the distance, the arrival
     * row (hidden when the time is 0), the summary row and the detail lines.
     */
    @Override
    public void onCalFeeSuccess(ErrandOrderFeeSendResult errandOrderFeeSendResult) {
        DebugLog.log("onCalFeeSuccess");
        requestBody.setTip(errandOrderFeeSendResult.getTip());
        requestBody.setErrandFee(errandOrderFeeSendResult.getErrandTotalFee());
        requestBody.setTotalFee(errandOrderFeeSendResult.getTotalFee());
        requestBody.setDeliveryTime(errandOrderFeeSendResult.getEstimatedArrivalTime());
        tvTotalPayPrice.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(errandOrderFeeSendResult.getTotalFee())));
        if (errandOrderFeeSendResult.getDistance() != null) {
            // The distance is shown with two decimals and a Km suffix, and is left unchanged when
            // the quote has none.
            tvDistance.setText(String.format("%1$.2fKm", PriceFormatter.formatDistance(errandOrderFeeSendResult.getDistance().doubleValue())));
        }
        if (errandOrderFeeSendResult.getEstimatedArrivalTime() != 0) {
            tvExpectedDeliveryTime.setText(DateUtils.formatDayTime(errandOrderFeeSendResult.getEstimatedArrivalTime()));
            layoutDeliveryTime.setVisibility(View.VISIBLE);
        } else {
            layoutDeliveryTime.setVisibility(View.GONE);
        }
        layoutOrderDetail.setVisibility(View.VISIBLE);
        // The detail flag follows the panel, so the next tap on the summary toggles what is shown.
        orderDetailExpanded = layoutDialog.getVisibility() == View.VISIBLE;
        tvPaotuiFee.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(errandOrderFeeSendResult.getErrandTotalFee())));
        tvTipInDialog.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(errandOrderFeeSendResult.getTip())));
    }

    /**
     * Opens payment for the new order with its id, bill number, total, a fixed pay type and the
     * item label as subject, using request code 12. The order is kept for that result. A null
     * order does nothing and shows no message.
     */
    @Override
    public void onCreateOrderSuccess(ErrandOrder errandOrder) {
        if (errandOrder != null) {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("orderId", errandOrder.getId());
            intent.putExtra("bilNum", errandOrder.getBillNum());
            intent.putExtra("order_price", errandOrder.getTotalFee());
            intent.putExtra("payType", 28);
            intent.putExtra("order_subject", tvItemInfo.getText().toString());
            startActivityForResult(intent, 12);
            this.errandOrder = errandOrder;
        }
    }

    @Override
    public void onCreateOrderErr(Throwable e) {
        ToastUtils.show(activity, "error:" + ApiErrors.getErrorMessage(e));
    }

    public void refreshParentFragment() {
        // The parent is cast to ErrandRootFragment, so any other parent type throws a
        // ClassCastException; without a parent nothing happens.
        if (getParentFragment() != null) {
            DebugLog.trace();
            ((ErrandRootFragment) getParentFragment()).refreshFragment(this, 0);
        }
    }
}
