/*
 * Shows another member's purchased courses in a list. start packs the member and a count into the
 * Intent; initData reads the member back and builds a CoursePurchaseList for that member's uid;
 * initViews binds that list to the ListView through OtherPurchasedLessonAdapter and starts the
 * first load with refresh. The count only feeds the title and is never compared with what the list
 * loads.
 */
package com.obvalia.course.buy

import android.content.Context
import android.content.Intent
import android.widget.ListView
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.course.R
import com.obvalia.course.buy.adapter.OtherPurchasedLessonAdapter
import com.obvalia.course.buy.model.CoursePurchaseList
import com.obvalia.talk.baseservice.course.Channel

/**
 * The courses another member has bought, opened from their profile; the title carries the count
 * the profile shows.
 */
class OtherPurchasedCourseActivity : RendaVelBaseActivity() {
    private var member: MemberInfo? = null
    private var purchaseList: CoursePurchaseList? = null

    override fun getLayoutResId(): Int = R.layout.course_activity_other_purchased

    override fun initData(): Boolean {
        member = intent.getSerializableExtra("member_info") as? MemberInfo
        purchaseList = member?.let { CoursePurchaseList(it.uid) }
        // purchaseList is set only together with the member, so a true result here means it is
        // non-null for the !! uses in initViews.
        return member != null
    }

    override fun getViews() {
    }

    override fun initViews() {
        // A missing count extra shows 0 in the title.
        mNavBarNew?.setTitle(getString(R.string.course_bought_title, intent.getIntExtra("count", 0)))
        val adapter = OtherPurchasedLessonAdapter(this, purchaseList!!, Channel.kCourseList)
        adapter.setUMAnalytics("my_course_buy", "点击课程")
        findViewById<ListView>(R.id.lv_courses).adapter = adapter
        purchaseList!!.refresh()
    }

    override fun registerListeners() {
    }

    companion object {
        @JvmStatic
        fun start(context: Context, member: MemberInfo, count: Int) {
            context.startActivity(Intent(context, OtherPurchasedCourseActivity::class.java)
                .putExtra("member_info", member)
                .putExtra("count", count))
        }
    }
}
