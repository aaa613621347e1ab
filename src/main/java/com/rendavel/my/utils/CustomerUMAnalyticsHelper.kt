/*
 * Groups constant event identifiers and click labels for the "my" tab and related pages, so that
 * callers share one spelling of each value.
 */
package com.rendavel.my.utils

object CustomerUMAnalyticsHelper {

    /**
     * kEvent constants name events and kTag constants give labels; each is a compile-time string
     * that is inlined at every use, so editing one changes the recorded text everywhere.
     */
    const val kEventMyTab = "my_tab"
    const val kEventSelfPage = "KidSelfTransformation"
    const val kTagAldultMy = "aldult_my"

    /**
     * The Chinese text is the value itself, not a key into string resources, so it is not
     * translated with the app's strings.
     */
    const val kTagMyTableClickCourse = "点击我的课程"
    const val kTagMyTableClickPurchaseRecords = "购课记录点击进入"
    const val kTagMyTableClickAvatar = "头像点击（进入个人主页）"
    const val kTagMyTableClickAchievement = "点击成就徽章"
    const val kTagMyTabClickInviteNewFriends = "点击邀请好友得红包"
    const val kTagMyTableClickFollowWeChat = "关注伴鱼公众号按钮点击"
    const val kTagMyTableClickMyInvitees = "我邀请的好友点击"
    const val kTagMyTableClickCloseVoice = "关闭音频"
    const val kTagMyTabClickTalkedStudents = "点击我的学生"
    const val kTagMyTableClickEnglishTest = "英语水平测试点击"

    /**
     * A second group of tab click labels, following the same rule.
     */
    const val kTagMyTabClickWallet = "立即充值/账户充值 按钮点击"
    const val kTagMyTabClickBadge = "点击徽章"
    const val kTagMyTabClickMyFavourite = "点击我关注的老师"
    const val kTagMyTabClickFeedBack = "点击联系客服"
    const val kTagMyTabClickCoupon = "优惠券按钮点击"
    const val kTagMyTabClickTrainingRecord = "点击陪练记录"
    const val kTagMyTabClickToBeTeacher = "点击申请成为老师"
    const val kTagMyTabClickUserGuide = "点击使用帮助"
    const val kTagMyTabClickUserStandard = "点击使用规范"
}
