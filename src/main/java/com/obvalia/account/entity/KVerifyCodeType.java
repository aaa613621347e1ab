package com.obvalia.account.entity;

/**
 * What a verify code is asked for. The name is sent as "vtype"; the value travels in intents.
 */
public enum KVerifyCodeType {
    kRegister(1), kResetPassword(2), kModifyPhoneNumber(3);

    private final int value;

    KVerifyCodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * null for a value that names no type (a missing extra reads as 0).
     */
    public static KVerifyCodeType fromValue(int value) {
        for (KVerifyCodeType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
