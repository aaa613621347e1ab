package com.obvalia.log.monitor.subscriber;

/** Hears each frame-rate sample of the screen named [scene]. */
public interface FpsMonitorSubscriber {
    void onFpsUpdate(int fps, String scene, boolean alert);
}
