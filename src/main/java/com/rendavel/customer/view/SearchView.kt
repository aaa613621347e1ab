/*
 * A search bar, inflated from one layout, whose title text, text color and left icon can be set
 * from code. setText stores the title, so a value given before onFinishInflate is applied once the
 * title TextView is looked up there.
 */
package com.rendavel.customer.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import cn.cydevex.ResourcesUtils
import com.rendavel.customer.R

class SearchView : FrameLayout {
    private var title: String? = null
    /**
     * This is found only in onFinishInflate, which runs when the view comes from XML, and
     * setSearchIcon and setTextColor throw if they are called before that.
     */
    private lateinit var searchViewTitle: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.customer_view_search, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        searchViewTitle = findViewById<TextView>(R.id.search_view_title)
        // An empty or null stored title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            searchViewTitle.text = title
        }
    }

    fun setSearchIcon(@DrawableRes drawableRes: Int) {
        searchViewTitle.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0)
    }

    fun setText(title: String?) {
        this.title = title
        // Before inflation finishes, only the stored title changes.
        if (::searchViewTitle.isInitialized) {
            searchViewTitle.text = title
        }
    }

    fun setTextColor(@ColorRes colorRes: Int) {
        searchViewTitle.setTextColor(ResourcesUtils.getColor(context, colorRes))
    }
}
