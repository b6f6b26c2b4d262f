/*
 * Treats location as available when the system location service exists and either the GPS provider
 * or the network provider is enabled. A missing service counts as off.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    /**
     * Whether the device has location switched on.
     */
    public static boolean isLocationAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
