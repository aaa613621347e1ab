/*
 * Sets an avatar on the view found through a lookup the caller supplies, so this class holds no
 * views or state of its own.
 */
package com.rendavel.classroom.newroom.controller;

import com.rendavel.classroom.userview.ClassRoomUserView;

/** userView 的基础信息设置。 */
public final class NewRoomUserViewBasicController {

    /** 按 uid 查找 userView。 */
    public interface UserViewFinder {
        ClassRoomUserView getUserViewById(long uid);
    }

    /** 没有该 uid 的 userView 时不做任何事。 */
    public static void setUserAvatar(long uid, String avatarUrl, UserViewFinder userViewFinder) {
        ClassRoomUserView userView = userViewFinder.getUserViewById(uid);
        if (userView != null) {
            userView.setUserAvatar(avatarUrl);
        }
    }
}
