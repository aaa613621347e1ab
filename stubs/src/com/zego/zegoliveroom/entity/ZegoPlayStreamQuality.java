package com.zego.zegoliveroom.entity;

/** Stand-in for the Zego LiveRoom SDK's quality report of a pulled stream. */
public class ZegoPlayStreamQuality {
    public double vnetFps;
    public double vdjFps;
    public double vdecFps;
    public double vrndFps;
    public double vkbps;
    public double anetFps;
    public double adjFps;
    public double adecFps;
    public double arndFps;
    public double akbps;
    public double audioBreakRate;
    public double videoBreakRate;
    public int rtt;
    public int pktLostRate;
    public int quality;
    public int delay;
    public boolean isHardwareVdec;
    public int width;
    public int height;
}
