/*
 * Tracks one list item's view, adapter position and visibility; startTime holds when it became
 * visible, or -1 while hidden.
 */
package cn.cydevex.ui.exposure.recyclerview

import android.view.View

open class ItemInfo(
    val itemView: View,
    var position: Int
) {
    var startTime: Long = -1
    var isVShow: Boolean = false

    fun setShow(show: Boolean) {
        if (show) {
            // Repeated show calls keep the original start time.
            if (this.startTime == -1L) {
                this.startTime = System.currentTimeMillis()
            }
        } else {
            startTime = -1
        }
        this.isVShow = show
    }
}
