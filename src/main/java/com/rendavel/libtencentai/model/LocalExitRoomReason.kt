/*
 * Int codes for why the local user left a room, marking parameters such as onExitRoom's reason;
 * UN_KNOWN covers anything else.
 */
package com.rendavel.libtencentai.model

/**
 * 回调： 退出房间回调
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class LocalExitRoomReason {
    companion object {
        // 用户主动退出房间
        const val EXIT_BY_ME = 0

        // 被服务器踢出当前房间
        const val EXIT_KICK_OUT = 1

        // 当前房间整个被解散
        const val EXIT_DISBAND = 2

        const val UN_KNOWN = -1
    }
}
