/*
 * Shows a row of text tabs above a horizontal pager, with both driven by one pager state so that
 * the selected tab and the visible page stay in step. Tapping a tab starts an animated scroll in a
 * coroutine scope tied to the composition. Swiping the pager changes the current page, which
 * recolors the titles and moves the indicator. The page count comes from the titles list, and the
 * caller's content lambda draws each page by its index.
 */
package com.obvalia.compose.widget.pageindicator

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.rememberPagerState
import com.obvalia.compose.R
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
@Composable
fun PageIndicator(
    modifier: Modifier = Modifier,
    titles: List<String>,
    tabRowModifier: Modifier = Modifier,
    textSize: TextUnit = 20.sp,
    textSelectedColor: Color = colorResource(id = R.color.q),
    textColorUnSelected: Color = colorResource(id = R.color.c),
    backgroundColor: Color = colorResource(id = R.color.r),
    contentColor: Color = colorResource(id = R.color.q),
    indicatorHeight: Dp = dimensionResource(id = R.dimen.a),
    indicatorWidth: Dp = dimensionResource(id = R.dimen.e),
    tabRowFooter: @Composable() (() -> Unit)? = null,
    content: @Composable() PagerScope.(page: Int) -> Unit,
) {
    // The page count is read from titles.size, so the title at index i labels page i.
    val state = rememberPagerState(pageCount = titles.size)
    // animateScrollToPage is a suspend call, and click handlers are not, so it needs a scope that
    // is cancelled when this composable leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    Column(modifier = modifier) {
        // The tab row has no selection state of its own. It reads state.currentPage, so a swipe
        // and a tap both update the highlight in the same way.
        TabRow(
            selectedTabIndex = state.currentPage,
            modifier = tabRowModifier,
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            indicator = { tabPositions ->
                Box(
                    modifier = Modifier
                        .tabIndicatorOffset(tabPositions[state.currentPage])
                        .wrapContentWidth()
                        .height(indicatorHeight),
                    contentAlignment = Alignment.Center
                ) {
                    // The outer box takes the selected tab's offset and full width, and
                    // wrapContentWidth with Center keeps this bar at indicatorWidth. For example,
                    // a 120dp tab with a 24dp bar places the bar 48dp from the tab's left edge.
                    Box(
                        Modifier
                            .width(indicatorWidth)
                            .height(indicatorHeight)
                            .background(contentColor)
                    )
                }
            },
            divider = {}
        ) {
            // Tabs are emitted in list order, so each tab's position matches its page index.
            titles.forEachIndexed { index, title ->
                Tab(
                    modifier = Modifier
                        .height(dimensionResource(id = R.dimen.d)),
                    selected = state.currentPage == index,
                    onClick = {
                        coroutineScope.launch {
                            // This only starts the animation. currentPage updates as the pager
                            // moves, and that in turn reselects the tab.
                            state.animateScrollToPage(index)
                        }
                    },
                    text = {
                        Text(
                            text = title,
                            color = if (state.currentPage == index) {
                                // The color is re-evaluated on each recomposition, so it follows
                                // currentPage during a swipe as well as after a tap.
                                textSelectedColor
                            } else {
                                textColorUnSelected
                            },
                            fontSize = textSize
                        )
                    },
                    // Swallows press interactions so the tab shows no press feedback
                    interactionSource = remember {
                        // Any interaction that is not a press is forwarded into a shared flow
                        // holding up to 16 buffered events. Because the oldest events are dropped
                        // on overflow, tryEmit never fails for lack of space.
                        object : MutableInteractionSource {
                            override val interactions = MutableSharedFlow<Interaction>(
                                extraBufferCapacity = 16,
                                onBufferOverflow = BufferOverflow.DROP_OLDEST,
                            )

                            override suspend fun emit(interaction: Interaction) {
                                if (interaction !is PressInteraction) {
                                    interactions.emit(interaction)
                                }
                            }

                            override fun tryEmit(interaction: Interaction): Boolean {
                                if (interaction !is PressInteraction) {
                                    return interactions.tryEmit(interaction)
                                }
                                // A discarded press still reports success, so the caller treats it
                                // as delivered.
                                return true
                            }
                        }
                    },
                )
            }
        }
        // The optional footer sits between the tab row and the pager. Nothing is drawn when it is
        // null.
        tabRowFooter?.invoke()
        // Column measures its children in order, so fillMaxSize here takes the height that is left
        // below the tabs and footer. The PagerScope receiver is passed through to the caller's
        // content.
        HorizontalPager(
            state = state,
            modifier = Modifier.fillMaxSize(),
            content = { pageIndex ->
                content.invoke(this, pageIndex)
            }
        )
    }
}
