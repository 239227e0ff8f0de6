/*
 * Keeps one process-wide record of the device's latitude, longitude, province and city. init
 * registers a listener on the best enabled provider and seeds the coordinates from the last known
 * fix. Each fix starts a background thread that reverse-geocodes the coordinates into the province
 * and city fields. release removes the listener, and the getters return whatever was last stored,
 * which is zero or null before the first fix.
 */
package com.ixnolix.cnlib.common.utils.sys;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.io.IOException;
import java.util.List;

/**
 * 获取location的代理类
 * <p> 调用 init() 开始定位
 * <p> 不再需要时调用 release()
 */
public class LocationAgent {
    private Context mContext = null;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private double latitude;
    private double longitude;
    /**
     * Written by geocoding threads and read by callers on other threads, hence volatile.
     */
    private volatile String loc_province;
    private volatile String loc_city;
    private LocationAgent() {
        
    }
    
    /**
     * Created lazily once and reused, so release removes the same listener instance that init
     * registered.
     */
    private LocationListener getLocationListener() {
        if(locationListener == null) {
            locationListener = new LocationListener(){
                /**
                 * 定位回调，包括经度和纬度
                 * @param location 定位信息
                 */
                @Override
                public void onLocationChanged(Location location) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // Geocoder lookups block, so each fix is resolved on a new thread rather than
                    // on the callback's thread.
                    new Thread(LocationAgent.this::requestLocationProviceAndCity).start();
                }
                

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };
        }
        return locationListener;
    }
    
    
    public void init(Context context) {
        // The application context is kept because the singleton outlives any activity or service
        // passed in.
        mContext = context.getApplicationContext();
        //1.获取LocationManager
        locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        //2.设置定位限制条件
        Criteria criteria = new Criteria();
        //设置定位精度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //设置是否要求海拔
        criteria.setAltitudeRequired(false);
        //设置是否要求方位
        criteria.setBearingRequired(false);
        //设置是否允许运营商收费
        criteria.setCostAllowed(true);
        //设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        //3.获取最优提供者
        final String bestProvider = locationManager.getBestProvider(criteria, true);
        // When no enabled provider matches, nothing is registered and the coordinates stay as they
        // were. Otherwise updates arrive at most every 1000 * 60 * 30 ms (30 minutes) and only
        // after 1000 m of movement.
        if(!StringUtil.isEmpty(bestProvider)) {
            //4.设置定位间隔30分钟和距离1000m
            locationManager.requestLocationUpdates(bestProvider, 1000 * 60 * 30, 1000, getLocationListener());
            //必须尝试获取一次位置信息，否则新打开的界面将没有位置信息
            Location location = locationManager.getLastKnownLocation(bestProvider);
            if(location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                new Thread(this::requestLocationProviceAndCity).start();
            }
        }
    }

    /**
     * 根据坐标获取地理位置
     */
    private void requestLocationProviceAndCity() {
        // Zero or negative coordinates are skipped, including the initial 0, 0 before any fix, so
        // the place names stay unset.
        if(latitude <= 0 || longitude <= 0) {
            return ;
        }
        Geocoder geocoder = new Geocoder(mContext);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude,1);
            if(addresses != null && addresses.size() > 0){
                Address address = addresses.get(0);
                String province = address.getAdminArea() == null ? "" : address.getAdminArea();
                String city = address.getLocality();
                // Names are normalised only when a city was found; otherwise the raw province and
                // the null or empty city are stored as they are.
                if(!StringUtil.isEmpty(city)) {
                    if(province.contains("新疆")) {
                        province = "新疆";
                    } else if(province.contains("西藏")) {
                        province = "西藏";
                    } else if(province.contains("香港")) {
                        province = "香港";
                    } else if(province.contains("澳门")) {
                        province = "澳门";
                    } else if(province.contains("内蒙古")) {
                        province = "内蒙古";
                    } else if(province.contains("宁夏")) {
                        province = "宁夏";
                    } else if(province.contains("广西")) {
                        province = "广西";
                    } else {
                        // Other provinces lose every 省 and 市 character, so a name ending in 省
                        // keeps only its stem.
                        province = province.replace("省", "").replace("市","");
                    }
                    // When the province contains one of these four names, city becomes null;
                    // otherwise every 市 character is removed from the city name.
                    if (province.contains("北京") || province.contains("上海") || province.contains("重庆") || province.contains("天津")){
                        city = null;
                    }else {
                        city = city.replace("市","");
                    }
                }
                // Both fields are written even when normalisation was skipped, replacing any
                // earlier values.
                loc_province = province;
                loc_city = city;
            }
        } catch (IOException e) {

        }

    }
    
    public void release() {
        // Does nothing if init never registered a listener; the last coordinates and names remain
        // readable after release.
        if(locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLoc_city() {
        return loc_city;
    }

    public String getLoc_province() {
        return loc_province;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLoc_city(String loc_city) {
        this.loc_city = loc_city;
    }

    public void setLoc_province(String loc_province) {
        this.loc_province = loc_province;
    }

    /**
     * The holder class defers creating the instance until getIntance is first called, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        static LocationAgent INSTANCE = new LocationAgent();
    }

    public static LocationAgent getIntance() {
        return SingletonHolder.INSTANCE;
    }

    private Object readResolve() {
        return getIntance();
    }
}
