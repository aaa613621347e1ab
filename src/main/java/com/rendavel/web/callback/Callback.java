package com.rendavel.web.callback;

import com.obvalia.log.Param;
import com.rendavel.web.bridge.Error;

/**
 * The answer to one call from a web page: its result, or an error. onFailure is another name for
 * onError.
 */
public interface Callback {
    void onSuccess(Param result);

    void onError(Error error);

    default void onFailure(Error error) {
        onError(error);
    }
}
