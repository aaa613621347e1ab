/*
 * Collects the numeric error codes the RTC layer uses for channel join and leave timeouts, failed
 * channel entry and exit, audio task and device start failures, and audio focus failure.
 */
package com.rendavel.rtc.constants

class RtcErrorCode {
    /**
     * The codes are compile-time constants read as RtcErrorCode.NAME, and the leave timeout is
     * derived from the join timeout, so it is 70001 and moves with it.
     */
    companion object {
        /** rtc 发布事件超时. */
        const val ERROR_JOIN_CHANNEL_TIME_OUT = 70000

        /** rtc 取消发布事件超时. */
        const val ERROR_LEAVE_CHANNEL_TIME_OUT = ERROR_JOIN_CHANNEL_TIME_OUT + 1

        /* rtc 可能出现的错误，包括声网sdk调用失败和发布订阅接口结果返回超时失败 */

        /** rtc 发布直播流异常 Rtc连接错误，状态不对. */
        @Deprecated("暂时不使用，使用重连机制")
        const val ERROR_JOIN_CHANNEL_FAILED = 70002

        /** rtc 退出直播流异常 Rtc连接错误，状态不对. */
        @Deprecated("暂时不使用，使用重连机制")
        const val ERROR_LEAVE_CHANNEL_FAILED = 7004

        /** rtc 发布直播流异常，状态正确. */
        @Deprecated("暂时不使用，使用重连机制")
        const val ERROR_REENTER_CHANNEL = 8000

        /** 音频任务开启失败. */
        const val ERROR_CODE_CLASSROOM_BLOCKED = 1500

        /** 录音设备启动失败. */
        const val ERR_AUDIO_RECORD_DEVICE_START_ERROR = 2000

        /** 播放设备启动失败. */
        const val ERR_AUDIO_PLAY_DEVICE_START_ERROR = 2001

        /** 音频焦点获取失败. */
        const val ERR_REQUEST_AUDIO_FOCUS_FAILED = -1
    }
}
