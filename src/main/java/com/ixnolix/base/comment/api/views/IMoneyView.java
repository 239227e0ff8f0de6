/*
 * Told when a balance fetch ends, whether it succeeded or failed.
 */
package com.ixnolix.base.comment.api.views;

public interface IMoneyView {

    void getMyBalanceResult();
}
