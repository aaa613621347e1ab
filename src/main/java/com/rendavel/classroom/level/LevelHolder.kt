/*
 * Binds the level row of the selection dialog. It shows the chosen level's name, or a fixed prompt
 * when there is none, and adds a tinted arrow. A tap opens ClassCourseLevelSelectActivity with the
 * current level, all levels and the request code, then dismisses the owning dialog. It also sets
 * the optional country line and, when lesson info exists, the level row's trial visibility and the
 * last-lesson note.
 */
package com.rendavel.classroom.level

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.ViewUtil
import com.rendavel.classroom.R
import com.rendavel.classroom.model.LessonInfo
import com.obvalia.talk.baseservice.course.ClassCourseLevel
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.utils.bitmap.BitmapUtil
import java.util.Locale

/**
 * 需要选择课程级别时的点击跳转
 */
internal class LevelHolder(
    private val level: ClassCourseLevel?,
    private val country: String?,
    private val activity: Activity,
    private val info: LessonInfo?,
    private val levelDialog: SelectClassCourseLevelDialog,
    private val levels: ArrayList<ClassCourseLevel>,
    private val requestCode: Int,
    id: Int
) : RendaVelDialog.Companion.ViewHolder<TextView>(id) {
    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun onGetView(dialog: RendaVelDialog?, v: TextView) {
        val tvCountry = dialog?.findViewById<TextView>(R.id.tvCountry)
        if (level != null) {
            v.text = level.name
        } else {
            v.text = "Select level"
        }
        // An empty country or "China" leaves tvCountry as the layout set it, and any other value
        // shows it, for example "Country:Japan".
        if (!TextUtils.isEmpty(country) && !TextUtils.equals(country, "China")) {
            tvCountry?.setVisibility(View.VISIBLE)
            //此文案不做i18n
            tvCountry?.text = String.format(Locale.getDefault(), "Country:%s", country)
        }
        // Calling mutate() keeps the tint from changing other users of this drawable, and the or
        // forces the top alpha byte to full so the arrow is opaque.
        val drawable = ResourcesUtils.getDrawable(activity, R.drawable.arrow2)
        v.setCompoundDrawablesWithIntrinsicBounds(
            null, null, BitmapUtil.tintDrawable(
                drawable.mutate(),
                ResourcesUtils.getColor(activity, R.color.maincolor) or 0xff000000.toInt()
            ), null
        )
        v.setOnClickListener {
            ClassCourseLevelSelectActivity.launch(activity, level, levels, requestCode)
            levelDialog.dismiss(true)
        }
        // Without lesson info, the row's visibility and tvSomeLesson stay as laid out, and the
        // note shows only when lastLessonInfo is non-empty.
        if(info != null) {
            ViewUtil.setVisible(info.isTrial, v)
            val tv = levelDialog.findViewById<TextView>(R.id.tvSomeLesson)
            tv?.text = info.lastLessonInfo
            ViewUtil.setVisible(!TextUtils.isEmpty(info.lastLessonInfo), tv)
        }
    }
}
