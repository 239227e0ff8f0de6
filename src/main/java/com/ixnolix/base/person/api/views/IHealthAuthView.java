package com.ixnolix.base.person.api.views;

/**
 * Auth and jump are independent results. A jump success hands over the server message.
 */
public interface IHealthAuthView {
    void authSuccess(String message);
    void authFailure(String error);
    void jumpSuccess(String message);
    void jumpFailure(String error);
}
