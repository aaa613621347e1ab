/*
 * Shows a paged, refreshable list of small-class courses fetched by one CourseRecord query, with a
 * banner image added as the list header. getViews and initData must run before initViews and
 * registerListeners, because those two use the header view and the query that the first two
 * create. Each finished query calls onQueryFinished, which shows or hides the banner, and
 * onDestroy stops those callbacks.
 */
package cn.obvalia.talk.module.course

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView

import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.model.CourseChannel
import cn.obvalia.talk.module.course.model.list.CourseRecord
import cn.obvalia.talk.module.course.view.adapter.CourseCategoryAdapter

import com.obvalia.utils.AndroidVersion

import lib.base.data.query.listener.OnQueryFinishedListener
import lib.talk.module.R
import lib.talk.module.helper.stats.EventTracker

class CategoryDetailMultiClassActivity : BaseActivity(), OnQueryFinishedListener {
    private val layoutId = R.layout.activity_category_detail_multi_class

    private var classListView: QueryListView? = null
    private var classQuery: CourseRecord? = null
    private var adapter: CourseCategoryAdapter? = null

    private var headerImage: ImageView? = null

    companion object {
        fun start(context: Context) {
            // The event is tracked each time start is called, before the activity is launched.
            EventTracker.trackEvent(context, "lesson_category_detail", "小班课分类点击")
            context.startActivity(Intent(context, CategoryDetailMultiClassActivity::class.java))
        }
    }


    override fun onQueryFinished(isSuccess: Boolean, hasMore: Boolean, errorMessage: String?) {
        // The banner shows only when the query succeeds and has a banner url. Every other
        // outcome falls through and hides it, so a failed refresh also removes a banner shown
        // earlier.
        if (isSuccess) {
            if (!TextUtils.isEmpty(classQuery?.getBannerUrl())) {
                headerImage?.visibility = View.VISIBLE
                AppInstances.getImageLoader().loadImage(classQuery?.getBannerUrl(), headerImage)
                return
            }
        }
        headerImage?.visibility = View.GONE
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun getViews() {
        classListView = findViewById(R.id.qvClasses)

        // The header is built in code instead of found in the layout, so it already exists when
        // initViews sizes it and adds it to the list.
        headerImage = ImageView(this)
    }

    override fun initData(): Boolean {
        classQuery = CourseRecord("/ugc/curriculum/multiroom")
        return true
    }

    override fun initViews() {
        // Header banner keeps a 750:310 aspect ratio of the screen width
        headerImage?.setLayoutParams(AbsListView.LayoutParams(-1, AndroidVersion.getScreenWidth(this) * 310 / 750))
        // CENTER_CROP fills the fixed-height box and crops any banner whose ratio differs.
        headerImage?.setScaleType(ImageView.ScaleType.CENTER_CROP)

        (classListView?.getRefreshableView() as ListView?)?.addHeaderView(headerImage)

        adapter = CourseCategoryAdapter(this,
                classQuery, CourseChannel.kCourseCategory)
        // Enables paging: reaching the last row asks the query for more.
        classListView?.setLoadMoreOnLastItemVisible(true)
        classListView?.bind(classQuery, adapter)
        // The first load reports back through onQueryFinished, provided registerListeners has
        // already subscribed.
        classListView?.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops the query from calling back into a destroyed activity.
        classQuery?.unregisterOnQueryFinishedListener(this)
    }

    override fun registerListeners() {
        classQuery?.registerOnQueryFinishListener(this)
    }
}
