/*
 * Declares showing a panel by id, hiding it, passing it messages and reading its id.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface PanelCallback {
    void showPanel(long panelId);

    void hidePanel();

    void onPanelMessage(String message);

    long getPanelId();
}
