package com.ixnolix.cnlib.common.utils.safe;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * MD5 generation tools
 *
 */
public class MD5 {

    /**
     * String -> MD5
     *
     * @param str  Incoming string
     * @return String MD5, or null for a null or blank string
     * @功能说明: MD5加密转换方法
     */
    public static String getStringMD5(String str) {
        String s;
        if (str == null || str.trim().length() < 1) {
            return null;
        }

        try {
            s = MD5.getMD5(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return s;
    }

    /**
     * Byte [] -> md5
     *
     * @param source data source
     * @return String MD5
     */
    public static String getMD5(byte[] source) {
        String s = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            s = HexDump.toHex(md.digest(source));
        } catch (Exception e) {

            throw new RuntimeException(e.getMessage(), e);

        }
        return s;

    }


    /**
     * @param filename path of the file to hash
     * @return The resulting MD5, or null if the file could not be read
     */
    public static String getStreamMD5(String filename) {

        String result = null;

        BufferedInputStream in = null;

        byte[] temp = new byte[4096];

        try {

            MessageDigest md = MessageDigest.getInstance("MD5");

            in = new BufferedInputStream(new FileInputStream(filename));
            int len;

            while ((len = in.read(temp)) > 0) {

                md.update(temp, 0, len);
            }

            in.close();

            return HexDump.toHex(md.digest());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;

    }

}
