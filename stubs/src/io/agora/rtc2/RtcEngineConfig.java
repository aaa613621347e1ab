package io.agora.rtc2;

import android.content.Context;

/** Stand-in for the Agora RTC SDK's RtcEngineConfig: what RtcEngine.create is given. */
public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public IRtcEngineEventHandler mEventHandler;
    public int mChannelProfile;
    public LogConfig mLogConfig;

    public static class LogConfig {
        public String filePath;
        public int fileSizeInKB;
        public int level;
    }
}
