package com.rendavel.classroom.old.listeners;

/**
 * Told how a course-ware problem report ended.
 */
public interface OnReportCourseWareProblem {
    void onReportSuccess();
    void onReportFailed(String msg);
}
