/*
 * Collects the new-room page callbacks one setter at a time and pushes them to WebBridgeRegister.
 * Ten of them travel together: each setter stores its callback in a field and then calls apply.
 * apply hands all ten fields to setNewRoomCallbacks, so setting one never drops those set before.
 * The init-user-view callback is forwarded on its own. Every setter returns this for chaining.
 */
package com.rendavel.classroom.newroom.controller;

import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.bridge.callback.AfterClassInfoCallback;
import com.rendavel.classroom.base.bridge.callback.InitClassLessonInfoCallback;
import com.rendavel.classroom.base.bridge.callback.InitDragVideoCallback;
import com.rendavel.classroom.base.bridge.callback.InitUserVideoCallback;
import com.rendavel.classroom.base.bridge.callback.InitUserViewCallback;
import com.rendavel.classroom.base.bridge.callback.OpenHelpDialogCallback;
import com.rendavel.classroom.base.bridge.callback.OpenMyCoursewareCallback;
import com.rendavel.classroom.base.bridge.callback.OpenReportDialogCallback;
import com.rendavel.classroom.base.bridge.callback.RemindClassCallback;
import com.rendavel.classroom.base.bridge.callback.SelectImageCallback;
import com.rendavel.classroom.base.bridge.callback.SelectPdfCallback;

/** 把新教室的页面回调登记到 WebBridgeRegister；每个 setter 立即生效。 */
public final class NewRoomRegisterController {
    /**
     * Every setter writes through to this register at once; nothing waits for a later build step.
     */
    private final WebBridgeRegister register;
    /**
     * The ten fields hold the latest value of each new-room callback. Those never set stay null
     * and are passed to the register as null on every apply.
     */
    private InitUserVideoCallback initUserVideoCallback;
    private InitDragVideoCallback initDragVideoCallback;
    private InitClassLessonInfoCallback initClassLessonInfoCallback;
    private SelectImageCallback selectImageCallback;
    private SelectPdfCallback selectPdfCallback;
    private RemindClassCallback remindClassCallback;
    private OpenHelpDialogCallback openHelpDialogCallback;
    private OpenReportDialogCallback openReportDialogCallback;
    private OpenMyCoursewareCallback openMyCoursewareCallback;
    private AfterClassInfoCallback afterClassInfoCallback;

    public NewRoomRegisterController(WebBridgeRegister register) {
        this.register = register;
    }

    /**
     * Forwarded directly and not stored, so apply never repeats it.
     */
    public NewRoomRegisterController setInitUserViewCallback(InitUserViewCallback callback) {
        register.setInitUserViewCallback(callback);
        return this;
    }

    public NewRoomRegisterController setInitUserVideoCallback(InitUserVideoCallback callback) {
        initUserVideoCallback = callback;
        return apply();
    }

    public NewRoomRegisterController setInitDragVideoCallback(InitDragVideoCallback callback) {
        initDragVideoCallback = callback;
        return apply();
    }

    public NewRoomRegisterController setInitClassLessonInfoCallback(InitClassLessonInfoCallback callback) {
        initClassLessonInfoCallback = callback;
        return apply();
    }

    public NewRoomRegisterController setSelectImageCallback(SelectImageCallback callback) {
        selectImageCallback = callback;
        return apply();
    }

    public NewRoomRegisterController setSelectPdfCallback(SelectPdfCallback callback) {
        selectPdfCallback = callback;
        return apply();
    }

    public NewRoomRegisterController setRemindClassCallback(RemindClassCallback callback) {
        remindClassCallback = callback;
        return apply();
    }

    public NewRoomRegisterController setOpenHelpDialogCallback(OpenHelpDialogCallback callback) {
        openHelpDialogCallback = callback;
        return apply();
    }

    public NewRoomRegisterController setOpenReportDialogCallback(OpenReportDialogCallback callback) {
        openReportDialogCallback = callback;
        return apply();
    }

    public NewRoomRegisterController setOpenMyCoursewareCallback(OpenMyCoursewareCallback callback) {
        openMyCoursewareCallback = callback;
        return apply();
    }

    public NewRoomRegisterController setAfterClassInfoCallback(AfterClassInfoCallback callback) {
        afterClassInfoCallback = callback;
        return apply();
    }

    /**
     * Example: setSelectImageCallback(a) then setSelectPdfCallback(b) calls setNewRoomCallbacks
     * twice, first with only a non-null, then with a and b. Passing null to a setter clears just
     * that slot. The argument order here has to follow the register's parameter list.
     */
    private NewRoomRegisterController apply() {
        register.setNewRoomCallbacks(initUserVideoCallback, initDragVideoCallback, initClassLessonInfoCallback,
                selectImageCallback, selectPdfCallback, remindClassCallback, openHelpDialogCallback,
                openReportDialogCallback, openMyCoursewareCallback, afterClassInfoCallback);
        return this;
    }
}
