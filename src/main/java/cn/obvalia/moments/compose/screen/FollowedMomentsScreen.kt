/*
 * Shows the followed-moments feed as a pull-to-refresh list backed by the view model's state
 * flows. Pulling down calls refresh and pulling up calls loadMore. When isRefreshing reads false,
 * both indicators are closed. The items state chooses between a lazy list and an empty view.
 * Loading more is offered only while hasMore is true.
 */
package cn.obvalia.moments.compose.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import cn.obvalia.moments.R
import cn.obvalia.moments.compose.view.EmptyListView
import cn.obvalia.moments.compose.view.MomentItem
import cn.obvalia.moments.compose.view.TimeZone
import cn.obvalia.moments.compose.viewmodel.MomentFollowedListViewModel
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.indicator.RotateFishIndicator
import com.obvalia.compose.widget.swiperefresh.state.rememberSmartSwipeRefreshState

@Composable
fun FollowedMomentsScreen(
    context: Context,
    followedListViewModel: MomentFollowedListViewModel,
) {
    // Collecting as state makes the screen recompose on each emission; its value carries both the
    // moment list and the hasMore flag.
    val dataList = followedListViewModel.items.collectAsState()
    val refreshState = rememberSmartSwipeRefreshState()
    // Runs on every recomposition in which isRefreshing is false, not only when it changes. One
    // flag therefore closes both the header and footer indicators, whichever gesture started the
    // request.
    if (!followedListViewModel.isRefreshing.collectAsState().value) {
        refreshState.finishRefresh()
        refreshState.finishLoadMore()
    }
    SmartSwipeRefresh(
        Modifier
            .fillMaxSize()
            .background(Color.Transparent),
        {
            //下拉刷新
            followedListViewModel.refresh()
        }, {
            //上拉加载
            followedListViewModel.loadMore()
        }, refreshState,
        isNeedLoadMore = dataList.value.hasMore,
        headerIndicator = {
            RotateFishIndicator(refreshState.refreshFlag)
        },
        footerIndicator = {
            RotateFishIndicator(refreshState.loadMoreFlag)
        }) {
        // A non-empty list builds the lazy column; zero items shows the empty view instead.
        if (dataList.value.items.size > 0) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Transparent)
            ) {
                // The time header is the first lazy item, so the column holds one more item than
                // there are moments.
                item {
                    TimeZone(context)
                }

                val podcasts = dataList.value.items
                items(podcasts.size) { index ->
                    val podcast = podcasts[index]
                    MomentItem(context, podcast)
                    // The position comes from indexOf, which returns the first equal element's
                    // index. With three moments, indices 0 and 1 get a divider and index 2 does
                    // not.
                    if (dataList.value.items.indexOf(podcast)
                        < dataList.value.items.size - 1
                    ) {
                        // Each divider is followed by a spacer; both sit below the moment they
                        // follow.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Divider(
                                modifier = Modifier.padding(
                                    start = dimensionResource(
                                        id = R.dimen.u
                                    ),
                                    end = dimensionResource(id = R.dimen.f)
                                ),
                                color = colorResource(
                                    id = R.color.s
                                ),
                                thickness = dimensionResource(
                                    id = R.dimen.z
                                ),
                                startIndent = 0.dp
                            )
                            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.c)))
                        }
                    }
                }

            }
        } else {
            // Receives the view model itself rather than a value from the list state.
            EmptyListView(followedListViewModel)
        }
    }
}
