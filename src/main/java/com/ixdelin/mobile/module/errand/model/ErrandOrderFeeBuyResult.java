/*
 * Carries a fee quote for a buy errand, holding the errand total, the overall total, the estimated
 * arrival time, the distance and the tip, each with a plain getter and setter.
 */
package com.ixdelin.mobile.module.errand.model;

public class ErrandOrderFeeBuyResult {

        // 跑腿费总计
        private long errandTotalFee;
        // 包含距离的总计
        private long totalFee;
        // 预估送达时间
        private long estimatedArrivalTime;
        // 配送距离，单位公里，保留两位小数。
        private Number distance;
        /**
         * An int here, while every fee field above is a long.
         */
        private int tip;

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public long getErrandTotalFee() {
            return errandTotalFee;
        }

        public void setErrandTotalFee(long errandTotalFee) {
            this.errandTotalFee = errandTotalFee;
        }

        public long getTotalFee() {
            return totalFee;
        }

        public void setTotalFee(long totalFee) {
            this.totalFee = totalFee;
        }

        public long getEstimatedArrivalTime() {
            return estimatedArrivalTime;
        }

        public void setEstimatedArrivalTime(long estimatedArrivalTime) {
            this.estimatedArrivalTime = estimatedArrivalTime;
        }

        public Number getDistance() {
            return distance;
        }

        public void setDistance(Number distance) {
            this.distance = distance;
        }

}
