/*
 * Binds a group-buy course entry into a shared ViewHolder. groupBuyView first hides the status
 * widgets a reused holder may still show. It then fills the avatar, type label, title and action
 * button. Taps on the row open the course detail screen, and taps on the action button open the
 * group-buy share screen. setCourseTypeLabel picks the label's background, text colour and text
 * from the course type, and hides the label for any type it does not list.
 */
package com.obvalia.course.buy.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import cn.cydevex.ResourcesUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.course.R
import com.obvalia.course.base.GroupBuyInfo
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity
import com.obvalia.course.share.CourseGroupBuyShareActivity
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.course.CourseType

@SuppressLint("SetTextI18n")
fun groupBuyView(context: Context?, buyInfo: GroupBuyInfo, channel: Channel, viewHolder: ViewHolder) {
    val course = buyInfo.course
    // Every optional status view is reset on each bind because the holder may have been filled for
    // a different entry. vgDuration is the only one forced visible here.
    viewHolder.tvRemains?.visibility = View.GONE
    viewHolder.tvLeftGift?.visibility = View.GONE
    viewHolder.tvFinished?.visibility = View.GONE
    viewHolder.tvExpiredTimeTitle?.visibility = View.GONE
    viewHolder.svStatus?.visibility = View.GONE
    viewHolder.llExpiredTime?.visibility = View.GONE
    viewHolder.llPurchasedRecode?.visibility = View.GONE
    viewHolder.vgDuration?.visibility = View.VISIBLE

    // The avatar listener is cleared on each bind, and only a course with an owner gets a new one
    // below. Official and official-class courses therefore leave the avatar without a click
    // action.
    viewHolder.pvAvatar?.setOnClickListener(null)
    if (course.courseType == CourseType.kOfficial) {
        viewHolder.pvAvatar?.setImageResource(R.drawable.B)
    } else if (course.courseType == CourseType.kOfficialClass) {
        viewHolder.pvAvatar?.setImageResource(R.drawable.A)
    } else {
        var url = ""
        val teacher = course.owner
        if (teacher != null) {
            url = teacher.avatarUrl
            // The profile service is looked up through ARouter at tap time. If that path yields
            // something other than a ProfileService, the tap does nothing.
            viewHolder.pvAvatar?.setOnClickListener { _ ->
                val service = ARouter.getInstance().build("/app_common/service/profile")
                        .navigation()
                if (service is ProfileService) {
                    service.openProfile(context, teacher)
                }
            }
        } else {
            // Without an owner, the first photo is used, falling back to the cover when photos is
            // empty. For example, photos [p1, p2] shows p1.
            url = if (course.photos.isNotEmpty()) {
                course.photos[0].url
            } else{
                course.cover.url
            }
        }
        ImageLoadUtil.getInstance()
                .displayCircleImage(url, viewHolder.pvAvatar, R.mipmap.d)
    }
    setCourseTypeLabel(context, viewHolder.tvOfficial, course.courseType)
    viewHolder.tvCourseName?.text = course.title
    viewHolder.vgAction?.visibility = View.VISIBLE
    viewHolder.vgAction?.setBackgroundResource(R.drawable.a)
    // The action button is restyled and its icon cleared on every bind, since a reused holder may
    // carry another binder's icon in imvAction.
    viewHolder.tvAction?.text = context?.getString(R.string.a1)
    viewHolder.tvAction?.setTextColor(ResourcesUtils.getColor(context, R.color.d))
    viewHolder.imvAction?.setImageDrawable(null)

    viewHolder.rootView?.setOnClickListener {
        CourseDetailActivity.startWithChannel(context, course, channel, false)
    }
    viewHolder.vgAction?.setOnClickListener {
        // The share screen is started from context cast to Activity, so this binder expects an
        // Activity context.
        CourseGroupBuyShareActivity.start(context as Activity, course, buyInfo, 0)
    }
}

/**
 * The label is made visible up front so each listed type shows it. Types not listed fall to the
 * else branch and are hidden.
 */
fun setCourseTypeLabel(context: Context?, labelView: TextView?, type: CourseType) {
    labelView?.visibility = View.VISIBLE
    when (type) {
        CourseType.kSingleClass, CourseType.kOfficial -> {
            // Only single-class and official types vary with the customer style. The two class
            // types always use the z drawable and g colour, like the non-customer branch.
            if (UIStyleController.isCustomerStyle()) {
                labelView?.setBackgroundResource(R.drawable.f)
                labelView?.setTextColor(ResourcesUtils.getColor(context, R.color.f))
            } else {
                labelView?.setBackgroundResource(R.drawable.z)
                labelView?.setTextColor(ResourcesUtils.getColor(context, R.color.g))
            }
            labelView?.text = context?.getString(R.string.J2)
        }
        CourseType.kOrdinaryClass, CourseType.kOfficialClass -> {
            labelView?.setBackgroundResource(R.drawable.z)
            labelView?.setTextColor(ResourcesUtils.getColor(context, R.color.g))
            labelView?.setText(R.string.e0)
        }
        CourseType.kOrdinary -> {
            labelView?.setBackgroundResource(R.drawable.e)
            labelView?.setTextColor(ResourcesUtils.getColor(context, R.color.d))
            labelView?.text = context?.getString(R.string.L2)
        }
        else -> labelView?.visibility = View.GONE
    }
}
