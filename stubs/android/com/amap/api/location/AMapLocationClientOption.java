package com.amap.api.location;

/**
 * Stand-in for the AMap SDK's location options (the SDK can't be had). Only a single fix is ever
 * made, so the flags are kept for the client to read.
 */
public class AMapLocationClientOption {
    boolean onceLocation;
    boolean onceLocationLatest;
    boolean needAddress;

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }
}
