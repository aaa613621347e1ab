/*
 * A BaseRecycleView with a vertical LinearLayoutManager by default.
 */
package cn.cydevex.ui.widget.queryview.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager

class LinearRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseRecycleView(context, attrs) {
    private val defaultLayoutManager = LinearLayoutManager(context)

    init {
        setLayoutManager(defaultLayoutManager)
    }

    /**
     * Replaces the manager with a new non-reversed one, so the default instance is no longer used
     * after this call.
     */
    fun setOrientation(orientation: Int) {
        setLayoutManager(LinearLayoutManager(context, orientation, false))
    }
}
