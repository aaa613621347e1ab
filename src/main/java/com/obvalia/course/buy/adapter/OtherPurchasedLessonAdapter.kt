/*
 * Binds each entry of a member's bought-course list to a row inflated from
 * course_item_other_purchased, reusing convertView when one is given. Each item is cast to
 * PurchaseItem and its object to CoursePurchase. The course supplies the title, cover thumbnail
 * and tap target, and the purchase supplies the remaining lesson count. The channel given to the
 * constructor goes on the detail option of every course opened, and the analytics key and tag held
 * by the base class are sent with each tap.
 */
package com.obvalia.course.buy.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.ui.BaseListAdapter
import com.obvalia.course.R
import com.obvalia.course.base.CoursePurchase
import com.obvalia.course.detail.CourseDetailOption
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity
import com.obvalia.course.model.PurchaseItem
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.course.Channel

/**
 * Rows of the courses another member has bought: the course's cover and title and the lessons
 * left; a tap opens the course. With the header enabled, the first row carries the section title.
 */
class OtherPurchasedLessonAdapter(
    context: Context,
    list: BaseList<*>,
    private val channel: Channel
) : BaseListAdapter<PurchaseItem>(context, list) {

    private var showHeader = false

    /**
     * Returns the adapter so the call can be chained after construction; from then on, only the
     * row at position 0 shows the section title.
     */
    fun enableHeader(): OtherPurchasedLessonAdapter {
        showHeader = true
        return this
    }

    override fun getItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.course_item_other_purchased, parent, false)
        val purchase = (getItem(position) as PurchaseItem).`object` as CoursePurchase
        val course = purchase.course
        // Visibility is set on every bind, so a recycled view that once showed position 0 hides
        // the title again.
        view.findViewById<TextView>(R.id.tv_section).visibility =
            if (showHeader && position == 0) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_title).text = course?.title ?: ""
        view.findViewById<TextView>(R.id.tv_left).text =
            mContext.getString(R.string.course_lessons_left, purchase.remainCount)
        ImageLoadUtil.getInstance().displayImage(course?.cover?.thumbPath(), view.findViewById<ImageView>(R.id.iv_cover))
        view.setOnClickListener {
            // A purchase without a course shows an empty title, and a tap on it does nothing.
            if (course != null) {
                UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag)
                val option = CourseDetailOption()
                option.channel = channel
                CourseDetailActivity.start(mContext, course, option)
            }
        }
        return view
    }
}
