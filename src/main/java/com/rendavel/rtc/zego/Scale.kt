package com.rendavel.rtc.zego

/**
 * 宽度 高度
 *  @param width 宽度
 *  @param height 高度
 */
data class Scale(val width: Int, val height: Int)
