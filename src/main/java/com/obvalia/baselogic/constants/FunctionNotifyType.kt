package com.obvalia.baselogic.constants

/**
 * @desc 功能通知，前缀有function
 */
enum class FunctionNotifyType {
    /**
     * 更新通知按钮状态
     */
    kUpdateNotifyStatus;
}
