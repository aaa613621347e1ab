package com.rendavel.web.callback;

import com.obvalia.log.Param;

/**
 * Handles one call (module, method) from a web page. Returns false when it did not take the call.
 */
public interface Handler {
    boolean handle(Param param, Callback callback);
}
