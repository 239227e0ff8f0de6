package com.ixnolix.base.person.api.views;

/**
 * An upload returns its urls as one JSON array string. The later submit reports its own result.
 */
public interface IGrievancesView {
    void uploadSuccess(String urls);
    void submitSuccess(String message);
    void submitFailure(String error);
}
