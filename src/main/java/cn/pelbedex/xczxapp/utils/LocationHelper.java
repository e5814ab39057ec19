/*
 * Finds the device position and saves latitude, longitude and an address line to PreferenceStore
 * under the "location" group, passing each result to an optional LocationCallback.
 * startLocationUpdates stores the callback and calls requestLocation, which checks permission,
 * picks an enabled provider, reports any cached fix and registers locationListener. Each fix goes
 * from the listener into the static lastLocation and then to reportLocation, which stores the
 * coordinates, calls onLocation and then reverse-geocodes to store the address and call onAddress.
 * stopLocation unregisters the listener and clears the singleton.
 */
package cn.pelbedex.xczxapp.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 获取定位信息：经纬度与地址，结果保存到本地并通过回调返回
 */
public class LocationHelper {
    /**
     * The first Context passed is kept; stopLocation resets this field, so the next getInstance
     * call builds a new helper.
     */
    public static volatile LocationHelper instance;
    // 最小时间间隔
    public long minTime = 60000; // 60 seconds
    // 最小距离变化
    public float minDistance = 10; // 10 meters
    public Context context;
    public LocationManager locationManager;
    /**
     * Static and shared by every helper; each getLastKnownLocation call overwrites it, even with
     * null.
     */
    public static Location lastLocation;

    /**
     * May be null, in which case results are still saved but not delivered.
     */
    public LocationCallback listener;

    public interface LocationCallback {

        /**
         * 定位回调
         *
         * @param latitude  纬度
         * @param longitude 经度
         */
        void onLocation(double latitude, double longitude);


        /**
         * 地址信息
         * @param address
         */
        void onAddress(Address address);
    }

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * The same listener object is registered for every provider used, so GPS and network fixes
     * both pass through it. The status and provider callbacks only log.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LogUtils.logError("-------------onLocationChanged-------------" + location.toString());
            setLastLocation(location);
            triggerReport(LocationHelper.this);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.logError("--------onStatusChanged----------");
        }
        @Override
        public void onProviderEnabled(String provider) {
            LogUtils.logError("--------onProviderEnabled----------");
        }
        @Override
        public void onProviderDisabled(String provider) {
            LogUtils.logError("--------onProviderDisabled----------");

        }
    };

    public static  Location setLastLocation(Location location) {
        lastLocation = location;
        return location;
    }


    public static void triggerReport(LocationHelper helper) {
        helper.reportLocation();
    }


    /**
     * 使用网络定位获取位置
     */
    @SuppressLint("MissingPermission")
    public final void requestNetworkLocation() {
        // Registers network updates before reading the cached network fix, so a later fix still
        // arrives through the listener even when the cache is empty.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // 没有缓存位置时等待监听回调，避免与 requestLocation 相互递归
        if (lastLocation != null) {
            reportLocation();
        }
    }

    /**
     * 注册监听位置信息
     *
     */
    public void requestLocation() {
        // Either fine or coarse permission is enough to continue; with neither granted, the method
        // returns with no callback at all.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 没有位置权限
        } else {
            String bestProvider;
            // Only enabled providers are listed, and GPS is preferred over network.
            List<String> providers = locationManager.getProviders(true);
            // GPS定位
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                LogUtils.logError("-------------GPS_PROVIDER-------------");
                bestProvider = LocationManager.GPS_PROVIDER;
            }
            // 网络定位
            else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                LogUtils.logError("-------------NETWORK_PROVIDER-------------");
                bestProvider = LocationManager.NETWORK_PROVIDER;
            }
            // 无法定位：
            else {
                LogUtils.logError("-------------NO_PROVIDER-------------");
                // When no provider is enabled, the location settings screen is opened and no
                // listener is registered.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);// 打开设置界面
                return;
            }
            // 获取上次位置信息
            lastLocation = locationManager.getLastKnownLocation(bestProvider);
            if (lastLocation != null) {
                LogUtils.logError("-------------显示当前设备的位置信息-------------");
                reportLocation();
            }else {
                LogUtils.logError("-------------Google服务被墙的解决办法-------------");
                // When the chosen provider has no cached fix, network updates are also requested,
                // so a GPS choice ends up with both providers feeding locationListener.
                requestNetworkLocation();
            }
            // 注册定位事件
            locationManager.requestLocationUpdates(bestProvider, minTime, minDistance, locationListener);
        }
    }

    /**
     * 获取地址信息
     * @param latitude
     * @param longitude
     */
    public final void reverseGeocode(double latitude, double longitude) {
        // Geocoding runs synchronously on the calling thread, and at most one result is requested.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String addressLine = "";

                // 获取国家名称
                String country = address.getCountryName();

                // 获取国家代码
                String countryCode = address.getCountryCode();

                // 获取省或自治区
                String state = address.getAdminArea();

                // 获取市
                String city = address.getLocality();

                // 获取区
                String district = address.getSubLocality();

                // 获取地点名称
                String streetNumber = address.getFeatureName();

                // 获取完整地址
                int index = 0;
                while (address.getAddressLine(index) != null) {
                    addressLine = address.getAddressLine(index);
                    PreferenceStore.getInstance().putValue("location", "address", addressLine);
                    index++;
                }

                if (listener != null) {
                    listener.onAddress(address);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 停止定位
     */
    public void stopLocation() {
        if (locationManager != null) {
            // 释放内存
            instance = null;
            locationManager.removeUpdates(locationListener);
        }
    }

    public void startLocationUpdates(long minTime, float minDistance,LocationCallback callback) {
        // The new interval and distance apply to registrations made from now on, starting with the
        // requestLocation call below.
        this.minTime = minTime;
        this.minDistance = minDistance;
        this.listener = callback;
        requestLocation();
    }

    public void startLocationUpdates(LocationCallback callback) {
        this.listener = callback;
        requestLocation();
    }


    public final void reportLocation() {
        // Without a fix, the search starts again through requestLocation, which registers the
        // listener again.
        if (lastLocation == null) {
            requestLocation();
        } else {
            double lat = lastLocation.getLatitude();
            double lng = lastLocation.getLongitude();
            // 经纬度转字符串保存
            PreferenceStore.getInstance().putValue("location", "latitude", String.valueOf(lat));
            PreferenceStore.getInstance().putValue("location", "longitude", String.valueOf(lng));
            if (listener != null) {
                listener.onLocation(lat, lng);
            }
            reverseGeocode(lat, lng);
        }
    }
}
