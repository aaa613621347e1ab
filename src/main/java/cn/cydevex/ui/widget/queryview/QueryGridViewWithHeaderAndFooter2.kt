/*
 * A pull-to-refresh grid list view whose body matches QueryGridView2. It hosts a GridRecycleView
 * and hands query-list setup, refreshing, clearing and the pull-down and load-more switches to a
 * QueryViewController2 constructed with this view.
 */
package cn.cydevex.ui.widget.queryview

import android.content.Context
import android.util.AttributeSet
import cn.cydevex.ui.BaseListAdapter2
import cn.cydevex.ui.Clearable
import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView
import cn.cydevex.ui.widget.queryview.view.GridRecycleView
import com.obvalia.network.data.list.IQueryList

class QueryGridViewWithHeaderAndFooter2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : BaseRefreshRecyclerView<GridRecycleView>(context, attrs), Clearable {

    /**
     * Created during construction with this view as its host, so every public method here can
     * delegate straight to it.
     */
    private var controller = QueryViewController2<GridRecycleView>(context, this)

    override fun createRefreshableView(context: Context): GridRecycleView {
        return GridRecycleView(context)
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
        // A null layout manager skips only the scroll; the controller refresh still happens.
        refreshableView.layoutManager?.scrollToPosition(0)
        controller.refresh()
    }

    fun setLoadMoreOnLastItemVisible(loadMore: Boolean) {
        controller.setLoadMoreOnLastItemVisible(loadMore)
    }

    fun setNoContentText(text: String?, textColor: Int) {
        controller.setNoContentText(text, textColor)
    }
}
