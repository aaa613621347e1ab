/*
 * Holds compile-time string constants grouped by event, where each kEvent value is a short ASCII
 * key and the kTag values after it are mostly Chinese labels, though the two adult-study tags are
 * ASCII keys too.
 */
package com.rendavel.customer.utils

/**
 * Because these are const val, Kotlin inlines each value into the calling code, so a changed value
 * reaches callers only after they are recompiled.
 */
object CustomerUMAnalyticsHelper {
    /// 搜索与筛选
    const val kEventSearchAndFilter = "search_filter"
    /// 页面进入
    const val kTagPageEnter = "页面进入"
    /// 筛选上课时间功能点击
    const val kTagSearchAndFilterClickTime = "筛选上课时间功能点击"
    /// 筛选上课时间成功
    const val kTagSearchAndFilterSearchTime = "筛选上课时间成功"

    /// 老师Tab
    const val kEventTeacherTab = "teacher_tab"
    /// 点击展开排序项
    const val kTagTeacherTabClickSort = "点击展开排序项"
    /// 选择“综合排序”
    const val kTagTeacherTabClickCompSort = "选择“综合排序”"
    /// 选择“价格排序”
    const val kTagTeacherTabClickPriceSort = "选择“价格排序”"
    /// 选择“学生好评”
    const val kTagTeacherTabClickPriceScore = "选择“学生好评”"
    /// 选择“授课时长”
    const val kTagTeacherTabClickPriceTime = "选择“授课时长”"
    /// 点击确定筛选
    const val kTagTeacherTabClickFilter = "点击确定筛选"
    /// 点击老师
    const val kTagTeacherTabClickTeacher = "点击老师"
    /// 顶部提示条点击
    const val kTagTeacherTableClickTopPrompt = "顶部提示条点击"
    /// 仅外教按钮点击
    const val kTagTeacherTableClickForeignerOnly = "仅外教按钮点击"

    /// 成人学习,老师Tab：点击成人学习入口
    const val kTagAldultStudy = "aldult_study"
    /// 成人学习,老师Tab：点击成人学习界面立即咨询
    const val kTagAldultStudyConsultClick = "aldult_study_consultclick"


    /// 切换为成人模式
    const val kEventSelfPage = "KidSelfTransformation"
}
