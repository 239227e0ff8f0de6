package com.ixnolix.base.person.api.views;

/**
 * An Alipay order arrives as html with the title it was made for; the auth cost as a title and id.
 */
public interface IPayView {
    void createAlipaySuccess(String title, String htmls);
    void authCostSuccess(String title, String id);
    void doFailure(String error);
}
