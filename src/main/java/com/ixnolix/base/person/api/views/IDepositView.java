package com.ixnolix.base.person.api.views;

/**
 * price arrives as a double, while id and label stay strings for display.
 */
public interface IDepositView {
    void getInfoSuccess(String id, double price, String label);
    void getInfoFailure(String error);
}
