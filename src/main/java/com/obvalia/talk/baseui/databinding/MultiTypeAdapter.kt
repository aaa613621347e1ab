/*
 * Drives a RecyclerView from an ObservableArrayList, with a view type per item plus an optional
 * header, footer and empty view, all inflated through data binding. A list-change callback
 * registered at construction keeps mCollectionViewType, the cached type of each item, aligned with
 * the list. It passes each change on as an adapter notification shifted past the header row.
 * getItemCount and getItemViewType work out the row layout from the list size and which fixed
 * views are set. onCreateViewHolder then inflates the layout registered for that type, so every
 * type that getViewType returns must first be registered with addViewTypeToLayoutMap.
 */
package com.obvalia.talk.baseui.databinding

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.collection.ArrayMap
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baselogic.databinding.ViewListEmptyBinding
import com.obvalia.talk.baselogic.databinding.ViewListFooterBinding
import com.obvalia.talk.baselogic.databinding.ViewListHeaderBinding

abstract class MultiTypeAdapter<T> (
    val context: Context?, val list: ObservableArrayList<T>
): RecyclerView.Adapter<BindingViewHolder<out ViewDataBinding>>() {

    /**
     * getViewType must not return these values: such an item would count as a fixed view, so
     * onBindViewHolder would skip it and a grid would give it a full row.
     */
    companion object {
        // view types reserved for the header, footer and empty views
        const val HEADER_VIEW = 0x10000111
        const val FOOTER_VIEW = 0x10000222
        const val EMPTY_VIEW = 0x10000333
    }

    var headerViewAsFlow // 头部视图作为份条目还是单独一行
            = false
    var footerViewAsFlow // 脚部视图作为份条目还是单独一行
            = false

    var headerWithEmptyEnable = true // 使用空视图时，是否同时显示头部视图
    var footerWithEmptyEnable = true // 使用空视图时，是否同时显示脚部视图

    /**
     * Created once from the constructor's context and reused for every holder this adapter
     * inflates.
     */
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context);

    /**
     * A null field means that fixed view is absent. A set view is moved into a newly inflated
     * wrapper each time a holder of its type is created.
     */
    private var mHeaderView : View? = null

    private var mFooterView : View? = null

    private var mEmptyView: View? = null

    /**
     * Default binds nothing; subclasses set the item on holder.binding here, and item is the list
     * element, not the adapter row.
     */
    open fun setVariable(holder: BindingViewHolder<out ViewDataBinding>, item: T?) {

    }

    @Deprecated("最好不用重写这个方法哟，可以用itemDecorator实现相关逻辑")
    override fun onBindViewHolder(holder: BindingViewHolder<out ViewDataBinding>, position: Int) {
        // Header, footer and empty holders carry no list item, and their content was attached in
        // onCreateViewHolder.
        if (isFixedViewType(holder.itemViewType)) {
            return
        }
        // Adapter positions are shifted by one when a header is shown, so position 3 with a header
        // reads list[2].
        setVariable(holder, list[position - headerCount])
        // Applies the variables now rather than on the next frame, so the row is complete before
        // it is measured.
        holder.binding.executePendingBindings()
        // Receives the list index, not the adapter position; the Boolean result is ignored here.
        onItemDecorator(holder, position - headerCount, getItemViewType(position))
    }

    open fun onItemDecorator(holder: BindingViewHolder<out ViewDataBinding>, position: Int, viewType: Int): Boolean {
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<ViewDataBinding> {
        return when (viewType) {
            HEADER_VIEW -> {
                val binding: ViewListHeaderBinding = DataBindingUtil.inflate(mLayoutInflater, getLayoutRes(viewType), parent, false)
                // A View can have only one parent, so it is detached from the previous wrapper
                // first, or addView would throw.
                if (mHeaderView?.parent is ViewGroup) {
                    (mHeaderView?.parent as ViewGroup).removeView(mHeaderView);
                }
                binding.b.addView(mHeaderView)
                return BindingViewHolder<ViewDataBinding>(binding)
            }

            EMPTY_VIEW -> {
                val binding: ViewListEmptyBinding = DataBindingUtil.inflate(mLayoutInflater,
                    getLayoutRes(viewType), parent, false)
                if (mEmptyView?.parent is ViewGroup) {
                    (mEmptyView?.parent as ViewGroup).removeView(mEmptyView)
                }
                binding.b.addView(mEmptyView)
                return BindingViewHolder<ViewDataBinding>(binding)
            }

            FOOTER_VIEW -> {
                val binding: ViewListFooterBinding = DataBindingUtil.inflate(mLayoutInflater,
                    getLayoutRes(viewType), parent, false)
                if (mFooterView?.parent is ViewGroup) {
                    (mFooterView?.parent as ViewGroup).removeView(mFooterView)
                }
                binding.b.addView(mFooterView)
                return BindingViewHolder<ViewDataBinding>(binding)
            }

            else -> {
                // Any other type uses the layout registered for it, and getLayoutRes throws
                // NotFoundException if none was.
                val binding: ViewDataBinding = DataBindingUtil.inflate(mLayoutInflater,
                    getLayoutRes(viewType), parent, false)
                return BindingViewHolder<ViewDataBinding>(binding)
            }
        }
    }

    private val headerCount: Int
    get() = if (hasHeaderView()) 1 else 0

    /**
     * -1 means the header is hidden because the empty view is showing and headerWithEmptyEnable is
     * false; in every other case the header sits at 0.
     */
    private val headerViewPosition: Int
    get() {
        if (hasEmptyView()) {
            return if (headerWithEmptyEnable) {
                0
            } else {
                -1
            }
        }
        return 0
    }

    private val footerCount: Int
    get() = if (hasFooterView()) 1 else 0


    /**
     * With the empty view showing, the footer follows it at 1, or at 2 when a header is shown too.
     * Otherwise it follows the items, for example at 1 + 5 = 6 with a header and five items.
     */
    private val footerViewPosition: Int
    get() {
        if (hasEmptyView()) {
            val position = if (headerWithEmptyEnable && hasHeaderView()) 2 else 1
            return if (footerWithEmptyEnable) {
                position
            } else {
                -1
            }
        }
        return headerCount + list.size
    }

    private fun isFixedViewType(type: Int?): Boolean {
        return type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW
    }

    fun addEmptyView(view: View) {
        // Notifies only when no empty view was set before; replacing one changes only the held
        // view.
        val insert = mEmptyView == null
        val oldCount = itemCount
        mEmptyView = view
        addViewTypeToLayoutMap(EMPTY_VIEW, R.layout.T)
        if (insert) {
            // The count grows only if the list is empty. With header and footer both shown, 2 rows
            // become 3 and the insert lands at 1. With the header hidden under the empty view, 1
            // row stays 1 and a full refresh follows.
            if (itemCount > oldCount) {
                notifyItemInserted(if (headerWithEmptyEnable && hasHeaderView()) 1 else 0)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun removeEmptyView() {
        mEmptyView = null;
    }

    /**
     * try to add a header view
     */
    fun addHeaderView(view: View) {
        // The insertion is skipped when the header is hidden behind the empty view
        // (headerViewPosition -1).
        val insert = mHeaderView == null
        mHeaderView = view
        addViewTypeToLayoutMap(HEADER_VIEW, R.layout.V)
        if (insert) {
            val position = headerViewPosition
            if (position != -1) {
                notifyItemInserted(position)
            }
        }
    }

    fun removeAllHeaderView() {
        val removed = mHeaderView != null
        mHeaderView = null
        if (removed) {
            // headerViewPosition does not read mHeaderView, so after clearing it still gives the
            // slot the header occupied.
            val position = headerViewPosition
            if (position != -1) {
                notifyItemRemoved(position)
            }
        }
    }

    /**
     * try to add a footer view
     */
    fun addFooterView(view: View) {
        val insert = mFooterView == null
        mFooterView = view
        addViewTypeToLayoutMap(FOOTER_VIEW, R.layout.U)
        if (insert) {
            val position = footerViewPosition
            if (position != -1) {
                notifyItemInserted(position)
            }
        }
    }

    fun removeAllFooterView() {
        val removed = mFooterView != null
        mFooterView = null
        if (removed) {
            // After clearing, headerCount + list.size is still the index the footer had, because
            // footerCount is not part of it.
            val position = footerViewPosition
            if (position != -1) {
                notifyItemRemoved(position)
            }
        }
    }

    fun hasEmptyView() :Boolean {
        // The empty view counts as present only while the list has no items, so it appears and
        // disappears as the list changes.
        return mEmptyView != null && list.isEmpty()
    }

    fun hasHeaderView(): Boolean {
        return mHeaderView != null
    }

    fun hasFooterView(): Boolean {
        return mFooterView != null
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            val manager = layoutManager
            // The previous lookup is kept so that ordinary items keep the span sizes it gave them.
            val defSpanSizeLookup = manager.spanSizeLookup

            // header, footer and empty views take a full row unless marked as flow items
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val type = getItemViewType(position)
                    if (type == HEADER_VIEW && headerViewAsFlow) {
                        return 1
                    }

                    if (type == FOOTER_VIEW && footerViewAsFlow) {
                        return  1;
                    }

                    return if (isFixedViewType(type))
                        manager.spanCount
                    else
                        defSpanSizeLookup.getSpanSize(position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // In the empty state the count is the empty row plus each enabled fixed view: header and
        // footer, both enabled, give 3.
        if (hasEmptyView()) {
            var position = 1
            if (headerWithEmptyEnable && hasHeaderView()) {
                position++
            }

            if (footerWithEmptyEnable && hasFooterView()) {
                position++
            }

            return position
        }

        return headerCount + getDefItemCount() + footerCount
    }


    protected open fun getDefItemCount(): Int {
        return list.size
    }

    @Deprecated("最好不用重写这个方法哟，请重写[getViewType]获取item类型")
    override fun getItemViewType(position: Int): Int {
        // Empty state rows run [header] empty [footer]. With a header, 0, 1 and 2 map to HEADER,
        // EMPTY and FOOTER; without one, 0 is EMPTY and 1 is FOOTER.
        if (hasEmptyView()) {
            val hasHeader = headerWithEmptyEnable && hasHeaderView()
            return when (position) {
                0 -> {
                    if (hasHeader)
                        HEADER_VIEW
                    else
                        EMPTY_VIEW
                }

                1 -> {
                    if (hasHeader)
                        EMPTY_VIEW
                    else
                        FOOTER_VIEW
                }

                2 -> FOOTER_VIEW
                else -> EMPTY_VIEW
            }
        }

        val numHeaders = headerCount
        if (numHeaders == 1 && position == 0) {
            return HEADER_VIEW
        }

        val adjPosition = position - numHeaders
        val adapterCount = list.size
        // With a header and three items, positions 1 to 3 read cached types 0 to 2, and position 4
        // falls through to FOOTER_VIEW.
        if (adjPosition < adapterCount) {
            return mCollectionViewType[adjPosition]
        }

        return FOOTER_VIEW
    }

    /**
     * Called once per item when it is inserted or replaced, and the result is cached; the default
     * puts every item in type 0.
     */
    open fun getViewType(item: T): Int {
        return 0
    }

    // view type of each list item, kept in step with the list
    protected var mCollectionViewType: MutableList<Int> = java.util.ArrayList<Int>()

    /**
     * Maps each view type to its layout; entries come from addViewTypeToLayoutMap and from the
     * add*View methods for the fixed types.
     */
    private val mItemTypeToLayoutMap = ArrayMap<Int?, Int?>()

    @LayoutRes
    protected fun getLayoutRes(viewType: Int): Int {
        return mItemTypeToLayoutMap[viewType] ?:
        throw Resources.NotFoundException("$viewType has not registered")
    }

    fun getItem(position: Int): T? {
        // Indexes the list directly, so callers pass a list index rather than an adapter position.
        return list[position]
    }

    fun addViewTypeToLayoutMap(viewType: Int?,  @LayoutRes layoutRes: Int?) {
        mItemTypeToLayoutMap[viewType] = layoutRes
    }

    init {
        // Registered during construction, so every later list change reaches both the cached types
        // and the RecyclerView.
        list.addOnListChangedCallback(object : ObservableList.OnListChangedCallback<ObservableList<T>>() {
            override fun onChanged(sender: ObservableList<T>?) {
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(sender: ObservableList<T>?, positionStart: Int, itemCount: Int) {
                if (sender != null) {
                    // Replaced items may have a different type, so their cached types are refreshed.
                    for (i in positionStart until positionStart + itemCount) {
                        // A replaced item may have a different type, and onBindViewHolder and
                        // getItemViewType read the cache by the same index.
                        mCollectionViewType[i] = getViewType(sender[i])
                    }
                }
                notifyItemRangeChanged(positionStart + headerCount, itemCount)
            }

            override fun onItemRangeInserted(sender: ObservableList<T>?, positionStart: Int, itemCount: Int) {
                if (sender == null) {
                    return
                }
                for (i in positionStart until positionStart + itemCount) {
                    mCollectionViewType.add(i, getViewType(sender[i]))
                }
                // True when the insert filled a list that was empty. A full refresh is needed
                // because the empty-view rows vanish, which a range insert cannot describe.
                if (positionStart == 0 && itemCount == list.size) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRangeInserted(positionStart + headerCount, itemCount)
                }
            }

            override fun onItemRangeMoved(sender: ObservableList<T>?, fromPosition: Int, toPosition: Int, itemCount: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onItemRangeRemoved(sender: ObservableList<T>?, positionStart: Int, itemCount: Int) {
                // Goes from the highest index down so each removeAt leaves the lower indices still
                // to remove unchanged; start 2 with count 3 removes 4, then 3, then 2.
                for (i in positionStart + itemCount - 1 downTo positionStart) {
                    if (mCollectionViewType.size > i) {
                        mCollectionViewType.removeAt(i)
                    }
                }
                // An emptied list may bring in the empty view and change which fixed rows are
                // shown, so the rows are reloaded as a whole.
                if (sender == null || sender.isEmpty()) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRangeRemoved(positionStart + headerCount, itemCount)
                }
            }
        })

        // Seeds the cache for items already in the list, matching the indices the callback will
        // later update.
        for (i in list) {
            mCollectionViewType.add(getViewType(i))
        }
    }

    private var itemPresenter: ItemClickPresenter<in T>? = null

    fun setItemPresenter(presenter: ItemClickPresenter<in T>?) {
        itemPresenter = presenter
    }

    fun getItemPresenter(): ItemClickPresenter<T>? {
        // Returns the stored presenter as is, through an unchecked cast from the
        // ItemClickPresenter<in T> that setItemPresenter accepts.
        return itemPresenter as ItemClickPresenter<T>?
    }
}
