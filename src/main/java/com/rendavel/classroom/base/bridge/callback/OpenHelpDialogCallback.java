/*
 * Declares a single request to show the help dialog.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface OpenHelpDialogCallback {
    void showHelpDialog();
}
