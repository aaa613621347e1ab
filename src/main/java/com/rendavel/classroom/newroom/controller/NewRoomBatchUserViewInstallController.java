/*
 * Builds one user tile inside a container from three stacked children: a corner frame, a drag view
 * and a user view. They are inserted at index, index+1 and index+2 so they keep that order and
 * z-order. Two callback interfaces let the caller hook the drag view and the user view before each
 * is added. The resulting drag and user views come back in an InstallResult for the caller to
 * keep.
 */
package com.rendavel.classroom.newroom.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.ui.widget.CornerFrameLayout;

import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.classroom.widgets.ClassRoomDragView;
import com.obvalia.account.image.MemberInfo;

import org.json.JSONObject;

public final class NewRoomBatchUserViewInstallController {

    /**
     * Called right after the drag view is created, before its background is set or it is added.
     */
    public interface DragViewCallbackSetter {
        void onDragViewCreated(@NonNull ClassRoomDragView dragView);
    }

    /**
     * Called once the user view exists, before its name, loading state and insertion are applied.
     */
    public interface ChangeLevelClickBinder {
        void onChangeLevelClick(@NonNull ClassRoomUserView userView);
    }

    /**
     * index is the insertion position of the first of the three children, and it must be between 0
     * and the container's current child count.
     */
    public static final class InstallParams {
        public final Context context;
        public final ViewGroup container;
        public final int index;
        public final MemberInfo member;
        public final boolean isLocalUser;
        public final boolean showLoading;
        public final DragViewCallbackSetter dragViewCallbackSetter;
        public final ChangeLevelClickBinder changeLevelClickBinder;

        public InstallParams(@NonNull Context context,
                             @NonNull ViewGroup container,
                             int index,
                             @NonNull MemberInfo member,
                             boolean isLocalUser,
                             boolean showLoading,
                             @NonNull DragViewCallbackSetter dragViewCallbackSetter,
                             @NonNull ChangeLevelClickBinder changeLevelClickBinder) {
            this.context = context;
            this.container = container;
            this.index = index;
            this.member = member;
            this.isLocalUser = isLocalUser;
            this.showLoading = showLoading;
            this.dragViewCallbackSetter = dragViewCallbackSetter;
            this.changeLevelClickBinder = changeLevelClickBinder;
        }
    }

    /**
     * backgroundColor is an int formatted as hex below; locationInfo may be null.
     */
    public static final class ItemRenderData {
        public final boolean dragEnabled;
        public final int backgroundColor;
        public final boolean userNameVisible;
        public final String userNickName;
        public final JSONObject locationInfo;

        public ItemRenderData(boolean dragEnabled,
                              int backgroundColor,
                              boolean userNameVisible,
                              @NonNull String userNickName,
                              @Nullable JSONObject locationInfo) {
            this.dragEnabled = dragEnabled;
            this.backgroundColor = backgroundColor;
            this.userNameVisible = userNameVisible;
            this.userNickName = userNickName;
            this.locationInfo = locationInfo;
        }
    }

    /**
     * The private constructor means only installUserView creates these.
     */
    public static final class InstallResult {
        @NonNull
        public final ClassRoomDragView classRoomDragView;
        @NonNull
        public final ClassRoomUserView userView;

        private InstallResult(@NonNull ClassRoomDragView classRoomDragView,
                              @NonNull ClassRoomUserView userView) {
            this.classRoomDragView = classRoomDragView;
            this.userView = userView;
        }
    }

    @NonNull
    public static InstallResult installUserView(@NonNull InstallParams params,
                                                @NonNull ItemRenderData renderData) {
        CornerFrameLayout cornerFrameLayout = new CornerFrameLayout(params.context);
        // Added first, so the inserts at index+1 and index+2 land directly after it.
        params.container.addView(cornerFrameLayout, params.index);

        ClassRoomDragView dragView = ClassRoomDragView.createForUser(params.container, params.member);
        params.dragViewCallbackSetter.onDragViewCreated(dragView);
        // The int is formatted as "#" plus at least six hex digits; for example, 0x3366CC gives
        // "#3366CC", an opaque colour. A value with high bits set prints eight digits, which
        // parseColor reads as ARGB.
        dragView.setBackgroundState(
                renderData.dragEnabled,
                Color.parseColor(String.format("#%06X", renderData.backgroundColor))
        );
        dragView.updateDragging(true, false);
        params.container.addView(dragView, params.index + 1);

        // Built around the frame and drag view, which are already in the container at this point.
        ClassRoomUserView userView = ClassRoomUserView.Companion.create(
                params.context,
                params.member,
                cornerFrameLayout,
                dragView,
                params.isLocalUser
        );
        userView.setLocationInfo(renderData.locationInfo);
        params.changeLevelClickBinder.onChangeLevelClick(userView);
        userView.setUserNameVisibility(renderData.userNameVisible);
        userView.setUserNickName(renderData.userNickName);
        userView.showLoadingView(params.showLoading);
        // Added last at index+2, so the user view sits above both earlier children.
        params.container.addView(userView, params.index + 2);
        return new InstallResult(dragView, userView);
    }
}
