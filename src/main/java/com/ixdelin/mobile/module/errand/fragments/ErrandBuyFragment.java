/*
 * Runs a buy-for-me errand order form. It gathers what to buy, where to buy it, where to deliver
 * it, when, an estimated goods price, a tip and reference images into the single
 * ErrandOrderBuyRequest held in buyRequest. Each input handler writes into that request and, once
 * checkOrderError reports nothing missing, hands it to presenter.onCalFeeForBuy; onCalFeeSuccess
 * then copies the server's fees back into both the request and the screen. Submitting runs the
 * same pricing with needSubmit set, then creates the order, opens the pay screen with request code
 * 12, and on an OK result opens the order detail and refreshes the parent fragment. The buy
 * location is either nearby mode (type 1, filled from the device location) or designated mode
 * (type 2, picked from an address list), as allowed by ErrandSetting.
 */
package com.ixdelin.mobile.module.errand.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.functions.Consumer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.maxleap.MaxLeap;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.adapters.SelectedImageAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.base.BaseMvpFragment;
import com.ixdelin.mobile.module.common.multi_image_selector.MultiImageSelector;
import com.ixdelin.mobile.module.common.utils.AlertHelper;
import com.ixdelin.mobile.module.common.utils.DateUtils;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DisplayUtils;
import com.ixdelin.mobile.module.common.utils.ImageUploader;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.AccountHelper;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.errand.R;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderDetailActivity;
import com.ixdelin.mobile.module.errand.activities.ValuationRuleActivity;
import com.ixdelin.mobile.module.errand.adapter.ExtraFeeAdapter;
import com.ixdelin.mobile.module.errand.contracts.ErrandBuyContract;
import com.ixdelin.mobile.module.errand.contracts.presenter.ErrandBuyPresenter;
import com.ixdelin.mobile.module.errand.model.ErrandCommonSetting;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderBuyRequest;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeBuyResult;
import com.ixdelin.mobile.module.errand.model.ErrandSetting;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 帮我买
 */
public class ErrandBuyFragment extends BaseMvpFragment<ErrandBuyPresenter> implements View.OnClickListener, ErrandBuyContract.View {
    private LinearLayout feeDetailDialogLayout;
    private ConstraintLayout orderDetailDialog;
    private TextView paotuiFeeText, tipInDialogText;
    private TextView distanceText;
    private ImageView orderDetailArrow;
    private ImageView buyInfoEditIcon;
    private TextView expectedDeliveryTimeText;
    private TextView submitButton;
    private TextView expectedPriceText;
    private TextView agreementText;
    private TextView totalPayText;
    private ConstraintLayout expectedPriceLayout;
    private ConstraintLayout tipLayout;
    private ConstraintLayout voucherLayout;
    private ConstraintLayout takeTimeLayout;
    /**
     * True while the fee detail panel orderDetailDialog is shown. onClick flips it together with
     * the arrow icon, and onCalFeeSuccess resyncs it with the panel's real visibility.
     */
    private boolean orderDetailExpanded;
    private LinearLayout deliveryTimeLayout;
    private LinearLayout orderDetailLayout;
    private CheckBox agreementCheck;
    private EditText buyInfoEdit;
    private TextView sendTimeText;
    private TextView fromWhereLabel, buyLocationText, buyLocationDetailText;
    private TextView getLocationLabel, receiveLocationText, receivePersonText, receivePhoneText;
    private TextView tipText;
    private TextView nearbyBuyTypeText, designatedBuyTypeText;
    private ConstraintLayout buyAddressLayout;
    private ConstraintLayout fromWhereLayout;
    private ConstraintLayout receiveLocationLayout;
    private ConstraintLayout getLocationLayout;
    private LinearLayout buyTypeContainer;

    private EditText itemNoteEdit;
    private ErrandSetting errandSetting;
    private LoadingDialog estimatedCostDialog, tipDialog;
    /**
     * Copied from errandSetting in initDefaults. The two buy-mode flags decide which mode buttons
     * are shown and which mode is switched to first.
     */
    private boolean tipEnabled, nearbyBuyEnabled, specifiedAddressEnabled;
    private String nearbyBuyMaxMileage;
    private int buyMode = 1;
    private boolean nearbyBuyMode;
    /**
     * Tip staged by the tip dialog, in the same units as tipInfo.getTipLimit() and the preset
     * fees. It reaches buyRequest only when the dialog's confirm button is tapped, so closing the
     * dialog leaves the request's tip unchanged.
     */
    private long tipAmount;
    /**
     * Position of the last preset tapped in the tip grid. Position 0 stands for no tip, and while
     * the index is 0 or less, clearing the typed tip also drops tipAmount to 0.
     */
    private int selectedTipIndex;
    /**
     * URLs returned by ImageUploader; this list, not the local paths, is what goes into buyRequest
     * as reference images.
     */
    private List<String> selectedImageUrls = new ArrayList<>();
    private RecyclerView selectedImageList;
    private SelectedImageAdapter selectedImageAdapter;
    /**
     * Local paths of the last uploaded selection, passed back to the image selector as its origin
     * so that the earlier picks come up already selected.
     */
    private ArrayList<String> selectedImagePaths;
    private ErrandCommonSetting.TipInfoBean tipInfo;
    /**
     * Created fresh in initDefaults. Every watcher, dialog and address result writes into it, so
     * handlers that touch it assume initData has already run.
     */
    private ErrandOrderBuyRequest buyRequest;
    private Address fromAddress;
    /**
     * Kept so the receiver picker can be opened with the current address's id marked as selected.
     */
    private Address receiveAddress;
    /**
     * The order from onCreateOrderSuccess; onActivityResult reads it when the pay screen returns
     * with request code 12.
     */
    private ErrandOrder errandOrder;

    /**
     * Created anew by each startLocation call; the option set there asks for a single fix.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Looks up each view once and wires its listeners. Most taps route to this fragment's onClick,
     * while the two text inputs and the agreement link get their own handlers. Field values such
     * as buyRequest are not set here but in initData.
     */
    @Override
    protected void initView(View v) {
        DebugLog.trace();
        selectedImageList = findView(R.id.rv_selected_img);

        expectedPriceText = findView(R.id.tv_expected_to_price);
        expectedPriceLayout = findView(R.id.layout_expected_to_price);
        expectedPriceLayout.setOnClickListener(this);

        buyTypeContainer = findView(R.id.anl_buy_type);

        takeTimeLayout = findView(R.id.layout_buy_take_time);
        takeTimeLayout.setOnClickListener(this);

        buyInfoEditIcon = findView(R.id.iv_buy_info_edit);
        voucherLayout = findView(R.id.layout_voucher_info);
        voucherLayout.setOnClickListener(this);
        tipLayout = findView(R.id.layout_tip);
        tipLayout.setOnClickListener(this);

        totalPayText = findView(R.id.tv_total_pay_price);
        // The total starts at zero until the first successful pricing replaces it in
        // onCalFeeSuccess.
        totalPayText.setText(String.format(getContext().getResources().getString(R.string.errand_cost), 0f));
        distanceText = findView(R.id.tv_distance);

        expectedDeliveryTimeText = findView(R.id.tv_expected_delivery_time);
        submitButton = findView(R.id.btn_submit);
        submitButton.setOnClickListener(this);


        paotuiFeeText = findView(R.id.tv_paotui_fee);

        orderDetailDialog = findView(R.id.layout_dialog);
        tipInDialogText = findView(R.id.tv_tip_in_dialog);
        feeDetailDialogLayout = findView(R.id.layout_dialog_fee_detail);
        orderDetailLayout = findView(R.id.layout_order_detail);
        orderDetailArrow = findView(R.id.iv_top);
        orderDetailLayout.setOnClickListener(this);

        agreementText = findView(R.id.register_agreement);

        // The rule link, the divider and the fee detail layout all route to onClick. The divider
        // collapses the panel, and since onClick has no branch for the fee detail layout, a tap on
        // it changes nothing.
        findView(R.id.tv_buy_rule_fee).setOnClickListener(this);
        findView(R.id.divider_view_dialog).setOnClickListener(this);
        findView(R.id.layout_dialog_fee_detail).setOnClickListener(this);


        agreementCheck = findView(R.id.agreement_check);

        // 输入框
        buyInfoEdit = findView(R.id.etv_buy_info);
        buyInfoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pencil hint icon shows only while the goods text is empty, for example
                // hidden after the first typed character and shown again when the last one is
                // deleted.
                if (s.length() > 0) {
                    buyInfoEditIcon.setVisibility(View.GONE);
                } else {
                    buyInfoEditIcon.setVisibility(View.VISIBLE);
                }
                // Each keystroke copies the whole text into the request, so buyRequest must
                // already exist before the user types.
                buyRequest.setBuyGoodsInfo(s.toString());
                // Keeps the caret right after the changed text.
                buyInfoEdit.setSelection(start + count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deliveryTimeLayout = findView(R.id.layout_delivery_time);
        itemNoteEdit = findView(R.id.etv_item_note);
        itemNoteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The note is stored as the request's remark on every change, so the request
                // always holds the current text without a separate save step.
                buyRequest.setRemark(String.valueOf(s));
                itemNoteEdit.setSelection(start + count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendTimeText = findView(R.id.tv_buy_send_time);

        fromWhereLabel = findView(R.id.tv_buy_from_where_label);
        buyLocationText = findView(R.id.tv_buy_location_buy);
        buyLocationDetailText = findView(R.id.tv_buy_location_detail);
        buyAddressLayout = findView(R.id.layout_buy_address_from_where);
        buyAddressLayout.setOnClickListener(this);
        fromWhereLayout = findView(R.id.layout_from_where);

        getLocationLabel = findView(R.id.tv_buy_get_location_label);
        receiveLocationText = findView(R.id.tv_buy_location_receive);
        receivePersonText = findView(R.id.tv_buy_person_receive);
        receivePhoneText = findView(R.id.tv_buy_phone_receive);
        receiveLocationLayout = findView(R.id.layout_buy_receive_location);
        getLocationLayout = findView(R.id.layout_buy_get_location);
        getLocationLayout.setOnClickListener(this);

        tipText = findView(R.id.tv_tip);

        // Only the tail of the agreement sentence becomes a link. The span covers its last ten
        // characters, so a 25-character text gets a clickable range from index 15 to 25.
        String text = agreementText.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_color_high_light));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                // The agreement content is passed only when the settings carry a non-empty one,
                // while the title is always passed, so the web screen can open without content.
                if (errandSetting.getCommonSetting() != null && !TextUtils.isEmpty(errandSetting.getCommonSetting().getAgreement())) {
                    intent.putExtra("intent_key_content", errandSetting.getCommonSetting().getAgreement());
                }
                intent.putExtra(
                        "intent_key_title",
                        getString(R.string.errand_purchase_service_agreement_title));
                startActivity(intent);
            }
        };
        spannableString.setSpan(
                clickableSpan, text.length() - 10, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpan, and
        // the link would not respond.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Prefills the form from an existing order: it sets the buy location according to the order's
     * buy address type and copies every receiver field into both the labels and buyRequest.
     */
    public void showOrderInfo(ErrandOrder errandOrder) {
        if (errandOrder != null) {
            DebugLog.trace();
            fromWhereLabel.setVisibility(View.GONE);
            buyAddressLayout.setVisibility(View.VISIBLE);
            // switchBuyAddressMode is called first because it clears all buy location fields. The
            // order's address, zone and coordinates are written only afterwards, so they survive.
            if (errandOrder.getBuyAddressType() == 2) {
                switchBuyAddressMode(false);
                fromWhereLabel.setVisibility(View.GONE);
                buyAddressLayout.setVisibility(View.VISIBLE);
                buyLocationText.setText(errandOrder.getBuyAddress());
                buyLocationDetailText.setText("");

                buyRequest.setBuyZoneCode(errandOrder.getBuyZoneCode());
                buyRequest.setBuyAddress(errandOrder.getBuyAddress());
                buyRequest.setBuyLatitude(errandOrder.getBuyLatitude());
                buyRequest.setBuyLongitude(errandOrder.getBuyLongitude());
            } else if (errandOrder.getBuyAddressType() == 1) {
                // For type 1 only the mode is switched; the buy location then comes from the
                // device location rather than from the order.
                switchBuyAddressMode(true);
            }
            getLocationLabel.setVisibility(View.GONE);
            receiveLocationLayout.setVisibility(View.VISIBLE);
            receiveLocationText.setText(errandOrder.getReceiverAddress());
            receivePersonText.setText(errandOrder.getReceiverName());
            receivePhoneText.setText(errandOrder.getReceiverPhone());

            buyRequest.setReceiverAddress(errandOrder.getReceiverAddress());
            buyRequest.setReceiverAddressDetail(errandOrder.getReceiverAddressDetail());
            buyRequest.setReceiverLatitude(errandOrder.getReceiverLatitude());
            buyRequest.setReceiverLongitude(errandOrder.getReceiverLongitude());
            buyRequest.setReceiverZoneCode(errandOrder.getReceiverZoneCode());
            buyRequest.setReceiverName(errandOrder.getReceiverName());
            buyRequest.setReceiverPhone(errandOrder.getReceiverPhone());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_expected_to_price) {
            showEstimatedCostDialog();
        } else if (id == R.id.layout_order_detail) {
            if (orderDetailExpanded) {
                orderDetailDialog.setVisibility(View.GONE);
                orderDetailExpanded = false;
                orderDetailArrow.setImageResource(R.mipmap.ic_list_top);
            } else {
                orderDetailArrow.setImageResource(R.mipmap.ic_list_down);
                orderDetailDialog.setVisibility(View.VISIBLE);
                orderDetailExpanded = true;
            }
        } else if (id == R.id.layout_buy_address_from_where) {
            // Both address pickers, and submission itself, send a logged-out user to the login
            // flow instead of opening the picker.
            if (AccountHelper.getInstance().needLogin(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                Intent chooseAddressIntent = new Intent(activity, ChooseAddressActivity.class);
                chooseAddressIntent.putExtra("enableSearch", true);
                // Request code 10 marks a buy address result, which onActivityResult reads from
                // the "address" extra.
                startActivityForResult(chooseAddressIntent, 10);
            }

        } else if (id == R.id.layout_buy_get_location) {
            if (AccountHelper.getInstance().needLogin(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                Intent intent = new Intent(activity, AddressActivity.class);
                // These extras open the address list in choose mode; request code 11 marks a
                // receiver result read from "intent_address_key".
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", true);
                intent.putExtra("intent_choose_key", true);
                intent.putExtra("intent_show_selected", true);
                if (receiveAddress != null)
                    intent.putExtra("intent_selected_address_id", receiveAddress.getId());

                startActivityForResult(intent, 11);
            }

        } else if (id == R.id.layout_buy_take_time) {
            showDeliveryTimePicker();
        } else if (id == R.id.layout_voucher_info) {
            // 优惠券，暂无
        } else if (id == R.id.layout_tip) {
            showTipDialog();
        } else if (id == R.id.layout_order_detail) {
            if (orderDetailExpanded) {
                orderDetailDialog.setVisibility(View.GONE);
                orderDetailExpanded = false;
                orderDetailArrow.setImageResource(R.mipmap.ic_list_top);
            } else {
                orderDetailArrow.setImageResource(R.mipmap.ic_list_down);
                orderDetailDialog.setVisibility(View.VISIBLE);
                orderDetailExpanded = true;
            }
        } else if (id == R.id.btn_submit) {
            // Checks run in this order: missing fields first, then the agreement box, then login,
            // so the user sees the first problem that blocks submission.
            if (!TextUtils.isEmpty(checkOrderError())) {
                ToastUtils.show(activity, checkOrderError());
                return;
            }
            if (!agreementCheck.isChecked()) {
                ToastUtils.show(activity, getContext().getResources().getString(R.string.errand_read_agreement_first));
                return;
            }
            if (AccountHelper.getInstance().needLogin(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                // In nearby mode the buy address text is nulled before pricing. Its coordinates
                // stay, and checkOrderError does not require an address for type 1.
                if (buyRequest.getBuyAddressType() == 1) {
                    buyRequest.setBuyAddress(null);
                }
                // Submission goes through fee calculation first; the order is only created from
                // onCalFeeSuccess when needSubmit is true.
                submitOrderFee(true);
            }

        } else if (id == R.id.divider_view_dialog) {
            // Tapping the divider always collapses the panel and resets the flag and arrow,
            // whatever the current state.
            orderDetailDialog.setVisibility(View.GONE);
            orderDetailExpanded = false;
            orderDetailArrow.setImageResource(R.mipmap.ic_list_top);
        } else if (id == R.id.tv_buy_rule_fee) {
            Intent intent = new Intent(activity, ValuationRuleActivity.class);
            intent.putExtra("errand_type", 2);
            startActivity(intent);
            // The settings are posted as a sticky event, so the rule screen, started just before,
            // still receives them when it registers later.
            EventBus.getDefault().postSticky(errandSetting);
        }
    }

    /**
     * Both branches reset the buy zone, coordinates, address and detail, so a location from the
     * other mode never carries over. The button TextViews are created in initDefaults, which must
     * run before this method.
     */
    private void switchBuyAddressMode(boolean isNearby) {
        if (isNearby) {
            nearbyBuyMode = true;
            nearbyBuyTypeText.setTextColor(getActivity().getResources().getColor(R.color.text_color_high_light));
            nearbyBuyTypeText.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_btn_highlight_stroke_corner));

            designatedBuyTypeText.setTextColor(getActivity().getResources().getColor(R.color.r_color_major));
            designatedBuyTypeText.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_btn_cancel_stroke_corner));

            buyAddressLayout.setVisibility(View.GONE);

            // Type 1 marks nearby buying; checkOrderError then skips the buy address check.
            buyRequest.setBuyAddressType(1);
            buyRequest.setBuyZoneCode(0L);
            buyRequest.setBuyLatitude(0.0);
            buyRequest.setBuyLongitude(0.0);
            buyRequest.setBuyAddress("");
            buyRequest.setBuyAddressDetail("");
            // With the address fields just emptied, the fee can only be priced once the
            // reverse-geocoded location from locateCurrentAddress fills them.
            locateCurrentAddress();   //内部会刷新价格
        } else {
            // 指定地址购买
            buyRequest.setBuyAddressType(2);
            // Type 2 marks buying at a designated address; checkOrderError requires a non-empty
            // buy address for it.
            buyRequest.setBuyZoneCode(0L);
            buyRequest.setBuyLatitude(0.0);
            buyRequest.setBuyLongitude(0.0);
            buyRequest.setBuyAddress("");
            buyRequest.setBuyAddressDetail("");

            buyLocationText.setText("");
            buyLocationDetailText.setText("");
            fromWhereLabel.setVisibility(View.VISIBLE);
            // The layout is hidden and then shown again a few lines below; in designated mode it
            // shows with its placeholder label inside until an address is chosen.
            buyAddressLayout.setVisibility(View.GONE);

            nearbyBuyMode = false;
            buyAddressLayout.setVisibility(View.VISIBLE);

            nearbyBuyTypeText.setTextColor(getActivity().getResources().getColor(R.color.r_color_major));
            nearbyBuyTypeText.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_btn_cancel_stroke_corner));

            designatedBuyTypeText.setTextColor(getActivity().getResources().getColor(R.color.text_color_high_light));
            designatedBuyTypeText.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_btn_highlight_stroke_corner));

            // Because the buy address was just set to empty, checkOrderError fails here and
            // refreshFee does nothing; pricing resumes once an address comes back with request
            // code 10.
            refreshFee();
        }

    }

    /**
     * errandSetting is held in a field and, as JSON, in the arguments Bundle, from which initData
     * reads it back when the system has recreated the fragment.
     */
    public static ErrandBuyFragment newInstance(ErrandSetting errandSetting) {
        Bundle args = new Bundle();
        args.putString("errand_setting", CommonLibApp.getInstance().getGson().toJson(errandSetting));
        ErrandBuyFragment fragment = new ErrandBuyFragment();
        fragment.errandSetting = errandSetting;
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.merrand_fragment_help_to_buy;
    }

    @Override
    protected void initPresenter() {
        presenter = new ErrandBuyPresenter();
    }

    /**
     * Prepares the image grid, restores errandSetting if needed and then calls initDefaults, which
     * depends on errandSetting being non-null.
     */
    @Override
    protected void initData() throws NullPointerException {
        super.initData();

        // Four columns, with 8 pixels of offset on each side of every cell, so neighbouring
        // thumbnails end up 16 pixels apart.
        selectedImageList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The count check keeps the gaps from adding up if initData runs again on the same
        // RecyclerView.
        if (selectedImageList.getItemDecorationCount() == 0) {
            selectedImageList.addItemDecoration(new RecyclerView.ItemDecoration() {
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
        // The adapter gets a fresh empty path list. Its add button calls pickImages, and uploads
        // later replace the adapter's data in place.
        selectedImagePaths = new ArrayList<>();
        selectedImageAdapter = new SelectedImageAdapter(getActivity(), selectedImagePaths, new SelectedImageAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                pickImages();
            }
        });
        selectedImageList.setAdapter(selectedImageAdapter);
        // When the fragment was created through newInstance the field is already set; otherwise it
        // is rebuilt from the JSON stored under "errand_setting".
        if (errandSetting == null) {
            errandSetting = CommonLibApp.getInstance().getGson().fromJson(getArguments().getString("errand_setting"), ErrandSetting.class);
        }
        initDefaults();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /***
     * 初始化默认值
     */
    private void initDefaults() {
        // A new request is made on every call, which drops any earlier input; the type value 2 is
        // fixed for this screen.
        buyRequest = new ErrandOrderBuyRequest();
        buyRequest.setType(2);

        // The tip row's visibility is changed only when tipInfo exists, and showTipDialog reads
        // tipInfo without its own null check.
        if (errandSetting.getCommonSetting() != null) {
            tipInfo = errandSetting.getCommonSetting().getTipInfo();
            // 小费
            if (tipInfo != null) {
                tipEnabled = tipInfo.isTipSwitch();
                if (tipEnabled) {
                    tipLayout.setVisibility(View.VISIBLE);
                } else {
                    tipLayout.setVisibility(View.GONE);
                }
            }
        }

        // When the buy-address section is missing, both mode flags keep their previous values,
        // false on first use.
        if (errandSetting.getBuyAddress4Buy() != null) {
            nearbyBuyEnabled = errandSetting.getBuyAddress4Buy().isNearbyBuySwitch();
            specifiedAddressEnabled = errandSetting.getBuyAddress4Buy().isSpecifiedAddressSwitch();
            nearbyBuyMaxMileage = errandSetting.getBuyAddress4Buy().getNearbyBuyMaxMileage();
        }

        // Clearing the container first keeps the two mode buttons from being added a second time
        // if initDefaults runs again.
        if (buyTypeContainer.getChildCount() != 0) {
            buyTypeContainer.removeAllViews();
        }
        nearbyBuyTypeText = new TextView(getActivity());
        nearbyBuyTypeText.setText(getContext().getResources().getString(R.string.errand_buy_type_near));
        nearbyBuyTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBuyAddressMode(true);
            }
        });

        designatedBuyTypeText = new TextView(getActivity());
        designatedBuyTypeText.setText(getContext().getResources().getString(R.string.buy_from_designated));
        designatedBuyTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBuyAddressMode(false);
            }
        });

        // The default type decides which button comes first; without the buy-address section the
        // designated button does.
        if (errandSetting.getBuyAddress4Buy() != null && !TextUtils.isEmpty(errandSetting.getBuyAddress4Buy().getBuyAddressDefaultEnum()) && errandSetting.getBuyAddress4Buy().getBuyAddressDefaultEnum().equals("nearbyBuy")) {
            buyTypeContainer.addView(nearbyBuyTypeText);
            buyTypeContainer.addView(designatedBuyTypeText);
        } else {
            buyTypeContainer.addView(designatedBuyTypeText);
            buyTypeContainer.addView(nearbyBuyTypeText);
        }

        // With both modes enabled, the default mode is applied and the button placed second gets a
        // 10 dp left margin. If only one mode is enabled, only that button shows and it is
        // applied. If neither is, no mode is switched and the request's type stays unset, so
        // checkOrderError keeps asking for a mode.
        if (specifiedAddressEnabled && nearbyBuyEnabled) {
            if (!TextUtils.isEmpty(errandSetting.getBuyAddress4Buy().getBuyAddressDefaultEnum()) && errandSetting.getBuyAddress4Buy().getBuyAddressDefaultEnum().equals("nearbyBuy")) {
                switchBuyAddressMode(true);
                // The cast holds because addView gave the button LinearLayout params a few lines
                // above; before that call getLayoutParams would not return them.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) designatedBuyTypeText.getLayoutParams();
                layoutParams.leftMargin = DisplayUtils.dpToPx(getActivity(), 10);
                designatedBuyTypeText.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nearbyBuyTypeText.getLayoutParams();
                layoutParams.leftMargin = DisplayUtils.dpToPx(getActivity(), 10);
                nearbyBuyTypeText.setLayoutParams(layoutParams);
                switchBuyAddressMode(false);
            }

            designatedBuyTypeText.setVisibility(View.VISIBLE);
            nearbyBuyTypeText.setVisibility(View.VISIBLE);

        } else if (specifiedAddressEnabled) {
            designatedBuyTypeText.setVisibility(View.VISIBLE);
            nearbyBuyTypeText.setVisibility(View.GONE);
            switchBuyAddressMode(false);
        } else if (nearbyBuyEnabled) {
            designatedBuyTypeText.setVisibility(View.GONE);
            nearbyBuyTypeText.setVisibility(View.VISIBLE);
            switchBuyAddressMode(true);
        }

        // This runs whatever mode was chosen, but the geocoded address is applied only when the
        // request is in nearby mode.
        locateCurrentAddress();

        // The default delivery time is now plus the configured arrival minutes. For example, a
        // setting of 30 adds 60 × 1000 × 30 = 1,800,000 ms, i.e. thirty minutes from now.
        long defaultDeliveryTime = System.currentTimeMillis() + 60 * 1000 * errandSetting.getArrivalTime4Buy();
        sendTimeText.setText(DateUtils.formatDayLabel(new Date(defaultDeliveryTime)).concat(DateUtils.formatHourMinute(defaultDeliveryTime)) + " ");
        buyRequest.setDeliveryTime(defaultDeliveryTime);
    }

    /**
     * Asks for storage and camera access together. RxPermissions emits true only when all three
     * are granted, and then opens the selector, allowing up to nine images and the camera.
     */
    public void pickImages() {
        presenter.addSubscribe(new RxPermissions(getActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            MultiImageSelector.create(activity)
                                    .showCamera(true) // show camera
                                    .count(9) // max select image amount
                                    .multi()
                                    .origin(selectedImagePaths)
                                    .start(getActivity(), imageSelectorCallback);
                        } else {
                            // On refusal the system settings page for this app opens, so the user
                            // can grant the permissions by hand.
                            Uri packageUri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                            startActivity(intent);
                        }
                    }
                })
        );
    }

    /**
     * Uploads the chosen images before changing anything. If the list is empty, null or the upload
     * fails, the earlier selection and the request's image list stay as they were.
     */
    MultiImageSelector.Callback imageSelectorCallback = new MultiImageSelector.Callback() {
        @Override
        public void onSelected(final ArrayList<String> paths) {
            if (paths != null && !paths.isEmpty()) {
                showProgress();
                ImageUploader.with(activity)
                        .setPaths(paths)
                        .setCallback(new ImageUploader.Callback() {
                            @Override
                            public void onSuccess(ArrayList<String> images) {
                                hideProgress();
                                // On success the local paths, the URL list, the adapter's data and
                                // the request's image list are all replaced by the new selection,
                                // not added to it.
                                selectedImagePaths = paths;
                                selectedImageUrls = images;
                                selectedImageAdapter.getData().clear();
                                selectedImageAdapter.getData().addAll(selectedImageUrls);
                                selectedImageAdapter.notifyDataSetChanged();

                                buyRequest.setBuyGoodsReferenceImageList(selectedImageUrls);
                            }

                            @Override
                            public void onFail() {
                                hideProgress();
                                ToastUtils.show(getContext(), R.string.forum_toast_upload_fail);
                            }
                        })
                        .upload();
            }
        }
    };

    /**
     * The dialog is built once and reused. The confirm and cancel listeners are attached on each
     * opening, replacing the ones from before.
     */
    private void showEstimatedCostDialog() {
        if (estimatedCostDialog == null) {
            estimatedCostDialog = new LoadingDialog
                    .Builder(getActivity())
                    .setLayout(R.layout.merrand_dialog_estimated_cost)
                    .setSize(DisplayUtils.dpToPx(getActivity(), 360), ConstraintLayout.LayoutParams.WRAP_CONTENT) // 弹窗的宽高
                    .build();
        }

        final EditText feeInput = estimatedCostDialog.findViewById(R.id.etv_fee_input);
        View ensureText = estimatedCostDialog.findViewById(R.id.tv_ensure);
        ensureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feeValue = feeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(feeValue)) {
                    // The typed value goes through parsePrice, and its long value is both shown
                    // through formatPrice and stored as the estimate. Empty input shows a toast
                    // and keeps the dialog open.
                    expectedPriceText.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(PriceFormatter.parsePrice(feeValue).longValue())));
                    buyRequest.setBuyGoodsEstimateFee(PriceFormatter.parsePrice(feeValue).longValue());  // 单位：分
                    estimatedCostDialog.dismiss();
                } else {
                    ToastUtils.show(activity, "请输入金额！");
                }
            }
        });
        View cancelText = estimatedCostDialog.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is a reset, not just a close: the shown estimate and the request's
                // estimate go to zero and the input is cleared.
                expectedPriceText.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(PriceFormatter.toCents(0.0).longValue())));
                buyRequest.setBuyGoodsEstimateFee(0L);
                feeInput.setText("");
                estimatedCostDialog.dismiss();
            }
        });

        estimatedCostDialog.show();
    }


    /**
     * Shows a bottom sheet at half the screen height where a tip is either picked from the presets
     * or typed. Choices only adjust tipAmount until confirm writes it to the request and prices
     * the order again.
     */
    private void showTipDialog() {
        // Recorded before the lazy build so that the one-time watcher setup below can tell whether
        // this is the first opening.
        boolean firstOpen = tipDialog == null;
        if (tipDialog == null) {
            tipDialog = new LoadingDialog
                    .Builder(getActivity())
                    .setLayout(R.layout.merrand_dialog_tip)
                    .fromBottom()
                    .setCancelable(true)
                    .setSize(ConstraintLayout.LayoutParams.MATCH_PARENT, PriceFormatter.getScreenHeight(getActivity()) / 2) // 弹窗的宽高
                    .build();
        }

        RecyclerView tipList = tipDialog.findViewById(R.id.rv_tips);
        final EditText tipInput = tipDialog.findViewById(R.id.etv_fee_input_tip);
        final TextView tipUnit = tipDialog.findViewById(R.id.tv_fee_unit);
        final TextView tipMax = tipDialog.findViewById(R.id.tv_max_value);
        ImageView imageView = tipDialog.findViewById(R.id.iv_tip_max);
        // tipLimit is read unconditionally, so tipInfo must be non-null here, which initDefaults's
        // visibility rule supplies for the tip row.
        tipMax.setText(String.format(getContext().getResources().getString(R.string.errand_max_tip_cost), PriceFormatter.formatPrice(tipInfo.getTipLimit())));

        // The dialog is reused, so its input gets the watcher on the first opening only.
        if (firstOpen) tipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    tipUnit.setVisibility(View.VISIBLE);

                    try {
                        // A limit of 0 or less turns the cap off. Above a positive limit, the
                        // input is rewritten to the limit itself; that setText calls this watcher
                        // again, and the second pass sees a value equal to the limit and takes the
                        // else branch.
                        if (tipInfo.getTipLimit() > 0 && PriceFormatter.parsePrice(String.valueOf(s)).floatValue() > tipInfo.getTipLimit()) {
                            tipInput.setText(String.format(getContext().getResources().getString(R.string.money_no_unit_money), PriceFormatter.formatPrice(tipInfo.getTipLimit())));
                            imageView.setColorFilter(getContext().getResources().getColor(R.color.color_limit_buy));
                            tipMax.setTextColor(getContext().getResources().getColor(R.color.color_limit_buy));
                        } else {
                            imageView.setColorFilter(getContext().getResources().getColor(R.color.r_color_assist_3));
                            tipMax.setTextColor(getContext().getResources().getColor(R.color.r_color_assist_3));
                        }

                        // The tip is re-read from the possibly capped text. A value of 0 or less
                        // leaves tipAmount as it was, so typing "0" does not clear an earlier
                        // amount.
                        if (!TextUtils.isEmpty(tipInput.getText().toString())) {
                            long tip = PriceFormatter.parsePrice(tipInput.getText().toString().trim()).longValue();
                            if (tip > 0) {
                                tipAmount = tip;
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.error("ex-->");
                        tipAmount = 0;
                    }
                } else {
                    // Clearing the input keeps a preset tip when a preset past position 0 was
                    // chosen, because tapping a preset clears the input itself.
                    if (selectedTipIndex <= 0) {
                        tipAmount = 0;
                    }
                    tipUnit.setVisibility(View.GONE);
                }
                // The caret is put at the end every time, including after the cap has replaced the
                // text.
                tipInput.setSelection(tipInput.getText().toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The preset grid is rebuilt with a new adapter on each opening; with no presets the grid
        // is hidden and only typing is possible.
        if (tipInfo.getTipList() != null && tipInfo.getTipList().size() > 0) {
            tipList.setLayoutManager(new GridLayoutManager(getContext(), 3));
            ExtraFeeAdapter tipAdapter = new ExtraFeeAdapter(tipInfo.getTipList(), getContext(), new ExtraFeeAdapter.OnFeeSelectListener() {
                @Override
                public void onFeeSelected(int position, long fee) {
                    // The index is set before the input is cleared, so the watcher's empty-text
                    // branch already sees the new index. For example, choosing position 2 keeps
                    // its fee instead of resetting tipAmount to 0.
                    selectedTipIndex = position;
                    if (position > 0) {
                        tipAmount = fee;
                    } else {
                        tipAmount = 0;
                    }
                    tipInput.setText("");
                }
            });

            // The earlier preset is marked again only once the request carries a tip, either
            // confirmed here or copied from a pricing result.
            if (buyRequest.getTip() > 0) {
                tipAdapter.setSelectedPosition(selectedTipIndex);
            }
            tipList.setAdapter(tipAdapter);
        } else {
            tipList.setVisibility(View.GONE);
        }

        TextView ensureText = tipDialog.findViewById(R.id.tv_ensure);
        ensureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipText.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(tipAmount)));
                buyRequest.setTip(tipAmount);

                tipDialog.dismiss();

                refreshFee();
            }
        });
        // Closing only dismisses, so tipAmount keeps whatever was staged and will apply on the
        // next confirm.
        View closeIcon = tipDialog.findViewById(R.id.iv_dismiss);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });

        tipDialog.show();
    }

    /**
     * Shows the picked day label with its hour and minute, stores the timestamp as the delivery
     * time and prices the order again.
     */
    ChooseTimeDialog.OnTimeSelectedListener timePickerCallback = new ChooseTimeDialog.OnTimeSelectedListener() {
        @Override
        public void onTimeSelected(String day, long timeStamp) {
            DebugLog.log(day + "------time-->" + timeStamp);
            sendTimeText.setText(day.concat(DateUtils.formatHourMinute(timeStamp)));
            buyRequest.setDeliveryTime(timeStamp);
            refreshFee();
        }
    };


    /**
     * The picker's offset equals the same arrival minutes used for the default delivery time in
     * initDefaults.
     */
    private void showDeliveryTimePicker() {
        new ChooseTimeDialog().setListener(timePickerCallback).setMode(2).setOffsetMinutes(errandSetting.getArrivalTime4Buy()).show(getChildFragmentManager(), ChooseTimeDialog.class.getSimpleName());
    }


    /**
     * Fills the nearby buy location from the device position. It runs only when the
     * current_location_address resource is true and location is available; without a cached
     * position it asks for permission, locates once and then calls back into this method.
     */
    private void locateCurrentAddress() {
        if (getResources().getBoolean(R.bool.current_location_address) && LocationUtils.isLocationAvailable(activity)) {
            if (CommonLibApp.getInstance().getLatLng() != null) {
                CommonApiManager.getInstance().getAddressByLatLng(
                        CommonLibApp.getInstance().getLatLng().latitude,
                        CommonLibApp.getInstance().getLatLng().longitude,
                        new ApiCallbacks.ApiCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleAddress((Address) result);
                            }

                            public void handleAddress(Address address) {
                                // An address without a zone address or without a street is
                                // ignored, leaving the request's buy location empty.
                                if (!TextUtils.isEmpty(address.getZoneAddress())) {
                                    if (address.getStreet() != null) {
                                        if (buyRequest.getBuyAddressType() == 1) {
                                            // 自动定位，只刷新就近购买地址
                                            buyRequest.setBuyAddress(address.getBuildingAndStreetNum());
                                            buyRequest.setBuyAddressDetail(address.getDetailAddress());
                                            buyRequest.setBuyLatitude(address.getLatitude());
                                            buyRequest.setBuyLongitude(address.getLongitude());
                                            // The fee refreshes only when the order is complete.
                                            // Otherwise the first missing field is shown, for
                                            // example the destination before one has been chosen.
                                            if (TextUtils.isEmpty(checkOrderError())) {
                                                refreshFee();
                                            } else {
                                                ToastUtils.show(activity, checkOrderError());
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFail(Throwable e) {

                            }
                        });
            } else {
                // The location fix stored by startLocation brings the flow back here with a cached
                // position, so this branch is reached at most once per successful fix.
                requestLocationPermission();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // RxPermissions is tied to this fragment. A refusal posts a LocateFail event instead of
        // showing anything here.
        presenter.addSubscribe(new RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        DebugLog.log("RxPermissions granted " + granted);
                        if (granted) {
                            startLocation();
                        } else {
                            EventBus.getDefault().post(new AMEvent.LocateFail());
                        }
                    }
                }));
    }


    /**
     * Starts a one-time location request through the AMap client using the application context.
     * The listener stores the fix app-wide and runs locateCurrentAddress again to reverse-geocode
     * it.
     */
    private void startLocation() {
        // 异步获取定位结果
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        // 初始化AMapLocationClient并设置参数
        locationClient = new AMapLocationClient(MaxLeap.getApplicationContext());
        // The option must be attached before the listener and the start call, or the request would
        // not run as a single fix with address data.
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                DebugLog.log("onLocationChanged : " + location);
                if (location != null) {
                    // An error code of 0 marks a usable fix; any other code shows the SDK's error
                    // text in an alert and leaves the cached position unset.
                    if (location.getErrorCode() == 0) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        CommonLibApp.getInstance().setLatLng(latLng);
                        // The cached position is set first, so this call takes the reverse-geocode
                        // branch instead of asking for permission again.
                        locateCurrentAddress();
                    } else {
                        DebugLog.log("location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                        AlertHelper.show(activity, location.getErrorInfo(), true);
                    }
                }
            }
        });
        //启动定位
        locationClient.startLocation();
    }


    /**
     * Only OK results are handled. Code 10 fills the buy address, code 11 the receiver, and code
     * 12, from the pay screen, opens the order detail. Each address result prices the order again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10 && data != null) {
                DebugLog.log("REQUEST_FROM_WHERE");
                // getExtras is dereferenced directly, so an OK result without extras would throw;
                // a null address just leaves the form unchanged.
                fromAddress = (Address) data.getExtras().getSerializable("address");
                if (fromAddress != null) {
                    fromWhereLabel.setVisibility(View.GONE);
                    buyAddressLayout.setVisibility(View.VISIBLE);
                    buyRequest.setBuyZoneCode(fromAddress.getZoneCode());
                    buyLocationText.setText(fromAddress.getBuildingAndStreetNum());
                    buyLocationDetailText.setText(fromAddress.getDetailAddress());

                    buyRequest.setBuyAddress(fromAddress.getBuildingAndStreetNum());
                    buyRequest.setBuyAddressDetail(fromAddress.getDetailAddress());
                    buyRequest.setBuyLatitude(fromAddress.getLatitude());
                    buyRequest.setBuyLongitude(fromAddress.getLongitude());

                    refreshFee();
                }

            } else if (requestCode == 11 && data != null) {
                // The receiver is kept in receiveAddress so the next opening of the picker can
                // mark it as selected.
                DebugLog.log("REQUEST_GO_TO");
                receiveAddress = (Address) data.getExtras().getSerializable("intent_address_key");
                if (receiveAddress != null) {
                    getLocationLabel.setVisibility(View.GONE);
                    receiveLocationLayout.setVisibility(View.VISIBLE);
                    receiveLocationText.setText(receiveAddress.getBuildingAndStreetNum());
                    receivePersonText.setText(receiveAddress.getName());
                    receivePhoneText.setText(receiveAddress.getTel());

                    buyRequest.setReceiverAddress(receiveAddress.getBuildingAndStreetNum());
                    buyRequest.setReceiverAddressDetail(receiveAddress.getDetailAddress());
                    buyRequest.setReceiverLatitude(receiveAddress.getLatitude());
                    buyRequest.setReceiverLongitude(receiveAddress.getLongitude());

                    buyRequest.setReceiverZoneCode(receiveAddress.getZoneCode());
                    buyRequest.setReceiverName(receiveAddress.getName());
                    buyRequest.setReceiverPhone(receiveAddress.getTel());

                    refreshFee();
                }
            } else if (requestCode == 12 && errandOrder != null) {
                // The detail screen opens with the order's bill number and type, and the parent
                // fragment is then asked to refresh.
                DebugLog.log("mErrandOrder");
                Intent intent = new Intent(getActivity(), ErrandOrderDetailActivity.class);
                intent.putExtra("bill_num", errandOrder.getBillNum());
                intent.putExtra("type", errandOrder.getType());
                startActivity(intent);

                notifyParentRefresh();
            }
        }
    }


    /**
     * Returns the first missing item as a message, or an empty string when the request is
     * complete. Every caller treats empty as valid, and each call also logs the whole request as
     * JSON.
     */
    private String checkOrderError() {
        DebugLog.log(CommonLibApp.getInstance().getGson().toJson(buyRequest));
        // A type of 0 means no buy mode was applied, since switchBuyAddressMode only ever sets 1
        // or 2.
        if (buyRequest.getBuyAddressType() == 0) {
            return "请选择就近购买还是指定地址购买";
        } else if (buyRequest.getBuyAddressType() == 2 && TextUtils.isEmpty(buyRequest.getBuyAddress())) {
            return "请选择购买地址";
        } else if (TextUtils.isEmpty(buyRequest.getReceiverAddress())) {
            return "请选择送达目的地";
        } else if (buyRequest.getDeliveryTime() == 0) {
            return "请选择送达时间！";
        }

        return "";
    }

    /**
     * Prices the order quietly: an incomplete request is skipped with no message, unlike
     * submitOrderFee.
     */
    public void refreshFee() {
        if (TextUtils.isEmpty(checkOrderError())) {
            presenter.onCalFeeForBuy(buyRequest, false);
        }
    }

    /**
     * Same check as refreshFee, but a failure is shown as a toast and needSubmit is passed on so
     * that a successful pricing can go on to create the order.
     */
    public void submitOrderFee(boolean needSubmit) {
        if (TextUtils.isEmpty(checkOrderError())) {
            presenter.onCalFeeForBuy(buyRequest, needSubmit);
        } else {
            ToastUtils.show(activity, checkOrderError());
        }
    }

    /**
     * Pricing result handler shared by refresh and submit. After updating the request and the
     * labels, it creates the order only when needSubmit is true and the goods text is non-blank.
     */
    @Override
    public void onCalFeeSuccess(ErrandOrderFeeBuyResult result, boolean needSubmit) {
        // Tip, fees and delivery time are copied back from the server result, so the request keeps
        // whatever the server calculated; an arrival time of 0 means none was estimated, and the
        // delivery time chosen stays.
        buyRequest.setTip(result.getTip());
        buyRequest.setErrandFee(result.getErrandTotalFee());
        buyRequest.setTotalFee(result.getTotalFee());
        if (result.getEstimatedArrivalTime() != 0) {
            buyRequest.setDeliveryTime(result.getEstimatedArrivalTime());
        }

        // The total, the errand fee and the tip labels all use the same errand_cost format on
        // values passed through formatPrice.
        totalPayText.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(result.getTotalFee())));
        if (result.getDistance() != null) {
            // Distance is converted with formatDistance and shown with two decimals, for example
            // 2.35Km.
            distanceText.setText(String.format("%1$.2fKm", PriceFormatter.formatDistance(result.getDistance().doubleValue())));
        }

        // When no arrival time is returned, the whole delivery time row is hidden rather than
        // showing an old value.
        if (result.getEstimatedArrivalTime() != 0) {
            expectedDeliveryTimeText.setText(DateUtils.formatDayTime(result.getEstimatedArrivalTime()));
            deliveryTimeLayout.setVisibility(View.VISIBLE);
        } else {
            deliveryTimeLayout.setVisibility(View.GONE);
        }

        orderDetailLayout.setVisibility(View.VISIBLE);
        // The expanded flag follows the detail panel, so the next tap on the order detail toggles
        // what is on screen.
        orderDetailExpanded = orderDetailDialog.getVisibility() == View.VISIBLE;

        paotuiFeeText.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(result.getErrandTotalFee())));
        tipInDialogText.setText(String.format(activity.getResources().getString(R.string.errand_cost), PriceFormatter.formatPrice(result.getTip())));

        // The goods description is checked only at this point, so a submit with an empty
        // description still prices and updates the screen before the toast appears.
        if (needSubmit) {
            if (TextUtils.isEmpty(buyInfoEdit.getText().toString().trim())) {
                ToastUtils.show(getContext(), "请输入需要购买的物品信息！");
            } else {
                presenter.createOrderForBuy(buyRequest);
            }
        }
    }

    /**
     * Turns the pricing error into a message through ApiErrors and shows it with the base class's
     * showError.
     */
    @Override
    public void onCalFeeErr(Throwable ex) {
        showError(ApiErrors.getErrorMessage(ex));
    }

    /**
     * Opens the pay screen with the order's id, bill number and total, plus the goods text as the
     * subject; request code 12 brings the result back to onActivityResult.
     */
    @Override
    public void onCreateOrderSuccess(ErrandOrder errandOrder) {
        if (errandOrder != null) {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("orderId", errandOrder.getId());//订单Id
            intent.putExtra("bilNum", errandOrder.getBillNum());//账单Id
            intent.putExtra("order_price", errandOrder.getTotalFee());//账单金额
            intent.putExtra("payType", 28);//支付类型

            intent.putExtra("order_subject", buyInfoEdit.getText().toString());// 购买商品名称
            startActivityForResult(intent, 12);
            // Assigned after the start call but before any result can come back, so requestCode 12
            // handling finds the order set.
            this.errandOrder = errandOrder;
        }
    }

    /**
     * Order creation errors arrive as ready text and are shown as a toast.
     */
    @Override
    public void onCreateOrderErr(String err) {
        ToastUtils.show(activity, err);
    }

    /**
     * 通知父Fragment刷新
     */
    public void notifyParentRefresh(){
        // The parent is cast to ErrandRootFragment, so this assumes that fragment type hosts this
        // one; any other parent would throw a ClassCastException.
        if(getParentFragment() != null) {
            DebugLog.trace();
            ((ErrandRootFragment) getParentFragment()).refreshFragment(this, 1);
        }
    }

}
