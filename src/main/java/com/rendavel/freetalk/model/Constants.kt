/*
 * Holds the constants shared by the call code: call-type codes, numeric push-message codes for
 * call signalling and whiteboard sync, analytics event IDs, and preference keys.
 */
package com.rendavel.freetalk.model

class Constants {
    companion object {

        /**
         * CallOperation.startCall compares against TOPIC and LESSON to decide which course_info
         * and bussid to attach. Any other value, including FREE_TALK, sends neither.
         */
        const val K_CALL_TYPE_TOPIC = 6
        const val K_CALL_TYPE_LESSON = 3
        const val K_CALL_TYPE_FREE_TALK = 1

        /**
         * These codes are not consecutive (1002 and 1008 are absent), so don't treat them as a
         * range.
         */
        const val K_PUSH_MSG_CALL = 1001 //通话请求
        const val K_PUSH_MSG_CLOSE = 1003 //通话关闭
        const val K_PUSH_MSG_PEER_IN = 1005 //对方已进入呼叫
        const val K_PUSH_MSG_ANSWER = 1004 //通话应答
        const val K_PUSH_MSG_PEER_OPEN_VIDEO = 1006 //对方开启了摄像头
        const val K_PUSH_MSG_PEER_CLOSE_VIDEO = 1007 //对方关闭了摄像头
        const val K_PUSH_MSG_WHITE_BOARD = 1009 //白板设置
        const val K_PUSH_MSG_WHITE_BOARD_POINTS = 1010 //动态绘制点

        const val EVENT_ID_CALL = "call"
        const val EVENT_ID_DIALOG_PAGE = "Dialogue_Page"

        const val SHARE_PREFERENCE_KEY_AUDIO_AUTHORITY_DIALOG_SHOWN =
            "audio_authority_dialog"
        const val SHARE_PREFERENCE_KEY_CALL_ACTIVITY_SHOW_WHITE_BOARD_PROMPT =
            "show_call_activity_white_board_prompt"

        const val SHARE_PREFERENCE_KEY_HAS_CLICKED_DIALOGUE_PROMOTION_IN_CALL =
            "has_clicked_dialog_promotion_in_call"
    }
}
