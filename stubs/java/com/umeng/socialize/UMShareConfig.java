// Stand-in for Umeng share (com.umeng.socialize): the share options the app sets. The sign-in
// stand-in asks for no authorisation screen, so it only keeps them.
package com.umeng.socialize;

public class UMShareConfig {
    boolean needAuthOnGetUserInfo;
    boolean openShareEditActivity;
    int sinaAuthType;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }

    public void isOpenShareEditActivity(boolean open) {
        openShareEditActivity = open;
    }

    public void setSinaAuthType(int type) {
        sinaAuthType = type;
    }
}
