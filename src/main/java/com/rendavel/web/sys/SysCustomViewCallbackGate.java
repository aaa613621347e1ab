package com.rendavel.web.sys;

// Tells the platform once that a custom (full-screen) view was hidden; later calls do nothing.
final class SysCustomViewCallbackGate {
    private Runnable onHidden;

    SysCustomViewCallbackGate(final Runnable onHidden) {
        this.onHidden = onHidden;
    }

    synchronized void notifyHidden() {
        final Runnable hidden = onHidden;
        onHidden = null;
        if (hidden != null) {
            hidden.run();
        }
    }
}
