/*
 * Shared visibility rules for exposure monitors. A view counts as visible when it is shown and its
 * on-screen part covers at least limitSizeRatio of its area, and subclasses compare display time
 * against limitShowTime.
 */
package cn.cydevex.ui.exposure

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import com.obvalia.utils.LogEx

open class BaseMonitor {
    // 最小达标展示时间
    var limitShowTime: Long = 200

    // 可见最低尺寸比例
    var limitSizeRatio: Double = 0.1

    fun shortStr(src: String): String? {
        var src = src
        // Strings over 20 characters become the first 9, then "...", then the last 11, so a
        // 30-character string shrinks to 23.
        if (!TextUtils.isEmpty(src) && src.length > 20) {
            src = src.substring(0, 9) + "..." + src.substring(src.length - 11)
        }
        return src
    }

    protected fun boundsCheck(view: View?): Boolean {
        if (view?.context == null) {
            return false
        }
        var result = false
        val width = view.width
        val height = view.height
        // A view with zero width or height is never visible.
        if (width != 0 && height != 0) {
            val localVisibleRect = Rect()
            if (view.isShown) {
                if (view.getLocalVisibleRect(localVisibleRect)) {
                    val visibleArea =
                        (localVisibleRect.right - localVisibleRect.left) * (localVisibleRect.bottom - localVisibleRect.top)
                    // Example: a 100x200 view with ratio 0.1 needs 2000 px, so a visible rect of
                    // 100x30 = 3000 passes.
                    val limitSize = width * height * limitSizeRatio
                    result = (limitSize <= visibleArea)
                    if (!result) {
                        LogEx.debug("展示面积小于要求面积，判定为不可见：")
                    }
                }
            }
        }
        return result
    }
}
