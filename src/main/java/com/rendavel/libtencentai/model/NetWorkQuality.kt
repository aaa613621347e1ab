/*
 * Int scale from 1, best, to 6, no communication, with 0 unknown, marking both arguments of
 * onNetWorkQuality; larger values mean worse links.
 */
package com.rendavel.libtencentai.model

/**
 * 回调： 网络质量
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class NetWorkQuality {
    companion object {
        // 未定义
        const val UNKNOWN = 0;

        // 表示网络非常好
        const val EXCELLENT = 1;

        // 表示网络较好
        const val GOOD = 2;

        // 表示网络一般
        const val POOR = 3;

        // 表示网络较差
        const val BAD = 4;

        // 表示网络很差
        const val VERY_BAD = 5;

        // 不能通信
        const val DOWN = 6;
    }
}
