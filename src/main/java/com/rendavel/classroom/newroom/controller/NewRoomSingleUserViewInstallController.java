/*
 * Builds the three stacked views that represent one classroom member: a background
 * CornerFrameLayout, a drag view and a ClassRoomUserView wired to both. They are inserted at
 * consecutive positions index, index+1 and index+2 in parent, so each later view is drawn above
 * the earlier one. All three start hidden, and the caller is left to show them. The caller
 * supplies the drag callback and click handling through the two interfaces and gets all three
 * views back in InstallResult.
 */
package com.rendavel.classroom.newroom.controller;

import android.content.Context;
import android.view.ViewGroup;

import cn.cydevex.ui.ViewUtil;
import cn.cydevex.ui.widget.CornerFrameLayout;

import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.classroom.widgets.ClassRoomDragView;
import com.obvalia.account.image.MemberInfo;

import org.json.JSONObject;

/** 封装单个 UserView 的创建、插入与点击回调。 */
public final class NewRoomSingleUserViewInstallController {

    /** 单个 UserView 安装结果。 */
    public static final class InstallResult {
        /**
         * The views created for one member, in insertion order from bottom to top.
         */
        public final CornerFrameLayout layout;
        public final ClassRoomDragView dragView;
        public final ClassRoomUserView userView;

        private InstallResult(
                CornerFrameLayout layout,
                ClassRoomDragView dragView,
                ClassRoomUserView userView) {
            this.layout = layout;
            this.dragView = dragView;
            this.userView = userView;
        }
    }

    /** 为单个 user 创建并插入 user 视图层级。 */
    public static InstallResult installSingleUserView(
            Context context,
            ViewGroup parent,
            MemberInfo memberInfo,
            int index,
            boolean locked,
            JSONObject userJson,
            DragViewCallbackSetter callbackSetter,
            OnUserViewClick onUserViewClick) {
        CornerFrameLayout colorBackgroundLayout = new CornerFrameLayout(context);
        ViewUtil.setVisible(false, colorBackgroundLayout);
        // The background goes in first at index, and the next two inserts shift upward. For index
        // 4, the background sits at 4, the drag view at 5 and the user view at 6, and whatever was
        // at 4 moves to 7.
        parent.addView(colorBackgroundLayout, index);

        ClassRoomDragView dragView =
                ClassRoomDragView.createForUser(parent, memberInfo);
        // The callback is attached before the drag view is configured and added.
        callbackSetter.bindDragView(dragView);
        dragView.updateDragging(true, false);
        ViewUtil.setVisible(false, dragView);
        parent.addView(dragView, index + 1);

        ClassRoomUserView userView =
                ClassRoomUserView.Companion.create(
                        context,
                        memberInfo,
                        colorBackgroundLayout,
                        dragView,
                        locked);
        // userJson must be non-null. A missing "location" object yields null from optJSONObject,
        // and that null is passed on.
        userView.setStyleInfo(context, userJson);
        userView.setLocationInfo(userJson.optJSONObject("location"));
        userView.setShowVideo(true);
        // A click reports the member's uid rather than the view.
        userView.setOnClickListener(v -> onUserViewClick.onUserViewClick(memberInfo.getUid()));
        ViewUtil.setVisible(false, userView);
        // Inserted last, so it is the top view of the three.
        parent.addView(userView, index + 2);
        return new InstallResult(colorBackgroundLayout, dragView, userView);
    }

    /** 设置 dragView callback 的回调。 */
    public interface DragViewCallbackSetter {
        void bindDragView(ClassRoomDragView dragView);
    }

    /** UserView 点击后的回调。 */
    public interface OnUserViewClick {
        void onUserViewClick(long uid);
    }
}
