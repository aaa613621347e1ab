package com.rendavel.web.callback;

import com.rendavel.web.IWebBridge;

/**
 * Told each time a voice recorder's status changes.
 */
public interface OnStatusChangeListener {
    void a(IWebBridge.Status status);
}
