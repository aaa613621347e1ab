/*
 * Lists six event signals. They unlock the picture book hall, refresh the home, coin mall, course
 * or profile pages, or scroll the home page.
 */
package com.obvalia.baselogic.constants

enum class HomePageEventType {
    /**
     * 解锁绘本馆卡券，刷新绘本馆
     */
    UnlockPictureBook,

    /**
     * 购买成功，刷新主页
     */
    RefreshHomePage,

    /**
     * 购买成功，刷新金币商城
     */
    RefreshCoinMall,

    /**
     * 购买成功，刷新培训课主页
     */
    RefreshHomeCourse,

    /**
     * 滚动到首页，开始滑动
     */
    ScrollHome,

    /**
     * 刷新我的界面，如装扮已经修改
     */
    RefreshMyPage;
}
