/*
 * Runs disallowParentIntercept inside an awaitPointerEventScope, suspending until the pointer
 * input coroutine is cancelled.
 */
package cn.obvalia.junior.appointment.selectteacher.header

import android.view.View
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 当前方法用于屏蔽父View的事件分发
 */
internal suspend fun PointerInputScope.interceptParentTouch(composeView: View) {
    awaitPointerEventScope {
        disallowParentIntercept((composeView))
    }
}
