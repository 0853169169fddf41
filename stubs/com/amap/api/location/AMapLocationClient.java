/*
 * Stand-in for AMapLocationClient of the AMap location SDK 3.8.0 (com.amap.api.location), replaced
 * for the reason given in AMapLocationListener. Only the members the app calls: locations come from
 * the platform LocationManager and addresses from the platform Geocoder; nothing is sent to AMap.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private AMapLocationListener locationListener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        locationListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Asks the enabled GPS and network providers (high accuracy mode) for updates at the option's interval, on the main thread, and
     * hands on the last known location at once if there is one. Without a location permission the
     * listener gets error 12.
     */
    public void startLocation() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AMapLocation location = new AMapLocation("");
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
            location.errorInfo = "缺少定位权限";
            locationListener.onLocationChanged(location);
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider, option.interval, 0, platformListener, Looper.getMainLooper());
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (lastKnown == null || known.getTime() > lastKnown.getTime())) {
                lastKnown = known;
            }
        }
        if (lastKnown != null) {
            deliver(lastKnown);
        }
    }

    /** Stops the updates for good: the listener hears nothing more. */
    public void onDestroy() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
    }

    private void deliver(Location platformLocation) {
        AMapLocation location = new AMapLocation(platformLocation);
        location.locationType = LocationManager.GPS_PROVIDER.equals(platformLocation.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI;
        if (option.needAddress) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(
                        platformLocation.getLatitude(), platformLocation.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.address = valueOf(address.getAddressLine(0));
                    location.country = valueOf(address.getCountryName());
                    location.province = valueOf(address.getAdminArea());
                    location.city = valueOf(address.getLocality());
                    location.district = valueOf(address.getSubLocality());
                    location.street = valueOf(address.getThoroughfare());
                    location.streetNum = valueOf(address.getSubThoroughfare());
                }
            } catch (IOException e) {
                // No geocoder service: the location goes on without its address.
                e.printStackTrace();
            }
        }
        locationListener.onLocationChanged(location);
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
