/*
 * Adapts a BaseList to a RecyclerView and can add a header row, a footer row and an empty-state
 * row around the list items. Each of those three rows is one container layout that can hold
 * several views. getItemCount and getItemViewType lay out the rows in a fixed order: header, then
 * items, then footer. When the list is empty and an empty view is set, the order is header
 * (optional), empty, footer (optional). Click callbacks and bind calls convert adapter positions
 * back to list indexes by subtracting the header row. The adapter registers with mList when it is
 * built and refreshes all rows on every list update until clear() detaches it.
 */
package cn.cydevex.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.network.data.list.BaseList
import java.util.HashSet

/**
 * VH is the subclass's own holder object, which getItemView must store as the item view's tag. T
 * is the element type read from mList.
 */
abstract class BaseListAdapter2<VH, out T>(@JvmField val mContext: Context, @JvmField val mList: BaseList<out T>) :
        RecyclerView.Adapter<BaseListAdapter2.ViewHolder<VH>>(), BaseList.OnListUpdateListener, Clearable {

  /**
   * recyclerView的条目点击回调
   */
  var onItemClickListener: OnItemClickListener? = null

  /**
   * recyclerView的条目长按回调
   */
  var onItemLongClickListener: OnItemLongClickListener? = null

  var footerViewAsFlow: Boolean = false   //footerView只占一格，不占满整行

  var headerViewAsFlow: Boolean = false // headerView只占一格，不占满整行

  /**
   * Stored only through setUMAnalytics, for subclasses to read; both default to the empty string.
   */
  @JvmField
  protected var mUMAnalyticsKey: String = ""
  @JvmField
  protected var mUMAnalyticsTag: String = ""

  /**
   * Emptied by clear() after each entry's own clear() has run.
   */
  private val mClearableItems = HashSet<Clearable>()
  /**
   * Outside listeners that are called after this adapter has refreshed itself on a list update.
   */
  private val onListUpdateListeners = HashSet<BaseList.OnListUpdateListener>()

  /**
   * Created lazily by addHeaderView; the isInitialized checks guard every read before the first
   * header or footer view is added or before setEmptyView is called.
   */
  private lateinit var mHeaderLayout: LinearLayout
  private lateinit var mFooterLayout: LinearLayout
  private lateinit var mEmptyLayout: FrameLayout

  var headerWithEmptyEnable = true

  var footerWithEmptyEnable = true

  var isUseEmpty = true

  private var pullUpFooterView: View? = null

  /**
   * Iterates over a copy, so a listener may register or unregister listeners during its callback
   * without breaking the loop.
   */
  private fun notifyListUpdate() {
    for (item in onListUpdateListeners.toList()) {
      item.onListUpdate()
    }
  }

  fun setUMAnalytics(uMAnalyticsKey: String, uMAnalyticsTag: String) {
    mUMAnalyticsKey = uMAnalyticsKey
    mUMAnalyticsTag = uMAnalyticsTag
  }

  /**
   * Runs at construction, so every list change triggers onListUpdate until clear() unregisters
   * this adapter.
   */
  init {
    this.mList.registerOnListUpdateListener(this)
  }

  open fun getViewTypeCount(): Int {
    return 0
  }

  /**
   * The RecyclerView.Adapter default returns 0. Overrides must not return HEADER_VIEW, FOOTER_VIEW
   * or EMPTY_VIEW, or the item would be treated as a fixed row and never bound.
   */
  protected open fun getDefItemViewType(position: Int): Int {
    return super.getItemViewType(position)
  }

  fun getItem(position: Int): T {
    return mList.itemAt(position)
  }

  protected open fun getDefItemCount(): Int {
    return mList.itemCount()
  }


  /**
   * A full refresh, because the list reports only that something changed, not which rows.
   */
  override fun onListUpdate() {
    this.notifyDataSetChanged()
    notifyListUpdate()
  }

  fun registerOnListUpdateListener(listener: BaseList.OnListUpdateListener) {
    this.onListUpdateListeners.add(listener)
  }

  fun unregisterOnListUpdateListener(listener: BaseList.OnListUpdateListener) {
    this.onListUpdateListeners.remove(listener)
  }

  /**
   * After this call, list updates no longer refresh the adapter.
   */
  override fun clear() {
    for (f in this.mClearableItems) {
      f.clear()
    }
    this.mClearableItems.clear()
    this.mList.unregisterOnListUpdateListener(this)
  }

  /**
   * Click handlers are attached only when a holder is created. A listener assigned after some
   * holders exist does not reach those holders, only ones created later.
   */
  private fun bindViewClickListener(viewHolder: ViewHolder<VH>?) {
    if (viewHolder == null) {
      return
    }
    if (onItemClickListener != null && viewHolder.itemView != null) {
      viewHolder.itemView.setOnClickListener {v ->
        var position = viewHolder.adapterPosition
        if (position == RecyclerView.NO_POSITION) {
          return@setOnClickListener
        }
        // Turns the adapter position into an mList index. With a header row, position 3 becomes
        // item 2.
        position -= headerLayoutCount
        setOnItemClick(v, position)
      }
    }
    if (onItemLongClickListener != null && viewHolder.itemView != null) {
      viewHolder.itemView.setOnLongClickListener {v ->
        var position = viewHolder.adapterPosition
        if (position == RecyclerView.NO_POSITION) {
          return@setOnLongClickListener false
        }
        position -= headerLayoutCount
        setOnItemLongClick(v, position)
      }
    }
  }

  protected open fun setOnItemClick(v: View, position: Int) {
    if (onItemClickListener != null) {
      onItemClickListener!!.onItemClick(this, v, position)
    }
  }

  protected open fun setOnItemLongClick(v: View, position: Int): Boolean {
    if (onItemLongClickListener != null) {
      return onItemLongClickListener!!.onItemLongClick(this, v, position)
    }
    return false
  }

  /**
   * The header, empty and footer layouts are single shared views. A View can have only one parent,
   * so each is detached from its previous parent before being wrapped in a new holder.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<VH> {
    when (viewType) {
      HEADER_VIEW -> {
        if (mHeaderLayout.parent is ViewGroup) {
          (mHeaderLayout.parent as ViewGroup).removeView(mHeaderLayout)
        }
        return ViewHolder(mHeaderLayout, null)
      }
      EMPTY_VIEW -> {
        if (mEmptyLayout.parent is ViewGroup) {
          (mEmptyLayout.parent as ViewGroup).removeView(mEmptyLayout)
        }
        return ViewHolder(mEmptyLayout, null)
      }
      FOOTER_VIEW -> {
        if (mFooterLayout.parent is ViewGroup) {
          (mFooterLayout.parent as ViewGroup).removeView(mFooterLayout)
        }
        return ViewHolder(mFooterLayout, null)
      }
      else -> {
        val convertView = getItemView(viewType, parent)
        // The unchecked cast requires getItemView to set the returned view's tag to the VH object
        // that onBindViewHolder will receive.
        val viewHolder = ViewHolder(convertView, convertView.tag as VH)
        bindViewClickListener(viewHolder)
        return viewHolder
      }
    }
  }

  protected abstract fun getItemView(viewType: Int, parent: ViewGroup): View

  /**
   * Fixed rows are not bound, since their content is the views added to their containers. Item
   * rows are bound with their list index.
   */
  override fun onBindViewHolder(holder: ViewHolder<VH>, position: Int) {
    var viewType: Int = holder.itemViewType

    if (isFixedViewType(viewType)) {
      return
    }
    onBindViewHolder(position - headerLayoutCount, holder.viewHolder)
  }

  protected abstract fun onBindViewHolder(position: Int, holder: VH?)

  /**
   * In empty mode, with a header shown and a footer present, positions 0, 1 and 2 map to header,
   * empty and footer. Without a shown header, 0 is empty and 1 is footer.
   */
  override fun getItemViewType(position: Int): Int {
    if (hasEmptyView()) {
      val headerViewPosition = if (headerWithEmptyEnable && hasHeaderLayout()) 1 else 0
      return when (position) {
        0 -> if (headerViewPosition != 0) HEADER_VIEW else EMPTY_VIEW
        1 -> if (headerViewPosition != 0) EMPTY_VIEW else FOOTER_VIEW
        2 -> FOOTER_VIEW
        else -> EMPTY_VIEW
      }
    }

    val hasHeaderLayout = hasHeaderLayout()
    when {
      hasHeaderLayout && position == 0 -> return HEADER_VIEW
      else -> {
        // With a header and 3 items, positions 1 to 3 map to items 0 to 2 and position 4 maps to
        // the footer.
        val p = if (hasHeaderLayout) position - 1 else position
        if (p < mList.itemCount()) {
          return getDefItemViewType(p)
        } else {
          return FOOTER_VIEW
        }
      }
    }
  }

  /**
   * In empty mode the count is 1 for the empty row, plus 1 for a shown header and 1 for a footer
   * whose flag allows it. Otherwise an example is header 1 + items 5 + footer 1 = 7.
   */
  override fun getItemCount(): Int {
    if (hasEmptyView()) {
      var count = if (headerWithEmptyEnable && hasHeaderLayout()) 2 else 1

      if (footerWithEmptyEnable && hasFooterLayout()) {
        count++
      }
      return count
    }
    return headerLayoutCount + getDefItemCount() + footerLayoutCount
  }

  class ViewHolder<VH>(view: View, val viewHolder: VH?) : RecyclerView.ViewHolder(view)

  companion object {
    /**
     * Item view types from subclasses must differ from these three values.
     */
    const val HEADER_VIEW = 0x10000111
    const val FOOTER_VIEW = 0x10000222
    const val EMPTY_VIEW = 0x10000333
  }

  /**
   * True only when an empty container exists and holds a view, isUseEmpty is set, and the list has
   * no items.
   */
  fun hasEmptyView(): Boolean {
    return ::mEmptyLayout.isInitialized && mEmptyLayout.childCount != 0 && isUseEmpty && mList.itemCount() == 0
  }

  private val headerLayoutCount: Int
    get() = if (hasHeaderLayout()) 1 else 0

  private val footerLayoutCount: Int
    get() = if (hasFooterLayout()) 1 else 0

  fun hasHeaderLayout(): Boolean {
    return ::mHeaderLayout.isInitialized && mHeaderLayout.childCount > 0
  }

  fun hasFooterLayout(): Boolean {
    return ::mFooterLayout.isInitialized && mFooterLayout.childCount > 0
  }

  /**
   * Gives the adapter position to notify for the header row. -1 means the header is hidden in
   * empty mode, so no notification is sent.
   */
  private val headerViewPosition: Int
    get() {
      //Return to header_view notify position
      if (hasEmptyView()) {
        return if (headerWithEmptyEnable) 0 else -1
      }
      return 0
    }

  /**
   * Gives the adapter position for the footer row. In empty mode with a shown header this is 2.
   * Otherwise, with a header and 5 items, it is 6.
   */
  private val footerViewPosition: Int
    get() {
      //Return to footer_view notify position
      if (hasEmptyView()) {
        val position = if (headerWithEmptyEnable && hasHeaderLayout()) 2 else 1
        return if (footerWithEmptyEnable) position else -1
      }
      return headerLayoutCount + mList.itemCount()
    }

  fun addHeaderView(view: View): Int {
    return addHeaderView(view, LinearLayout.VERTICAL)
  }

  /**
   * Orientation and layout params are applied only when the container is first created; later
   * calls ignore the orientation argument.
   */
  fun addHeaderView(view: View, orientation: Int = LinearLayout.VERTICAL): Int {
    var index = 0
    if (!::mHeaderLayout.isInitialized) {
      mHeaderLayout = LinearLayout(view.context)
      mHeaderLayout.orientation = orientation
      if (orientation == LinearLayout.VERTICAL) {
        mHeaderLayout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      } else {
        mHeaderLayout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
      }
    }

    index = mHeaderLayout.childCount
    mHeaderLayout.addView(view, index)
    // Only the first child makes the header row appear. Later views go inside the existing row, so
    // no insert is notified for them.
    if (mHeaderLayout.childCount == 1) {
      val position = headerViewPosition
      if (position != -1) {
        notifyItemInserted(position)
      }
    }
    return index
  }

  fun removeHeaderView(header: View) {
    if (hasHeaderLayout()) {
      mHeaderLayout.removeView(header)
      // The row disappears only when its last view is removed.
      if (mHeaderLayout.childCount == 0) {
        val position = headerViewPosition
        if (position != -1) {
          notifyItemRemoved(position)
        }
      }
    }
  }

  fun addFooterView(view: View): Int {
    return addFooterView(view, LinearLayout.VERTICAL)
  }

  fun addFooterView(view: View, orientation: Int = LinearLayout.VERTICAL): Int {
    var index = 0
    if (!::mFooterLayout.isInitialized) {
      mFooterLayout = LinearLayout(view.context)
      mFooterLayout.orientation = orientation
      if (orientation == LinearLayout.VERTICAL) {
        mFooterLayout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      } else {
        mFooterLayout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
      }
    }

    // keep the pull-up footer as the last child
    index = mFooterLayout.childCount - if (hasPullUpFooterView()) 1 else 0
    mFooterLayout.addView(view, index)
    if (mFooterLayout.childCount == 1) {
      val position = footerViewPosition
      if (position != -1) {
        notifyItemInserted(position)
      }
    }
    return index
  }

  fun removeFooterView(footer: View) {
    if (hasFooterLayout()) {
      mFooterLayout.removeView(footer)
      // Clears the reference so later additions no longer reserve the last slot for it.
      if (footer == pullUpFooterView) {
        pullUpFooterView = null
      }
      if (mFooterLayout.childCount == 0) {
        val position = footerViewPosition
        if (position != -1) {
          notifyItemRemoved(position)
        }
      }
    }
  }

  /**
   * The first call builds the container, copying the view's width and height or defaulting to
   * match_parent. Later calls only resize the container to the new view's params.
   */
  fun setEmptyView(emptyView: View) {
    val oldItemCount = itemCount
    var insert = false
    if (!::mEmptyLayout.isInitialized) {
      mEmptyLayout = FrameLayout(emptyView.context)
      val layoutParams = emptyView.layoutParams
      if (layoutParams != null) {
        mEmptyLayout.layoutParams = ViewGroup.LayoutParams(layoutParams.width, layoutParams.height)
      } else {
        mEmptyLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      }
      insert = true
    } else {
      val layoutParams = emptyView.layoutParams
      if (layoutParams != null) {
        val lp = mEmptyLayout.layoutParams
        lp.width = layoutParams.width
        lp.height = layoutParams.height
        mEmptyLayout.layoutParams = lp
      }
    }

    mEmptyLayout.removeAllViews()
    mEmptyLayout.addView(emptyView)
    isUseEmpty = true
    // Rows are notified only when the container is first created and empty mode is now active.
    // With no header or footer, the count goes from 0 to 1 and one insert is sent. With a header
    // that is hidden in empty mode, the count stays at 1, so all rows are refreshed.
    if (insert && hasEmptyView()) {
      var position = 0
      if (headerWithEmptyEnable && hasHeaderLayout()) {
        position++
      }
      if (itemCount > oldItemCount) {
        notifyItemInserted(position)
      } else {
        this.notifyDataSetChanged()
      }
    }
  }

  fun removeEmptyView() {
    if (::mEmptyLayout.isInitialized) {
      // An empty layout makes hasEmptyView false; the rows are refreshed if it was shown.
      val wasShown = hasEmptyView()
      mEmptyLayout.removeAllViews()
      if (wasShown) {
        this.notifyDataSetChanged()
      }
    }
  }

  private fun isFixedViewType(type: Int): Boolean {
    return type == EMPTY_VIEW || type == HEADER_VIEW || type == FOOTER_VIEW
  }

  /**
   * The span lookup is wrapped only if a GridLayoutManager is already set when the adapter
   * attaches. Fixed rows span the full width unless their AsFlow flag is set, and item rows keep
   * the previous lookup's spans.
   */
  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    super.onAttachedToRecyclerView(recyclerView)

    val manager: RecyclerView.LayoutManager? = recyclerView.layoutManager
    if (manager != null && manager is GridLayoutManager) {
      val defSpanSizeLookup: GridLayoutManager.SpanSizeLookup = manager.spanSizeLookup
      manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
          val type = getItemViewType(position)
          return when {
          // 此时headerview只占一格
            type == HEADER_VIEW && headerViewAsFlow -> {
              1
            }
          // 此时footerview只占一格
            type == FOOTER_VIEW && footerViewAsFlow -> 1
            isFixedViewType(type) -> {
              manager.spanCount
            }
            else -> {
              defSpanSizeLookup.getSpanSize(position)
            }
          }
        }
      }
    }
  }

  @Deprecated("只供PullToRefreshListView2添加上拉添加加载动画，外部禁止使用")
  fun addPullUpFooterView(view: View) {
    // The view is added before it is marked, so it lands as the last child; later footer views are
    // then inserted in front of it.
    this.addFooterView(view)
    this.pullUpFooterView = view
  }

  private fun hasPullUpFooterView() : Boolean {
    return this.pullUpFooterView != null
  }

}
