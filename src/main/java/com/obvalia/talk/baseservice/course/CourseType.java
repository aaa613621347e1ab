package com.obvalia.talk.baseservice.course;

/**
 * The kind of a course as the server's course type value carries it. kAll stands for no particular
 * kind.
 */
public enum CourseType {
    kAll(0),
    kOrdinary(1),
    kOfficial(2),
    kOrdinaryClass(3),
    kOfficialClass(4),
    kSingleClass(5),
    kVoiceCourse(6),
    kFreeTrial(7),
    kClass(8),
    kAssessment(9);

    private final int value;

    CourseType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value reads as kAll.
     */
    public static CourseType fromValue(int value) {
        for (CourseType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return kAll;
    }
}
