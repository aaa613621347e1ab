/*
 * Abstract frame that wraps a SmartRefreshLayout around a list view and relays the layout's
 * refresh and load-more callbacks to every registered OnRefreshListener. Subclasses supply the
 * inner BaseRecycleView through createRefreshableView; adapter, click and scroll setters pass
 * straight to it.
 */
package cn.cydevex.ui.widget.queryview.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import cn.cydevex.ui.OnItemClickListener

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

open abstract class BaseRefreshRecyclerView<T: BaseRecycleView> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): FrameLayout(context, attrs), OnRefreshLoadMoreListener {

    var refreshView: SmartRefreshLayout = SmartRefreshLayout(context)
    private val listeners = ArrayList<OnRefreshListener<T>>()
    /**
     * createRefreshableView runs during this class's property initialisation, before any subclass
     * field is set up, so an override should build the view only from the given context.
     */
    var refreshableView: T = createRefreshableView(context)

    init {
        addView(refreshView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        refreshView.addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Routing both gestures through this view lets any number of listeners share one layout
        // callback.
        refreshView.setOnRefreshLoadMoreListener(this)
    }

    abstract fun createRefreshableView(context: Context): T

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        for (listener in listeners) {
            listener.onPullUpToRefresh(this)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        for (listener in listeners) {
            listener.onPullDownToRefresh(this)
        }
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        refreshableView.adapter = adapter
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        refreshableView.setOnItemClickListener(listener)
    }

    /**
     * Listeners are appended with no way to remove them here, and each is called on every gesture
     * in the order added.
     */
    fun setOnRefreshListener(listener: OnRefreshListener<T>) {
        listeners.add(listener)
    }

    fun setOnScrollListener(listener: RecyclerView.OnScrollListener) {
        refreshableView.addOnScrollListener(listener)
    }

    interface OnRefreshListener<T : BaseRecycleView> {
        fun onPullDownToRefresh(refreshView: BaseRefreshRecyclerView<T>?)

        fun onPullUpToRefresh(refreshView: BaseRefreshRecyclerView<T>?)
    }
}
