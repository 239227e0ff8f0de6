package com.ixnolix.base.person.api.views;

/**
 * freeze arrives as a double, while deposit and max_deposit stay strings for display.
 */
public interface IDepositView {
    void getInfoSuccess(String deposit, double freeze, String max_deposit);
    void getInfoFailure(String error);
}
