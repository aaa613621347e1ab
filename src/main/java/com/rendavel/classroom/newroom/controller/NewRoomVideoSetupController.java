/*
 * Builds and wires the video render views of the classroom's user views and handles related
 * local-user features: virtual background, camera rotation and network status display. Params
 * bundles the shared state, and its videoViews map acts as a per-user cache that
 * createUserVideoViewByUserId fills and setupCoreVideoRenderViews then hands to the RTC engine as
 * local or remote views. LocalVideoState tracks the stored local view and whether it came from the
 * camera engine, which decides whether a cached local view can be reused. The other methods read
 * Params and act through the small action interfaces the caller supplies.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.gray.FunctionGray;

import com.rendavel.classroom.R;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.dialog.VirtualBackgroundSelectDialog;
import com.rendavel.classroom.helper.VideoLogHelper;
import com.rendavel.classroom.listener.ViewClickListener;
import com.rendavel.classroom.listener.ViewTouchListener;
import com.rendavel.classroom.model.NetWorkStatus;
import com.rendavel.classroom.model.VirtualBackground;
import com.rendavel.classroom.network.UserNetworkBean;
import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCHelper;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.videosource.BaseVideoSource;
import com.rendavel.videosource.render.FISORenderView;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseservice.course.KidDefinition;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kotlin.Unit;

public final class NewRoomVideoSetupController {

    /**
     * Access to the stored local video view and to whether the current local view is an engine
     * render view; read and written by createUserVideoViewByUserId.
     */
    public interface LocalVideoState {
        void setLocalVideoView(View videoView);
        void setIsEngineLocalVideoView(boolean isEngineLocalVideoView);
        boolean getIsEngineLocalVideoView();
        View getLocalVideoView();
    }

    /**
     * Queried each time a render view is attached; the result may be null, and callers here check
     * for it.
     */
    public interface VideoSourceProvider {
        BaseVideoSource get();
    }

    public static final class ListenerParams {
        public final ViewTouchListener touchListener;
        public final ViewClickListener clickListener;

        public ListenerParams(
                ViewTouchListener touchListener,
                ViewClickListener clickListener
        ) {
            this.touchListener = touchListener;
            this.clickListener = clickListener;
        }
    }

    /**
     * isSupported is checked both when the dialog entry is offered and again when a chosen label
     * is applied.
     */
    public interface VirtualBackgroundAction {
        boolean isSupported();
        void setVirtualBackground(String label);
    }

    public interface RotateAction {
        void rotateCamera(int rotation);
    }

    public interface OppositeNetworkState {
        void setOppositeNetworkStatus(NetWorkStatus status);
    }

    public interface TeacherBackgroundState {
        void setEnabled(boolean enabled);
    }

    /**
     * The renderer that draws the background, plus the store that is told whether a background is
     * on.
     */
    public static final class VirtualBackgroundFaceRenderParams {
        public final IFaceRender faceRender;
        public final TeacherBackgroundState store;

        public VirtualBackgroundFaceRenderParams(IFaceRender faceRender, TeacherBackgroundState store) {
            this.faceRender = faceRender;
            this.store = store;
        }
    }

    /**
     * Keeps no state of its own: each call goes through the supplied lambdas, so reads reflect the
     * caller's own fields and writes land there.
     */
    public static final class MutableLocalVideoState implements LocalVideoState {

        private final Supplier<View> localVideoViewSupplier;
        private final Consumer<View> localVideoViewConsumer;
        private final BooleanSupplier isEngineLocalVideoViewSupplier;
        private final Consumer<Boolean> isEngineLocalVideoViewConsumer;

        public MutableLocalVideoState(
                Supplier<View> localVideoViewSupplier,
                Consumer<View> localVideoViewConsumer,
                BooleanSupplier isEngineLocalVideoViewSupplier,
                Consumer<Boolean> isEngineLocalVideoViewConsumer
        ) {
            this.localVideoViewSupplier = localVideoViewSupplier;
            this.localVideoViewConsumer = localVideoViewConsumer;
            this.isEngineLocalVideoViewSupplier = isEngineLocalVideoViewSupplier;
            this.isEngineLocalVideoViewConsumer = isEngineLocalVideoViewConsumer;
        }

        @Override
        public void setLocalVideoView(View videoView) {
            localVideoViewConsumer.accept(videoView);
        }

        @Override
        public void setIsEngineLocalVideoView(boolean isEngineLocalVideoView) {
            isEngineLocalVideoViewConsumer.accept(isEngineLocalVideoView);
        }

        @Override
        public boolean getIsEngineLocalVideoView() {
            return isEngineLocalVideoViewSupplier.getAsBoolean();
        }

        @Override
        public View getLocalVideoView() {
            return localVideoViewSupplier.get();
        }
    }

    /**
     * Shared inputs for the methods here; videoViews is written by createUserVideoViewByUserId, so
     * it must accept put, and userViews may be null, which the methods that read it check.
     */
    public static final class Params {
        public final Activity activity;
        public final long userId;
        public final Map<Long, ClassRoomUserView> userViews;
        public final Map<Long, View> videoViews;
        public final LocalVideoState localVideoState;
        public final VideoSourceProvider videoSourceProvider;
        public final ListenerParams listenerParams;
        public final VirtualBackgroundAction virtualBackgroundAction;

        public Params(
                Activity activity,
                long userId,
                Map<Long, ClassRoomUserView> userViews,
                Map<Long, View> videoViews,
                LocalVideoState localVideoState,
                VideoSourceProvider videoSourceProvider,
                ListenerParams listenerParams,
                VirtualBackgroundAction virtualBackgroundAction
        ) {
            this.activity = activity;
            this.userId = userId;
            this.userViews = userViews;
            this.videoViews = videoViews;
            this.localVideoState = localVideoState;
            this.videoSourceProvider = videoSourceProvider;
            this.listenerParams = listenerParams;
            this.virtualBackgroundAction = virtualBackgroundAction;
        }
    }

    /**
     * Returns the render view for one user, reusing the cached one only for the local user when
     * the engine flag still matches. Example: a local view cached as non-engine while the options
     * now use the engine gives a mismatch, so a new engine view is created. Remote users always
     * get a newly created view that replaces their map entry, and each newly created view is set
     * up in userView.
     */
    public static View createUserVideoViewByUserId(
            Params params,
            ClassRoomUserView userView,
            RTCEngine rtcEngine,
            RtcEngineOptions renderOptions,
            long userId
    ) {
        final boolean enableNewVideoSystem = NewClassRoomHelper.isNewVideoSystemEnabled();
        final long myUserId = params.userId;
        final boolean isLocalUser = myUserId == userId;
        final boolean isEngineView = isLocalUser && renderOptions.useRendaVelCameraEngine();
        View videoView = params.videoViews.get(userId);

        // On reuse the video source is pointed at the stored local view again, and
        // userView.setUpVideoView is not called.
        if (isLocalUser && videoView != null
                && params.localVideoState.getIsEngineLocalVideoView() == isEngineView) {
            BaseVideoSource videoSource = params.videoSourceProvider.get();
            if (isEngineView && videoSource != null) {
                videoSource.setRenderView((FISORenderView)params.localVideoState.getLocalVideoView());
            }
            return videoView;
        }

        videoView = rtcEngine.createRenderView(isEngineView, enableNewVideoSystem);
        // Only the local user's engine flag is recorded; remote views never change it.
        if (isLocalUser) {
            params.localVideoState.setIsEngineLocalVideoView(isEngineView);
        }

        if (isEngineView) {
            BaseVideoSource videoSource = params.videoSourceProvider.get();
            // When a local view is already stored it is kept and the video source is not touched.
            if (params.localVideoState.getLocalVideoView() == null) {
                params.localVideoState.setLocalVideoView(videoView);
                if (videoSource != null) {
                    videoSource.setRenderView((FISORenderView)params.localVideoState.getLocalVideoView());
                } else {
                    VideoLogHelper.INSTANCE.log("ClassroomNewActivity createVideoView: videoSource is null");
                }
            }
        }
        // Caching here is what lets a later call for the local user take the reuse branch.
        params.videoViews.put(userId, videoView);
        userView.setUpVideoView(videoView);
        return videoView;
    }

    /**
     * Null-safe lookup: a null userViews map gives null.
     */
    private static ClassRoomUserView getUserViewById(Params params, long deviceUserId) {
        if (params.userViews != null) {
            return params.userViews.get(deviceUserId);
        }
        return null;
    }

    /**
     * Creates or reuses a view for each user view, attaches input listeners, then binds the views
     * to the engine. With the flag false, the local user's view goes to setLocalView and is
     * skipped in the remote pass; with it true, setLocalView is not called and every cached view,
     * the local one included, goes to setRemoteView.
     */
    public static void setupCoreVideoRenderViews(
            Params params,
            RTCEngine rtcEngine,
            RtcEngineOptions renderOptions,
            boolean talkRoomAutoStartVideo_localPlayerAndRemotePlayerAreSame
    ) {
        // Nothing is bound when either is missing; the event is logged and the method returns.
        if (rtcEngine == null || params.userViews == null) {
            TKLog.log("classroom", "rtcEngine or mUserViews invalid");
            return;
        }

        for (Map.Entry<Long, ClassRoomUserView> entry : params.userViews.entrySet()) {
            long deviceUserId = entry.getKey();
            ClassRoomUserView userView = entry.getValue();
            boolean isLocalUserView = params.userId == deviceUserId;

            // Same engine test as in createUserVideoViewByUserId, repeated here only to choose the
            // log line.
            final boolean isEngineView = isLocalUserView && renderOptions.useRendaVelCameraEngine();
            final View videoView = createUserVideoViewByUserId(
                    params,
                    userView,
                    rtcEngine,
                    renderOptions,
                    deviceUserId
            );

            if (isEngineView) {
                if (params.localVideoState.getLocalVideoView() == null) {
                    VideoLogHelper.INSTANCE.log("ClassroomNewActivity setUpVideoViews: useEngine");
                }
            } else {
                VideoLogHelper.INSTANCE.log("ClassroomNewActivity setUpVideoViews: !useEngine");
            }

            // Parent builds route touches from both the user view and its video view to the touch
            // listener; other builds only get a click listener on the user view.
            if (BaseApp.isParentBuild()) {
                userView.setOnTouchListener(params.listenerParams.touchListener);
                videoView.setOnTouchListener(params.listenerParams.touchListener);
            } else {
                userView.setOnClickListener(params.listenerParams.clickListener);
            }
        }
        if (!talkRoomAutoStartVideo_localPlayerAndRemotePlayerAreSame) {
            rtcEngine.setLocalView(params.videoViews.get(params.userId));
        }

        // Walks the whole videoViews cache, so entries left from earlier calls are bound too, not
        // only those made above.
        for (Map.Entry<Long, View> entry : params.videoViews.entrySet()) {
            if (!talkRoomAutoStartVideo_localPlayerAndRemotePlayerAreSame
                    && (params.userId == entry.getKey())) {
                continue;
            }
            rtcEngine.setRemoteView(entry.getValue(), entry.getKey());
        }

    }

    /**
     * Each user view gets showVirtualBackground with a flag and a callback; the flag is true only
     * for the local user on a parent build, outside trial courses, when the action reports
     * support.
     */
    public static void setupUserViewsForVirtualBackground(Params params) {
        if (params.userViews != null) {
            for (Map.Entry<Long, ClassRoomUserView> entry : params.userViews.entrySet()) {
                long deviceUserId = entry.getKey();
                final boolean isLocalUserView = BaseApp.isParentBuild()
                        && deviceUserId == params.userId
                        && !KidDefinition.INSTANCE.isTrialCourse(NewClassRoomHelper.kid)
                        && params.virtualBackgroundAction.isSupported();
                ClassRoomUserView userView = entry.getValue();
                // The callback builds and shows a new dialog each time it runs.
                userView.showVirtualBackground(isLocalUserView, () -> {
                    VirtualBackgroundSelectDialog dialog = new VirtualBackgroundSelectDialog(
                            params.activity,
                            VirtualBackground.Companion.getVirtualBackgroundList(params.activity),
                            (label, clear) -> {
                                // A clear request is not applied here, and the label is applied
                                // only if support still holds at selection time.
                                if (!clear && params.virtualBackgroundAction.isSupported()) {
                                    params.virtualBackgroundAction.setVirtualBackground(label);
                                }
                                return Unit.INSTANCE;
                            }
                    );
                    dialog.show();
                    return null;
                });
            }
        }

    }

    /**
     * Applies or clears the renderer's virtual background and logs the outcome as a
     * virtual_background event with the class params.
     */
    public static void setBackgroundImage(Activity activity, VirtualBackgroundFaceRenderParams state, String background) {
        // Clearing applies for a null or empty name, or one equal to the W0 string resource.
        boolean isClear = TextUtils.isEmpty(background) || background.equals(activity.getString(R.string.W0));
        Param params = NewClassRoomHelper.fillClassParams(null);
        String action;
        if (isClear) {
            VirtualBackground.Companion.getVirtualBackgroundBitmap(activity, background);
            // Clearing passes a null bitmap with a 0x0 size and disables the background flag in
            // the store.
            state.faceRender.setVirtualBackground(null, 0, 0);
            state.store.setEnabled(false);
            action = "clear_background";
        } else {
            Bitmap bitmap = VirtualBackground.Companion.getVirtualBackgroundBitmap(activity, background);
            // When no bitmap is found, the renderer and store stay unchanged, but the event still
            // records set_background.
            if (bitmap != null) {
                state.faceRender.setVirtualBackground(bitmap, bitmap.getWidth(), bitmap.getHeight());
                state.store.setEnabled(true);
            }
            action = "set_background";
        }
        params.put("action", action);
        TKLog.logEvent("virtual_background", params);
    }

    /**
     * Offers a rotate-camera control on the local user view. Non-parent builds show it when the
     * device model appears in the junior_classroom_needrotate_device config or the RTC helper
     * reports freeform mode; parent builds need the <app name>_show_rotation gray flag, which
     * defaults to off.
     */
    public static void setupRotateCamera(Params params, int defaultOrientation, RotateAction rotateCameraAction) {
        Boolean isParentBuild = BaseApp.isParentBuild();
        Boolean isInShowRotation = isParentBuild
                && FunctionGray.isEnabled(AppInstanceHelper.getInstance().getAppName() + "_show_rotation", false);
        if ((!isParentBuild && (OnlineConfig.getInstance().getConfig("junior_classroom_needrotate_device").contains(Build.MODEL)
                || RTCHelper.isHuaweiFreeformMode(params.activity)))
                || isInShowRotation) {
            ClassRoomUserView userView = getUserViewById(params, params.userId);
            if (userView != null) {
                userView.setRotateCameraView(v -> {
                    // Rotation is read on each click, not at setup, so it follows the current
                    // display orientation.
                    int displayRotation = params.activity.getWindowManager().getDefaultDisplay().getRotation();
                    int rotate = RTCHelper.getSelectedVideoRotation(defaultOrientation, displayRotation);
                    // A negative helper result becomes 0; any other result is shifted by 90, e.g.
                    // 90 becomes 180 and 0 becomes 90.
                    if (rotate < 0) {
                        rotate = 0;
                    } else {
                        rotate += 90;
                    }
                    rotateCameraAction.rotateCamera(rotate);
                });
            }
        }
    }

    /**
     * Shows SDK network status on the local and remote user views named in the bean; nothing
     * happens when userViews is null.
     */
    public static void updateNetworkStatus(Params params, UserNetworkBean networkObj, OppositeNetworkState oppositeNetworkStatusSetter) {
        long remoteDeviceUid = networkObj.getRemoteUid();
        long localDeviceUid = networkObj.getLocalUid();
        if (params.userViews != null) {
            // Local status is shown only when the bean's local uid is this user.
            if (localDeviceUid == params.userId) {
                ClassRoomUserView localUserView = getUserViewById(params, localDeviceUid);
                if (localUserView != null) {
                    localUserView.showSdkNetworkStatus(networkObj.getLocalStatus());
                }
            }

            // A remote uid of -1 skips the remote update.
            if (remoteDeviceUid != -1) {
                // A negative uid is an unsigned 32-bit id that was read as a signed int.
                if (remoteDeviceUid < 0) {
                    // Example: -2 gives hex fffffffe, which is parsed back as 4294967294 and then
                    // used as the map key.
                    remoteDeviceUid = Long.parseLong(Integer.toHexString((int)remoteDeviceUid), 16);
                }
                ClassRoomUserView remoteUserView = getUserViewById(params, remoteDeviceUid);
                if (remoteUserView != null) {
                    // The opposite status is set only when a view exists for the remote uid, and
                    // before that view shows it.
                    oppositeNetworkStatusSetter.setOppositeNetworkStatus(networkObj.getRemoteStatus());
                    remoteUserView.showSdkNetworkStatus(networkObj.getRemoteStatus());
                }
            }
        }

    }

}
