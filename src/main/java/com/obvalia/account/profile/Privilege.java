/*
 * Maps audit states to integer codes. The declaration order differs from the code order, with code
 * 2 declared last.
 */
package com.obvalia.account.profile;

public enum Privilege {
    /**
     * 已经认证通过
     */
    kAuditThrough(0),
    /**
     * 尚未提交审核
     */
    kAuditDidNotCarried(1),
    /**
     * 审核不通过
     */
    kAuditDidNotPass(3),
    /**
     * 信息不完整
     */
    kDataImperfect(2);

    private final int value;

    Privilege(int value) {
        this.value = value;
    }

    /**
     * Searches linearly by code; any unknown code, such as 5, yields kAuditDidNotPass.
     */
    public static Privilege fromValue(int value) {
        for (Privilege item : Privilege.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return Privilege.kAuditDidNotPass;
    }

    public int getValue() {
        return value;
    }
}
