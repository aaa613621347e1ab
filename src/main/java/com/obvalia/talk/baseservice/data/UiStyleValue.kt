package com.obvalia.talk.baseservice.data

/**
 * Single process-wide var with no synchronization; it starts at 1 in each process.
 */
object UiStyleValue {
    // 全局 UI 样式值，默认 1
    var uiStyleValue : Int = 1
}
