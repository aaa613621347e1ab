package com.zego.zegoliveroom.entity;

/** Stand-in for the Zego LiveRoom SDK's room information. */
public class ZegoRoomInfo {
    public String roomID;
}
