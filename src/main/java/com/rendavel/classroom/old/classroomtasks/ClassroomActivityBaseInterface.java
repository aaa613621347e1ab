/*
 * Combines the older classroom's room, white board, floating video, course ware and face-effect
 * listener interfaces into one contract for the screen. Many room callbacks get default bodies
 * that forward each one to a screen-level method declared here. The room calls the listener
 * method, and the default turns it into a screen action such as updateRoomUi, setAllMicIcon or
 * hideRoomLoading. An implementer supplies those screen methods plus the callbacks that get no
 * body here, such as onRoomError, onFloatingLocationChanged, onNetworkStatusChanged, onJoinRoom
 * and onFirstLocalVideoFrame.
 */
package com.rendavel.classroom.old.classroomtasks;

import android.graphics.Point;
import android.view.View;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseservice.course.ClassCourseLevel;
import com.rendavel.classroom.model.NetWorkStatus;
import com.rendavel.classroom.old.listeners.ClassRoomTimeAlert;
import com.rendavel.classroom.old.listeners.OnChangeTeacherListener;
import com.rendavel.classroom.old.listeners.OnClassArSetListener;
import com.rendavel.classroom.old.listeners.OnClassRoomAudioListener;
import com.rendavel.classroom.old.listeners.OnFirstLocalVideoFrame;
import com.rendavel.classroom.old.listeners.OnFloatingVideoView;
import com.rendavel.classroom.old.listeners.OnGetMonitorMessage;
import com.rendavel.classroom.old.listeners.OnJoinRoom;
import com.rendavel.classroom.old.listeners.OnLateMinutesListener;
import com.rendavel.classroom.old.listeners.OnNewStarListener;
import com.rendavel.classroom.old.listeners.OnReserveCanceledListener;
import com.rendavel.classroom.old.listeners.OnRoomErrorListener;
import com.rendavel.classroom.old.listeners.OnRoomNetworkStatusChangeListener;
import com.rendavel.classroom.old.listeners.OnRoomStateChangeListener;
import com.rendavel.classroom.old.listeners.OnRoomUserUpdateListener;
import com.rendavel.classroom.old.listeners.OnStartLevelSet;
import com.rendavel.classroom.old.listeners.RoomWhiteBoardUpdateListener;
import com.rendavel.classroom.old.manager.ClassRoom;
import com.rendavel.classroom.old.widgets.ClassRoomFloatingView;
import com.rendavel.classroom.old.widgets.ClassRoomUserView;
import com.rendavel.classroom.old.widgets.ClassRoomWhiteBoardControllerView;
import com.rendavel.face.entity.Effect;
import com.rendavel.face.interfaces.IEffectSelectListener;
import com.rendavel.face.interfaces.IFaceLogListener;

import java.util.ArrayList;

/**
 * What the older classroom screen does for its room, white board, video views and camera. The
 * room's listeners are told under the room's own names; each passes on to the screen's method.
 */
public interface ClassroomActivityBaseInterface extends RoomWhiteBoardUpdateListener, OnLateMinutesListener,
        OnRoomErrorListener, ClassRoomTimeAlert, OnRoomUserUpdateListener, OnNewStarListener,
        OnClassRoomAudioListener, OnFloatingVideoView, OnChangeTeacherListener, OnReserveCanceledListener,
        OnRoomStateChangeListener, OnClassArSetListener, OnRoomNetworkStatusChangeListener, OnGetMonitorMessage,
        OnFirstLocalVideoFrame, OnStartLevelSet, OnJoinRoom, ClassRoomUserView.OnVideoFloatListener,
        ClassRoomFloatingView.OnCloseFloatingVideo, ClassRoomFloatingView.OnFloatingVideoMove,
        ClassRoomWhiteBoardControllerView.OnPhotoTagAction, ClassRoomWhiteBoardControllerView.OnClickChangePhoto,
        ClassRoomWhiteBoardControllerView.OnPhotoAudioAction,
        ClassRoomWhiteBoardControllerView.OnCourseWareChangeListener, IEffectSelectListener, IFaceLogListener {

    /**
     * Reached through onWhiteBoardUpdate, with the room's white board version and draw state
     * passed on unchanged.
     */
    void onRoomDrawState(ClassRoom room, int version, String state);

    void updateRoomUi(ClassRoom room);

    /**
     * Receives onStarCountUpdate's arguments as they are, including whether to animate.
     */
    void onStarReceived(long userId, int starCount, boolean animate);

    void onStarsAwarded(int leftStar);

    void onStarAnimationEnd();

    /**
     * Gets the alert text and the stamp from onTimeAlert unchanged.
     */
    void onRoomStopAlert(String content, long startCountDown);

    void setAllMicIcon(boolean isAllClosed);

    /**
     * Reached from onChangeTeacher with the new lesson's id.
     */
    void onNextClassroom(long nextClassLessonId);

    /**
     * Reached from onReserveCanceled, whose message becomes the closing text.
     */
    void onRoomClosed(String error);

    /**
     * Runs whenever the room reports its state changed, through onRoomStateChanged, so each such
     * report sets the own video up again.
     */
    void setupSelfVideo();

    /**
     * Given the AR setting string from onArSet as is, which may be empty.
     */
    void applyEffectJson(String effectJson);

    void showMonitorMessage(String message);

    void showLevelDialog(long userId, ClassCourseLevel classCourseLevel);

    void onEffectSelected(Effect effect);

    void logMessage(String tag, String message);

    /**
     * Used by the default onAddStarFailed to show the failure message.
     */
    void showToast(String message);

    /** The first commit's hideLoading (its HUD dismissal), renamed: the built base's hideLoading is final. */
    void hideRoomLoading();

    @Override
    default void onWhiteBoardUpdate(ClassRoom room, int version, String drawState) {
        onRoomDrawState(room, version, drawState);
    }

    @Override
    default void onRoomUserUpdate(ClassRoom room) {
        updateRoomUi(room);
    }

    @Override
    default void onStarCountUpdate(long userId, int starCount, boolean animate) {
        onStarReceived(userId, starCount, animate);
    }

    /**
     * A successful star award does nothing unless the screen overrides this.
     */
    @Override
    default void onAddStarSuccess() {
    }

    @Override
    default void onAddStarFailed(String msg) {
        showToast(msg);
    }

    /**
     * Lateness is ignored unless the screen overrides this.
     */
    @Override
    default void onLateMinutes(int lateMinutes) {
    }

    @Override
    default void onTimeAlert(String content, long nextStamp) {
        onRoomStopAlert(content, nextStamp);
    }

    @Override
    default void onAllAudioClosed(boolean allClosed) {
        setAllMicIcon(allClosed);
    }

    @Override
    default void onChangeTeacher(long lessonId) {
        onNextClassroom(lessonId);
    }

    @Override
    default void onReserveCanceled(String msg) {
        onRoomClosed(msg);
    }

    @Override
    default void onRoomStateChanged() {
        setupSelfVideo();
    }

    @Override
    default void onArSet(String ar) {
        applyEffectJson(ar);
    }

    @Override
    default void onGetMonitorMessage(String message) {
        showMonitorMessage(message);
    }

    @Override
    default void onStartLevelSet(long userId, ClassCourseLevel level) {
        showLevelDialog(userId, level);
    }

    @Override
    default void onEffectPicked(Effect effect) {
        onEffectSelected(effect);
    }

    /** The room's join confirmed: the spinner the screen put up while entering comes down. */
    @Override
    default void onJoinRoomSuccess() {
        // Replaces the empty default that OnJoinRoom gives onJoinRoomSuccess, so a screen
        // implementing this interface hides its loading on join unless it overrides this again.
        hideRoomLoading();
    }

    @Override
    default void onFaceLog(String type, String msg) {
        // The face log's type is used as the log tag.
        logMessage(type, msg);
    }
}
