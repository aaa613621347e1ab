/*
 * A RecyclerView that forwards header, footer, pull-up footer and empty views to its adapter when
 * that adapter is a BaseListAdapter2. Views added before such an adapter is set are kept in local
 * fields and replayed onto it in setAdapter, so callers may add them in either order. Removal goes
 * to both the adapter and the local lists. Item click listeners are passed on only when a
 * BaseListAdapter2 is already set; they are not stored.
 */
package cn.cydevex.ui.widget.queryview.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.cydevex.ui.BaseListAdapter2
import cn.cydevex.ui.OnItemClickListener
import cn.cydevex.ui.OnItemLongClickListener

open class BaseRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * Pending views for an adapter not yet set; the capacities are only initial sizes.
     */
    private val headerViews = ArrayList<View>(2)
    private val footerViews = ArrayList<View>(1)

    private var pullUpFooterView: View? = null

    private var emptyView: View? = null

    open fun addFooterView(view: View?) {
        view?.let {
            val adapter = baseAdapter
            if (adapter != null) {
                adapter.addFooterView(it)
            } else {
                footerViews.add(it)
            }
        }

    }

    open fun addHeaderView(view: View?) {
        view?.let {
            val adapter = baseAdapter
            if (adapter != null) {
                adapter.addHeaderView(it)
            } else {
                headerViews.add(it)
            }
        }

    }

    open fun addPullUpFooterView(view: View?) {
        view?.let {
            val adapter = baseAdapter
            if (adapter != null) {
                adapter.addPullUpFooterView(it)
            } else {
                pullUpFooterView = it
            }
        }
    }

    /**
     * Null when the adapter is missing or of another type, which sends add calls to the pending
     * fields instead.
     */
    val baseAdapter: BaseListAdapter2<*, *>?
        get() = if (adapter is BaseListAdapter2<*, *>) adapter as BaseListAdapter2<*, *> else null

    fun removeEmptyView() {
        baseAdapter?.removeEmptyView()
        emptyView = null
    }

    /**
     * Removal hits both places since the view may be pending or already on the adapter; a pull-up
     * footer is removed through this same method.
     */
    open fun removeFooterView(view: View?) {
        view?.let {
            baseAdapter?.removeFooterView(it)
            footerViews.remove(it)
            if (it == pullUpFooterView) {
                pullUpFooterView = null
            }
        }

    }

    open fun removeHeaderView(view: View?) {
        view?.let {
            baseAdapter?.removeHeaderView(it)
            headerViews.remove(it)
        }
    }

    /**
     * Pending views are copied onto the new adapter but not cleared, so a later setAdapter replays
     * them again.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        for (view in headerViews) {
            baseAdapter?.addHeaderView(view)
        }
        for (view in footerViews) {
            baseAdapter?.addFooterView(view)
        }
        pullUpFooterView?.let {
            baseAdapter?.addPullUpFooterView(it)
        }
        // setEmptyView stores it again if the new adapter is not a BaseListAdapter2.
        emptyView?.let {
            setEmptyView(it)
        }
    }

    fun setEmptyView(view: View?) {
        view?.let {
            val adapter = baseAdapter
            if (adapter != null) {
                adapter.setEmptyView(it)
            } else {
                emptyView = it
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        listener?.let {
            baseAdapter?.onItemClickListener = it
        }
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        listener?.let {
            baseAdapter?.onItemLongClickListener = it
        }
    }
}
