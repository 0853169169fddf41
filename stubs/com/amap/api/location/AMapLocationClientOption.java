/*
 * Stand-in for AMapLocationClientOption of the AMap location SDK 3.8.0 (com.amap.api.location),
 * replaced for the reason given in AMapLocationListener. Only the members the app calls.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    /** Hight_Accuracy (spelled as in the SDK) uses every enabled provider, GPS and network. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean needAddress;
    long interval = 2000;

    /** Whether each location also carries its address, looked up with the platform Geocoder. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    /** The least time between two locations, in milliseconds. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
