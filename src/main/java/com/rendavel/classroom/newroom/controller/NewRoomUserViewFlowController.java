/*
 * Installs classroom user views into a FrameLayout, either one user from a JSON object or several
 * from a JSON array. Both entry points create a private Installer bound to Params. The single path
 * rejects duplicates through a guard, prepares role and stream id, builds the view trio, then
 * registers it. The array path fixes the insertion index at the anchor view and builds each parsed
 * item through processItem. Installed users are recorded by uid in two ViewState maps: userViews
 * holds drag views and userViewsByUid holds ClassRoomUserViews, and only the latter is read by the
 * duplicate check. Both entry points return 0, or -1 when the guard rejects the user or the array
 * is null or empty.
 */
package com.rendavel.classroom.newroom.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.rendavel.classroom.newroom.interfaces.IClassroomMediaPlayer;
import com.rendavel.classroom.newroom.model.ClassroomIdManager;
import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.classroom.widgets.ClassRoomDragView;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.utils.LogEx;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 封装 userView 安装主流程及聚合场景 userViewArray。 */
public final class NewRoomUserViewFlowController {

    /** userView 安装所需上下文。 */
    public static final class Params {
        public final ViewState viewState;
        public final RoomState roomState;
        public final Actions actions;

        public Params(
                ViewState viewState,
                RoomState roomState,
                Actions actions) {
            this.viewState = viewState;
            this.roomState = roomState;
            this.actions = actions;
        }
    }

    /** viewState 句柄。 */
    public static final class ViewState {
        public final Context context;
        public final FrameLayout container;
        /**
         * New views go in at the anchor's current child index, which pushes the anchor up, so they
         * are drawn beneath it.
         */
        public final View anchorView;
        /**
         * Raw map from uid to drag view, written by both install paths.
         */
        public final Map userViews;
        /**
         * Raw map from uid to ClassRoomUserView; a non-null entry makes the single-user guard
         * reject that uid.
         */
        public final Map userViewsByUid;

        public ViewState(
                Context context,
                FrameLayout container,
                View anchorView,
                Map userViews,
                Map userViewsByUid) {
            this.context = context;
            this.container = container;
            this.anchorView = anchorView;
            this.userViews = userViews;
            this.userViewsByUid = userViewsByUid;
        }
    }

    /** roomState 上下文。 */
    public static final class RoomState {
        public final long selfUid;
        public final boolean isPreview;
        public final boolean isLookClass;
        /**
         * Feeds both the flag passed to the batch installer and the video-stream decision.
         */
        public final boolean isTeacher;
        public final ClassroomIdManager idManager;
        public final IClassroomMediaPlayer mediaPlayer;

        public RoomState(
                long selfUid,
                boolean isPreview,
                boolean isLookClass,
                boolean isTeacher,
                ClassroomIdManager idManager,
                IClassroomMediaPlayer mediaPlayer) {
            this.selfUid = selfUid;
            this.isPreview = isPreview;
            this.isLookClass = isLookClass;
            this.isTeacher = isTeacher;
            this.idManager = idManager;
            this.mediaPlayer = mediaPlayer;
        }
    }

    /** userView 流程业务动作集合。 */
    public static final class Actions {
        public final ClassRoomDragView.Callback dragCallback;
        public final ClassRoomUserView.OnChangeLevelClick changeLevelClick;
        /**
         * Receives stream ids found in user JSON, on both install paths.
         */
        public final StreamState streamState;
        public final InstallMediaAction installMediaAction;
        public final UserViewClickAction userViewClickAction;
        public final CountryState countryState;

        public Actions(
                ClassRoomDragView.Callback dragCallback,
                ClassRoomUserView.OnChangeLevelClick changeLevelClick,
                StreamState streamState,
                InstallMediaAction installMediaAction,
                UserViewClickAction userViewClickAction,
                CountryState countryState) {
            this.dragCallback = dragCallback;
            this.changeLevelClick = changeLevelClick;
            this.streamState = streamState;
            this.installMediaAction = installMediaAction;
            this.userViewClickAction = userViewClickAction;
            this.countryState = countryState;
        }
    }

    /** streamId 更新回调。 */
    public interface StreamState {
        void setStreamId(String streamId);
    }

    /** media 安装回调。 */
    public interface InstallMediaAction {
        /**
         * needVideoStream is true in batch installs when loop is set or the local user is a
         * teacher.
         */
        void installMedia(long userId, long selfUid, boolean needVideoStream);
    }

    /** country 展示回调。 */
    public interface CountryState {
        void setCountry(String country);
    }

    /** userView 点击处理。 */
    public interface UserViewClickAction {
        void onUserViewClick(long userId);
    }

    /** 从 itemData 构建 userView。 */
    static void processItem(Params params, boolean loop, int index, JSONObject itemJson, NewRoomUserViewItemParseController.ItemData itemData) {
        buildUserView(params, loop, index, itemJson, itemData);
    }

    private static void buildUserView(Params params, boolean loop, int index, JSONObject itemJson, NewRoomUserViewItemParseController.ItemData itemData) {
        MemberInfo memberInfo = itemData.memberInfo;
        // Only a member that already has role 2 is treated as role 2; anyone else is 0 for the
        // teacher-uid decision.
        int userRole = memberInfo.hasRole(2)
                ? 2
                : 0;
        // Stream id and teacher uid are written back before any view is built.
        NewRoomUserViewDecisionController.applyStreamAndTeacher(
                memberInfo.getUid(),
                params.roomState.selfUid,
                itemJson,
                userRole,
                params.actions.streamState::setStreamId,
                uid -> params.roomState.idManager.setTeacherUid(uid));

        NewRoomBatchUserViewInstallController.InstallResult installResult =
                NewRoomBatchUserViewInstallController.installUserView(
                        new NewRoomBatchUserViewInstallController.InstallParams(
                                params.viewState.context,
                                params.viewState.container,
                                index,
                                memberInfo,
                                params.roomState.isPreview,
                                !params.roomState.isTeacher && !params.roomState.isLookClass,
                                dragView -> dragView.setCallback(params.actions.dragCallback),
                                userView -> userView.setChangeLevelClick(params.actions.changeLevelClick)),
                        new NewRoomBatchUserViewInstallController.ItemRenderData(
                                itemData.scaleStretch,
                                itemData.backgroundColor,
                                itemData.showName,
                                itemData.nickName,
                                itemData.location));

        // The drag view is registered before post-binding, while userViewsByUid is filled only
        // after it, at the end of this method.
        params.viewState.userViews.put(memberInfo.getUid(), installResult.classRoomDragView);
        ClassRoomUserView classRoomUserView = installResult.userView;
        NewRoomUserViewPostBindController.bind(
                memberInfo.getUid(),
                itemData.joinClassId,
                itemData.nickName,
                classRoomUserView,
                NewRoomUserViewDecisionController.isOtherUserShown(memberInfo.getUid()),
                () -> {
                    String country = NewRoomUserViewDecisionController.getCountryName(itemData.userJson);
                    params.actions.countryState.setCountry(country);
                    return country;
                },
                classRoomUserView::setCountry,
                (uid, view) -> params.roomState.mediaPlayer.addVideoManager(uid, view),
                (uid, selfUid) -> params.actions.installMediaAction.installMedia(
                        uid,
                        selfUid,
                        loop || params.roomState.isTeacher));

        params.viewState.userViewsByUid.put(memberInfo.getUid(), classRoomUserView);
    }

    private static final class Installer {
        private final Params params;

        private Installer(Params params) {
            this.params = params;
        }

        /**
         * The guard uses hasUserView, so a uid already present in userViewsByUid returns -1 and
         * builds nothing.
         */
        private int installUser(JSONObject user) {
            NewRoomSingleUserInstallGuardController.GuardResult guardResult =
                    NewRoomSingleUserInstallGuardController.check(
                            user,
                            this::hasUserView);
            if (!guardResult.canInstall) {
                return -1;
            }

            long userId = guardResult.uid;
            // The stream-id write is passed as a callback; whether it runs is decided by the
            // prepare step.
            NewRoomSingleUserPrepareController.PrepareResult prepareResult =
                    NewRoomSingleUserPrepareController.prepare(
                            userId,
                            params.roomState.selfUid,
                            () -> applyStreamId(user));
            MemberInfo memberInfo = new MemberInfo(userId, prepareResult.role);
            NewRoomSingleUserViewInstallController.InstallResult installResult =
                    NewRoomSingleUserViewInstallController.installSingleUserView(
                            params.viewState.context,
                            params.viewState.container,
                            memberInfo,
                            params.viewState.container.indexOfChild(params.viewState.anchorView),
                            params.roomState.isPreview,
                            user,
                            this::bindCallback,
                            params.actions.userViewClickAction::onUserViewClick);
            // Registration happens only after insertion: in both maps and in the media player,
            // keyed by the same uid.
            params.viewState.userViews.put(memberInfo.getUid(), installResult.dragView);
            params.viewState.userViewsByUid.put(userId, installResult.userView);
            params.roomState.mediaPlayer.addVideoManager(userId, installResult.userView);
            return 0;
        }

        private int installUsers(JSONArray arrayUsers, boolean loop) {
            // A null or zero-length array is logged and returns -1 without touching the container.
            if (arrayUsers == null || arrayUsers.length() < 1) {
                LogEx.log("json array is null or empty");
                return -1;
            }

            // 插入位置在遍历前固定，避免随插入的视图变化
            int index = params.viewState.container.indexOfChild(params.viewState.anchorView);
            // Every item receives the same index, fixed above, together with the caller's loop
            // flag.
            NewRoomUserViewsOrchestratorController.forEachItem(
                    arrayUsers,
                    (itemJson, itemData) -> processItemData(
                            loop,
                            index,
                            itemJson,
                            itemData));
            return 0;
        }

        private boolean hasUserView(long userId) {
            // Only the userViewsByUid map counts here; entries in userViews alone do not block a
            // reinstall.
            return params.viewState.userViewsByUid.get(userId) != null;
        }

        private void applyStreamId(JSONObject user) {
            String streamId = user.optString("streamID");
            // A missing "streamID" still sets "" as the stream id.
            params.actions.streamState.setStreamId(streamId);
        }

        private void bindCallback(ClassRoomDragView dragView) {
            dragView.setCallback(params.actions.dragCallback);
        }

        private void processItemData(boolean loop, int index, JSONObject itemJson, NewRoomUserViewItemParseController.ItemData itemData) {
            NewRoomUserViewFlowController.processItem(params, loop, index, itemJson, itemData);
        }
    }

    /** 安装单个用户到视图中。 */
    public static int installSingleUser(JSONObject user, Params params) {
        // A fresh Installer per call; it holds nothing but params, so no state carries over
        // between calls.
        return installSingleFrom(new Installer(params), user);
    }

    private static int installSingleFrom(Installer installer, JSONObject user) {
        return installer.installUser(user);
    }

    /** 以数组方式批量安装用户视图。 */
    public static int installUserArray(JSONArray arrayUsers, boolean loop, Params params) {
        // Same as the single path: one throwaway Installer per batch.
        return installArrayFrom(new Installer(params), arrayUsers, loop);
    }

    private static int installArrayFrom(Installer installer, JSONArray arrayUsers, boolean loop) {
        return installer.installUsers(arrayUsers, loop);
    }
}
