/*
 * Tells whether member info belongs to a video user, treating null as not a video user.
 */
package com.rendavel.classroom.newroom.controller;

import com.rendavel.classroom.router.ClassRoomRouterConstant;
import com.obvalia.account.image.MemberInfo;

public final class NewRoomVideoUserJudgeController {

    public static boolean isRemoteAvailableVideoUser(MemberInfo memberInfo) {
        return memberInfo != null && ClassRoomRouterConstant.INSTANCE.isVideoUser(memberInfo);
    }

}
