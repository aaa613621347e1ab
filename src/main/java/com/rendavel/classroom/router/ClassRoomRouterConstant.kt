/*
 * Holds the route paths and the classroomVersion extra key used when building classroom
 * navigation, plus two checks that compare user ids against fixed ids.
 */
package com.rendavel.classroom.router

import com.obvalia.account.image.MemberInfo

object ClassRoomRouterConstant {
    const val PARAM_CLASSROOM_VERSION = "classroomVersion"

    const val ROUTER_ONLINECLASS_HOMEWORK = "/onlineclass/classroom/homework"
    const val ROUTER_ONLINECLASS_1V1 = "/onlineclass/classroom/1v1"
    const val ROUTER_ONLINECLASS_1V1_LANDSCAPE = "/onlineclass/classroom/1v1_landscape"
    const val ROUTER_ONLINECLASS_RECORD = "/onlineclass/classroom/record"
    const val ROUTER_ONLINECLASS_PREPARE = "/onlineclass/classroom/prepare"
    const val ROUTER_ONLINECLASS_PIC = "/onlineclass/classroom/pic"
    const val ROUTER_ONLINECLASS_CLASSROOM_AI = "/onlineclass/classroom/ai"

    private const val PREPARE_ROOM_USER_ID = 123L
    const val CLASSROOM_VIDEO_ID = 7777L

    /**
     * True when the member's id equals CLASSROOM_VIDEO_ID or when isType(0) reports true for that
     * member.
     */
    fun isVideoUser(user: MemberInfo): Boolean {
        return CLASSROOM_VIDEO_ID == user.id() || user.isType(0)
    }

    /**
     * True only for the private PREPARE_ROOM_USER_ID.
     */
    fun isVirtualTeacher(uid: Long): Boolean {
        return PREPARE_ROOM_USER_ID == uid
    }
}
