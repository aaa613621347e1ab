package cn.obvalia.customer.afterclass.utils

/**
 * 电销上课记录统计
 */
object CustomerUMAnalyticsHelper {
    // 点击分享
    const val KTagOrderClickShare = "点击分享"

    // 点击回复学生评论
    const val KTagOrderClickReplyComment = "点击回复学生评论"
    // 电销点击翻译
    const val KTagOrderClickTranslateComment = "学生评价翻译"
    // 电销隐藏翻译
    const val KTagOrderClickHideTranslateComment = "隐藏学生评价翻译"
    // 点击回放按钮
    const val KTagOrderClickVideo = "点击回放按钮"
    // 点击"更多"按钮
    const val KTagOrderClickMore = "点击更多按钮"
    // 删除录音成功
    const val KTagOrderDeleteSuccess = "删除录音成功"
    // 点击"在老师详情展示"
    const val KTagOrderClickShow = "点击\"在老师详情展示\""
    // 点击"取消在老师详情展示"
    const val KTagOrderClickUnShow = "点击\"取消在老师详情展示\""
    // 隐藏翻译按钮点击
    const val KTagOrderClickHideTranslate = "隐藏翻译按钮点击"
    // 课件按钮点击
    const val KTagOrderClickReview = "课件按钮点击"
}
