/*
 * Holds the fields of a buy-type errand order as a plain mutable bean: where to buy, where to
 * deliver, who receives it, the goods and the fees. Each accessor reads or writes one field, with
 * no computing, checking or defaulting beyond Java's zero, false and null. Callers fill it through
 * the setters in any order before passing it on. The receiver coordinates each have two setter
 * overloads, one taking long and one taking double.
 */
package com.ixdelin.mobile.module.errand.model;

import java.util.List;

public class ErrandOrderBuyRequest {
    // buyZoneCode 购买点地址区域代码
    private long buyZoneCode;
    // receiverZoneCode 收货人地址区域代码
    private int receiverZoneCode;
    private String buyAddress;
    private String buyAddressDetail;
    private double buyLongitude;
    private double buyLatitude;
    private double receiverLongitude;
    private double receiverLatitude;
    private String receiverAddressDetail;
    // 代买地址类型 0-商品详址 1-商品列表或搜索列表
    private int buyAddressType;
    private String receiverName;
    private String receiverPhone;
    private long deliveryTime;
    private String receiverAddress;
    /**
     * The setter keeps the caller's list object itself rather than a copy, so later changes to
     * that list show through the getter; a null list stays null.
     */
    private List<String> buyGoodsReferenceImageList;
    // 小费+跑腿费
    private long errandFee;
    private String buyGoodsInfo;
    // 物品是否需要买方垫付
    private boolean buyGoodsWhetherPayment;
    // 物品预估金额
    private long buyGoodsEstimateFee;
    // 代买实际金额
    private long buyGoodsActualFee;
    private long tip;
    private String remark;
    // 总金额
    private long totalFee;
    // 1 代买 2 代送 3代取
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Integer overload: a long argument widens to double, so setReceiverLongitude(120) stores
     * 120.0. An int argument also selects this method over the double one, because long is the
     * more specific widening target.
     */
    public void setReceiverLongitude(long receiverLongitude) {
        this.receiverLongitude = receiverLongitude;
    }

    /**
     * Latitude counterpart of the integer overload above; a double or float argument goes to the
     * double setter further down instead.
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

    public boolean isBuyGoodsWhetherPayment() {
        return buyGoodsWhetherPayment;
    }

    public void setBuyGoodsWhetherPayment(boolean buyGoodsWhetherPayment) {
        this.buyGoodsWhetherPayment = buyGoodsWhetherPayment;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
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

    public List<String> getBuyGoodsReferenceImageList() {
        return buyGoodsReferenceImageList;
    }

    public void setBuyGoodsReferenceImageList(List<String> buyGoodsReferenceImageList) {
        this.buyGoodsReferenceImageList = buyGoodsReferenceImageList;
    }

    /**
     * Returns the stored double, whichever setter overload wrote it.
     */
    public double getReceiverLongitude() {
        return receiverLongitude;
    }

    /**
     * Receives double and float arguments; integer arguments go to the long overload, and the
     * field ends up with the same value either way.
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

    public long getTip() {
        return tip;
    }

    public void setTip(long tip) {
        this.tip = tip;
    }

    public long getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(long totalFee) {
        this.totalFee = totalFee;
    }

    public long getBuyZoneCode() {
        return buyZoneCode;
    }

    public void setBuyZoneCode(long buyZoneCode) {
        this.buyZoneCode = buyZoneCode;
    }

    public String getBuyAddressDetail() {
        return buyAddressDetail;
    }

    public void setBuyAddressDetail(String buyAddressDetail) {
        this.buyAddressDetail = buyAddressDetail;
    }
}
