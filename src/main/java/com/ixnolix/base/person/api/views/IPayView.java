package com.ixnolix.base.person.api.views;

/**
 * pay_info is returned with order_no, so the order can be tracked after payment.
 */
public interface IPayView {
    void createAlipaySuccess(String pay_info, String order_no);
    void authCostSuccess(String message, String order_no);
    void doFailure(String error);
}
