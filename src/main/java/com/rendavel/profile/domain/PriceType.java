/*
 * Price kinds with server codes 1 to 3; fromValue maps any unknown code, such as 0 for a missing
 * field, to kAssignPrice.
 */
package com.rendavel.profile.domain;

public enum PriceType {
    kAssignPrice(1),
    kFirstDiscount(2),
    kSpecPrice(3);

    private final int value;
    PriceType(int value) {
        this.value = value;
    }

    public static PriceType fromValue(int value) {
        for (PriceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return kAssignPrice;
    }
}
