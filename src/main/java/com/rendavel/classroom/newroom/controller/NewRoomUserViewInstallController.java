/*
 * Wires canvas JSON into the user-view layer and pushes per-user video updates.
 * installUserViewsContainer parses the drag area once, hands the same DragAreaInfo to the caller's
 * setter and to the touch listener, then delegates installing the user-view array.
 * updateUserVideoInfoByUserId looks a view up by uid and forwards the update. The small interfaces
 * let the caller supply these steps as lambdas.
 */
package com.rendavel.classroom.newroom.controller;

import com.rendavel.classroom.base.model.DragAreaInfo;
import com.rendavel.classroom.listener.ViewTouchListener;
import com.rendavel.classroom.model.LessonInfo;
import com.rendavel.classroom.userview.ClassRoomUserView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewRoomUserViewInstallController {

    public interface DragAreaSetter {
        void setDragAreaInfo(DragAreaInfo dragAreaInfo);
    }

    public interface UserViewsInstaller {
        int installUserViews(JSONArray userViewArray, boolean isRecording);
    }

    public interface UserViewFinder {
        ClassRoomUserView getUserViewById(long userId);
    }

    public static int installUserViewsContainer(
            JSONObject canvasData,
            ViewTouchListener viewTouchListener,
            DragAreaSetter setDragAreaInfoAction,
            UserViewsInstaller installUserViewAction
    ) {
        // A null canvas returns -1 without touching the setter, listener or installer.
        if (canvasData == null) {
            return -1;
        }
        DragAreaInfo dragAreaInfo = DragAreaInfo.parse(canvasData.optJSONObject("dragArea"));
        // The drag area is stored and given to the touch listener before any views are installed.
        setDragAreaInfoAction.setDragAreaInfo(dragAreaInfo);
        viewTouchListener.setDragArea(dragAreaInfo);
        // Absent keys give false here and a null array below, and that array goes to the installer
        // as is.
        boolean isRecordingCruiseState = canvasData.optBoolean("isRecord");
        JSONArray userViews = canvasData.optJSONArray("userView");
        return installUserViewAction.installUserViews(userViews, isRecordingCruiseState);
    }

    public static void updateUserVideoInfoByUserId(
            JSONObject userInfo,
            UserViewFinder userViewProvider,
            DragAreaInfo dragAreaInfo,
            LessonInfo lessonInfo,
            boolean isMobileLayoutMode
    ) {
        if (userInfo != null) {
            // A missing uid reads as 0; a uid with no view makes the method do nothing.
            long userId = userInfo.optLong("uid");
            ClassRoomUserView userView = userViewProvider.getUserViewById(userId);
            if (userView != null) {
                userView.updateVideoState(
                        userInfo,
                        dragAreaInfo,
                        lessonInfo,
                        isMobileLayoutMode
                );
            }
        }
    }

}
