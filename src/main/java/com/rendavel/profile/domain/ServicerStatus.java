/*
 * Teacher presence states with codes 1 to 3; fromValue turns any other code, e.g. 0 for a missing
 * field, into kOnline.
 */
package com.rendavel.profile.domain;

public enum ServicerStatus {
    kOnline(1),
    kBusy(2),
    kOffline(3);

    private final int value;
    ServicerStatus(int value) {
        this.value = value;
    }

    public static ServicerStatus fromValue(int value) {
        for (ServicerStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return kOnline;
    }

    public int getValue() {
        return value;
    }
}
