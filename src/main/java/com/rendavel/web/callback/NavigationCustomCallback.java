package com.rendavel.web.callback;

import java.util.List;

/**
 * Told when a web page sets up its host's navigation bar: buttons on the right (a tap answers
 * through the callback), full screen (1 bar shown, 2 bar hidden, 3 immersive) and the close button
 * (2 shown).
 */
public interface NavigationCustomCallback {
    void setCustomRightBarButtons(List<String> buttons, Callback callback);

    void setFullScreen(int visible);

    void setCloseButtonVisibility(int visible);
}
