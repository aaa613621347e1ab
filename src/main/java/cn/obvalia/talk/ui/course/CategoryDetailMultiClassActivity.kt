/*
 * Shows a list of multi-room curriculum entries loaded from the "/ugc/curriculum/multiroom" path,
 * with a full-width banner image as the list's header. The CurriculumModel is the shared data
 * source: the QueryListView pages through it via the adapter, and this activity listens to its
 * load callbacks to decide whether the banner is shown. The header view is created in getViews,
 * then sized and attached to the ListView in initViews before the list is set up and refreshed.
 * The activity subscribes to load callbacks in registerListeners and unsubscribes in onDestroy.
 */
package cn.obvalia.talk.ui.course

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import cn.cydevex.data.list.QueryList
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.cydevex.util.LocaleUtil
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.common.AppContext
import cn.obvalia.talk.common.course.CourseChannel
import cn.obvalia.talk.common.course.list.CurriculumModel
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.course.list.adapter.CategoryClassAdapter
import cn.obvalia.talk.ui.utils.EventTracker

class CategoryDetailMultiClassActivity : BaseActivity(), QueryList.OnDataLoadListener {

    private var classList: QueryListView? = null
    private var curriculum: CurriculumModel? = null
    private var adapter: CategoryClassAdapter? = null
    private var headerImage: ImageView? = null

    override fun getLayoutResId(): Int {
        return AppResources.Layout.activity_category_detail_multi_class
    }

    override fun initData(): Boolean {
        curriculum = CurriculumModel("/ugc/curriculum/multiroom")
        return true
    }

    override fun getViews() {
        classList = findViewById(AppResources.Id.qvClasses) as QueryListView
        headerImage = ImageView(this)
    }

    override fun initViews() {
        // Header banner keeps a 750x310 aspect ratio relative to the screen width
        headerImage?.layoutParams = AbsListView.LayoutParams(-1, LocaleUtil.getScreenWidth(this) * 310 / 750)
        headerImage?.scaleType = ImageView.ScaleType.CENTER_CROP
        (classList?.refreshableView as ListView?)?.addHeaderView(headerImage)
        adapter = CategoryClassAdapter(this, curriculum, CourseChannel.kCourseCategory)
        classList?.setLoadMoreOnLastItemVisible(true)
        // Loading more pages starts automatically once the last row scrolls into view, because of
        // the flag set just above.
        classList?.setup(curriculum, adapter)
        classList?.refresh()
    }

    override fun registerListeners() {
        curriculum?.registerOnDataLoadListener(this)
    }

    /**
     * The banner is visible only when the load succeeded, returned data and carried a non-empty
     * bannerUrl. TextUtils.isEmpty treats null as empty. In every other case the header is set to
     * GONE, so it takes no space above the rows.
     */
    override fun onDataLoaded(loaded: Boolean, hasData: Boolean, reason: String?) {
        if (loaded && hasData) {
            if (!TextUtils.isEmpty(curriculum?.bannerUrl)) {
                headerImage?.visibility = View.VISIBLE
                AppContext.getImageLoader().load(curriculum?.bannerUrl, headerImage)
            } else {
                headerImage?.visibility = View.GONE
            }
        } else {
            headerImage?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this activity from the model's listeners, so load results no longer reach the
        // destroyed activity.
        curriculum?.unregisterOnDataLoadListener(this)
    }

    companion object {
        fun start(context: Context) {
            // The tracking event is logged before the activity is launched, so every entry through
            // start() is counted.
            EventTracker.onEvent(context, "lesson_category_detail", "小班课分类点击")
            context.startActivity(Intent(context, CategoryDetailMultiClassActivity::class.java))
        }
    }
}
