package com.zego.zegoliveroom.constants;

/** Stand-in for the Zego LiveRoom SDK's constants that the engine adapter uses. */
public final class ZegoConstants {
    private ZegoConstants() {
    }

    public static final class RoomRole {
        public static final int Anchor = 1;
        public static final int Audience = 2;
    }

    public static final class PublishFlag {
        public static final int JoinPublish = 0;
    }

}
