/*
 * Builds the dialog for picking the course level of a new first lesson from
 * dialog_select_class_course_level, registering one holder per view id to fill the member's
 * avatar, name and join duration, the remark block and the level row. The three remark holders
 * share one remark, so the title, area and text appear or hide together. Both the start button and
 * the bottom area dismiss the dialog, and it is set cancelable, including by touches outside it.
 */
package com.rendavel.classroom.level

import android.app.Activity
import android.widget.FrameLayout
import com.rendavel.classroom.R
import com.rendavel.classroom.model.LessonInfo
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.course.ClassCourseLevel
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.widgets.NoShadowButton

/**
 * 选择新首次课的课程级别时的Dialog样式
 */
class SelectClassCourseLevelDialog(
    user: MemberInfo,
    remark: String?,
    levels: ArrayList<ClassCourseLevel>,
    level: ClassCourseLevel?,
    activity: Activity,
    requestCode: Int,
    info: LessonInfo?,
    country: String?,
) : RendaVelDialog(activity, R.layout.dialog_select_class_course_level) {

    init {
        addViewHolder(AvatarHolder(user, R.id.ivAvatar))
        addViewHolder(NameHolder(user, R.id.tvContent1))
        addViewHolder(DurationHolder(user, activity, R.id.tvContent2))
        addViewHolder(RemarkHolder(remark, activity, R.id.tvContent3))
        addViewHolder(RemarkVisibilityHolder(remark, R.id.clTopReview))
        addViewHolder(RemarkTextHolder(remark, R.id.tvRemark))
        // The dialog passes itself so the level row can dismiss it after launching the selection
        // screen and can look up tvSomeLesson.
        addViewHolder(LevelHolder(level, country, activity, info, this, levels, requestCode, R.id.tvLevel))
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<NoShadowButton>(R.id.btnStart) {
            override fun onGetView(dialog: RendaVelDialog?, v: NoShadowButton) {
                v.setOnClickListener { dismiss(true) }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<FrameLayout>(R.id.flBottom) {
            override fun onGetView(dialog: RendaVelDialog?, v: FrameLayout) {
                v.setOnClickListener { dismiss(true) }
            }
        })
        addViewHolder(EmptyClickHolder(R.id.flLevel))
        setCancelableOutSide(true)
        setCancelAble(true)
    }

}
