/*
 * Callback pair reporting whether a report finished, with a message when it failed.
 */
package com.rendavel.classroom.listener;

public interface OnReportCompleteCallback {
    void onReportSuccess();

    void onReportFailed(String msg);
}
