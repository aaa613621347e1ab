/*
 * Declares a single request to open the report dialog for a lesson and class.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface OpenReportDialogCallback {
    void openReportDialog(long lessonId, long classId);
}
