package com.obvalia.baselogic.constants

/**
 * @desc 用于发送，主或客得Event的常量
 */
enum class BaseEventType {
    /**
     * 销毁所有Activity
     */
    DESTROY_ALL_ACTIVITIES,

    /**
     * 普通网校老用户登录，点击登录成功时跳转下一页
     */
    NORMAL_JUNIOR_LOGIN_SUCCESS,

    /**
     * 销毁普通网校Web Activity，跳转到下一页
     */
    DESTROY_WEB_ACTIVITY;
}
