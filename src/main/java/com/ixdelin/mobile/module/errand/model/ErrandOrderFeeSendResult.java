/*
 * Reports a fee quote for a send errand, splitting the errand total into base, mileage, weight and
 * special-hours parts alongside the overall total, the arrival time, the distance and the tip. No
 * setter or constructor here writes the fields, so an instance made with new reports zero for
 * every amount and null distance.
 */
package com.ixdelin.mobile.module.errand.model;

public class ErrandOrderFeeSendResult {

    // 跑腿费总计
    private long errandTotalFee;
    // 基础费总计
    private long errandBaseFee;
    // 里程费总计
    private long errandMileageFee;
    // 重量费总计
    private long errandWeightFee;
    // 特殊时段费总计
    private long errandSpecialHoursFee;
    // 包含距离的总计
    private long totalFee;
    // 预估送达时间
    private long estimatedArrivalTime;
    // 配送距离，单位公里，保留两位小数。
    private Number distance;
    private long tip;

    public long getTip() {
        return tip;
    }

    /**
     * Returns the stored value as is; it is not summed from the four part fees below.
     */
    public long getErrandTotalFee() {
        return errandTotalFee;
    }

    public long getErrandBaseFee() {
        return errandBaseFee;
    }

    public long getErrandMileageFee() {
        return errandMileageFee;
    }

    public long getErrandWeightFee() {
        return errandWeightFee;
    }

    public long getErrandSpecialHoursFee() {
        return errandSpecialHoursFee;
    }

    public long getTotalFee() {
        return totalFee;
    }

    public long getEstimatedArrivalTime() {
        return estimatedArrivalTime;
    }

    public Number getDistance() {
        return distance;
    }
}
