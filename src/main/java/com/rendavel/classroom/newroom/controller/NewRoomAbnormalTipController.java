/*
 * Shows the classroom warning-list, teacher-abnormal and absence dialogs, turning their callbacks
 * into Kotlin function calls or presenter calls. The warning dialog may be dismissed automatically
 * by a runnable posted on a Handler, and that handler is returned so the caller can pass it back
 * on later calls. The teacher dialog is returned for the caller to hold;
 * dismissTeacherAbnormalDialog then returns null so the caller can clear its reference in one
 * assignment.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rendavel.classroom.dialog.AbsentDialog;
import com.rendavel.classroom.dialog.TeacherAbnormalDialog;
import com.rendavel.classroom.dialog.WarningListDialog;
import com.rendavel.classroom.newroom.model.Abnormal;
import com.rendavel.classroom.presenter.ClassroomPresenter;
import com.obvalia.log.Param;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NewRoomAbnormalTipController {

    @NonNull
    public static Abnormal orDefaultAbnormal(@Nullable Abnormal abnormal) {
        // Never returns null; a missing value becomes a fresh default Abnormal.
        return abnormal != null ? abnormal : new Abnormal();
    }

    @Nullable
    public static Handler showWarningListDialog(@NonNull Activity activity,
                                                @NonNull Param warnData,
                                                @NonNull final Function1 setHandleWarning,
                                                @Nullable Handler warningHandler,
                                                @Nullable final Runnable showInvokingAppIcon) {
        if (warningHandler == null) {
            // A main-looper handler is created only when the caller supplies none.
            warningHandler = new Handler(Looper.getMainLooper());
        }

        // A one-element array lets the confirm lambda and the timeout runnable share a mutable
        // flag.
        final boolean[] confirmed = new boolean[1];
        final WarningListDialog warningListDialog =
                new WarningListDialog(activity, warnData, () -> {
                    confirmed[0] = true;
                    // set handleWarning to true if user confirm this warning dialog
                    setHandleWarning.invoke(Boolean.TRUE);

                    if (showInvokingAppIcon != null) {
                        showInvokingAppIcon.run();
                    }
                    return Unit.INSTANCE;
                });
        warningListDialog.show();
        final Handler finalWarningHandler = warningHandler;
        // "showtime" must be present as an Integer number of seconds; for example, 5 schedules the
        // dismissal after 5000 ms. Zero or a negative value schedules nothing, so the dialog stays
        // open.
        final int showTimeSeconds = (Integer) warnData.get("showtime");
        if (showTimeSeconds > 0) {
            Runnable runnable = () -> {
                // FALSE is reported only when the user has not confirmed by the timeout, but the
                // dialog is dismissed either way.
                if (!confirmed[0]) {
                    setHandleWarning.invoke(Boolean.FALSE); // notify the handleWarning to false if user not confirm this warning dialog
                }
                warningListDialog.dismiss();
            };
            finalWarningHandler.postDelayed(runnable, showTimeSeconds * 1000L);
        }
        return finalWarningHandler;
    }

    @Nullable
    public static TeacherAbnormalDialog showTeacherAbnormalDialog(@NonNull Activity activity,
                                                                   @NonNull Param param,
                                                                   @NonNull final Function1 checkTeacherAbnormal) {
        // The index the dialog reports is wrapped in a Param under the "index" key.
        TeacherAbnormalDialog teacherAbnormalDialog = new TeacherAbnormalDialog(activity, param, index -> {
            Param params = new Param();
            params.put("index", index);
            checkTeacherAbnormal.invoke(params);
            return Unit.INSTANCE;
        });
        teacherAbnormalDialog.show();
        return teacherAbnormalDialog;
    }

    @Nullable
    public static TeacherAbnormalDialog dismissTeacherAbnormalDialog(@Nullable TeacherAbnormalDialog teacherAbnormalDialog) {
        if (teacherAbnormalDialog != null) {
            teacherAbnormalDialog.dismiss();
        }
        return null;
    }

    public static void showAbsentDialog(@NonNull Activity activity,
                                        @NonNull Param param,
                                        long lessonId) {
        // Confirming calls the presenter with the lessonId captured from this call.
        AbsentDialog absentDialog = new AbsentDialog(activity, param, () -> {
            ClassroomPresenter.confirmAbsentRecording(lessonId);
            return Unit.INSTANCE;
        });
        absentDialog.show();
    }
}
