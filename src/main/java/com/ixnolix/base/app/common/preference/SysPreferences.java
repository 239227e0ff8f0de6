/*
 * Stores the logged-in user's account and token, plus the app's encrypt and sign keys, as strings
 * through the TPreferences string helpers. Each key and value therefore goes through that class's
 * encrypt before it is written. Every getter passes null as the default, so a value that was never
 * saved reads back as null. The fields hold plain preference names, which the base class encrypts
 * before each lookup.
 */
package com.ixnolix.base.app.common.preference;

/**
 * Description: 项目自定义参数表
 */
public class SysPreferences extends TPreferences{

    private static final String KEY_USER_ACCOUNT = "KEY_USER_ACCOUNT";
    private static final String KEY_USER_TOKEN = "KEY_USER_TOKEN";

    ///////////////////////////////////////////////////////////////////////////
    // 登录用户参数
    ///////////////////////////////////////////////////////////////////////////

    public static  void    saveUserAccount(String account){
        saveString(KEY_USER_ACCOUNT, account);
    }
    public static  String  getUserAccount(){
        return getString(KEY_USER_ACCOUNT, null);
    }

    public static  void    saveUserToken(String token){
        saveString(KEY_USER_TOKEN, token);
    }
    public static  String  getUserToken(){
        return getString(KEY_USER_TOKEN, null);
    }

    ///////////////////////////////////////////////////////////////////////////
    // App加解密所需参数
    ///////////////////////////////////////////////////////////////////////////

    private static final String KEY_APP_ENCRYPTKEY = "KEY_APP_ENCRYPTKEY";
    private static final String KEY_APP_SIGNKEY = "KEY_APP_SIGNKEY";

    public static  void    saveAppEncryptKey(String key){
        saveString(KEY_APP_ENCRYPTKEY, key);
    }
    public static  String  getAppEncryptKey(){
        return  getString(KEY_APP_ENCRYPTKEY, null);
    }

    public static  void    saveAppSignKey(String key){
        saveString(KEY_APP_SIGNKEY, key);
    }
    public static  String  getAppSignKey(){
        return getString(KEY_APP_SIGNKEY, null);
    }
}
