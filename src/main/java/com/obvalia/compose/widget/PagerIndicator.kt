/*
 * Draws a 48dp-high title header. A single title is shown as plain text, and two or more titles
 * become a TabRow with a thin, fixed-width underline under the selected tab. The selected index is
 * remembered state inside the composable. A tap updates that state first and then reports the new
 * index through onClick. Nothing is drawn inside the header when titles is empty.
 */
package com.obvalia.compose.widget

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvalia.compose.utils.statusBarHeightDP

/**
 * The number of titles decides the layout: one gives static text, two or more give tabs. The
 * selected position is not a parameter, so callers learn about it only through onClick and cannot
 * set it from outside.
 */
@Composable
fun PagerIndicator(
    titles: Array<String>,
    selectedTextColor: Color,
    unselectedTextColor: Color,
    indicatorColor: Color,
    topPadding: Dp = 0.dp,
    includeStatusBar: Boolean = true,
    onClick: ((index: Int) -> Unit)? = null,
) {
    // With includeStatusBar false all padding is zero, so topPadding has no effect. With it true,
    // topPadding is applied to start and end, and the top clears the status bar height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = if (includeStatusBar) topPadding else 0.dp,
                top = if (includeStatusBar) statusBarHeightDP.dp else 0.dp,
                end = if (includeStatusBar) topPadding else 0.dp,
                bottom = 0.dp
            )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp), contentAlignment = Alignment.Center
        ) {
            // A single title has no selectable state and is drawn in unselectedTextColor at 18sp,
            // larger than the 16sp tab labels.
            if (titles.size == 1) {
                Text(
                    text = titles[0],
                    color = unselectedTextColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight(500)
                )
            } else if (titles.size >= 2) {
                // remember has no key, so the index survives recomposition even when titles
                // changes.
                var selectIndex by remember {
                    mutableStateOf(0)
                }
                // Clamps the index when titles shrinks, so tabPositions[selectIndex] below stays
                // in range. For example, index 3 with a new list of two titles becomes 1.
                if (selectIndex >= titles.size) {
                    selectIndex = titles.size - 1
                }
                // TabRow splits its width equally among tabs, so the centring offset taken from
                // the first tab fits every tab. For a 120dp tab at left 0, the target is 0 + 60 −
                // 32 = 28dp.
                TabRow(
                    selectedTabIndex = selectIndex,
                    backgroundColor = Color.White,
                    indicator = { tabPositions ->
                        val indicatorWidth = 64.dp
                        // Centres the fixed-width indicator inside a tab; tabIndicatorOffset then shifts it to the selected tab
                        val indicatorOffset by animateDpAsState(
                            targetValue = tabPositions[0].left + (tabPositions[0].width / 2 - indicatorWidth / 2),
                            animationSpec = tween(250, easing = FastOutSlowInEasing)
                        )

                        TabRowDefaults.Indicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentSize(Alignment.BottomStart)
                                .offset(x = indicatorOffset)
                                .width(indicatorWidth)
                                .tabIndicatorOffset(tabPositions[selectIndex]),
                            height = 1.dp,
                            color = indicatorColor
                        )
                    },
                    divider = {}
                ) {
                    // Tabs are created in titles order, so each tab's index matches its position
                    // in tabPositions.
                    titles.forEachIndexed { index, title ->
                        Tab(
                            selected = selectIndex == index,
                            onClick = {
                                selectIndex = index
                                if (onClick != null) {
                                    // selectIndex was just set to index, so this reports the
                                    // tapped tab's index.
                                    onClick(selectIndex)
                                }
                            },
                            text = {
                                Text(
                                    text = title,
                                    color = if (selectIndex == index) selectedTextColor else unselectedTextColor,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight(500)
                                )
                            }
                        )
                    }
                }
            }
        }
    }
}
