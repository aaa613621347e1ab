package com.rendavel.videosource.render;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the video-source library's FISORenderView (the in-house GL renderer of the camera
 * image with face effects): a plain view; nothing is drawn.
 */
public class FISORenderView extends View {
    public FISORenderView(Context context) {
        super(context);
    }
}
