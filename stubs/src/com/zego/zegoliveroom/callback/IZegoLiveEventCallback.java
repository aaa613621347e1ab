package com.zego.zegoliveroom.callback;

import java.util.HashMap;

/** Stand-in for the Zego LiveRoom SDK's live-event callback. */
public interface IZegoLiveEventCallback {
    void onLiveEvent(int event, HashMap<String, String> info);
}
