package com.ixnolix.base.login.api.views;

public interface ILoginView {

    void loginSuccess();

    void loginFailure(String error);

    void onSmsSendSuccess(String msg);

    void onSmsSendFailure(String error);
}
