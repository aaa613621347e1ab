package com.obvalia.baselogic.popup

/**
 * popup 管理器 类型判断
 */
interface IPopupTypeJudge {

    /**
     * 是否允许 某一类型 Popup 弹出
     */
    fun allowType(type: Int): Boolean
}
