package com.rendavel.web.callback;

/**
 * Told when a web page asks its host to turn the screen or to go back.
 */
public interface NavigationCallback {
    void orientationSetting(String orientation);

    void back();
}
