/*
 * Applies visibility changes to classroom user views, resolved by user id through lookups the
 * caller supplies. Video users are handled apart: setUserViewVisible ignores them, while
 * setUserVideoViewVisible gives their opposite video view the inverse state. Info and video
 * visibility for a whole user view are delegated to callbacks, so the caller decides how those
 * sub-views change.
 */
package com.rendavel.classroom.newroom.controller;

import android.view.View;

import cn.cydevex.ui.ViewUtil;

import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.classroom.userview.base.ClassRoomUserViewBase;

public final class NewRoomUserViewVisibilityController {

    public interface VideoUserChecker {
        boolean isVideoUser(long userId);
    }

    public interface UserViewFinder {
        ClassRoomUserView getUserViewById(long userId);
    }

    public interface InfoVisibilityUpdater {
        void setUserInfoViewVisible(long userId, boolean infoViewVisible);
    }

    public interface VideoVisibilityUpdater {
        void setUserVideoViewVisible(long userId, boolean videoViewVisible);
    }

    public interface OtherVideoUpdater {
        void setOppositeVideoViewVisible(long userId, boolean videoViewVisible);
    }

    public static void setUserInfoViewVisible(
            long userId,
            boolean isVisible,
            UserViewFinder userViewProvider
    ) {
        // Unknown ids are ignored.
        ClassRoomUserView userView = userViewProvider.getUserViewById(userId);
        if (userView != null) {
            userView.setShowInfoView(isVisible);
        }
    }

    public static void setUserViewVisible(
            long userId,
            boolean isVisible,
            VideoUserChecker videoUserChecker,
            UserViewFinder userViewProvider,
            InfoVisibilityUpdater infoViewVisibilitySetter,
            VideoVisibilityUpdater videoViewVisibilitySetter
    ) {
        // Video users are skipped entirely: neither their view nor the info and video callbacks
        // are touched.
        if (videoUserChecker.isVideoUser(userId)) {
            return;
        }

        ClassRoomUserViewBase userView = userViewProvider.getUserViewById(userId);
        if (userView != null) {
            ViewUtil.setVisible(isVisible, userView);
            userView.setShowAvatarView(isVisible);
        }

        // Both callbacks run even when no view was found for the id.
        infoViewVisibilitySetter.setUserInfoViewVisible(userId, isVisible);
        videoViewVisibilitySetter.setUserVideoViewVisible(userId, isVisible);

    }

    public static void setUserVideoViewVisible(
            long userId, boolean videoViewVisible,
            View videoView,
            UserViewFinder userViewProvider,
            VideoUserChecker videoUserChecker,
            OtherVideoUpdater oppositeVideoViewVisibilitySetter
    ) {
        // The passed view is set first; then the user view's own video child, when both exist,
        // gets the same state.
        ViewUtil.setVisible(videoViewVisible, videoView);
        ClassRoomUserViewBase userView = userViewProvider.getUserViewById(userId);
        if (userView != null) {
            View child = userView.getVideoView();
            if (child != null) {
                ViewUtil.setVisible(videoViewVisible, child);
            }
        }

        if (videoUserChecker.isVideoUser(userId)) {
            // The opposite view gets the inverse, e.g. showing this user's video (true) hides the
            // opposite one (false).
            oppositeVideoViewVisibilitySetter.setOppositeVideoViewVisible(userId, !videoViewVisible);
        }

    }

}
