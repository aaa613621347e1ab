/*
 * Shows the recommended moments feed inside a pull-to-refresh container, reading the list, a
 * has-more flag and a refreshing flag from the view model. Pulling down calls refresh(), and
 * whenever the view model reports it is not refreshing, the swipe state is told to end its
 * animations. A non-empty list becomes a lazy column with a time zone header, dividers between
 * entries and, when more pages exist, a tappable footer that calls loadMore(). An empty list falls
 * back to EmptyListView.
 */
package cn.obvalia.moments.compose.screen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import cn.obvalia.moments.R
import cn.obvalia.moments.compose.view.EmptyListView
import cn.obvalia.moments.compose.view.MomentItem
import cn.obvalia.moments.compose.view.TimeZone
import cn.obvalia.moments.compose.viewmodel.MomentRecommendListViewModel
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.indicator.RotateFishIndicator
import com.obvalia.compose.widget.swiperefresh.state.rememberSmartSwipeRefreshState

@Composable
fun RecommendMomentsScreen(
    context: Context,
    recommendListViewModel: MomentRecommendListViewModel
) {
    val items = recommendListViewModel.items.collectAsState()
    // hasMore is observed LiveData, so its value is null until the first emission; that is why the
    // footer check compares against true.
    val hasMore = recommendListViewModel.hasMore.observeAsState()

    val refreshState = rememberSmartSwipeRefreshState()
    val isRefreshing = recommendListViewModel.isRefreshing.collectAsState()
    // This runs on every recomposition while the flag is false, not only when it flips from true.
    // Both finish calls are made because one state object tracks both the refresh and the
    // load-more animations.
    if (!isRefreshing.value) {
        refreshState.finishRefresh()
        refreshState.finishLoadMore()
    }

    // isNeedLoadMore is false, so swiping up does not page. Paging happens only through the footer
    // tap below. The header indicator reads refreshFlag from the same state object the finish
    // calls update.
    SmartSwipeRefresh(
        modifier = Modifier.Companion
            .fillMaxSize()
            .background(Color.Companion.Transparent),
        isNeedLoadMore = false,
        state = refreshState,
        onRefresh = { recommendListViewModel.refresh() },
        headerIndicator = { RotateFishIndicator(flag = refreshState.refreshFlag) },
    ) {
        if (items.value.items.isNotEmpty()) {
            LazyColumn(
                modifier = Modifier.Companion
                    .fillMaxSize()
                    .background(Color.Companion.Transparent)
            ) {
                // The time zone header is only shown when there is at least one moment, because
                // the empty branch replaces the whole column.
                item {
                    TimeZone(context)
                }
                items(items = items.value.items) { item ->
                    MomentItem(context, item)
                    // Divider between entries, none after the last one
                    if (items.value.items.indexOf(item) < items.value.items.size - 1) {
                        // The divider check uses indexOf, which finds the first equal element.
                        // With 3 distinct items, indices 0 and 1 get a divider and index 2 does
                        // not. If an item equals an earlier one, it is treated as being at the
                        // earlier index, so a divider can appear after the last row.
                        Column() {
                            Divider(
                                modifier = Modifier.Companion.padding(
                                    start = dimensionResource(R.dimen.u),
                                    end = dimensionResource(R.dimen.f)
                                ),
                                color = colorResource(R.color.s),
                                thickness = dimensionResource(R.dimen.z)
                            )
                            Spacer(Modifier.Companion.height(dimensionResource(R.dimen.c)))
                        }
                    }
                }

                // A null or false value hides the footer, so it does not appear before LiveData
                // has emitted.
                if (hasMore.value == true) {
                    item {
                        // The interaction source is remembered so it survives recompositions.
                        // Passing null indication makes the tap show no ripple.
                        val interactionSource = remember { MutableInteractionSource() }
                        Row(
                            modifier = Modifier.Companion
                                .fillMaxWidth()
                                .height(dimensionResource(R.dimen.q))
                                .background(colorResource(R.color.m))
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null
                                ) {
                                    // loadMore() is called on every tap, including repeated taps
                                    // before the previous load has finished.
                                    recommendListViewModel.loadMore()
                                },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Companion.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(R.string.J),
                                fontSize = 13.sp,
                                color = colorResource(R.color.d),
                            )
                            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.v)))
                            // The arrow image has no content description, so accessibility
                            // services skip it. Its height is capped by heightIn rather than
                            // fixed, so a smaller drawable keeps its own size.
                            Image(
                                painter = painterResource(id = R.drawable.i),
                                contentDescription = null,
                                modifier = Modifier.heightIn(
                                    max = dimensionResource(
                                        id = R.dimen.e
                                    )
                                )
                            )
                        }
                    }
                }
            }
        } else {
            // The empty view receives the whole view model, so it can trigger actions on it
            // itself.
            EmptyListView(recommendListViewModel)
        }
    }
}
