/*
 * Holds one monitored view, its exposure callback, its visible state and the time that visibility
 * began.
 */
package cn.cydevex.ui.exposure.scrollview

import android.view.View

class TargetViewInfo(
    /**
     * 监听的View
     */
    val targetView: View,
    val exposure: (View) -> Unit
) {
    /**
     * 记录广告位是否处于显示状态
     * false：代表View完全不可见，false
     * true：代表View可见，true
     */
    var isVShow = false

    /**
     * 起始显示时间, 单位为毫秒
     */
    var startTime: Long = -1

    fun setShow(show: Boolean) {
        if (show) {
            // Repeated true calls keep the first start time; false resets it to -1.
            if (startTime == -1L) { // startTime有值代表之前已经开始监测，暂不更新
                startTime = System.currentTimeMillis()
            }
        } else {
            startTime = -1
        }
        isVShow = show
    }
}
