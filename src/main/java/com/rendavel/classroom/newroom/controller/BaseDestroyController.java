/*
 * Tears down what a classroom screen set up. Each register release takes a register that may be
 * null and resets or stops it; a null argument does nothing. It then returns null, so the caller
 * can write field = releaseX(field) and drop its reference in one step. releaseActivity releases
 * the static audio and media state, dismisses the progress HUD and unregisters the push handler.
 */
package com.rendavel.classroom.newroom.controller;

import androidx.annotation.Nullable;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.push.distribute.PushMessageHandler;

import com.rendavel.classroom.base.bridge.AiClassRoomRegister;
import com.rendavel.classroom.base.bridge.AlertDialogRegister;
import com.rendavel.classroom.base.bridge.ClassRoomActionRegister;
import com.rendavel.classroom.base.bridge.MediaPlayerRegister;
import com.rendavel.classroom.base.bridge.UserViewRegister;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.helper.MediaHelper;
import com.rendavel.classroom.newroom.ClassRoomBaseActivity;

/**
 * Lets go of a closing classroom's registers (each release answers null, which the screen keeps)
 * and of what the screen registered elsewhere.
 */
public final class BaseDestroyController {

    private BaseDestroyController() {
    }

    public static AlertDialogRegister releaseAlertDialogRegister(@Nullable AlertDialogRegister register) {
        if (register != null) {
            register.setAlertDialogCallback(null);
        }
        return null;
    }

    public static WebBridgeRegister releaseWebBridgeRegister(@Nullable WebBridgeRegister register) {
        if (register != null) {
            register.reset();
        }
        return null;
    }

    public static UserViewRegister releaseUserViewRegister(@Nullable UserViewRegister register) {
        if (register != null) {
            register.reset();
        }
        return null;
    }

    /**
     * The action register is stopped with stopActions rather than reset.
     */
    public static ClassRoomActionRegister releaseActionRegister(@Nullable ClassRoomActionRegister register) {
        if (register != null) {
            register.stopActions();
        }
        return null;
    }

    /**
     * Nothing is called on the AI register; only the caller's reference is dropped through the
     * null return.
     */
    public static AiClassRoomRegister releaseAiClassRoomRegister(@Nullable AiClassRoomRegister register) {
        return null;
    }

    /**
     * This returns nothing, so the caller still holds the register after the reset.
     */
    public static void releaseMediaPlayerRegister(@Nullable MediaPlayerRegister register) {
        if (register != null) {
            register.reset();
        }
    }

    /** The sounds, the durations read, the progress HUD and the push handler of the screen. */
    public static void releaseActivity(ClassRoomBaseActivity activity) {
        BaseAudioController.release();
        MediaHelper.release();
        XCProgressHUD.dismiss(activity);
        // Pairs with the registerHandler call made first in BaseBridgeRegisterController.register.
        PushMessageHandler.unregisterHandler(activity);
    }
}
