package com.amap.api.location;

/**
 * Stand-in for the AMap SDK's location options (the SDK can't be had). The stand-in client always
 * makes a single fix of the latest known location, so the options change nothing.
 */
public class AMapLocationClientOption {

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }
}
