/*
 * Enumerates title verification states, each holding a fixed integer code from 0 to 2 in
 * declaration order.
 */
package com.obvalia.account.profile;

/**
 * 称号认证状态枚举
 *
 */
public enum TitleVerifyStatus {
    /**
     * 认证中
     */
    kVerifying(0),
    /**
     * 认证通过
     */
    kVerifyPass(1),
    /**
     * 认证失败
     */
    kVerifyFailed(2);

    private final int value;

    TitleVerifyStatus(int value) {
        this.value = value;
    }
}
