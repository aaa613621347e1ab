/*
 * Passes vertical scroll distance that the Compose content leaves unused on to the nearest
 * RecyclerView above the Compose host view. Only onPostScroll is overridden, so the inner content
 * always scrolls first; the RecyclerView is found lazily and then cached.
 */
package cn.obvalia.junior.appointment.selectteacher.header

import android.view.View
import android.view.ViewParent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * RecyclerView 嵌套滚动连接
 *
 * 当 Compose 容器滚动完毕后,将剩余的滚动距离交给宿主 RecyclerView
 *
 * @param composeView Compose 容器视图
 */
class GridNestedScrollConnection(
    private val composeView: View
) : NestedScrollConnection {

    private var cachedRecyclerView: RecyclerView? = null

    /**
     * Walks up the parent chain and returns the first RecyclerView it meets. The first match is
     * cached, so later calls skip the walk.
     */
    private fun findRecyclerView(): RecyclerView? {
        if (cachedRecyclerView != null) return cachedRecyclerView

        var parent: ViewParent? = composeView.parent
        while (parent != null) {
            if (parent is RecyclerView) {
                cachedRecyclerView = parent
                return parent
            }
            // The walk stops with null once a parent is not a View.
            parent = (parent as? View)?.parent
        }
        return null
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset {
        if (available.y == 0f) return Offset.Zero

        val recyclerView = findRecyclerView()
        // The sign is flipped and the value rounded. For example, available.y = -12.6 becomes
        // scrollBy(0, 13).
        recyclerView?.scrollBy(0, -available.y.roundToInt())
        // The whole vertical remainder is reported as consumed, even when no RecyclerView was
        // found. The horizontal remainder is not consumed.
        return Offset(0f, available.y)
    }
}
