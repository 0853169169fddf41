/*
 * Stand-in for AMapLocationListener of the AMap location SDK 3.8.0 (com.amap.api.location). The
 * served SDK does not deliver locations under Robolectric (its GPS thread fails on the GpsStatus
 * API) and takes positions and addresses from AMap's servers, so this plain stand-in replaces it.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
