package com.ixnolix.cnlib.common.utils.safe;

import android.util.Base64;

import com.ixnolix.cnlib.common.utils.log.LogUtil;

public class SmsUtils {

    /**
     * 注册加密接口:  signBase64.
     *
     * @param phone       用户输入手机号
     * @param ifa         唯一标识 IDFA
     * @param sign_key    签名key
     * @param encrypt_key 加密key
     * @param conv_time   时间戳
     * @return 返回数据
     */

    public static String smsEncryption(String phone, String ifa, String sign_key, String encrypt_key, String conv_time) {

        String country_code = "86";

        // 按照“sign_key”、“country_code”、“phone”、“conv_time”、“ifa”的顺序对参数进行连接拼接

        String singString = "sign_key=" + sign_key + "&country_code=" + country_code + "&phone=" + phone + "&" + "conv_time=" + conv_time + "&ifa=" + ifa;

        // 最后通过MD5算法加密后生成sign值
        String sign = MD5.getStringMD5(singString);
        singString += "&sign=" + sign;

        // 最后将整个字符串进行异或运算，并且进行Base64处理
        byte[] by = string_xor(singString, encrypt_key);
        return Base64.encodeToString(by, Base64.NO_WRAP);
    }


    /**
     * 异或
     *
     * @param data data
     * @param key  key
     * @return return xor data
     */
    private static byte[] string_xor(String data, String key) {

        byte[] byte_data = data.getBytes();
        byte[] byte_key = key.getBytes();
        int length_data = byte_data.length;
        int length_key = byte_key.length;
        LogUtil.d("SmsCodePresenter", "length_data is :" + length_data);
        LogUtil.d("SmsCodePresenter", "length_key is :" + length_key);

        for (int i = 0; i < length_data; i++) {
            int j = i % length_key;
            byte_data[i] ^= byte_key[j];
        }
        return byte_data;
    }


}
