package com.rendavel.classroom.faceunity.manager;

import com.rendavel.face.interfaces.IFaceRender;

/**
 * What the classroom's face-effect panel needs: the face render that the picked stickers go to.
 */
public interface OnFaceUnityControlManager {
    void setOnFaceUnityControlListener(IFaceRender faceRender);
}
