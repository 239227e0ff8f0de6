package com.ixnolix.base.person.api.views;

/**
 * An upload returns its url. The later submit reports its own success or failure.
 */
public interface IGrievancesView {
    void uploadSuccess(String url);
    void submitSuccess(String message);
    void submitFailure(String error);
}
