package com.obvalia.base.appointment.module;

/**
 * What a booked slot is for, as the server's "rtype" carries it.
 */
public enum ReserveType {
    kOrdinary(0),
    kCourseClass(1),
    kOfficialClass(2),
    kSingleClass(3);

    private final int value;

    ReserveType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value reads as kOrdinary.
     */
    public static ReserveType fromValue(int value) {
        for (ReserveType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return kOrdinary;
    }
}
