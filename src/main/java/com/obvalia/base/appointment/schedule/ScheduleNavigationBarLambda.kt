/*
 * Top bar content for the schedule screen. When showNavigationBar is true it draws NavigationBar
 * with the given title and back visibility; otherwise it emits nothing.
 */
package com.obvalia.base.appointment.schedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obvalia.compose.widget.NavigationBar

/**
 * Scaffold 的 topBar：showNavigationBar 为 true 时显示 NavigationBar，点击索引 0 时回调 onBack。
 */
internal class ScheduleNavigationBarLambda(
    private val showNavigationBar: Boolean,
    private val navBarTitle: String,
    private val showNavigationBack: Boolean,
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Unit.let { _ ->
            if (showNavigationBar) {
                // onBackClick reports an index, and only index 0 calls onBack; every other index
                // is ignored. remember(onBack) keeps one handler instance until onBack changes.
                NavigationBar(
                    title = navBarTitle,
                    showBack = showNavigationBack,
                    onBackClick = remember(onBack) {
                        { index: Int ->
                            Unit.let { _ ->
                                if (index == 0) {
                                    onBack()
                                }
                            }
                        }
                    },
                )
            }
        }
    }
}
