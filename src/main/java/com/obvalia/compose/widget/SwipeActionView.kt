/*
 * Makes a row whose content slides left to uncover a strip of action buttons on its right. A
 * pointer loop on the content box adds up each drag and decides whether it is horizontal. It then
 * snaps one shared Animatable offset that moves both the content and the button box. On release it
 * animates the offset to fully open or fully closed, based on a fraction of the button width.
 * Expansion changes reach the caller through an effect, and a resetToHidden flag turning true
 * animates the row back to hidden. A shorter overload gives each button 60dp, and two examples
 * show callers clearing their reset flag in the callback.
 */
package com.obvalia.compose.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * SwipeActionView - 侧滑操作Compose组件
 *
 * 通用的侧滑操作Compose组件，支持自定义内容和按钮，可扩展的侧滑宽度，阈值闭合效果
 *
 * @param modifier Modifier 修饰符
 * @param buttonsWidth Dp 按钮总宽度，默认120dp
 * @param swipeThreshold Float 滑动阈值，当滑动超过此阈值后会自动完全展开/收起，默认0.3（30%）
 * @param animationDurationMs Int 动画持续时间（毫秒），默认300ms
 * @param resetToHidden Boolean 外部控制参数，当此参数变为true时会重置到隐藏状态
 * @param horizontalDragThreshold Dp 水平拖动阈值，只有水平拖动距离超过此值时才会触发侧滑
 * @param content 自定义内容组件
 * @param buttons 自定义按钮组件
 */
@Composable
fun SwipeActionView(
    modifier: Modifier = Modifier,
    buttonsWidth: Dp = 120.dp,
    swipeThreshold: Float = 0.3f,
    animationDurationMs: Int = 300,
    resetToHidden: Boolean = false,
    horizontalDragThreshold: Dp = 8.dp, // 水平拖动阈值，小于此值时不触发侧滑
    onSwipeStateChanged: ((isExpanded: Boolean) -> Unit)? = null, // 侧滑状态变化回调
    content: @Composable BoxScope.() -> Unit,
    buttons: @Composable BoxScope.() -> Unit
) {
    // Density converts the Dp parameters to the pixel units that the offset and pointer positions
    // use.
    val density = LocalDensity.current
    // The drag loop runs inside awaitPointerEventScope, a restricted suspend scope that cannot
    // call snapTo or animateTo directly. So those calls are launched into this composition-bound
    // scope instead.
    val coroutineScope = rememberCoroutineScope()

    // 偏移量动画状态
    val offsetX = remember { Animatable(0f) }

    // 展开状态管理
    val isExpanded = remember { mutableStateOf(false) }
    // 内容实际宽度管理
    val contentWidth = remember { mutableStateOf(0) }
    // 拖动方向判断状态
    val isDraggingHorizontally = remember { mutableStateOf(false) }
    // These totals hold the drag since the current press began, and they are reset to 0 at every
    // new press.
    val totalDragX = remember { mutableStateOf(0f) }
    val totalDragY = remember { mutableStateOf(0f) }

    // 计算按钮宽度（像素）
    val buttonsWidthPx = with(density) { buttonsWidth.toPx() }
    // 水平拖动阈值（像素）
    val horizontalDragThresholdPx = with(density) { horizontalDragThreshold.toPx() }

    // 监听侧滑状态变化
    LaunchedEffect(isExpanded.value) {
        // The effect is keyed on the expansion flag, so the callback runs once with false at first
        // composition and again only when the flag actually flips.
        onSwipeStateChanged?.invoke(isExpanded.value)
    }

    // 监听外部重置信号
    LaunchedEffect(resetToHidden) {
        // Keyed on resetToHidden, this effect starts again only when the value changes, so true
        // followed by true does nothing. The guard skips rows already at rest, and a change of key
        // cancels any animation still running here.
        if (resetToHidden && (offsetX.value != 0f || isExpanded.value)) {
            // 重置到隐藏状态
            offsetX.animateTo(0f, animationSpec = tween(animationDurationMs))
            // The flag is set only after animateTo returns, so the state callback fires after the
            // content has settled.
            isExpanded.value = false
        }
    }

    // The clip hides the button box, which sits past the right edge until the offset pulls it in.
    // The measured width, taken after the caller's modifier, sets where the buttons start.
    Box(
        modifier = modifier
            .clipToBounds() // 裁剪超出范围的内容
            .onGloballyPositioned { coordinates ->
                // 获取内容的实际宽度
                contentWidth.value = coordinates.size.width
            },
        contentAlignment = Alignment.TopStart
    ) {
        // 可滑动的内容区域
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .offset { IntOffset(offsetX.value.roundToInt(), 0) } // 整体偏移
                .pointerInput(buttonsWidthPx) {
                    // 使用awaitPointerEventScope处理滑动手势
                    awaitPointerEventScope {
                        // Each pass of this loop handles one gesture. Events with no pressed
                        // pointer are skipped until a press arrives, and that first event is not
                        // consumed, so clickable children still receive it.
                        while (true) {
                            awaitPointerEvent().changes.firstOrNull { it.pressed } ?: continue

                            // 重置拖动状态
                            totalDragX.value = 0f
                            totalDragY.value = 0f
                            isDraggingHorizontally.value = false
                            // This marks whether the gesture moved the offset at all. Only such
                            // gestures are settled open or closed on release.
                            var hasTriggeredSwipe = false

                            do {
                                val event = awaitPointerEvent()
                                // The inner loop ends on the first event with no pointer pressed,
                                // which is the release.
                                val currentChange = event.changes.firstOrNull { it.pressed } ?: break

                                // This is the movement for this event only. It is added to the
                                // totals for the direction test and applied alone to the offset.
                                val dragAmount = currentChange.position - currentChange.previousPosition
                                totalDragX.value += dragAmount.x
                                totalDragY.value += dragAmount.y

                                // 判断是否是水平拖动
                                if (!isDraggingHorizontally.value) {
                                    val absX = abs(totalDragX.value)
                                    val absY = abs(totalDragY.value)
                                    // Nothing is decided until either axis passes 10px. A false
                                    // result is tested again on every event, so a drag that starts
                                    // vertical can become horizontal, but once it is true it stays
                                    // true.
                                    if (absX > 10f || absY > 10f) {
                                        // Horizontal needs X to exceed 1.5 times Y. For example,
                                        // X=12 and Y=6 gives 12 > 9, which is horizontal. X=12 and
                                        // Y=10 gives 12 > 15, which is false.
                                        isDraggingHorizontally.value = absX > absY * 1.5f
                                    }
                                }

                                // 如果是水平拖动且超过阈值，直接跟随手势移动
                                if (isDraggingHorizontally.value && abs(totalDragX.value) > horizontalDragThresholdPx) {
                                    // Consuming the change lets handlers that check consumption,
                                    // such as an enclosing scroller, treat this movement as taken.
                                    hasTriggeredSwipe = true
                                    currentChange.consume()

                                    // 简单跟随：当前偏移 + 拖动量
                                    val newOffset = (offsetX.value + dragAmount.x).coerceIn(-buttonsWidthPx, 0f)

                                    // The call is launched because snapTo cannot be called from
                                    // the restricted pointer scope.
                                    coroutineScope.launch {
                                        offsetX.snapTo(newOffset)
                                    }
                                }

                            } while (currentChange.pressed)

                            // 拖动结束后的处理：根据当前位置决定状态
                            if (hasTriggeredSwipe) {
                                // Settling runs after the finger lifts and uses whatever offset
                                // the last snap left behind.
                                coroutineScope.launch {
                                    // With 240px and 0.3, the threshold is -72. At -100 the row
                                    // opens and at -50 it closes. The same rule holds when
                                    // dragging an open row back to the right, so stopping at -80
                                    // keeps it open.
                                    val threshold = -buttonsWidthPx * swipeThreshold // 按阈值判断展开还是收起

                                    if (offsetX.value < threshold) {
                                        // 展开：滑动直接到按钮完全展示位置
                                        offsetX.animateTo(
                                            targetValue = -buttonsWidthPx,
                                            animationSpec = tween(animationDurationMs)
                                        )
                                        // This is set after the animation so that the callback
                                        // reports the final, settled state.
                                        isExpanded.value = true
                                    } else {
                                        // 收起到初始位置
                                        offsetX.animateTo(0f, animationSpec = tween(animationDurationMs))
                                        isExpanded.value = false
                                    }
                                }
                            }
                        }
                    }
                }
        ) {
            // 内容区域
            content()
        }

        // 按钮区域 - 从内容区域右边开始显示
        Box(
            modifier = Modifier
                .offset {
                    // 使用测量得到的内容宽度作为按钮偏移
                    val buttonStartX = contentWidth.value + offsetX.value
                    // The buttons start at the container width plus the offset. With a width of
                    // 1000 and an offset of -240 they start at 760, so their right edge meets the
                    // container edge exactly.
                    IntOffset(buttonStartX.roundToInt(), 0)
                }
                .width(buttonsWidth)
                .fillMaxHeight()
        ) {
            // The buttons stay composed at all times and are only moved in or out of view by the
            // offset.
            buttons()
        }
    }
}

/**
 * 便捷构造函数，简化使用方式
 */
@Composable
fun SwipeActionView(
    modifier: Modifier = Modifier,
    resetToHidden: Boolean = false,
    horizontalDragThreshold: Dp = 8.dp,
    onSwipeStateChanged: ((isExpanded: Boolean) -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
    actionButtons: List<@Composable () -> Unit>
) {
    // The width is 60dp for each button, and the remaining settings keep their defaults of 0.3 and
    // 300ms. An empty list gives a width of 0, so the clamp range becomes [0, 0] and the row never
    // opens.
    SwipeActionView(
        modifier = modifier,
        buttonsWidth = (actionButtons.size * 60).dp,
        resetToHidden = resetToHidden,
        horizontalDragThreshold = horizontalDragThreshold,
        onSwipeStateChanged = onSwipeStateChanged,
        content = content,
        buttons = {
            // 动态按钮布局 - 支持不同数量的按钮，每个按钮高度与内容一致
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Each button gets a fixed 60dp slot, matching the width passed above, with the
                // button centred in it.
                actionButtons.forEach { button ->
                    Box(
                        modifier = Modifier
                            .width(60.dp)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.Center
                    ) {
                        button()
                    }
                }
            }
        }
    )
}


// =============================================================================
// 示例和使用指南
// =============================================================================

/**
 * 使用示例 - 侧滑操作Compose组件完整示例
 */
@Composable
fun SwipeActionViewExample() {
    // This holds the label text that the state callback swaps and the content text shows.
    val swipeState = remember { mutableStateOf("收起状态") }
    // Clicks set this flag to true. It is cleared only inside the state callback, so a click while
    // the row is already hidden leaves it true until the next state change.
    val shouldReset = remember { mutableStateOf(false) }

    // The content click and both button clicks all request a reset. The callback both updates the
    // label and clears the reset flag.
    SwipeActionView(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(horizontal = 16.dp, vertical = 4.dp),
        buttonsWidth = 120.dp,
        resetToHidden = shouldReset.value,
        onSwipeStateChanged = { isExpanded ->
            swipeState.value = if (isExpanded) "展开状态" else "收起状态"
            // 状态变化时，重置触发器
            if (shouldReset.value) {
                // Clearing the flag on each state change lets the next click flip it from false to
                // true again. Without that change, the reset effect would not start again.
                shouldReset.value = false
            }
        },
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(16.dp)
                    .clickable {
                        // 点击内容区域时隐藏按钮
                        shouldReset.value = true
                    },
                contentAlignment = Alignment.CenterStart
            ) {
                // The text recomposes whenever the callback changes swipeState.
                Text(
                    text = "向左滑动查看操作按钮 - 当前状态: ${swipeState.value}\n点击内容区域可直接隐藏按钮",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        },
        buttons = {
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 编辑按钮
                Box(
                    modifier = Modifier
                        .width(60.dp)
                        .fillMaxHeight()
                        .background(Color(0xFF4CAF50))
                        .clickable {
                            // 点击按钮后隐藏侧滑区域
                            shouldReset.value = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // A click anywhere in this green 60dp box requests a reset. The icon inside
                    // only draws.
                    Icon(
                        Icons.Default.Edit,
                        contentDescription = "编辑",
                        tint = Color.White
                    )
                }

                // 删除按钮
                Box(
                    modifier = Modifier
                        .width(60.dp)
                        .fillMaxHeight()
                        .background(Color(0xFFF44336))
                        .clickable {
                            // 点击按钮后隐藏侧滑区域
                            shouldReset.value = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The red box works the same way, and together the two boxes fill the 120dp
                    // passed as buttonsWidth.
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = "删除",
                        tint = Color.White
                    )
                }
            }
        }
    )
}

/**
 * 简单列表项使用示例
 */
@Composable
fun SwipeActionViewSimpleExample() {
    // This is the same reset flag pattern as in the full example, without a state label.
    val shouldReset = remember { mutableStateOf(false) }

    // The overload is used here, so two buttons give a width of 120dp with the default threshold
    // and duration.
    SwipeActionView(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(horizontal = 16.dp, vertical = 4.dp),
        resetToHidden = shouldReset.value,
        onSwipeStateChanged = { isExpanded ->
            // 状态变化时，重置触发器
            if (shouldReset.value) {
                // Clearing the flag on each state change is what allows another click to trigger
                // a reset.
                shouldReset.value = false
            }
        },
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(16.dp)
                    .clickable {
                        // 点击内容区域时隐藏按钮
                        shouldReset.value = true
                    },
                contentAlignment = Alignment.CenterStart
            ) {
                // Tapping this content sets the reset flag through the clickable on the
                // surrounding box.
                Text(
                    text = "简化版示例，向左滑动查看操作，点击可重置",
                    fontSize = 14.sp
                )
            }
        },
        actionButtons = listOf(
            {
                // 编辑按钮
                Icon(
                    Icons.Default.Edit,
                    contentDescription = "编辑",
                    modifier = Modifier
                        .background(Color(0xFF4CAF50), RoundedCornerShape(4.dp))
                        .padding(8.dp)
                        .clickable {
                            // 点击按钮后隐藏侧滑区域
                            shouldReset.value = true
                        },
                    tint = Color.White
                )
            },
            {
                // 删除按钮
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "删除",
                    modifier = Modifier
                        .background(Color(0xFFF44336), RoundedCornerShape(4.dp))
                        .padding(8.dp)
                        .clickable {
                            // 点击按钮后隐藏侧滑区域
                            shouldReset.value = true
                        },
                    tint = Color.White
                )
            }
        )
    )
}
