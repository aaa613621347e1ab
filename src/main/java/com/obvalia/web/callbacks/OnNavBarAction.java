package com.obvalia.web.callbacks;

/**
 * What a web page asks of its host's navigation bar: immersive mode, showing the bar, showing its
 * close button.
 */
public interface OnNavBarAction {
    void setImmersiveMode();

    void setNavBarVisible(boolean visible);

    void setNavBarCloseButtonVisible(boolean visible);
}
