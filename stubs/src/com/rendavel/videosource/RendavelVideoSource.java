// Stands in for the video-source library's own camera source (com.rendavel.videosource, not
// served): a BaseVideoSource (no camera opens) that keeps the factory its camera engines would
// come from.
package com.rendavel.videosource;

import android.content.Context;

import com.rendavel.video.capture.interfaces.CameraEngine;

public class RendavelVideoSource extends BaseVideoSource {

    public interface CameraEngineFactory {
        CameraEngine create(boolean front);
    }

    private final Context context;
    private final boolean computerMode;
    private CameraEngineFactory cameraEngineFactory;

    public RendavelVideoSource(Context context, boolean computerMode) {
        this.context = context;
        this.computerMode = computerMode;
    }

    public void setCameraEngineFactory(CameraEngineFactory factory) {
        this.cameraEngineFactory = factory;
    }
}
