package com.obvalia.course.base;

/**
 * The sign-up state of a course class, as its "status" value carries it.
 */
public enum CourseClassStatus {
    kUnknown(-1),
    kSignUp(0),
    kSignUpSuccess(1),
    kSignUpFailed(2);

    private final int value;

    CourseClassStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value gives kUnknown. */
    public static CourseClassStatus fromValue(int value) {
        for (CourseClassStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return kUnknown;
    }
}
