/*
 * Holds string constants for analytics logging as compile-time const vals in one companion object,
 * with no behaviour of their own. Names starting with kEvent carry ASCII event identifiers, and
 * names starting with kTag carry Chinese labels. Each group of tags is written after the event
 * constant it is listed with, but nothing in the code links a tag to an event, so callers supply
 * both.
 */
package com.obvalia.live.common.model

/**
 * Only the companion is used; the class has no instance members, so creating an instance gives
 * nothing.
 */
class LogConstants {
    /**
     * Because every member is a const val, its value is inlined at each use at compile time, so
     * changing a string requires recompiling the callers; from Java they appear as static fields
     * on LogConstants.
     */
    companion object {
        /**
         * These first tags come before any event constant, so no event group is implied for them.
         */
        const val kTagCallClickPaint = "画笔按钮点击"
        const val kTagTeacherProfileClickLiveCast = "点击直播"
        const val kTagEventHallClickSearchResult = "搜索结果点击"

        /**
         * The white-board tags use the LiveCast prefix but sit in this ungrouped block, not after
         * either live-cast event constant.
         */
        const val kTagLiveCastSelectWhiteBoard = "白板功能使用"
        // 成功分享图片白板
        const val kTagLiveCastSetWhiteBoardSuccess = "成功分享图片白板"
        const val kTagLiveCastChangeWhiteBoard = "选图片功能使用"
        const val kTagLiveCastClearWhiteBoard = "黑板擦功能使用"
        const val kTagLiveCastSelectBlankWhiteBoard = "空白白板使用"
        const val kTagLiveCastDrawLinesOnWhiteBoard = "标记功能使用"
        const val kTagLiveCastZoomWhiteBoard = "放大缩小功能使用"

        /**
         * Event id for the series-course group; every tag that follows it uses the SeriesLiveCast
         * prefix.
         */
        const val kEventSeriesLiveCast = "Series_Live_Class"

        // 系列课点击查看回放按钮（课程安排内）
        const val kTagSeriesLiveCastClickPlaybackClass = "观看回放按钮点击（课程安排内）"
        // 直接点击底部购买
        const val kTagSeriesLiveCastBuyAfterClickBottonBar = "直接点击底部购买"
        // 点击观看回放后购买（成功才算）
        const val kTagSeriesLiveCastBuyAfterClickPlayback = "点击观看回放后购买（成功才算）"
        // 课程安排TAB点击
        const val kTagSeriesLiveCastClickLiveSchedule = "课程安排TAB点击"
        // 课程信息按钮点击
        const val kTagSeriesLiveCastClickLiveDetail = "课程信息按钮点击"

        /**
         * The payment tag in this group has the same value as kTagLiveCastPlayerEnrollSuccess, so
         * only the event id tells the two apart in logs.
         */
        const val kEventPlayback = "playback"
        // 付费弹窗弹出
        const val kTagPlaybackShowPay = "付费弹窗弹出"
        // 付费成功
        const val kTagPlaybackPaySuccess = "付费成功"

        const val kEventFreeShare = "free_share"
        // 点击分享
        const val kTagClickShare = "点击所有分享渠道"
        // 小助手设置成功
        const val kTagAssistantSetSuccess = "成功设为小助手"

        const val kEventDiscountShare = "discount_share"
        // 切换优惠券按钮点击
        const val kTagCourseDetailClickChangeCoupon = "切换优惠券按钮点击"

        const val kEventMyCourseBuy = "my_course_buy"
        // 点击直播课
        const val kTagMyCourseBuyClickLiveCast = "点击直播课"

        const val kEventLiveRoomMessage = "tab_live_room_message"
        // 点击图片
        const val kTagLiveRoomClickPicture = "点击图片"
        // 发送图片成功
        const val kTagLiveRoomSendPicture = "发送图片成功"

        /**
         * Tags named LiveCastDetail are listed under this player event, while tags named
         * LiveCastPlayer follow kEventLiveCastDetail below; the grouping goes by position, not by
         * name.
         */
        const val kEventLiveCastPlayer = "tab_live_cast_player"
        // 忽略按钮点击
        const val kTagLiveCastClickIgnore = "忽略按钮点击"
        // 回答按钮点击
        const val kTagLiveCastClickAnswer = "回答按钮点击"
        // 问题列表弹出
        const val kTagLiveCastClickAsk = "问题列表弹出"
        // 点击查看用户详情
        const val kTagLiveCastClickMemberInfo = "点击查看用户详情"
        // 点击用户昵称
        const val kTagLiveCastClickNickName = "点击用户昵称"
        // 移出直播间（实际移出才算）
        const val kTagLiveCastClickRemove = "移出直播间（实际移出才算）"
        // 编辑直播信息（完成才算）
        const val kTagLiveCastDetailEdit = "编辑直播信息（完成才算）"
        // 点击关注按钮
        const val kTagLiveCastDetailClickFollow = "关注按钮点击"
        // 点击老师信息
        const val kTagLiveCastDetailClickUserInfo = "点击老师信息"
        // 点击立即报名
        const val kTagLiveCastDetailClickEnroll = "点击立即报名"
        // 报名成功
        const val kTagLiveCastDetailEnrollSuccess = "报名成功"
        // 点击去充值按钮
        const val kTagLiveCastDetailClickRecharge = "去充值按钮点击"
        // 点击去充值情况下取消按钮
        const val kTagLiveCastDetailClickCancelRecharge = "去充值情况下取消按钮点击"
        // 点击分享有礼按钮
        const val kTagLiveCastDetailClickShare = "分享有礼按钮点击"
        // 点击分享图片白板
        const val kTagLiveCastClickSetWhiteBoard = "点击分享图片白板"


        const val kEventLiveCastAnchor = "tab_live_cast_anchor"
        // 点击切换摄像头
        const val kTagLiveCastSwitchCamera = "点击切换摄像头"


        /**
         * kTagLiveCastPlayerClickFollow here equals kTagLiveCastDetailClickFollow, and
         * kTagLiveCastPlayerClickShare equals kTagLivePlaybackShare, so a tag string alone does
         * not identify its source.
         */
        const val kEventLiveCastDetail = "tab_live_cast_detail"
        // 免费提问成功
        const val kTagLiveCastPlayerFreeAskSucc = "免费提问成功"
        // 付费提问成功
        const val kTagLiveCastPlayerPayAskSucc = "付费提问成功"
        // 点击分享
        const val kTagLiveCastPlayerClickShare = "点击分享"
        // 点击分享所有渠道
        const val kTagLiveCastPlayerClickSendShare = "点击分享所有渠道"
        // 打赏弹窗弹出
        const val kTagLiveCastPlayerClickReward = "打赏弹窗弹出"
        // 关注按钮点击
        const val kTagLiveCastPlayerClickFollow = "关注按钮点击"
        // 付费时取消支付
        const val kTagLiveCastPlayerCancelPayAsk = "付费时取消支付"
        // 点击“切换金额”
        const val kTagLiveCastPlayerClickSwitchReward = "点击“切换金额”"
        /**
         * The reward-success tag, the counterpart of the reward-dialog tag
         * kTagLiveCastPlayerClickReward above.
         */
        const val kTagLiveCastPlayerRewardSuccess = "打赏成功"
        // 点击在线人数
        const val kTagLiveCastPlayerClickOnlineCount = "点击在线人数"
        // 隐藏评论
        const val kTagLiveCastPlayerClickHideComment = "点击隐藏评论"
        // 评论
        const val kTagLiveCastPlayerClickComment = "点击评论"
        // 查看直播详情
        const val kTagLiveCastPlayerClickDetail = "点击查看直播详情"
        // 我来提问按钮点击
        const val kTagLiveCastPlayerClickAsk = "我来提问按钮点击"
        // 右上角更多
        const val kTagLiveCastPlayerClickMore = "点右上角更多"
        // 付费继续观看
        const val kTagLiveCastPlayerClickEnroll = "点击付费继续观看"
        // 付费成功
        const val kTagLiveCastPlayerEnrollSuccess = "付费成功"


        /**
         * The value s_live_list_page does not follow the constant's Hall name; logs show the
         * value, so searches must use it.
         */
        const val kEventLiveCastHall = "s_live_list_page"
        // 滑动切换TAB
        const val kTagEventHallSlipTab = "滑动切换TAB"
        // 点击TAB切换
        const val kTagEventHallClickTab = "点击切换TAB"
        // 搜索按钮点击
        const val kTagEventHallClickSearch = "搜索按钮点击"
        // TAB直播课进入
        const val kTagEventHallClickCategory = "点击TAB直播课进入"
        // 热门TAB进入
        const val kTagEventHallHotEnter = "热门TAB进入"
        // 最新直播列表页面进入
        const val kTagLiveCastListClickNew = "最新直播列表页面进入"
        // 最热直播列表页面进入
        const val kTagLiveCastListClickHot = "最热直播列表页面进入"
        // 点击直播列表
        const val kTagLiveCastListClickItem = "点击直播列表"

        const val kEventLiveCastIncome = "tab_live_cast_income"
        // 点击“直播收入规则”
        const val kTagLiveCastIncomeClickRule = "点击“直播收入规则”"

        /**
         * Separate from kEventPlayback: this live_playback id groups in-player actions such as
         * seeking and chat toggles, while playback groups the payment dialog.
         */
        const val kEventLivePlayback = "live_playback"
        // 拖动老师头像一次
        const val kTagLivePlaybackClickDragAvatar = "拖动老师头像一次"
        // 进度拖动
        const val kTagLivePlaybackClickSeekBar = "进度拖动"
        // 点击隐藏聊天
        const val kTagLivePlaybackClickHideComment = "点击隐藏聊天"
        // 点击显示聊天
        const val kTagLivePlaybackClickShowComment = "点击显示聊天"
        // 查看详情点击
        const val kTagLivePlaybackClickDetail = "查看详情点击"
        // 点击分享
        const val kTagLivePlaybackShare = "点击分享"

        const val kEventMyLiveCastList = "tab_my_live_cast"
        // 新建直播成功
        const val kTagMyLiveCastCreateSuccess = "新建直播成功"

        /**
         * The two tags after this event are named Playback, although the event id refers to
         * sharing after a room is created.
         */
        const val kEventShareLiveCastAfterCreate = "tab_share_live_cast_after_create"
        // 有回放的直播详情页面进入
        const val kTagPlaybackEnter = "有回放的直播详情页面进入"
        // 点击观看回放
        const val kTagPlaybackClickPlay = "点击观看回放"
    }
}
