package com.obvalia.web

// 事件 type
enum class EventType {
    // 解锁绘本
    UnlockPictureBook,

    // 刷新首页
    RefreshHomePage,

    // 刷新金币商城
    RefreshCoinMall,

    // 刷新课程主页
    RefreshHomeCourse,

    // 首页滚动
    ScrollHome
}
