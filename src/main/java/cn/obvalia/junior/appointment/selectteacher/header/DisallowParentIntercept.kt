/*
 * Stops the parent of the given view from intercepting touch events for as long as pointer events
 * keep arriving.
 */
package cn.obvalia.junior.appointment.selectteacher.header

import android.view.View
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * 当前方法用于屏蔽父View的事件分发
 */
internal suspend fun AwaitPointerEventScope.disallowParentIntercept(composeView: View) {
    awaitPointerEvent(pass = PointerEventPass.Initial)
    while (true) {
        // Each event seen in the Initial pass triggers another request, and the loop has no exit,
        // so only cancellation ends it.
        composeView.parent?.requestDisallowInterceptTouchEvent(true)
        awaitPointerEvent(pass = PointerEventPass.Initial)
    }
}
