package com.zego.zegoliveroom.entity;

/** Stand-in for the Zego LiveRoom SDK's play statistics of a pulled stream. */
public class ZegoPlayStats {
    public String streamID;
}
