/*
 * Defines a Handler.Callback wrapper that forwards each message to an inner callback, or failing
 * that to a wrapped Handler. It catches any Throwable they throw, prints it and passes it to an
 * optional ErrorCallback.
 */
package com.obvalia.baselogic.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Hook {@link Handler}
 */
public class HandlerHooker {

    public interface ErrorCallback {
        void onError(Throwable throwable);
    }

    private static final class HandlerCallback implements Handler.Callback {
        private Handler.Callback callback;
        private Handler wrappedHandler;
        private ErrorCallback errorCallback;

        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (callback != null) {
                    return callback.handleMessage(msg);
                } else if (wrappedHandler != null) {
                    wrappedHandler.handleMessage(msg);
                }
            } catch (Throwable error) {
                error.printStackTrace();
                if (errorCallback != null) {
                    errorCallback.onError(error);
                }
            }
            // Returning true tells Handler not to run its own handleMessage afterward. This holds
            // after a caught error and when neither delegate is set; only a successful inner
            // callback passes back its own result.
            return true;
        }

    }

}
