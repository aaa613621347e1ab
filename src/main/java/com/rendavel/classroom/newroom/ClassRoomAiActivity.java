/*
 * Loads a local or remote web page and connects it to a real-time audio and video engine for an AI
 * conversation. registerListeners points AiWebRegister at this activity, so the page's bridge
 * calls arrive here to enter or leave a room, mute audio, send commands and show a camera preview.
 * Engine callbacks flow back to the page through the same AiWebRegister singleton. initViews
 * creates the recorder and engine and then lets the superclass build the views. Stopping a
 * conversation shows a progress dialog that is cleared either by the engine's exit callback or by
 * a 3 second timeout reporting result 0.
 */
package com.rendavel.classroom.newroom;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.classroom.newroom.ai.AiWebRegister;
import com.rendavel.classroom.newroom.interfaces.IAiWebRegister;
import com.rendavel.libtencentai.interfaces.IRtcEngine;
import com.rendavel.libtencentai.interfaces.IRtcEngineListener;
import com.rendavel.libtencentai.model.CustomMessage;
import com.rendavel.libtencentai.model.RtcEngineParams;
import com.obvalia.compose.utils.video.VideoRecorderHelper;
import com.obvalia.utils.LogEx;

import java.io.File;
import java.util.Locale;

@Route(path = "/onlineclass/classroom/ai")
public class ClassRoomAiActivity extends ClassRoomNewActivity implements IAiWebRegister, IRtcEngineListener {
    /**
     * Null before initViews and after exit or destroy; every use here checks for null.
     */
    private IRtcEngine rtcEngine2;
    private FrameLayout previewContainer;
    private VideoRecorderHelper recorderHelper;

    /**
     * Main-thread handler used only for the stop timeout, so removeCallbacks in onExitRoom and
     * onDestroy cancels it.
     */
    private final Handler handler2 = new Handler(Looper.getMainLooper());
    private final Runnable stopTimeoutRunnable = this::onStopTimeout;

    private boolean prepareUrl() {
        if (TextUtils.isEmpty(extraInfo)) return false;

        String url = extraInfo.startsWith("http") || extraInfo.startsWith("file") ? extraInfo : Uri.fromFile(new File(extraInfo)).toString();
        roomName = String.format(Locale.getDefault(), "%s?%s", url, tag);
        return true;
    }

    /**
     * Runs when no exit callback has arrived within 3 s of a stop request, and reports 0 to the
     * page in place of the engine's reason.
     */
    private void onStopTimeout() {
        XCProgressHUD.dismiss(this);
        AiWebRegister.INSTANCE.setStopAiConversationResult(0);
    }

    @Override
    public int getClassRoomType() {
        return 10;
    }

    @Override
    public boolean initData() {
        // initData returns false when project_path is missing or empty.
        extraInfo = getIntent().getStringExtra("project_path");
        tag = getIntent().getStringExtra("extra");
        return prepareUrl();
    }

    @Override
    protected void initViews() {
        recorderHelper = new VideoRecorderHelper(this, this, file -> null, bitmap -> null, false);
        rtcEngine2 = IRtcEngine.Companion.getInstance(this);
        rtcEngine2.setRtcEngineListener(this);
        super.initViews();
    }

    protected boolean shouldIntercept(int srcId) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to the web view after the superclass has handled them, and
        // skipped when there is no web view.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // A pending stop timeout is cancelled first so it cannot run on a destroyed activity, and
        // the engine is exited if it is still held.
        handler2.removeCallbacks(stopTimeoutRunnable);
        super.onDestroy();
        if (rtcEngine2 != null) {
            rtcEngine2.exitRoom();
            rtcEngine2 = null;
        }
    }

    /// 进入音视频通道
    @Override
    public void onEnterRoom(long result) {
        AiWebRegister.INSTANCE.setStartAiConversationResult(result);
    }

    @Override
    public void onError(int code, String msg, Bundle bundle) {
        LogEx.log(String.format(Locale.getDefault(), "onError errCode: %d, errMsg: %s, extraInfo: %s", code, msg, bundle));
    }

    /// 离开音视频通道
    @Override
    public void onExitRoom(int reason) {
        // Exit ends the stop wait by dismissing progress, cancelling the timeout and reporting the
        // reason; with the engine reference dropped, every later engine call from the page is
        // skipped.
        XCProgressHUD.dismiss(this);
        handler2.removeCallbacks(stopTimeoutRunnable);
        AiWebRegister.INSTANCE.setStopAiConversationResult(reason);
        rtcEngine2 = null;
    }

    @Override
    public void onFirstLocalAudioFrame() {

    }

    @Override
    public void onFirstRemoteAudioFrame(String userId) {

    }

    @Override
    public void onInstallVideoView(int x, int y, int width, int height) {
        // Created once and reused while it is still in the container, and rebuilt if it was
        // removed; later calls with new bounds do not move an existing preview.
        if (previewContainer == null || container.indexOfChild(previewContainer) < 0) {
            previewContainer = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = x;
            params.topMargin = y;
            previewContainer.setLayoutParams(params);
            previewContainer.setBackgroundColor(Color.BLACK);
            View preview = recorderHelper.getPreviewView();
            FrameLayout.LayoutParams pParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            previewContainer.addView(preview, pParams);
            int webIndex = container.indexOfChild(webView);
            // Inserted right after the web view so it draws above the page; with no web view,
            // index -1 + 1 = 0 puts it at the bottom.
            container.addView(previewContainer, webIndex + 1);
        }
    }

    @Override
    public void onMuteLocalAudio(boolean mute) {
        if (rtcEngine2 != null) {
            if (mute) {
                rtcEngine2.muteLocalAudio();
            } else {
                rtcEngine2.startLocalAudio();
            }
        }
    }

    @Override
    public void onMuteRemoteAudio(String userId, boolean mute) {
        // Null or empty user ids are ignored.
        if (rtcEngine2 != null && !TextUtils.isEmpty(userId)) {
            if (mute) {
                rtcEngine2.muteRemoteAudio(userId);
            } else {
                rtcEngine2.startRemoteAudio(userId);
            }
        }
    }

    /// 当前视频的质量
    @Override
    public void onNetWorkQuality(int localQuality, int remoteQuality) {

    }

    /// 收到自定义消息
    @Override
    public void onReceiveCustomerMsg(String userId, CustomMessage message) {

    }

    @Override
    public void onReceiveCustomerMsg(String userId, int cmd, byte[] message) {
        // The payload bytes are decoded with the platform default charset.
        AiWebRegister.INSTANCE.setAiCommand(cmd, new String(message));
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        // A null id is sent as an empty string, so the page always receives text.
        AiWebRegister.INSTANCE.setAiRemoteUser(userId == null ? "" : userId, "enter");
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        AiWebRegister.INSTANCE.setAiRemoteUser(userId == null ? "" : userId, "leave");
    }

    @Override
    public void onSendTextMessage(int cmd, String message) {
        if (rtcEngine2 != null) {
            rtcEngine2.sendCustomerMsg(cmd, message);
        }
    }

    @Override
    public void onStartAiConversation(int sdkAppId, String userId, String userSign, String roomId) {
        if (rtcEngine2 != null) {
            // The params take userId, roomId, userSign and then sdkAppId, an order that differs
            // from this method's arguments.
            RtcEngineParams params = new RtcEngineParams(userId, roomId, userSign, sdkAppId);
            rtcEngine2.enterRoom(params);
        }
    }

    @Override
    public void onStartVideoPreview() {
        recorderHelper.startCamera();
        LogEx.log("onStartVideoPreview");
    }

    @Override
    public void onStopAiConversation() {
        // Only acts when an engine is held; the outcome is awaited in onExitRoom, and the 3 s
        // timeout covers a missing callback.
        if (rtcEngine2 != null) {
            rtcEngine2.exitRoom();
            XCProgressHUD.show(this);
            handler2.postDelayed(stopTimeoutRunnable, 3000L);
        }
    }

    @Override
    public void onStopVideoPreview() {
        LogEx.log("onStopVideoPreview");
    }

    @Override
    public void onTakePhoto() {
        LogEx.log("onTakePhoto");
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        AiWebRegister register = AiWebRegister.INSTANCE;
        // webView must already exist here; its bridge gets the rtc handlers, and this activity
        // becomes their target.
        register.registerRtcHandlers(webView.getWebBridge());
        register.setAiWebRegister(this);
    }
}
