package com.rendavel.web.javasrcipt;

/**
 * Marks a screen that takes the page's script calls over its web view's bridge (like
 * {@link com.rendavel.web.callback.WebHttpInterceptor} for its requests).
 */
public interface WebJSInterceptor {
}
