package com.rendavel.web.callback;

/**
 * Told of a web page's load progress and its title.
 */
public interface OnWebPageLoadListener {
    void onProgressChanged(int progress);

    void onReceivedTitle(String title);
}
