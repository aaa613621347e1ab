package com.rendavel.rating.customer.utils

/**
 * 友盟统计事件与标签
 */
object CustomerUMAnalyticsHelper {
    /**
     *  课程成绩页面—>统计事件标签（通过自定义事件统计）
     */
    // 页面进入
    const val kTagAchievementEnter: String = "页面进入"


    // 补打卡点击
    const val kTagAchievementClickMendCheckIn: String = "补打卡按钮点击"

    // 补打卡成功
    const val kTagAchievementMendCheckIn: String = "补打卡成功"


    // 分享朋友圈 成功
    const val kTagAchievementShareCircleSuccess: String = "分享朋友圈成功"


    // 点击查看大图
    const val kTagAchievementClickShowBigPicture: String = "点击查看大图"

    // 榜单Tab点击
    const val kTagAchievementRatingClick: String = "榜单Tab点击"


    // 点击分享朋友圈事件
    const val kTagAchievementClickShareCircle: String = "点击分享朋友圈"

    /**
     * 分享课程收获统计事件
     */
    const val kEventShareCheckIn: String = "table_share_check_in"

}
