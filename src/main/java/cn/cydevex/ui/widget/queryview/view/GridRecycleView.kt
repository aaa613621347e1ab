/*
 * A BaseRecycleView laid out by a GridLayoutManager whose column count and spacing drive one
 * shared GridDecoration. Adding headers or footers marks the decoration so those items get no
 * spacing.
 */
package cn.cydevex.ui.widget.queryview.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

class GridRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseRecycleView(context, attrs) {
    /**
     * Starts with one column until numColumns is set.
     */
    private val manager = GridLayoutManager(context, 1)
    private val decoration = GridDecoration()

    var numColumns: Int = 0
        get() = field
        set(numColumns) {
            field = numColumns
            manager.spanCount = numColumns
            decoration.spanCount = numColumns
            // Removing before adding keeps the decoration from being attached twice and makes the
            // list lay out again with the new span count.
            removeItemDecoration(decoration)
            addItemDecoration(decoration)
        }

    init {
        setLayoutManager(manager)
    }

    override fun addFooterView(view: View?) {
        super.addFooterView(view)
        decoration.hasFooter = true
    }

    override fun addHeaderView(view: View?) {
        super.addHeaderView(view)
        decoration.hasHeader = true
    }

    /**
     * Both a pull-up footer and an ordinary footer mark the last item as the footer.
     */
    override fun addPullUpFooterView(view: View?) {
        super.addPullUpFooterView(view)
        decoration.hasFooter = true
    }

    override fun removeFooterView(view: View?) {
        super.removeFooterView(view)
        val adapter = baseAdapter
        if (adapter != null) {
            if (adapter.hasFooterLayout()) {
                decoration.hasFooter = false
            }
        }
    }

    override fun removeHeaderView(view: View?) {
        super.removeHeaderView(view)
        val adapter = baseAdapter
        if (adapter != null) {
            if (adapter.hasHeaderLayout()) {
                decoration.hasHeader = false
            }
        }
    }

    /**
     * Spacing changes take effect on the next layout pass, as nothing here requests one.
     */
    fun setHorizontalSpacing(horizontalSpacing: Int) {
        decoration.horSpacing = horizontalSpacing
    }

    fun setVerticalSpacing(verticalSpacing: Int) {
        decoration.verSpacing = verticalSpacing
    }
}
