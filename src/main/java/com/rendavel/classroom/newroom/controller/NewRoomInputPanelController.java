/*
 * Handles hardware keys in the classroom. Back walks a fixed priority chain that closes the
 * topmost open piece of UI, or exits preview and homework rooms, and returns true as soon as one
 * step acts. If no step acts, the decision goes to the web bridge. The IM panel helpers open the
 * chat for a lesson and close it as one step of that chain.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import cn.cydevex.ui.ViewUtil;

import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import cn.obvalia.talk.module.classroom.dialog.SetLevelDialog;
import com.rendavel.classroom.helper.SharePanelHelper;
import com.rendavel.classroom.model.LessonInfo;
import com.rendavel.classroom.newroom.model.ClassroomIdManager;
import com.rendavel.classroom.newroom.utils.VolumeUtils;
import com.obvalia.utils.dialog.SDAlertDlg;

public final class NewRoomInputPanelController {

    public interface NavCloseAction {
        void run();
    }

    public static final class KeyDownParams {
        public final Activity activity;
        public final int keyCode;
        public final View panelView;
        public final ClassroomIdManager idManager;
        public final NewRoomFragmentController fragmentController;
        public final WebBridgeRegister bridge;
        public final NavCloseAction exitAction;

        public KeyDownParams(Activity activity, int keyCode, View panelView, ClassroomIdManager idManager, NewRoomFragmentController fragmentController, WebBridgeRegister bridge, NavCloseAction exitAction) {
            this.activity = activity;
            this.keyCode = keyCode;
            this.panelView = panelView;
            this.idManager = idManager;
            this.fragmentController = fragmentController;
            this.bridge = bridge;
            this.exitAction = exitAction;
        }
    }

    /**
     * Order matters: fragment, share panel, input panel view, level or alert dialog, IM panel,
     * then the preview or homework exit. The web page's own back handling is reached last.
     * panelView and idManager are dereferenced without checks, so both must be non-null. The
     * result is null when there is no bridge.
     */
    public static Boolean onBackKeyPressed(KeyDownParams params) {
        if (params.fragmentController != null && params.fragmentController.closeCurrentFragment()) {
            return true;
        }
        if (SharePanelHelper.getInstance().closeIfShowing(params.activity)) {
            return true;
        }
        if (params.panelView.getVisibility() == View.VISIBLE) {
            ViewUtil.setVisible(false, params.panelView);
            return true;
        }
        if (SetLevelDialog.dismissIfShowing(params.activity) || SDAlertDlg.dismissIfShowing(params.activity)) {
            return true;
        }
        if (closeImPanel(params.fragmentController)) {
            return true;
        }
        // A positive preview or homework id means back leaves the room instead of going to the web
        // page.
        if (params.idManager.getPreviewId() > 0 || params.idManager.getHomeworkId() > 0) {
            params.exitAction.run();
            return true;
        }
        if (params.bridge == null) {
            return null;
        }
        return params.bridge.onBackPressed();
    }

    /**
     * Checks the volume only for volume up or down. It returns null for every key code.
     */
    public static Boolean onVolumeKeyPressed(KeyDownParams params) {
        if (params.keyCode == KeyEvent.KEYCODE_VOLUME_UP || params.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            VolumeUtils.INSTANCE.checkVolume(params.activity, false);
        }
        return null;
    }

    /**
     * The dialog id is 0 when lessonInfo is null or has no dialog, and the panel opens only for a
     * non-zero id. The id used is returned.
     */
    public static long openImPanelForLesson(
            NewRoomFragmentController fragmentController,
            LessonInfo lessonInfo
    ) {
        long dialogId = (lessonInfo == null) ? 0 : lessonInfo.dialogId;
        if (fragmentController != null && dialogId != 0) {
            fragmentController.openIMPanel(dialogId, lessonInfo.lessonTitle);
        }
        return dialogId;
    }

    public static boolean closeImPanel(NewRoomFragmentController fragmentController) {
        return fragmentController != null && fragmentController.closeIMPanel();
    }
}
