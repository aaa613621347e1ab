/*
 * Builds a search title bar from its own layout, exposing setters for the divider colour, the
 * search icon and the title text colour. When the device reports immersive mode, the search group
 * is pushed down by the status-bar height. Colour setters take resource ids and resolve them
 * through ResourceUtils.
 */
package cn.obvalia.talk.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.obvalia.talk.baseui.utils.FeatureFlags
import com.obvalia.utils.AndroidVersion
import core.talk.res.IdRes
import core.talk.res.LayoutRes
import core.util.ResourceUtils

class SearchView : FrameLayout {

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    /**
     * Assigned only in immersive mode; in any other mode it stays uninitialized and must not be
     * read.
     */
    private lateinit var viewGroupSearch: View

    private lateinit var searchViewTitle: TextView

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(LayoutRes.view_search_title, this)
    }

    /**
     * Looks up the title after the layout inflated in the constructor has added its children.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        searchViewTitle = findViewById(IdRes.searchViewTitle)
        // Adds the status-bar height as a top margin so the search group sits below a drawn-over
        // status bar.
        if (FeatureFlags.DeviceInfo.isImmersive()) {
            viewGroupSearch = findViewById(IdRes.view_group_search)
            (viewGroupSearch.layoutParams as LinearLayout.LayoutParams?)?.topMargin =
                AndroidVersion.getStatusBarHeight(context)
        }
    }

    fun setDividerLineColor(@ColorRes colorRes: Int) {
        // Looks up the divider on each call rather than caching it.
        findViewById<View>(IdRes.view_search_divider).setBackgroundColor(
            ResourceUtils.getColor(context, colorRes))
    }

    fun setSearchIcon(@DrawableRes drawableRes: Int) {
        searchViewTitle.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0)
    }

    fun setTextColor(@ColorRes colorRes: Int) {
        searchViewTitle.setTextColor(ResourceUtils.getColor(context, colorRes))
    }
}
