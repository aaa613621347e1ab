package com.rendavel.web.callback;

/**
 * A host that may take over a web view's HTTP requests; it is handed to the web view, which
 * keeps no use for it.
 */
public interface WebHttpInterceptor {
}
