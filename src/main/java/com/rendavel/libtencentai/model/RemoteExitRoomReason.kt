/*
 * Int codes for why a remote user left, marking onRemoteUserLeaveRoom's reason; UN_KNOWN, -1,
 * covers anything else.
 */
package com.rendavel.libtencentai.model

/**
 * 回调：远端用户退出房间回调
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class RemoteExitRoomReason {
    companion object{
        const val EXIT_BY_SELF = 0    //远端用户主动退出房间
        const val EXIT_TIME_OUT = 1   //因长时间收不到对方数据包，超时退房
        const val EXIT_KICK_OUT = 2   //被服务器踢出当前房间
        const val EXIT_SWITCH_ROLE = 3 // 用户角色切换
        const val UN_KNOWN = -1
    }
}
