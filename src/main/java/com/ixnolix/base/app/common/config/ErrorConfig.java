/*
 * Declares one constant, a negative error code, for other code to reference.
 */
package com.ixnolix.base.app.common.config;

/**
 * 服务端需要单独处理客户端的错误码
 */

public interface ErrorConfig {
    int ERROR_CODE_501000 = -501000;
}
