/*
 * Each manager builds one render view, which getView returns.
 */
package com.rendavel.videosource.render;

import android.content.Context;
import android.view.View;

/** Stand-in for the video-source library's FISORenderViewManager: makes the render view. */
public class FISORenderViewManager {
    private final FISORenderView view;

    private FISORenderViewManager(Context context) {
        view = new FISORenderView(context);
    }

    public static FISORenderViewManager create(Context context, boolean yuv2rgbaFirst) {
        return new FISORenderViewManager(context);
    }

    public View getView() {
        return view;
    }
}
