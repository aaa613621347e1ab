package com.obvalia.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A worker thread with its own looper that handles the messages sent to it in order; subclasses
 * override handleMessage. quit drops the messages not yet handled.
 */
public class MessageThread extends HandlerThread {
    private Handler handler;

    public MessageThread() {
        super("MessageThread");
    }

    protected void handleMessage(Message msg) {
    }

    private synchronized Handler getHandler() {
        if (handler == null) {
            // getLooper waits until the started thread has prepared its looper.
            Looper looper = getLooper();
            if (looper == null) {
                return null;
            }
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    MessageThread.this.handleMessage(msg);
                }
            };
        }
        return handler;
    }

    public boolean sendMessage(Message msg) {
        Handler h = getHandler();
        return h != null && h.sendMessage(msg);
    }
}
