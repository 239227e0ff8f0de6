/*
 * Static helpers that read and write one private SharedPreferences file. Every key goes through
 * encrypt before use, and for strings the value does as well. A save and a later get must produce
 * the same encrypted key, so lookups rely on encrypt giving the same output for the same input.
 * Booleans, ints and longs are stored unencrypted under an encrypted key. Each save commits before
 * it returns.
 */
package com.ixnolix.base.app.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.cnlib.common.utils.safe.AESUtils;

/**
 * Description: 参数表
 */

public class TPreferences {

    ///////////////////////////////////////////////////////////////////////////
    // String
    ///////////////////////////////////////////////////////////////////////////

    protected static void saveString(String key, String value){
        key = encrypt(key);
        // The value is encrypted as well as the key, and getString decrypts it on the way back.
        value = encrypt(value);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread before the method returns.
        editor.commit();
    }

    protected static String getString(String key, String defaultValue){
        key = encrypt(key);
        String v = getSharedPreferences().getString(key, defaultValue);
        // When the key is absent and defaultValue is null, v is null and is returned as is rather
        // than passed to decrypt.
        return null == v?null:decrypt(v);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Boolean
    ///////////////////////////////////////////////////////////////////////////

    protected static void saveBoolean(String key, boolean value){
        key = encrypt(key);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Only the key is encrypted here; the boolean is stored as is, and so are the int and long
        // below.
        editor.putBoolean(key, value);
        editor.commit();
    }

    protected static boolean getBoolean(String key, boolean defaultValue){
        key = encrypt(key);
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Integer
    ///////////////////////////////////////////////////////////////////////////

    protected static void saveInt(String key, int value){
        key = encrypt(key);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    protected static int getInt(String key, int defaultValue){
        key = encrypt(key);
        return getSharedPreferences().getInt(key, defaultValue);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Long
    ///////////////////////////////////////////////////////////////////////////

    protected static void saveLong(String key, long value){
        key = encrypt(key);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    protected static long getLong(String key, long defaultValue){
        key = encrypt(key);
        return getSharedPreferences().getLong(key, defaultValue);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 参数表加密
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 获取自定义的保存表
     */
    protected static SharedPreferences getSharedPreferences(){
        String app_version = "1_0_0";
        // The file name is "BOYS_" plus app_version, which gives "BOYS_1_0_0"; changing
        // app_version opens a different file, so values saved under the old name are no longer
        // read.
        String preferences_name = "BOYS_" + app_version;
        return TAgent.getIntance().getContext().getSharedPreferences(preferences_name, Context.MODE_PRIVATE);
    }

    /**
     * 加密数据
     */
    protected static String encrypt(String string){
        return AESUtils.encrypt("YOUR_PREFS_AES_KEY", string);
    }

    /**
     * 解密数据
     */
    protected static String decrypt(String string){
        return AESUtils.decrypt("YOUR_PREFS_AES_KEY", string);
    }
}
