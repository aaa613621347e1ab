package com.obvalia.baselogic.constants

/**
 * @desc 发送Event的常量字符串(用于SingleClassAppointmentUtils)
 */
enum class SingleClassAppointmentUtilsEventType {

    /**
     * 绑定手机号，成功后刷新页面信息
     */
    ON_BIND;

}
