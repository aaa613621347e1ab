// Stands in for the FaceUnity AR sticker panel (com.faceunity.ar.ARControlView in the project, on the
// FaceUnity SDK's control and resource packages, lib.beauty.*, which no registry serves): an empty
// panel that shows and hides; no stickers are offered, so the face render gets none.
package com.rendavel.classroom.faceunity.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rendavel.classroom.faceunity.manager.OnFaceUnityControlManager;
import com.rendavel.face.interfaces.IFaceRender;

public class ARControlView extends FrameLayout implements OnFaceUnityControlManager {
    private IFaceRender faceRender;

    public ARControlView(Context context) {
        this(context, null);
    }

    public ARControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Readies the panel: it starts hidden. */
    public void setup() {
        hide();
    }

    /** Shows the panel when hidden, hides it when shown. */
    public void toggle() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void setOnFaceUnityControlListener(IFaceRender faceRender) {
        this.faceRender = faceRender;
    }
}
