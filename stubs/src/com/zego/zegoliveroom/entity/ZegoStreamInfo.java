package com.zego.zegoliveroom.entity;

/** Stand-in for the Zego LiveRoom SDK's stream description: a stream in the room and the user publishing it. */
public class ZegoStreamInfo {
    public String userID;
    public String userName;
    public String streamID;
    public String extraInfo;
}
