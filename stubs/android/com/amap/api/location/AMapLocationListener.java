package com.amap.api.location;

/**
 * Stand-in for the AMap SDK's location callback (the SDK can't be had).
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
