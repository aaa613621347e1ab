/*
 * Binds an IQueryList data source and a BaseListAdapter2 to a BaseRefreshRecyclerView. Pull-down
 * and pull-up gestures become refresh and queryMore calls on the list, and the refresh layout's
 * spinners are stopped when the list reports a finished query or a clear. init wires it up: it
 * registers the gesture listener, swaps in the query list, then attaches the adapter and any
 * empty-state TextView already built. clear detaches both the list and the adapter. The controller
 * holds the current list and adapter, and unhooks an old list before registering a new one.
 */
package cn.cydevex.ui.widget.queryview

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView

import cn.cydevex.ui.BaseListAdapter2
import cn.cydevex.ui.widget.queryview.view.BaseRecycleView
import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView

import com.obvalia.network.data.list.BaseList
import com.obvalia.network.data.list.IQueryList
import com.obvalia.utils.toast.ToastUtil

class QueryViewController2<T : BaseRecycleView>(context: Context, baseRefresh: BaseRefreshRecyclerView<T>) : IQueryList.OnQueryFinishListener, IQueryList.OnClearListener, BaseList.OnListUpdateListener {
    private val baseRefresh: BaseRefreshRecyclerView<T> = baseRefresh
    private var queryList: IQueryList? = null
    private var adapter: BaseListAdapter2<*, *>? = null
    private val context: Context = context
    private var tvNoContent: TextView? = null

    /**
     * Ignores a repeat of the current list; otherwise the old list is cancelled and unhooked first
     * so it no longer reports into this controller, and any spinner left from it is stopped.
     */
    private fun setQueryList(queryList: IQueryList?) {
        if (this.queryList === queryList) {
            return
        }
        clearQueryList()
        this.queryList = queryList
        if (queryList != null) {
            queryList.registerOnQueryFinishListener(this)
        }
        this.queryList?.registerOnClearListener(this)
        baseRefresh.refreshView.finishRefresh()
        baseRefresh.refreshView.finishLoadMore()
    }

    fun clear() {
        clearQueryList()
        // Once the adapter is cleared and unhooked it is dropped, so a later init must pass an
        // adapter again.
        adapter?.let {
            it.clear()
            it.unregisterOnListUpdateListener(this)
            adapter = null
        }
    }

    /**
     * Turns off both pull-down refresh and pull-up load-more on the refresh layout.
     */
    fun disablePullDownRefresh() {
        baseRefresh.refreshView.setEnableLoadMore(false)
        baseRefresh.refreshView.setEnableRefresh(false)
    }

    fun enablePullDownRefresh() {
        baseRefresh.refreshView.setEnableLoadMore(true)
        baseRefresh.refreshView.setEnableRefresh(true)
    }

    fun init(queryList: IQueryList?, adapter: BaseListAdapter2<*, *>?) {
        // Registers the gesture listener with the view, which keeps every listener it is given in
        // a list.
        setListener()
        setQueryList(queryList)
        this.adapter = adapter
        baseRefresh.setAdapter(adapter)
        adapter?.registerOnListUpdateListener(this)
        // An empty-state view built before any adapter existed has no parent yet, so it is handed
        // to the new adapter here.
        tvNoContent?.let { if (it.parent == null) adapter?.setEmptyView(it) }
    }

    override fun onListUpdate() {
    }

    override fun onQueryFinish(res: Boolean, isRefresh: Boolean, errorMsg: String?) {
        baseRefresh.refreshView.finishRefresh()
        baseRefresh.refreshView.finishLoadMore()
        // Load-more stays on while the list reports more pages; with no list set, the null falls
        // back to true.
        baseRefresh.refreshView.setEnableLoadMore(queryList?.hasMore()?:true)
        // A failed query shows a warning toast only when it carries a non-empty message.
        if (!res && !TextUtils.isEmpty(errorMsg)) {
            errorMsg?.let {
                ToastUtil.showWarning(it)
            }
        }
    }

    /**
     * Called by the list when it is cleared; only the pull-down spinner is stopped.
     */
    override fun onQueryListClear() {
        baseRefresh.refreshView.finishRefresh()
    }

    fun onRefreshComplete() {
        baseRefresh.refreshView.finishRefresh()
        baseRefresh.refreshView.finishLoadMore()
    }

    fun refresh() {
        // Starts the refresh animation; the layout then calls onRefresh, which reaches
        // queryList.refresh through the listener added in setListener.
        baseRefresh.refreshView.autoRefresh()
    }

    fun setListener() {
        baseRefresh.setOnRefreshListener(object : BaseRefreshRecyclerView.OnRefreshListener<T> {
            override fun onPullDownToRefresh(refreshView: BaseRefreshRecyclerView<T>?) {
                queryList?.refresh()
            }

            override fun onPullUpToRefresh(refreshView: BaseRefreshRecyclerView<T>?) {
                queryList?.queryMore()
            }
        })

    }

    fun setLoadMoreOnLastItemVisible(loadMore: Boolean) {
        baseRefresh.refreshView.setEnableAutoLoadMore(loadMore)
    }

    /**
     * The empty view is created on the first call here, so setting its text is what brings it into
     * being.
     */
    fun setNoContentText(text: String?, textColor: Int) {
        noContentTextView?.text = text
        noContentTextView?.setTextColor(textColor)
    }

    /**
     * Cancels any running query before unhooking all three listener kinds and dropping the
     * reference.
     */
    private fun clearQueryList() {
        queryList?.let {
            it.cancelQuery()
            queryList?.unregisterOnQueryFinishedListener(this)
            queryList?.unregisterOnClearListener(this)
            queryList?.unregisterOnListUpdateListener(this)
            queryList = null
        }
    }

    /**
     * Created on first use and passed to the adapter as its empty view. If the adapter is null at
     * that moment, the view is kept and attached when init later sets an adapter.
     */
    private val noContentTextView: TextView?
        get() {

            if (tvNoContent == null) {
                val textView = TextView(context)
                tvNoContent = textView
                textView.gravity = Gravity.CENTER
                textView.textSize = 15f
                adapter?.setEmptyView(textView)
            }
            return tvNoContent
        }
}
