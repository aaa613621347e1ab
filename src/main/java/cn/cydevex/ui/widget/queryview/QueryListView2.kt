/*
 * A pull-to-refresh linear list view that hosts a LinearRecycleView and delegates query-list
 * setup, refreshing, clearing and the pull-down and load-more switches to a QueryViewController2.
 * setOrientation rebuilds the content as a horizontal or vertical list: it swaps in a new recycler
 * and a matching refresh layout, then reattaches this view as the refresh and load-more listener.
 */
package cn.cydevex.ui.widget.queryview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.recyclerview.widget.LinearLayoutManager
import cn.cydevex.ui.BaseListAdapter2
import cn.cydevex.ui.Clearable
import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView
import cn.cydevex.ui.widget.queryview.view.LinearRecycleView
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.obvalia.network.data.list.IQueryList
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

class QueryListView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : BaseRefreshRecyclerView<LinearRecycleView>(context, attrs), Clearable {

    private var controller = QueryViewController2<LinearRecycleView>(context, this)

    override fun createRefreshableView(context: Context): LinearRecycleView {
        return LinearRecycleView(context)
    }

    override fun clear() {
        controller.clear()
    }

    fun disablePullDownRefresh() {
        controller.disablePullDownRefresh()
    }

    fun enablePullDownRefresh() {
        controller.enablePullDownRefresh()
    }

    fun init(queryList: IQueryList?, adapter: BaseListAdapter2<*, *>?) {
        controller.init(queryList, adapter)
    }

    fun onRefreshComplete() {
        controller.onRefreshComplete()
    }

    /**
     * 刷新列表，首先返回到列表的顶部，再去刷新列表
     */
    fun refresh() {
        // Scroll to the first item before refreshing; if there is no layout manager, only the
        // scroll is skipped.
        refreshableView.layoutManager?.scrollToPosition(0)
        controller.refresh()
    }

    fun setLoadMoreOnLastItemVisible(loadMore: Boolean) {
        controller.setLoadMoreOnLastItemVisible(loadMore)
    }

    fun setNoContentText(text: String?, textColor: Int) {
        controller.setNoContentText(text, textColor)
    }

    /**
     * Source-retained, so it only guides lint on the mode parameter; nothing checks the value at
     * runtime.
     */
    @IntDef(OrientationMode.HORIZONTAL, OrientationMode.VERTICAL)
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class OrientationMode {
        companion object {
            const val HORIZONTAL = 0  // 水平
            const val VERTICAL = 1    // 垂直
        }
    }

    /**
     * 动态设置横向或竖向列表布局
     */
    fun setOrientation(@OrientationMode mode: Int) {
        // Any value other than HORIZONTAL, including values outside the IntDef, builds the
        // vertical variant.
        if (mode == OrientationMode.HORIZONTAL) {
            val horizontalRecycleView = LinearRecycleView(context)
            horizontalRecycleView.setOrientation(LinearLayoutManager.HORIZONTAL)
            refreshableView = horizontalRecycleView
            refreshView = SmartRefreshHorizontal(context)
        } else {
            refreshableView = LinearRecycleView(context)
            refreshView = SmartRefreshLayout(context)
        }
        // Old children are removed before the new refresh layout is added, and the recycler is
        // nested inside it. Both are freshly built, so nothing set on the previous recycler
        // carries over.
        removeAllViews()
        addView(refreshView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        refreshView.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The new refresh layout has no listener until this view is registered on it again.
        refreshView.setOnRefreshLoadMoreListener(this)
    }
}
