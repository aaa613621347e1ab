package com.obvalia.web.callbacks;

/**
 * Told when the web view has finished loading a page.
 */
public interface OnPageFinished {
    void onPageFinished();
}
