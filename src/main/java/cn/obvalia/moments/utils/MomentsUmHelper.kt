/*
 * Holds compile-time string constants only: a few short identifiers and many Chinese labels,
 * grouped by screen through their name prefixes. The object has no behaviour, so any meaning comes
 * from the code that reads these values.
 */
package cn.obvalia.moments.utils

object MomentsUmHelper {
    const val kEventCustomerProfile = "customer_profile"
    const val K_EVENT_MOMENTS = "FriendCircle"
    const val K_EVENT_MY = "MyMoments"

    const val kTagTeacherProfileClickUnFollow = "点击取消粉丝"
    const val kTagTeacherProfileClickUnFollowFriends = "互相关注按钮点击"
    const val kTagTeacherProfileClickFollow = "点击“粉丝”"
    const val KEY_MOMENTS = "into_moments"
    const val K_TOPIC_EVENT_MOMENTS = "topic"

    /**
     * Values are not unique: this label and K_TAG_MOMENTS_CLICK_AVATAR hold the same text, so a
     * receiver cannot tell the two apart by value alone.
     */
    const val kTagCustomerProfileClickMessage = "发消息"
    const val kTagCustomerProfileClickAvatar = "点击头像"
    const val kTagCustomerProfileBlock = "拉黑成功"
    const val kTagCustomerProfileUnBlock = "取消拉黑成功"
    const val kTagCustomerProfileClickReport = "举报按钮点击"

    const val kTagCustomerProfileClickAllBadge = "点击“全部徽章”"
    const val kTagMyTabClickBadge = "点击徽章"

    const val kTagClickDetailPhoto = "点击相册-外部图片"
    const val kTagClickDetailPhotoMore = "点击相册-更多"


    const val K_TAG_MOMENTS_TAB_FOLLOW = "关注 TAB 进入"

    /**
     * Constant names mix camelCase and upper snake case, so search by value as well as by name
     * when tracing usage.
     */
    const val K_TAG_MOMENTS_MINE = "我的按钮点击"
    const val K_TAG_MOMENTS_CLICKADD = "发圈 ICON 点击"
    const val K_TAG_MOMENTS_ADD_TEXT_AND_PHOTO = "发图文按钮点击"
    const val K_TAG_MOMENTS_ADDVIDEO = "发视频按钮点击"
    const val K_TAG_MOMENTS_POSTVIDEO = "发视频按钮点击_活动"
    const val K_TAG_MOMENTS_START_VIDEO = "视频播放"
    const val K_TAG_MOMENTS_CLICK_AVATAR = "点击头像"


    const val K_TAG_TEACHER_PROFILE_CLICK_MOMENTS_ITEM = "点击动态进入详情"
    const val K_TAG_TEACHER_PROFILE_CLICK_AUDIOP_LAY = "点击语音播客播放"

}
