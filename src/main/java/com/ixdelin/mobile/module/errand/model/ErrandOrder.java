/*
 * One errand order as a flat bean: who and where the receiver is, where goods are picked up or
 * bought, timestamps for each stage, fee amounts, payment, refund and status codes. Most fields
 * have a getter and setter pair, but a few are read-only and can be filled only by direct field
 * writes. It implements Serializable so a whole order can be passed as one object, for example
 * between screens, and every field is a primitive, a String or a List of String.
 */
package com.ixdelin.mobile.module.errand.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object succeeds only if the List instances in it are themselves
 * serializable, as ArrayList is. Custom or unmodifiable list types need the same check.
 */
public class ErrandOrder implements Serializable {

    /**
     * Stored as a long with no unit set here. Keep the same unit as the other time fields
     * (payTime, deliveryTime and the rest) when comparing them.
     */
    private long createdAt;
    private String id;
    private String billNum;
    private String memberId;
    private String sysUserId;
    private int shopChannel;
    private int type;

    /**
     * Receiver contact and location. The coordinates are doubles that default to 0.0, so 0.0
     * cannot tell "not set" apart from a real coordinate.
     */
    private String receiverName;
    private String receiverPhone;
    private String receiverAddress;
    private String receiverAddressDetail;
    private int receiverZoneCode;
    private double receiverLatitude;
    private double receiverLongitude;

    /**
     * Pickup side for a send order, with the same layout as the receiver block plus a pickup time,
     * a goods type and a maximum weight.
     */
    private String sendPickUpName;
    private String sendPickUpPhone;
    private String sendPickUpAddress;
    private String sendPickUpAddressDetail;
    private int sendPickUpZoneCode;
    private double sendPickUpLatitude;
    private double sendPickUpLongitude;
    private long sendPickUpTime;
    private String sendGoodsType;
    private int sendGoodsMaxWeight;

    /**
     * Purchase side for a buy order: where the goods are bought, what was asked for, and the money
     * spent on the goods. This payment is separate from the order's own payment fields further
     * down.
     */
    private int buyAddressType;
    private int buyZoneCode;
    private String buyAddress;
    private double buyLatitude;
    private double buyLongitude;
    private String buyGoodsInfo;
    /**
     * Three separate amounts: the estimate given when ordering, the actual price of the goods, and
     * the amount actually paid for them. Nothing here keeps them equal, so read the one you need
     * rather than assuming they match.
     */
    private long buyGoodsEstimateFee;
    private long buyGoodsActualFee;
    private long buyGoodsActualPay;
    private String buyGoodsTargetTradeNo;
    private int buyGoodsPayType;
    private long buyGoodsPayTime;
    /**
     * Boolean flag about payment for the goods. It is separate from buyGoodsPayTime, and the class
     * keeps no link between the two.
     */
    private boolean buyGoodsPayment;
    /**
     * Both image lists are read-only here and can be null when the order has no images, so guard
     * before iterating.
     */
    private List<String> buyGoodsActualImageList;
    private List<String> buyGoodsReferenceImageList;

    /**
     * Planned delivery time, then the recorded delivery, pickup and acceptance times. Each is 0
     * until set, so a 0 value means that stage has no recorded time yet.
     */
    private long deliveryTime;
    private long actualDeliveryTime;
    private long actualPickUpTime;
    private long receivingOrderTime;

    /**
     * The tip, the errand fee and the total are separate longs. No method here recomputes totalFee
     * from the others, so changing one of them does not update the total.
     */
    private long tip;
    private long errandFee;
    private long totalFee;
    private String remark;

    /**
     * Payment of the order itself: trade number, payment type code, time and amount.
     */
    private String targetTradeNo;
    private int payType;
    private long payTime;
    private long payAmount;

    /**
     * Refund state is an int code, and the failure reason is free text that may be null.
     */
    private int refundStatus;
    private String refundFailedReason;

    /**
     * Read-only. It has a getter but no setter, so it can only come from a direct field write such
     * as deserialization.
     */
    private long nonPaymentLastTime;

    /**
     * Status is a raw int. No constants for it are defined in this class.
     */
    private int status;

    /**
     * Nickname and phone of the user behind sysUserId. They are kept next to the id so they can be
     * shown without another lookup.
     */
    private String sysUserNickname;
    private String sysUserPhone;

    public String getSysUserPhone() {
        return sysUserPhone;
    }

    public void setSysUserPhone(String sysUserPhone) {
        this.sysUserPhone = sysUserPhone;
    }

    public String getSysUserNickname() {
        return sysUserNickname;
    }

    public void setSysUserNickname(String sysUserNickname) {
        this.sysUserNickname = sysUserNickname;
    }

    /**
     * Unlike the other buy-address fields, buyZoneCode has no setter, so code that builds an order
     * by hand cannot set it.
     */
    public int getBuyZoneCode() {
        return buyZoneCode;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getSysUserId() {
        return sysUserId;
    }

    public void setSysUserId(String sysUserId) {
        this.sysUserId = sysUserId;
    }

    public int getShopChannel() {
        return shopChannel;
    }

    public void setShopChannel(int shopChannel) {
        this.shopChannel = shopChannel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getReceiverLongitude() {
        return receiverLongitude;
    }

    public void setReceiverLongitude(double receiverLongitude) {
        this.receiverLongitude = receiverLongitude;
    }

    public double getReceiverLatitude() {
        return receiverLatitude;
    }

    public void setReceiverLatitude(double receiverLatitude) {
        this.receiverLatitude = receiverLatitude;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverAddressDetail() {
        return receiverAddressDetail;
    }

    public void setReceiverAddressDetail(String receiverAddressDetail) {
        this.receiverAddressDetail = receiverAddressDetail;
    }

    public int getReceiverZoneCode() {
        return receiverZoneCode;
    }

    public void setReceiverZoneCode(int receiverZoneCode) {
        this.receiverZoneCode = receiverZoneCode;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public double getSendPickUpLongitude() {
        return sendPickUpLongitude;
    }

    public void setSendPickUpLongitude(double sendPickUpLongitude) {
        this.sendPickUpLongitude = sendPickUpLongitude;
    }

    public double getSendPickUpLatitude() {
        return sendPickUpLatitude;
    }

    public void setSendPickUpLatitude(double sendPickUpLatitude) {
        this.sendPickUpLatitude = sendPickUpLatitude;
    }

    public String getSendPickUpAddress() {
        return sendPickUpAddress;
    }

    public void setSendPickUpAddress(String sendPickUpAddress) {
        this.sendPickUpAddress = sendPickUpAddress;
    }

    public String getSendPickUpAddressDetail() {
        return sendPickUpAddressDetail;
    }

    public void setSendPickUpAddressDetail(String sendPickUpAddressDetail) {
        this.sendPickUpAddressDetail = sendPickUpAddressDetail;
    }

    public int getSendPickUpZoneCode() {
        return sendPickUpZoneCode;
    }

    public void setSendPickUpZoneCode(int sendPickUpZoneCode) {
        this.sendPickUpZoneCode = sendPickUpZoneCode;
    }

    public String getSendPickUpPhone() {
        return sendPickUpPhone;
    }

    public void setSendPickUpPhone(String sendPickUpPhone) {
        this.sendPickUpPhone = sendPickUpPhone;
    }

    public String getSendPickUpName() {
        return sendPickUpName;
    }

    public void setSendPickUpName(String sendPickUpName) {
        this.sendPickUpName = sendPickUpName;
    }

    public long getSendPickUpTime() {
        return sendPickUpTime;
    }

    public void setSendPickUpTime(long sendPickUpTime) {
        this.sendPickUpTime = sendPickUpTime;
    }

    public String getSendGoodsType() {
        return sendGoodsType;
    }

    public void setSendGoodsType(String sendGoodsType) {
        this.sendGoodsType = sendGoodsType;
    }

    public int getSendGoodsMaxWeight() {
        return sendGoodsMaxWeight;
    }

    public void setSendGoodsMaxWeight(int sendGoodsMaxWeight) {
        this.sendGoodsMaxWeight = sendGoodsMaxWeight;
    }

    public int getBuyAddressType() {
        return buyAddressType;
    }

    public void setBuyAddressType(int buyAddressType) {
        this.buyAddressType = buyAddressType;
    }

    public String getBuyAddress() {
        return buyAddress;
    }

    public void setBuyAddress(String buyAddress) {
        this.buyAddress = buyAddress;
    }

    public double getBuyLongitude() {
        return buyLongitude;
    }

    public void setBuyLongitude(double buyLongitude) {
        this.buyLongitude = buyLongitude;
    }

    public double getBuyLatitude() {
        return buyLatitude;
    }

    public void setBuyLatitude(double buyLatitude) {
        this.buyLatitude = buyLatitude;
    }

    public String getBuyGoodsInfo() {
        return buyGoodsInfo;
    }

    public void setBuyGoodsInfo(String buyGoodsInfo) {
        this.buyGoodsInfo = buyGoodsInfo;
    }

    public long getBuyGoodsEstimateFee() {
        return buyGoodsEstimateFee;
    }

    public void setBuyGoodsEstimateFee(long buyGoodsEstimateFee) {
        this.buyGoodsEstimateFee = buyGoodsEstimateFee;
    }

    public long getBuyGoodsActualFee() {
        return buyGoodsActualFee;
    }

    public void setBuyGoodsActualFee(long buyGoodsActualFee) {
        this.buyGoodsActualFee = buyGoodsActualFee;
    }

    public long getBuyGoodsActualPay() {
        return buyGoodsActualPay;
    }

    public void setBuyGoodsActualPay(long buyGoodsActualPay) {
        this.buyGoodsActualPay = buyGoodsActualPay;
    }

    public String getBuyGoodsTargetTradeNo() {
        return buyGoodsTargetTradeNo;
    }

    public void setBuyGoodsTargetTradeNo(String buyGoodsTargetTradeNo) {
        this.buyGoodsTargetTradeNo = buyGoodsTargetTradeNo;
    }

    public int getBuyGoodsPayType() {
        return buyGoodsPayType;
    }

    public void setBuyGoodsPayType(int buyGoodsPayType) {
        this.buyGoodsPayType = buyGoodsPayType;
    }

    public long getBuyGoodsPayTime() {
        return buyGoodsPayTime;
    }

    public void setBuyGoodsPayTime(long buyGoodsPayTime) {
        this.buyGoodsPayTime = buyGoodsPayTime;
    }

    public boolean isBuyGoodsPayment() {
        return buyGoodsPayment;
    }

    public void setBuyGoodsPayment(boolean buyGoodsPayment) {
        this.buyGoodsPayment = buyGoodsPayment;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public long getActualDeliveryTime() {
        return actualDeliveryTime;
    }

    public void setActualDeliveryTime(long actualDeliveryTime) {
        this.actualDeliveryTime = actualDeliveryTime;
    }

    public long getActualPickUpTime() {
        return actualPickUpTime;
    }

    public void setActualPickUpTime(long actualPickUpTime) {
        this.actualPickUpTime = actualPickUpTime;
    }

    public long getReceivingOrderTime() {
        return receivingOrderTime;
    }

    public void setReceivingOrderTime(long receivingOrderTime) {
        this.receivingOrderTime = receivingOrderTime;
    }

    public long getTip() {
        return tip;
    }

    public void setTip(long tip) {
        this.tip = tip;
    }

    public long getErrandFee() {
        return errandFee;
    }

    public void setErrandFee(long errandFee) {
        this.errandFee = errandFee;
    }

    public long getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(long totalFee) {
        this.totalFee = totalFee;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTargetTradeNo() {
        return targetTradeNo;
    }

    public void setTargetTradeNo(String targetTradeNo) {
        this.targetTradeNo = targetTradeNo;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public long getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(long payAmount) {
        this.payAmount = payAmount;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getRefundFailedReason() {
        return refundFailedReason;
    }

    public void setRefundFailedReason(String refundFailedReason) {
        this.refundFailedReason = refundFailedReason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored list reference itself, so any change a caller makes to the list also
     * changes this order.
     */
    public List<String> getBuyGoodsActualImageList() {
        return buyGoodsActualImageList;
    }

    /**
     * Returns the stored reference in the same way as the actual-image list.
     */
    public List<String> getBuyGoodsReferenceImageList() {
        return buyGoodsReferenceImageList;
    }

    /**
     * Read-only, and 0 when the field was never set.
     */
    public long getNonPaymentLastTime() {
        return nonPaymentLastTime;
    }
}
