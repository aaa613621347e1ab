/*
 * Turns raw pointer events into a swipe-to-reveal gesture. Each pass tracks one touch until its
 * total movement is clearly horizontal; from then on the row offset follows the finger, clamped to
 * between minus the button width and zero. On release, a launched coroutine expands, collapses or
 * restores the row and animates the offset there. The caller's mutable states keep the drag
 * totals, the direction flag and the expanded flag between events.
 */
package com.obvalia.compose.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.ranges.coerceIn

/**
 * 侧滑手势：水平拖拽时跟随手指移动，松手后根据阈值展开或收起按钮
 */
private suspend fun AwaitPointerEventScope.swipeGesture(
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    isDraggingHorizontally: MutableState<Boolean>,
    totalDragX: MutableState<Float>,
    totalDragY: MutableState<Float>,
    horizontalDragThresholdPx: Float,
    offsetX: Animatable<Float, AnimationVector1D>,
    buttonsWidthPx: Float,
    swipeThreshold: Float,
    animationDurationMs: Int,
    isExpanded: MutableState<Boolean>
) {
    // Each pass handles one gesture; the loop never returns and ends only when the enclosing
    // coroutine is cancelled.
    while (true) {
        // requireUnconsumed = false lets a gesture start even when a child has already consumed
        // the down event.
        val down = awaitFirstDown(requireUnconsumed = false)
        // Reset per gesture so the totals measure only from this down.
        isDraggingHorizontally.value = false
        totalDragX.value = 0f
        totalDragY.value = 0f
        drag(down.id) { change ->
            totalDragX.value += change.position.x - change.previousPosition.x
            totalDragY.value += change.position.y - change.previousPosition.y
            // With a 10px threshold, dx -30 and dy 15, we get 30 >= 10 and 30 > 22.5, so
            // horizontal dragging starts. Once set, the flag stays true for the rest of the
            // gesture.
            val horizontalDrag = abs(totalDragX.value)
            val verticalDrag = abs(totalDragY.value)

            // 判断是否应该开始水平拖拽
            if (!isDraggingHorizontally.value &&
                horizontalDrag >= horizontalDragThresholdPx &&
                horizontalDrag > verticalDrag * 1.5f
            ) {  // 水平拖拽必须是垂直的1.5倍以上
                isDraggingHorizontally.value = true
            }

            if (isDraggingHorizontally.value) {
                // Consuming the change keeps outer scrollers from also handling the movement.
                change.consume()
                // Only this event's delta is applied, so movement made before the lock does not
                // move the row.
                val dragAmount = change.position.x - change.previousPosition.x
                coroutineScope.launch {
                    val newOffset =
                        (offsetX.value + dragAmount).coerceIn(-buttonsWidthPx, 0f)
                    offsetX.snapTo(newOffset)
                }
            }
        }
        // Taps and vertical drags leave the offset untouched.
        if (isDraggingHorizontally.value) {
            coroutineScope.launch {
                // A width of 200 and a threshold of 0.3 give 60px.
                val swipeThresholdPx = buttonsWidthPx * swipeThreshold
                when {
                    !isExpanded.value && offsetX.value < -swipeThresholdPx -> {
                        // 滑动超过阈值，展开按钮
                        offsetX.animateTo(
                            targetValue = -buttonsWidthPx,
                            animationSpec = tween(animationDurationMs)
                        )
                        // The flag changes only after the animation completes.
                        isExpanded.value = true
                    }

                    offsetX.value > swipeThresholdPx -> {
                        // 向右滑动超过阈值，收缩按钮
                        offsetX.animateTo(
                            targetValue = 0f,
                            animationSpec = tween(animationDurationMs)
                        )
                        isExpanded.value = false
                    }

                    // When expanded at -120, -120 > -200 + 60 = -140, so the row collapses; at
                    // -150 the else branch returns it to -200.
                    isExpanded.value && offsetX.value > -buttonsWidthPx + swipeThresholdPx -> {
                        // 已展开且向右滑动超过阈值，收缩按钮
                        offsetX.animateTo(
                            targetValue = 0f,
                            animationSpec = tween(animationDurationMs)
                        )
                        isExpanded.value = false
                    }

                    else -> {
                        // 恢复到之前的状态
                        offsetX.animateTo(
                            targetValue = if (isExpanded.value) -buttonsWidthPx else 0f,
                            animationSpec = tween(animationDurationMs)
                        )
                    }
                }
            }
        }
    }
}
