/*
 * Reports a save with a message on success or an error on failure.
 */
package com.ixnolix.base.person.api.views;

public interface ISignatureView {
    void saveSuccess(String message);
    void saveFailure(String error);
}
