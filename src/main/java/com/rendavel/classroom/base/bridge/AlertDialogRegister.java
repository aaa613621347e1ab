package com.rendavel.classroom.base.bridge;

import com.rendavel.classroom.base.bridge.callback.AlertDialogCallback;
import com.rendavel.classroom.base.model.AlertDialogInfo;
import com.rendavel.web.IWebBridge;
import com.rendavel.web.callback.Callback;
import com.obvalia.log.Param;

/**
 * Bridges the classroom page's "alert" namespace: the page asks for an alert with showAlert and
 * hears which button was pressed (l: 1 or 2 for the button, -1 when nothing could be shown).
 */
public class AlertDialogRegister {

    private final static String ALERT_NAME = "alert";

    private AlertDialogCallback alertDialogCallback;
    private Callback alertCallback;

    public static AlertDialogRegister getInstance() {
        return new AlertDialogRegister();
    }

    public void setAlertDialogCallback(AlertDialogCallback callback) {
        alertDialogCallback = callback;
    }

    public void registerBridge(IWebBridge webBridge) {
        if (webBridge == null) {
            return;
        }
        webBridge.registerHandler(ALERT_NAME, "showAlert", (param, callback) -> {
            alertCallback = callback;
            if (alertDialogCallback != null) {
                alertDialogCallback.showAlertDialog(param == null ? null : new AlertDialogInfo(param.toJSONObject()));
            } else {
                l(-1);
            }
            return true;
        });
    }

    /**
     * Answers the page's pending alert with the button pressed; the answer goes once.
     */
    public void l(int buttonIndex) {
        Callback callback = alertCallback;
        alertCallback = null;
        if (callback != null) {
            Param result = new Param();
            result.put("index", buttonIndex);
            callback.onSuccess(result);
        }
    }
}
