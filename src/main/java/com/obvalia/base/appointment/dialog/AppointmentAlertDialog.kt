/*
 * Builds an appointment alert dialog on RendaVelDialog by registering one view holder per view id,
 * each of which fills its view from a constructor argument when handed that view. Content, tips,
 * course name and both buttons are hidden with GONE when their text is null or empty, so a caller
 * leaves a part out by passing null. The optional onGetView callback receives the content and tips
 * TextViews before this code sets their text and visibility. A button click dismisses the dialog
 * and then reports the side to onClick as an AppointmentAlertStatus.
 */
package com.obvalia.base.appointment.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import com.obvalia.base.appointment.R
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

/**
 * 预约弹窗
 * @param activity 关联Activity
 * @param title 标题
 * @param content 内容
 * @param tips 提示
 * @param teacherAvatar 老师头像
 * @param appointTime 预约时间
 * @param courseName 课程名称
 * @param btnLeft 左边按钮 不显示传null
 * @param btnRight 右边按钮
 * @param onGetView 获得内容和提示view 的回调 可以对view做设置
 * @param onClick 左右按钮点击监听
 */
class AppointmentAlertDialog(
    activity: Activity,
    title: String? = null,
    content: CharSequence? = null,
    tips: CharSequence? = null,
    teacherAvatar: String?,
    appointTime: String?,
    courseName: String? = null,
    btnLeft: String? = null,
    btnRight: String?,
    onGetView: ((view: AppointmentAlertView, child: TextView) -> Unit)? = null,
    onClick: ((status: AppointmentAlertStatus) -> Unit)? = null
) :
    RendaVelDialog(activity, R.layout.g) {

    init {
        addViewHolder(object : ViewHolder<TextView>(R.id.C) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The title is assigned without an emptiness check, so unlike the other text views
                // this one stays visible even when title is null.
                view.text = title
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.w) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The callback runs first, so any text or visibility it sets here is replaced by
                // the lines below; other settings it makes, such as text size or color, are kept.
                onGetView?.apply {
                    this(AppointmentAlertView.kContentView, view)
                }
                if (!TextUtils.isEmpty(content)) {
                    view.text = content
                    // lineCount is only reliable after layout, so the gravity is chosen in a
                    // posted runnable: a message that fits on one line is centered, while one that
                    // wraps to two or more lines is left-aligned.
                    view.post {
                        if (view.lineCount == 1) {
                            view.gravity = Gravity.CENTER
                        } else {
                            view.gravity = Gravity.LEFT
                        }
                    }
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
        })
        addViewHolder(object : ViewHolder<TextView>(R.id.B) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                onGetView?.apply {
                    this(AppointmentAlertView.kTipsView, view)
                }
                if (!TextUtils.isEmpty(tips)) {
                    view.text = tips
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
        })

        addViewHolder(object : ViewHolder<ImageView>(R.id.A) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                // teacherAvatar is passed through unchecked, so a null avatar is handled by
                // ImageLoadUtil, which also gets a drawable resource as its last argument.
                ImageLoadUtil.getInstance().displayCircleImage(teacherAvatar, view, R.drawable.f)
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.v) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = appointTime
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.u) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                if (!TextUtils.isEmpty(courseName)) {
                    view.text = courseName
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.e) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // A null or empty btnLeft hides the left button and sets no click listener on it,
                // so kLeft can never be reported.
                if (!TextUtils.isEmpty(btnLeft)) {
                    view.visibility = View.VISIBLE
                    view.text = btnLeft
                    view.setOnClickListener {
                        // The dialog is dismissed before onClick runs, so the callback cannot rely
                        // on the dialog still being shown.
                        dialog?.dismiss(true)
                        onClick?.apply {
                            this(AppointmentAlertStatus.kLeft)
                        }
                    }
                } else {
                    view.visibility = View.GONE
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.f) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                if (!TextUtils.isEmpty(btnRight)) {
                    view.visibility = View.VISIBLE
                    view.text = btnRight
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                        onClick?.apply {
                            this(AppointmentAlertStatus.kRight)
                        }
                    }
                    // With no left button, the right button is switched to WRAP_CONTENT and given
                    // a fixed pixel width from a dimension resource, truncated by toInt; the cast
                    // requires the button's parent to be a LinearLayout.
                    if (TextUtils.isEmpty(btnLeft)) {
                        val layoutParams = view.layoutParams as LinearLayout.LayoutParams
                        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                        view.width =
                            ResourcesUtils.getDimension(activity, R.dimen.a).toInt()
                    }
                } else {
                    view.visibility = View.GONE
                }
            }
        })
    }
}
