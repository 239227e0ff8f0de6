/*
 * Reads the device brand and the Android release string straight from android.os.Build constants.
 */
package com.ixnolix.cnlib.common.utils.sys;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtil {

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
