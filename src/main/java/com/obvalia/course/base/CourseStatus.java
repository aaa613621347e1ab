package com.obvalia.course.base;

/**
 * The review state of a created course, as its "status" value carries it.
 */
public enum CourseStatus {
    kAuditing(0),
    kAuditPassed(1),
    kAuditNotPassed(2);

    private final int statusCode;

    CourseStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
