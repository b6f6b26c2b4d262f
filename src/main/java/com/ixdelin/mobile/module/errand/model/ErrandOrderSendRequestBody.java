/*
 * Holds the fields of a send-type errand order as a plain mutable bean: the pickup point and its
 * contact, the receiver point and contact, the pickup and delivery times, the goods type and
 * weight, and the fees. Each accessor reads or writes one field with no computing or validation,
 * so unset fields keep zero or null. Both coordinate pairs have setter overloads taking long and
 * double, and the long ones widen the argument to double before storing it.
 */
package com.ixdelin.mobile.module.errand.model;

public class ErrandOrderSendRequestBody {
    /**
     * An int, while receiverZoneCode just below is a long. The buy request pairs these types the
     * other way round, so code that moves zone codes between the two classes has to convert them.
     */
    private int sendPickUpZoneCode;
    // receiverZoneCode 收货人地址区域代码
    private long receiverZoneCode;
    private String sendPickUpAddress;
    private String sendPickUpAddressDetail;
    private double sendPickUpLongitude;
    private double sendPickUpLatitude;
    private double receiverLongitude;
    private double receiverLatitude;
    private String receiverAddressDetail;
    private String sendPickUpName;
    private String receiverName;
    private String receiverPhone;
    private long deliveryTime;
    private String receiverAddress;
    /**
     * 发单人提货时间
     */
    private long sendPickUpTime;
    // 小费+跑腿费
    private long errandFee;
    /**
     * Stored as a free string; no tag list is consulted here.
     */
    private String sendGoodsType;
    /**
     * Stores any int as given, zero or negative included; no range is checked in this class.
     */
    private int sendGoodsMaxWeight;
    private long tip;
    private String remark;
    private String sendPickUpPhone;
    // 总金额
    private long totalFee;

    public long getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(long totalFee) {
        this.totalFee = totalFee;
    }

    public double getReceiverLongitude() {
        return receiverLongitude;
    }

    /**
     * Receives double and float arguments; int and long arguments go to the long overload further
     * down.
     */
    public void setReceiverLongitude(double receiverLongitude) {
        this.receiverLongitude = receiverLongitude;
    }

    public double getReceiverLatitude() {
        return receiverLatitude;
    }

    public void setReceiverLatitude(double receiverLatitude) {
        this.receiverLatitude = receiverLatitude;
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

    /**
     * Integer overload: setReceiverLongitude(121) stores 121.0, the same result as the double
     * setter given 121.0.
     */
    public void setReceiverLongitude(long receiverLongitude) {
        this.receiverLongitude = receiverLongitude;
    }

    /**
     * Same widening overload for the receiver latitude.
     */
    public void setReceiverLatitude(long receiverLatitude) {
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

    public long getReceiverZoneCode() {
        return receiverZoneCode;
    }

    public void setReceiverZoneCode(long receiverZoneCode) {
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

    /**
     * Pickup counterpart of the integer overload. An int or long argument picks this method over
     * the double one, and both leave a double in the field.
     */
    public void setSendPickUpLongitude(long sendPickUpLongitude) {
        this.sendPickUpLongitude = sendPickUpLongitude;
    }

    public void setSendPickUpLatitude(long sendPickUpLatitude) {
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

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
