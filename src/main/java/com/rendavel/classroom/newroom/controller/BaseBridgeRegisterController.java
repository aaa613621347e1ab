/*
 * Wires a classroom screen to its page in one pass. First the screen is registered for push
 * messages. Then it becomes the web view's listener for close, interception, sharing and page
 * loading. Each register then takes the screen's callbacks and registers its calls on the view's
 * single bridge.
 */
package com.rendavel.classroom.newroom.controller;

import androidx.annotation.Nullable;

import cn.weldalor.push.distribute.PushMessageHandler;

import com.rendavel.classroom.base.bridge.AiClassRoomRegister;
import com.rendavel.classroom.base.bridge.AlertDialogRegister;
import com.rendavel.classroom.base.bridge.ClassRoomActionRegister;
import com.rendavel.classroom.base.bridge.MediaPlayerRegister;
import com.rendavel.classroom.base.bridge.UserViewRegister;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.newroom.ClassRoomBaseActivity;
import com.rendavel.classroom.newroom.interfaces.IClassroomMediaPlayer;
import com.rendavel.web.IWebBridge;
import com.obvalia.web.RendaVelWebView;

/**
 * Joins a classroom screen to its page: every register gets the screen (or the media player) as
 * its callback and registers its calls on the page's bridge; the web view reports navigation,
 * requests, shares and loading to the screen, and push messages reach it while it is open.
 */
public final class BaseBridgeRegisterController {

    private BaseBridgeRegisterController() {
    }

    public static void register(ClassRoomBaseActivity activity,
                                @Nullable RendaVelWebView webView,
                                WebBridgeRegister webBridgeRegister,
                                UserViewRegister userViewRegister,
                                ClassRoomActionRegister classRoomActionRegister,
                                AlertDialogRegister alertDialogRegister,
                                AiClassRoomRegister aiClassRoomRegister,
                                MediaPlayerRegister mediaPlayerRegister,
                                @Nullable IClassroomMediaPlayer classroomMediaPlayer) {
        // This runs before the web-view check, so the screen gets push messages even without a
        // page. BaseDestroyController.releaseActivity undoes it, and the activity fills both
        // arguments.
        PushMessageHandler.registerHandler(activity, activity);
        // Without a web view nothing else is wired: no register gets callbacks, and none registers
        // on a bridge.
        if (webView == null) {
            return;
        }
        webView.setOnNavCloseListener(activity);
        webView.setWebInterceptor(activity);
        webView.setOnJsShare(activity);
        webView.setWebPageLoadingListener(activity);

        // All six registers share this one bridge, so their calls all land on the same page.
        IWebBridge bridge = webView.getWebBridge();
        webBridgeRegister.registerBridge(bridge);

        // In each group the callbacks are set first, and the register's registerBridge call comes
        // last.
        userViewRegister.setUserViewCallback(activity);
        userViewRegister.setSliderCallback(activity);
        userViewRegister.registerBridge(bridge);

        classRoomActionRegister.setActionCallback(activity);
        classRoomActionRegister.setRoomCallback(activity);
        classRoomActionRegister.setAudioMixCallback(activity);
        classRoomActionRegister.setCameraCallback(activity);
        classRoomActionRegister.setPanelCallback(activity);
        classRoomActionRegister.setOptionalFunctionCallback(activity);
        classRoomActionRegister.setAudioSwitchCallback(activity);
        classRoomActionRegister.setAudioRecordCallback(activity);
        classRoomActionRegister.setMoveVideoViewCallback(activity);
        classRoomActionRegister.registerBridge(bridge);

        alertDialogRegister.setAlertDialogCallback(activity);
        alertDialogRegister.registerBridge(bridge);

        // The AI register gets only the bridge here, no callback.
        aiClassRoomRegister.registerBridge(bridge);

        // With no player, no player callback is set here, but the media register still registers
        // its calls on the bridge.
        if (classroomMediaPlayer != null) {
            mediaPlayerRegister.setPlayerCallback(classroomMediaPlayer);
        }
        mediaPlayerRegister.registerBridge(bridge);
    }
}
