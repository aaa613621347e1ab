/*
 * Declares camera mode, front or back switching and mirroring controls.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface CameraCallback {
    int setCameraMode(boolean minimal, int maxSizePercent);

    int switchCamera(boolean front);

    boolean setCameraMirror(boolean on);
}
