package com.rendavel.web.callback;

/**
 * Told when a share target is picked (socialType is the platform's value) and how the share ended.
 */
public interface OnShareReturnListener {
    void onShareClick(int socialType);

    void onShareReturn(boolean success, int socialType);
}
