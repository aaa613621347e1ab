/*
 * Declares showing an alert, message or tip, hiding loading, and reporting a clicked button by its
 * index.
 */
package com.rendavel.classroom.base.bridge.callback;

import com.rendavel.classroom.base.model.AlertDialogInfo;

public interface AlertDialogCallback {
    void hideLoading();

    void onButtonClicked(int buttonIndex);

    void showAlertDialog(AlertDialogInfo alertDialogInfo);

    void showMessage(String message);

    void showTip(String tips);
}
