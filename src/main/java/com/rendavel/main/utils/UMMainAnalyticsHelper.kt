package com.rendavel.main.utils

/**
 * <pre>
 *     page: 统计主要包括首页、课表等
 * </pre>
 */
object UMMainAnalyticsHelper {

    /**
     * 上课首页 TAG
     */
    @JvmField
    val TAG_HOME = "首页-Tab点击"

    @JvmField
    val TAG_MY_SCHEDLE = "我的课表-Tab点击"

    @JvmField
    val TAG_REFERRAL: String = "推荐有礼-Tab点击"

    @JvmField
    val TAG_HELP: String = "帮助中心-Tab点击"

    @JvmField
    val TAG_COURSE: String = "预约上课-Tab点击"

    @JvmField
    val TAG_RECODES: String = "上课记录-Tab点击"

    @JvmField
    val TAG_MINE = "我的-Tab点击"


    @JvmField
    val TAG_FIND = "发现-Tab点击"


    /**
     * Same string as Constants.EVENT_ID_TOUCH_USERS in com.rendavel.my, so both name one event.
     */
    @JvmField
    val EVENT_TOUCH_USERS = "Touch_Users"


}
