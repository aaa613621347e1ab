package com.obvalia.log.monitor.subscriber;

/** Hears each CPU usage sample (percent) of the screen named [scene]. */
public interface CpuMonitorSubscriber {
    void onCpuUpdate(int cpuRate, String scene, boolean alert);
}
