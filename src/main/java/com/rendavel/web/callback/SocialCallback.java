package com.rendavel.web.callback;

import com.obvalia.log.Param;

/**
 * Told when a web page shares (config holds what to share, socialType the platform's value) or
 * sets up its share button.
 */
public interface SocialCallback {
    void shareWithConfig(Param config, OnShareReturnListener listener, int socialType);

    void setupNavigationBar(boolean isShare);
}
