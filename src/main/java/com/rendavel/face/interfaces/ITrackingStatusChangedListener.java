/*
 * Callback for tracking-status changes that carries the face count, a raw face buffer and ids,
 * plus two boolean query methods.
 */
package com.rendavel.face.interfaces;

public interface ITrackingStatusChangedListener {
    boolean needTrackingStatusChange();
    boolean trackingStatusWithFace();
    void onTrackingStatusChanged(int faceNum, byte[] faceInfosBuf, int playId, int cameraId, boolean hasFace);
}
