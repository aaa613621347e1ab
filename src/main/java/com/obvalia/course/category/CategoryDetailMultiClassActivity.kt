/*
 * Shows a paged course list loaded from "/ugc/curriculum/multiroom", with an optional header image
 * above it sized to the screen width. initData creates the list object and getViews creates the
 * header ImageView, so both must run before initViews, which wires them into the query view and
 * starts the first refresh. registerListeners subscribes the activity to query results,
 * onQueryFinish shows or hides the header, and onDestroy unsubscribes.
 */
package com.obvalia.course.category

import android.text.TextUtils
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import cn.cydevex.ui.widget.queryview.view.LinearRecycleView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.course.R
import com.obvalia.course.category.adapter.CategoryLessonAdapter
import com.obvalia.course.databinding.ActivityCategoryDetailMultiClassBinding
import com.obvalia.course.list.OffPriceLessonList
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.data.list.IQueryList
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.AndroidPlatformUtil

@Route(path = "/course/activity/category/detail/multi")
class CategoryDetailMultiClassActivity :
    BaseBindingActivity<RendaVelViewModel, ActivityCategoryDetailMultiClassBinding>(),
    IQueryList.OnQueryFinishListener {

    companion object {
        /**
         * Reference image size. With a 1080-px-wide screen the header is 1080 × 310 / 750 = 446 px
         * tall after integer division, and multiplying first keeps 310 / 750 from truncating to 0.
         */
        private const val STANDARD_PHOTO_WIDTH = 750
        private const val STANDARD_PHOTO_HEIGHT = 310
    }

    override fun getLayoutResId(): Int = R.layout.activity_category_detail_multi_class

    /**
     * One list object is shared by the adapter, the query view and onQueryFinish, which reads its
     * topic.
     */
    private var mCourseList: OffPriceLessonList? = null
    private var mCourseAdapter: CategoryLessonAdapter? = null
    private var mTopPicture: ImageView? = null

    override fun getViews() {
        mTopPicture = ImageView(this)
    }

    override fun initData(): Boolean {
        UMAnalyticsHelper.onEvent(this, "lesson_category_detail", "小班课分类点击")
        mCourseList = OffPriceLessonList("/ugc/curriculum/multiroom")
        return true
    }

    override fun initViews() {
        // 顶部图片按屏幕宽度以 750x310 的比例缩放
        mTopPicture?.layoutParams = AbsListView.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            AndroidPlatformUtil.getScreenWidth(this) * STANDARD_PHOTO_HEIGHT / STANDARD_PHOTO_WIDTH
        )
        // CENTER_CROP fills the fixed-height box, cropping any image whose ratio is not 750:310.
        mTopPicture?.scaleType = ImageView.ScaleType.CENTER_CROP
        (mBindingView.qvCourseList.refreshableView as LinearRecycleView?)?.addHeaderView(mTopPicture)
        // The adapter and the query view get the same list instance, which must already exist from
        // initData.
        mCourseAdapter = CategoryLessonAdapter(this, mCourseList, Channel.kCourseCategory)
        mBindingView.qvCourseList.setLoadMoreOnLastItemVisible(true)
        mBindingView.qvCourseList.init(mCourseList, mCourseAdapter)
        mBindingView.qvCourseList.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration from registerListeners, so the list no longer calls back into
        // this destroyed activity.
        mCourseList?.unregisterOnQueryFinishedListener(this)
    }

    /**
     * Only a successful refresh whose topic is non-empty shows the header image. Any other refresh
     * result sets it GONE; a load-more leaves it as it is.
     */
    override fun onQueryFinish(res: Boolean, isRefresh: Boolean, errorMsg: String?) {
        if (res && isRefresh && !TextUtils.isEmpty(mCourseList?.topic)) {
            mTopPicture?.visibility = View.VISIBLE
            ImageLoadUtil.getInstance().displayImage(mCourseList?.topic, mTopPicture)
        } else if (isRefresh) {
            mTopPicture?.visibility = View.GONE
        }
    }

    override fun registerListeners() {
        mCourseList?.registerOnQueryFinishListener(this)
    }
}
