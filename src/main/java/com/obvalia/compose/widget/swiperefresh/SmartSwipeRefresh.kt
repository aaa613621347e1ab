/*
 * A NestedScrollConnection takes the scroll the content leaves unused and turns it into a vertical
 * pull, stored in dragOffset: positive for the header, negative for the footer. When the fling
 * after a drag begins, the pull is read and cleared. A pull of at least the threshold sets the
 * matching flag on the shared state and launches the callback. While a flag is REFRESHING, the
 * layout holds the offset at plus or minus the threshold, so content and indicator stay shifted
 * until the state goes back to IDLE.
 */
package com.obvalia.compose.widget.swiperefresh

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import com.obvalia.compose.widget.swiperefresh.indicator.RefreshFooter
import com.obvalia.compose.widget.swiperefresh.indicator.RefreshHeader
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeRefreshState
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeStateFlag
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Pull-down refresh and pull-up load-more around scrollable content. Pulling past the indicator's
 * height and letting go sets the state's flag to REFRESHING and runs onRefresh / onLoadMore; the
 * indicator stays shown until the caller finishes the state.
 */
@Composable
fun SmartSwipeRefresh(
    modifier: Modifier = Modifier,
    onRefresh: (suspend () -> Unit)? = null,
    onLoadMore: (suspend () -> Unit)? = null,
    state: SmartSwipeRefreshState,
    isNeedRefresh: Boolean = true,
    isNeedLoadMore: Boolean = true,
    headerIndicator: @Composable () -> Unit = { RefreshHeader(state.refreshFlag) },
    footerIndicator: @Composable () -> Unit = { RefreshFooter(state.loadMoreFlag) },
    content: @Composable () -> Unit
) {
    // Callbacks run in the composition's scope, so they are cancelled if it leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // Used both as the distance that triggers a refresh and as the distance an indicator travels
    // into view. On a density of 3 it is 180px.
    val threshold = with(LocalDensity.current) { 60.dp.toPx() }
    var dragOffset by remember { mutableStateOf(0f) }
    // These let the connection, which is remembered once, read the latest callbacks and flags
    // without being rebuilt.
    val refresh by rememberUpdatedState(onRefresh)
    val loadMore by rememberUpdatedState(onLoadMore)
    val needRefresh by rememberUpdatedState(isNeedRefresh)
    val needLoadMore by rememberUpdatedState(isNeedLoadMore)

    // Rebuilt only when the state object or the pixel threshold changes.
    val connection = remember(state, threshold) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Scrolling back while an indicator is pulled out first pushes it in.
                if (dragOffset > 0f && available.y < 0f || dragOffset < 0f && available.y > 0f) {
                    val old = dragOffset
                    dragOffset = if (old > 0f) (old + available.y).coerceAtLeast(0f)
                    else (old + available.y).coerceAtMost(0f)
                    // Reports exactly what was used. For example, dragOffset 20 with available.y
                    // −50 sets the offset to 0 and consumes −20, so the content still gets the
                    // other −30.
                    return Offset(0f, dragOffset - old)
                }
                return Offset.Zero
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Flings and other non-touch scrolls never add to a pull, and no pull starts while
                // either flag is REFRESHING.
                if (source != NestedScrollSource.UserInput || state.isLoading()) return Offset.Zero
                if (available.y > 0f && needRefresh || available.y < 0f && needLoadMore) {
                    // Half the leftover travel is applied, which gives a damped feel, and the pull
                    // is capped at twice the threshold either way. For example, 100px of leftover
                    // moves the pull 50px. The full amount is still reported as consumed.
                    dragOffset = (dragOffset + available.y / 2).coerceIn(-threshold * 2, threshold * 2)
                    return Offset(0f, available.y)
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // The pull is read and reset on release whatever the outcome. Only a flag set
                // below keeps the view shifted.
                val pulled = dragOffset
                dragOffset = 0f
                // A pull below the threshold, for example 40px against 180px, just springs back
                // with no callback.
                if (pulled >= threshold) {
                    state.refreshFlag = SmartSwipeStateFlag.REFRESHING
                    // The callback is launched and not awaited, and nothing here resets the flag
                    // when it returns. The caller has to finish the state itself.
                    scope.launch { refresh?.invoke() }
                } else if (pulled <= -threshold) {
                    state.loadMoreFlag = SmartSwipeStateFlag.REFRESHING
                    scope.launch { loadMore?.invoke() }
                }
                // After any pull, the whole fling velocity is consumed, so letting go does not
                // also fling the content.
                return if (pulled != 0f) available else Velocity.Zero
            }
        }
    }

    // Read during composition, so a change to either flag or to dragOffset recomposes the layout
    // with the new shift.
    val shown = when {
        state.refreshFlag == SmartSwipeStateFlag.REFRESHING -> threshold
        state.loadMoreFlag == SmartSwipeStateFlag.REFRESHING -> -threshold
        else -> dragOffset
    }
    // Clipping hides the indicators, which rest just outside the box, until a pull moves them in.
    Box(
        modifier = modifier
            .clipToBounds()
            .nestedScroll(connection)
    ) {
        Box(Modifier.offset { IntOffset(0, shown.roundToInt()) }) {
            content()
        }
        if (shown > 0f) {
            // The header starts one threshold above the top edge. At shown = threshold its offset
            // is 0 and it is fully in view. With a threshold of 180 and shown at 90, it sits at
            // −90 and is half shown.
            Box(Modifier.align(Alignment.TopCenter).offset { IntOffset(0, (shown - threshold).roundToInt()) }) {
                headerIndicator()
            }
        }
        if (shown < 0f) {
            // Mirrors the header: the footer moves up from one threshold below the bottom edge as
            // shown grows more negative.
            Box(Modifier.align(Alignment.BottomCenter).offset { IntOffset(0, (shown + threshold).roundToInt()) }) {
                footerIndicator()
            }
        }
    }
}
