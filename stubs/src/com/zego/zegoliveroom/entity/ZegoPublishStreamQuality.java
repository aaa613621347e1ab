package com.zego.zegoliveroom.entity;

/** Stand-in for the Zego LiveRoom SDK's quality report of the published stream. */
public class ZegoPublishStreamQuality {
    public double vcapFps;
    public double vencFps;
    public double vnetFps;
    public double vkbps;
    public double acapFps;
    public double anetFps;
    public double akbps;
    public int rtt;
    public int pktLostRate;
    public int quality;
    public boolean isHardwareVenc;
    public int width;
    public int height;
    public double cpuTotalUsage;
}
