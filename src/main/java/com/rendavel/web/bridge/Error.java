package com.rendavel.web.bridge;

import com.obvalia.log.Param;

/**
 * An error answered to a web page's call: the module that failed, its message, a code and
 * optional data.
 */
public class Error {
    public final String module;
    public final String message;
    public final Param data;
    public final int code;

    public Error(String module, String message, int code) {
        this(module, message, null, code);
    }

    public Error(String module, String message, Param data, int code) {
        this.module = module;
        this.message = message;
        this.data = data;
        this.code = code;
    }
}
