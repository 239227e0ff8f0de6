/*
 * Reports a sign-out as a success message or an error string.
 */
package com.ixnolix.base.person.api.views;

public interface ISettingView {
    void signOutSuccess(String message);
    void signOutFailure(String error);
}
