package com.tencent.trtc;

/**
 * Stand-in for the Tencent TRTC SDK's TRTCCloudDef (the native call engine can't run here):
 * the parameter and quality holders that the app's code fills and reads.
 */
public class TRTCCloudDef {

    public static class TRTCParams {
        public int sdkAppId;
        public String strRoomId = "";
        public String userId = "";
        public String userSig = "";
    }

    public static class TRTCAudioVolumeEvaluateParams {
        public int interval = 300;
    }

    public static class TRTCQuality {
        public String userId = "";
        public int quality;
    }
}
