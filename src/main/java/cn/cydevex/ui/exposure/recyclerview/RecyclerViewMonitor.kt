/*
 * Reports RecyclerView item exposures. Each item view is tracked in an ItemInfo and timed from the
 * moment it passes the visibility check. When it hides, the exposure callback fires if it stayed
 * visible for at least limitShowTime. registerView must be called first to supply the list and the
 * callback. Scrolling, child attach and detach, and adapter changes then update itemInfos, with
 * adapter changes only shifting stored positions. The optional lifecycle drives resume, pause and
 * destroy handling, and entries are matched by view identity plus position.
 */
package cn.cydevex.ui.exposure.recyclerview

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.cydevex.ui.exposure.BaseMonitor
import com.obvalia.utils.LogEx

open class RecyclerViewMonitor(lifecycle: Lifecycle?) : BaseMonitor() {

    private var recyclerView: RecyclerView? = null
    private var exposure: ((position: Int, view: View) -> Unit)? = null
    private val itemInfos = mutableListOf<ItemInfo>()
    /**
     * Views for which filter returns false are never tracked or reported; the default accepts all
     * views.
     */
    var filter: (View) -> Boolean = { true }

    init {
        // With a null lifecycle, none of the resume, pause or destroy handling happens.
        lifecycle?.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // Adds visible untracked items first, then starts timing for any tracked entry
                // that is hidden but now passes boundsCheck.
                getVisibleExposureList()
                itemInfos.forEach {
                    onViewShowStateChanged(itemInfo = it, isShow = true)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                // Pause closes every entry, reporting those visible long enough, then forgets them
                // all; resume rebuilds entries from the visible range.
                itemInfos.forEach {
                    onViewShowStateChanged(itemInfo = it, isShow = false)
                }
                itemInfos.clear()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestory() {
                itemInfos.forEach {
                    if (it.isVShow) {
                        onViewShowStateChanged(itemInfo = it, isShow = false)
                    }
                }
                itemInfos.clear()
            }
        })
    }

    /**
     * An entry matches only when both the view instance and the position agree, so a recycled view
     * at a new position does not match.
     */
    private fun findView(view: View?, position: Int): ItemInfo? {
        if (itemInfos.isEmpty()) {
            return null
        }
        for (itemInfo in itemInfos) {
            if (itemInfo.itemView === view && itemInfo.position == position) {
                return itemInfo
            }
        }
        return null
    }

    private fun getRange(layoutManager: RecyclerView.LayoutManager?): Pair<Int, Int> {
        var firstVisibleItemPosition = -1
        var lastVisibleItemPosition = -1
        if (layoutManager is LinearLayoutManager) {
            firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is GridLayoutManager) {
            firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val visibleFirstPositions = IntArray(layoutManager.spanCount)
            val visibleLastPositions = IntArray(layoutManager.spanCount)
            layoutManager.findFirstVisibleItemPositions(visibleFirstPositions)
            layoutManager.findLastVisibleItemPositions(visibleLastPositions)
            // Staggered grids report positions per span; the range runs from the smallest first to
            // the largest last, e.g. firsts [4,3] and lasts [8,9] give 3..9.
            firstVisibleItemPosition = visibleFirstPositions[0]
            lastVisibleItemPosition = visibleLastPositions[0]
            for (firstPosition in visibleFirstPositions) {
                if (firstVisibleItemPosition > firstPosition) {
                    firstVisibleItemPosition = firstPosition
                }
            }
            for (endPosition in visibleLastPositions) {
                if (lastVisibleItemPosition < endPosition) {
                    lastVisibleItemPosition = endPosition
                }
            }
        }
        // Any other or null layout manager yields (-1, -1).
        return Pair(firstVisibleItemPosition, lastVisibleItemPosition)
    }

    private fun getVisibleExposureList() {
        val layoutManager: RecyclerView.LayoutManager? = recyclerView?.layoutManager
        val range = getRange(layoutManager = layoutManager)
        var firstVisibleItemPosition: Int = range.first
        var lastVisibleItemPosition: Int = range.second
        // Only positions whose view exists, passes the filter and is not yet tracked are added,
        // with their initial visibility taken from boundsCheck.
        if (firstVisibleItemPosition <= lastVisibleItemPosition) {
            for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                val view = layoutManager?.findViewByPosition(i)
                if (view != null && filter(view) && findView(view, i) == null) {
                    val itemInfo = ItemInfo(view, i)
                    itemInfo.setShow(boundsCheck(view))
                    itemInfos.add(itemInfo)
                }
            }
        }
    }

    private fun onViewShowStateChanged(itemInfo: ItemInfo?, isShow: Boolean) {
        itemInfo ?: return
        // Does nothing for null or untracked entries, such as a detached view whose stored
        // position no longer matches.
        if (itemInfos.isEmpty() || findView(itemInfo.itemView, itemInfo.position) == null) {
            return
        }
        if (isShow) {
            // Timing starts only on a change from hidden to visible that also passes boundsCheck.
            if (!itemInfo.isVShow && boundsCheck(itemInfo.itemView)) {
                itemInfo.setShow(true)
            }
        } else {
            if (itemInfo.isVShow) {
                // Example with the default 200 ms: shown at t=1000 and hidden at t=1350 gives 350
                // ms, so the callback runs; hidden at t=1150, the span is dropped.
                if (System.currentTimeMillis() - itemInfo.startTime >= limitShowTime) {
                    LogEx.debug("生成一条曝光事件记录 , View标识:" + shortStr(itemInfo.itemView.toString()) + ",曝光时间:" + (System.currentTimeMillis() - itemInfo.startTime) + "ms")
                    exposure?.invoke(itemInfo.position, itemInfo.itemView)
                } else {
                    LogEx.debug(
                        "丢掉事件记录 , View标识:" + shortStr(itemInfo.itemView.toString()) + ",曝光时间:" + (System.currentTimeMillis() - itemInfo.startTime) + "ms,时长小于1秒，丢掉"
                    )
                }
                // Reset after either outcome, so the same show span is never reported twice.
                itemInfo.setShow(false)
            }

        }
    }

    fun registerView(
        recyclerView: RecyclerView?,
        exposure: (position: Int, view: View) -> Unit
    ) {
        // Without a context or an adapter, nothing is registered and no exposures are reported.
        // Each successful call adds another data observer, scroll listener and attach listener.
        if (recyclerView == null || recyclerView.context == null || recyclerView.adapter == null) {
            return
        }
        this.recyclerView = recyclerView
        this.exposure = exposure
        recyclerView.adapter?.registerAdapterDataObserver(DataObserver())
        recyclerView.addOnScrollListener(ScrllListener())
        recyclerView.addOnChildAttachStateChangeListener(ChildAttachStateChangeListener())
    }

    private inner class ChildAttachStateChangeListener :
        RecyclerView.OnChildAttachStateChangeListener {

        override fun onChildViewAttachedToWindow(view: View) {
            if (!filter(view)) {
                return
            }
            val layoutManager = recyclerView?.layoutManager
            // Without a layout manager the position is -1, so such views are tracked under -1.
            val position = layoutManager?.getPosition(view) ?: -1
            val itemInfo = findView(view, position)
            // A returning entry is first closed out, reporting its previous span if it was long
            // enough, then restarted from the current bounds check.
            if (null != itemInfo) {
                onViewShowStateChanged(
                    itemInfo = itemInfo,
                    isShow = false
                )
                itemInfo.setShow(show = boundsCheck(view))
            } else {
                // If boundsCheck fails at attach time, timing starts only on a later scroll or
                // resume.
                val newItemInfo = ItemInfo(view, position)
                newItemInfo.setShow(boundsCheck(view))
                itemInfos.add(newItemInfo)
                onViewShowStateChanged(itemInfo = newItemInfo, isShow = true)
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            if (!filter(view)) {
                return
            }
            val layoutManager = recyclerView?.layoutManager
            val position = layoutManager?.getPosition(view) ?: -1
            // Detached views stay in itemInfos; only their current show span is closed and
            // possibly reported.
            onViewShowStateChanged(
                itemInfo = findView(view, position),
                isShow = false
            )
        }
    }

    private inner class DataObserver : RecyclerView.AdapterDataObserver() {

        /**
         * Example: inserting 2 items at position 5 moves an entry at 7 to 9 and leaves one at 4
         * unchanged.
         */
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            for (itemInfo in itemInfos) {
                if (itemInfo.position >= positionStart) {
                    itemInfo.position += itemCount
                }
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            // Entries inside the removed range are dropped without reporting; e.g. removing 2 at 3
            // drops 3 and 4 and moves 6 to 4.
            itemInfos.removeAll { it.position >= positionStart && it.position < positionStart + itemCount }
            for (itemInfo in itemInfos) {
                if (itemInfo.position >= positionStart) {
                    itemInfo.position -= itemCount
                }
            }
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            if (fromPosition == toPosition) {
                return
            }
            // The move is handled as a single item; itemCount is not used.
            var itemInfo: ItemInfo? = null
            if (fromPosition > toPosition) {
                // The moving entry is found before any shifting, because the shift below could
                // place another entry at fromPosition.
                for (info in itemInfos) {
                    if (info.position == fromPosition) {
                        itemInfo = info
                    }
                }
                for (info in itemInfos) {
                    if (toPosition <= info.position && info.position < fromPosition) {
                        info.position += 1
                    }
                }
                itemInfo?.position = toPosition
            } else if (fromPosition < toPosition) {
                // Example moving 2 to 5: entries at 3, 4 and 5 shift down to 2, 3 and 4, and the
                // entry at 2 becomes 5.
                for (info in itemInfos) {
                    if (info.position == fromPosition) {
                        itemInfo = info
                    }
                }
                for (info in itemInfos) {
                    if (fromPosition + 1 <= info.position && info.position <= toPosition) {
                        info.position -= 1
                    }
                }
                itemInfo?.position = toPosition
            }
        }
    }

    private inner class ScrllListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // An item counts as shown only while it is visible and still bound to its recorded
            // position, so a view rebound to another position ends and reports its earlier span.
            itemInfos.forEach {
                onViewShowStateChanged(itemInfo = it, isShow = boundsCheck(it.itemView) && recyclerView.layoutManager?.getPosition(it.itemView) == it.position)
            }
        }
    }
}
