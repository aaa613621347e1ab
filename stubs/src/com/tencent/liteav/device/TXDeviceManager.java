package com.tencent.liteav.device;

/** Stand-in for the Tencent TRTC SDK's device manager: takes the volume type and does nothing. */
public class TXDeviceManager {

    public enum TXSystemVolumeType {
        TXSystemVolumeTypeAuto,
        TXSystemVolumeTypeMedia,
        TXSystemVolumeTypeVOIP
    }

    public int setSystemVolumeType(TXSystemVolumeType type) {
        return 0;
    }
}
