/*
 * Keeps one ongoing notification in step with voice playback for a single file path.
 * showNotification stores the path, title and subtitle. It subscribes to VoicePlayer status
 * changes for that path only while the player's current path matches, and it updates one reused
 * RemoteViews and NotificationBuilder. When the player's play mode is 1, status callbacks call
 * back into showNotification for playing or paused and into clearNotification for idle. The stored
 * title, subtitle and path let a callback redraw without new arguments, so showNotification must
 * run before any callback can arrive; it is the only place this listener is registered.
 */
package com.obvalia.baselogic.voice;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import cn.weldalor.im.util.NotificationBuilder;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerStatus;
import com.obvalia.utils.ContextUtil;

/**
 * 语音播放状态通知栏
 */
public class VoiceNotifyViewController implements VoicePlayer.OnStatusChangedListener {

    private final VoicePlayer voicePlayer = VoicePlayer.getInstance();
    private String voicePath;
    private String title;
    private String subtitle;
    private RemoteViews remoteViews;
    private NotificationBuilder notificationBuilder;
    private static VoiceNotifyViewController instance = null;
    private static final Object lock = new Object();

    public static VoiceNotifyViewController getInstance() {
        // Creation runs inside the lock so that concurrent first calls build only one controller;
        // every later call returns that same instance.
        synchronized (lock) {
            if (null == instance) {
                instance = new VoiceNotifyViewController();
            }
        }
        return instance;
    }

    /**
     * 清除通知
     */
    public void clearNotification() {
        // The builder stays null until the first showNotification, so clearing before that only
        // drops the status subscription.
        if (notificationBuilder != null) {
            notificationBuilder.cancel();
        }
        // After this, status changes for the path no longer rebuild the notification, even if
        // playback continues.
        voicePlayer.unregisterStatusListener(voicePath, this);
    }

    /**
     * 显示通知
     * @param title 标题
     * @param subtitle 副标题
     * @param filePath 语音文件地址
     */
    public void showNotification(String title, String subtitle, String filePath) {
        // When switching to a different file, the listener on the old path is dropped first, so
        // the old voice's events cannot redraw the notification with the new title.
        if (voicePath != null && !voicePath.equals(filePath)) {
            voicePlayer.unregisterStatusListener(voicePath, this);
        }
        voicePath = filePath;
        this.title = title;
        this.subtitle = subtitle;

        boolean isPlaying = false;
        // There are three cases. If this path is playing, subscribe and show the playing state. If
        // this path is preparing, subscribe but show the not-playing state. Otherwise, subscribe
        // only when this path is the player's current one, and unsubscribe if it is not.
        if (voicePlayer.getStatus() == VoicePlayerStatus.kPlaying && voicePlayer.getCurrentPath().equals(voicePath)) {
            //当前正在播放的是此语音
            voicePlayer.registerStatusListener(voicePath, this);
            isPlaying = true;
        } else if (voicePlayer.getStatus() == VoicePlayerStatus.kPreparing && voicePlayer.getCurrentPath().equals(voicePath)) {
            //当前正在加载的是此语音
            voicePlayer.registerStatusListener(voicePath, this);
        } else {
            if (voicePlayer.getCurrentPath().equals(voicePath)) {
                voicePlayer.registerStatusListener(voicePath, this);
            } else {
                voicePlayer.unregisterStatusListener(voicePath, this);
            }
        }

        // The default image is replaced only when isPlaying; the same image view receives the
        // play/pause click intent below.
        int resId = R.mipmap.S;
        if (isPlaying) {
            resId = R.mipmap.R;
        }

        // The views are created once and reused, so each refresh only rewrites images, texts and
        // click targets.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(ContextUtil.getContext().getPackageName(), R.layout.m0);
            remoteViews.setImageViewResource(R.id.W, BaseApp.getInstance().appIconResId());
        }
        remoteViews.setImageViewResource(R.id.W, BaseApp.getInstance().appRectIconResId());
        remoteViews.setImageViewResource(R.id.S, resId);
        remoteViews.setTextViewText(R.id.u1, title);
        remoteViews.setTextViewText(R.id.t1, subtitle);

        // Below API 31 no flag is added. On 31 and 32 the intent is marked immutable, which
        // Android 12 and later require. From 33 FLAG_UPDATE_CURRENT is also set, so the existing
        // PendingIntent's extras are replaced.
        int pendingIntentFlag = 0;
        if (Build.VERSION.SDK_INT >= 33) {
            // 33及以上 同时使用 FLAG_IMMUTABLE 与 FLAG_UPDATE_CURRENT
            pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else if (Build.VERSION.SDK_INT >= 31) {
            pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        }

        Intent intent;
        // The button sends the opposite of the current state: a pause broadcast while playing, a
        // play broadcast otherwise. setPackage limits delivery to receivers in this app.
        if (isPlaying) {
            intent = new Intent("com.obvalia.talk.baseui.utils.voice.pause");
            intent.putExtra("voice_controller", "pause");
        } else {
            intent = new Intent("com.obvalia.talk.baseui.utils.voice.play");
            intent.putExtra("voice_controller", "play");
        }
        intent.setPackage(BaseApp.getApplication().getPackageName());
        // Both PendingIntents use request code 0 but different actions, so they stay distinct and
        // do not overwrite each other.
        PendingIntent pausePlayIntent = PendingIntent.getBroadcast(BaseApp.getApplication(),
                0, intent, pendingIntentFlag);
        remoteViews.setOnClickPendingIntent(R.id.S, pausePlayIntent);

        Intent closeIntent = new Intent("com.obvalia.talk.baseui.utils.voice.close");
        closeIntent.setPackage(BaseApp.getApplication().getPackageName());
        closeIntent.putExtra("voice_controller", "close");
        PendingIntent closePlayIntent = PendingIntent.getBroadcast(BaseApp.getApplication(),
                0, closeIntent, pendingIntentFlag);
        remoteViews.setOnClickPendingIntent(R.id.R, closePlayIntent);

        // The builder is configured once, with FLAG_NO_CLEAR so the user cannot swipe the
        // notification away. Later calls reuse it and only swap in the updated views before build.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationBuilder(BaseApp.getApplication(), -10000, false)
                    .setSmallIcon(BaseApp.getInstance().appRectIconResId())
                    .setTicker(BaseApp.getApplication().getString(R.string.b))
                    .setFlag(Notification.FLAG_NO_CLEAR);
        }
        notificationBuilder.setRemoteViews(remoteViews).build();
    }

    @Override
    public void onStatusChanged(VoicePlayerStatus voicePlayerState) {
        // kPlaying and kPause both redraw from the stored fields, which flips the button icon and
        // intent. kIdle removes the notification. Any other status is ignored.
        switch (voicePlayerState) {
            case kPlaying:
            case kPause: {
                if (voicePlayer.getPlayMode() == 1) {
                    showNotification(title, subtitle, voicePath);
                }
            }
            break;
            case kIdle: {
                if (voicePlayer.getPlayMode() == 1) {
                    clearNotification();
                }
            }
            break;
        }
    }
}
