/*
 * Static entry points that open classroom dialogs: course-level selection, AR tips, help feedback
 * and the screen-capture permission prompt. Each method builds a dialog from the caller's
 * arguments and routes the outcome to the presenter, the AR control view or a caller-supplied
 * fallback. The class keeps no state of its own; shared data comes from NewClassRoomHelper, the
 * level data manager and the help operation singleton.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rendavel.classroom.R;
import com.rendavel.classroom.base.bridge.AlertDialogRegister;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.base.model.AlertDialogInfo;
import com.rendavel.classroom.dialog.ClassroomHelpDialog;
import com.rendavel.classroom.faceunity.ar.ARControlView;
import com.rendavel.classroom.helper.ClassRoomDialogHelper;
import com.rendavel.classroom.helper.ScreenCaptureHelper;
import com.rendavel.classroom.level.SelectClassCourseLevelDialog;
import com.rendavel.classroom.model.LessonInfo;
import com.rendavel.classroom.newroom.operation.ClassRoomHelpOperation;
import com.rendavel.classroom.presenter.ClassroomPresenter;
import com.rendavel.classroom.resourcemanage.ClassCourseLevelDataManager;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.course.ClassCourseLevel;

import kotlin.Unit;

public final class NewRoomDialogActionController {

    /**
     * Runs when the screen-capture request reports that it could not be started.
     */
    public interface ScreenCaptureFallback {
        void run();
    }

    public static void showSelectLevelDialog(@NonNull Activity activity,
                                             @Nullable MemberInfo memberInfo,
                                             @Nullable LessonInfo lessonInfo,
                                             @NonNull String title,
                                             @NonNull String sourcePage) {
        // Returns silently with no dialog if either the member or the lesson is missing.
        if (memberInfo == null || lessonInfo == null) {
            return;
        }

        // Mutates the caller's lessonInfo so that the dialog, which receives the same object, sees
        // the member's id.
        lessonInfo.userId = memberInfo.getUserId();
        ClassCourseLevelDataManager levelDataManager = ClassCourseLevelDataManager.INSTANCE;
        // The preselected level is looked up from the shared kid value and the lesson's userLevel;
        // the list offered comes from the same kid.
        ClassCourseLevel selectedLevel = levelDataManager.getLevel(
                NewClassRoomHelper.kid,
                lessonInfo.userLevel
        );
        SelectClassCourseLevelDialog selectClassCourseLevelDialog =
                new SelectClassCourseLevelDialog(
                        memberInfo,
                        title,
                        levelDataManager.getLeveList(NewClassRoomHelper.kid),
                        selectedLevel,
                        activity,
                        3000,
                        lessonInfo,
                        sourcePage
                );
        selectClassCourseLevelDialog.show();
    }

    public static void showArTips(@NonNull Activity activity, @Nullable ARControlView arControlView) {
        // If openARTips returns true, the AR view is shown from its callback whatever the
        // confirmed value is. If it returns false, the view is shown directly below.
        boolean show = ClassRoomDialogHelper.INSTANCE.openARTips(activity, confirmed -> {
            if (arControlView != null) {
                arControlView.show();
            }
        });
        if (!show && arControlView != null) {
            arControlView.show();
        }
    }

    public static void showHelpDialog(@NonNull Activity activity,
                                      @NonNull ClassroomPresenter classroomPresenter,
                                      long courseType,
                                      long kid,
                                      long classId,
                                      long eventTime) {
        // Help list data is prepared before the dialog is built.
        ClassRoomHelpOperation.Companion.get().setHelpListData();
        UMAnalyticsHelper.reportEvent(activity, "ketang_help", "课堂帮助按钮的点击");
        ClassroomHelpDialog helpDialog = new ClassroomHelpDialog(activity, feedback -> {
            // The feedback is submitted with the ids passed in and null as the last argument.
            classroomPresenter.submitFeedback(
                    courseType,
                    kid,
                    classId,
                    eventTime,
                    feedback,
                    null
            );
            return Unit.INSTANCE;
        });
        helpDialog.show();
    }

    public static void showScreenCapturePermissionDialog(@NonNull Activity activity,
                                                         @NonNull AlertDialogRegister alertDialogRegister,
                                                         int requestCode,
                                                         @NonNull ScreenCaptureFallback screenCaptureFallback) {
        AlertDialogInfo info = new AlertDialogInfo();
        // A single confirm button is offered.
        info.buttons = new String[]{activity.getResources().getString(R.string.screen_capture_permission_confirm)};
        info.content = activity.getResources().getString(R.string.screen_capture_permission_tip);

        ClassRoomDialogHelper.INSTANCE.showDialog(activity, info, clicked -> {
            // The caller's requestCode is used for the capture request, and the fallback runs only
            // when the request returns false.
            boolean result = ScreenCaptureHelper.requestScreenCapture(activity, requestCode);
            if (!result) {
                screenCaptureFallback.run();
            }
        }, alertDialogRegister);
    }
}
