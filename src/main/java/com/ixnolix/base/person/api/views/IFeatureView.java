/*
 * Reports a save as a success message or an error string.
 */
package com.ixnolix.base.person.api.views;

public interface IFeatureView {
    void saveSuccess(String message);
    void saveFailure(String error);
}
