/*
 * Holds the mileage pricing numbers for a purchase errand: a base distance and fee, an added step
 * and fee, and a second step past a threshold. These are the same seven values as
 * ErrandChargingRule.MileageFeeRule, but without a switch, so the tiers always apply. Every value
 * is read-only and stays 0 unless it is written directly.
 */
package com.ixdelin.mobile.module.errand.model;

public class ErrandFeeRule4Buy {

    private long baseMileage;
    private long baseMileageFee;
    private long addMileage;
    private long addMileageFee;
    private long moreThanMileage;
    private long moreThanAddMileage;
    private long moreThanAddMileageFee;

    public long getBaseMileage() {
        return baseMileage;
    }

    public long getBaseMileageFee() {
        return baseMileageFee;
    }

    public long getAddMileage() {
        return addMileage;
    }

    public long getAddMileageFee() {
        return addMileageFee;
    }

    public long getMoreThanMileage() {
        return moreThanMileage;
    }

    public long getMoreThanAddMileage() {
        return moreThanAddMileage;
    }

    public long getMoreThanAddMileageFee() {
        return moreThanAddMileageFee;
    }
}
