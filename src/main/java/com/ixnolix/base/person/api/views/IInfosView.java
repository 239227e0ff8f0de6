/*
 * Reports an uploaded avatar URL, a fill-in success message, or an error.
 */
package com.ixnolix.base.person.api.views;

public interface IInfosView {
    void uploadHeadSuccess(String avatar_url);
    void onInfosFillInSuccess(String message);
    void onError(String error);
}
