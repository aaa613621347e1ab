/*
 * Binds a minor or reading course purchase entry into the shared ViewHolder and rewrites its
 * ConstraintLayout constraints. minorCourseView first recentres the name and duration groups, then
 * hides the status views it does not use. It then shows the remaining lesson count and an action
 * button, and sends avatar and action taps to one listener. resetCourseInfoLayout undoes those
 * constraint changes, which otherwise persist on a reused holder.
 */
package com.obvalia.course.buy.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import cn.cydevex.ResourcesUtils

import com.obvalia.course.R
import com.obvalia.course.buy.model.MinorCourseInfo
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.toast.RendavelToastUtils

/**
 * Places vgCourseName between the tops of k3 and B3 with zero top margin, bias 0.5 and chain style
 * 2 (packed). vgDuration is anchored below u3 and to the bottom of k3, so the two groups sit
 * centred together. Each block edits the params only when they are ConstraintLayout params, then
 * reassigns them so the view lays out again.
 */
private fun centerCourseInfoLayout(context: Context, viewHolder: ViewHolder) {
    viewHolder.vgCourseName?.apply {
        val layoutParams = layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.apply {
            topToTop = R.id.k3
            bottomToTop = R.id.B3
            topMargin = 0
            verticalChainStyle = 2
            verticalBias = 0.5F
            this@apply
        }?.let {
            this.layoutParams = it
        }
    }
    viewHolder.vgDuration?.apply {
        val layoutParams = layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.apply {
            topToBottom = R.id.u3
            bottomToBottom = R.id.k3
            topMargin = context.resources.getDimensionPixelSize(R.dimen.b)
            this@apply
        }?.let {
            this.layoutParams = it
        }
    }
}

/**
 * Reverses centerCourseInfoLayout. vgCourseName returns to the parent top with the R.dimen.a
 * margin, no bottom anchor and chain style 0. vgDuration stays under u3 but drops its bottom
 * anchor to k3. Its top margin is R.dimen.b in both layouts.
 */
fun resetCourseInfoLayout(context: Context, viewHolder: ViewHolder) {
    viewHolder.vgCourseName?.apply {
        val layoutParams = layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToTop = ConstraintLayout.LayoutParams.UNSET
            topMargin = context.resources.getDimensionPixelSize(R.dimen.a)
            verticalChainStyle = 0
            verticalBias = 0.5F
            this@apply
        }?.let {
            this.layoutParams = it
        }
    }
    viewHolder.vgDuration?.apply {
        val layoutParams = layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.apply {
            topToBottom = R.id.u3
            bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            topMargin = context.resources.getDimensionPixelSize(R.dimen.b)
            this@apply
        }?.let {
            this.layoutParams = it
        }
    }
}

/**
 * 副课／阅读课 购买项
 */
@SuppressLint("SetTextI18n")
fun minorCourseView(context: Context, minorCourseInfo: MinorCourseInfo, viceCourseAppoint: (courseId: Long, availableLessonCount: Int) -> Unit, readingCourseAppoint: (courseId: Long, availableLessonCount: Int) -> Unit, viewHolder: ViewHolder) {
    // The constraints change on every bind, so a holder later filled by another binder keeps this
    // centred layout until resetCourseInfoLayout is applied.
    centerCourseInfoLayout(context, viewHolder)
    viewHolder.tvRemains?.visibility = View.VISIBLE
    viewHolder.tvLeftGift?.visibility = View.GONE
    viewHolder.tvFinished?.visibility = View.GONE
    viewHolder.tvExpiredTimeTitle?.visibility = View.GONE
    // The type label is hidden because this entry has no course type, and tvRemains is the only
    // status view shown.
    viewHolder.tvOfficial?.visibility = View.GONE
    viewHolder.svStatus?.visibility = View.GONE
    viewHolder.llExpiredTime?.visibility = View.GONE
    viewHolder.llPurchasedRecode?.visibility = View.GONE
    viewHolder.vgDuration?.visibility = View.VISIBLE

    viewHolder.pvAvatar?.setOnClickListener(null)
    viewHolder.tvCourseName?.text = minorCourseInfo.courseTitle
    viewHolder.tvCourseName?.setTextColor(ResourcesUtils.getColor(context, R.color.j))
    // R.string.F1 is formatted with availableLessonCount. For example, 3 remaining lessons fills
    // its placeholder with 3.
    viewHolder.tvRemains?.text = context.getString(R.string.F1, minorCourseInfo.availableLessonCount)
    viewHolder.tvRemains?.setTextColor(ResourcesUtils.getColor(context, R.color.h))
    viewHolder.pvAvatar?.also { ImageView ->
        ImageLoadUtil.getInstance()
                .displayCircleImage(minorCourseInfo.iconUrl,
                        ImageView,
                        R.drawable.B)
    }
    viewHolder.vgAction?.visibility = View.VISIBLE
    viewHolder.vgAction?.setBackgroundResource(R.drawable.z)
    viewHolder.tvAction?.setTextColor(ResourcesUtils.getColor(context, R.color.g))
    viewHolder.tvAction?.setText(R.string.t2)
    viewHolder.imvAction?.setImageResource(R.drawable.F)

    // One listener serves both the avatar and the action button, so the two taps behave the same.
    // It reads minorCourseInfo when tapped, not when bound.
    val listener = View.OnClickListener {
        // A zero or negative count shows a toast with the course title instead of booking. For
        // example, a count of 0 never reaches either callback.
        if (minorCourseInfo.availableLessonCount <= 0) {
            RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.G1,
                    minorCourseInfo.courseTitle))
        } else {
            // courseKind 1 goes to viceCourseAppoint, and every other value goes to
            // readingCourseAppoint. Both callbacks receive courseId and availableLessonCount.
            if (minorCourseInfo.courseKind == 1) {
                viceCourseAppoint.invoke(minorCourseInfo.courseId,
                        minorCourseInfo.availableLessonCount)
            } else {
                readingCourseAppoint.invoke(minorCourseInfo.courseId,
                        minorCourseInfo.availableLessonCount)
            }
        }
    }

    viewHolder.pvAvatar?.setOnClickListener(listener)
    viewHolder.vgAction?.setOnClickListener(listener)
}
