/*
 * Hosts the AI classroom list screen at the router path shown: a navigation bar over a
 * swipe-refresh list whose first item is the after-class entrance and whose other items are
 * classroom cards. The view model holds all the data. The screen observes its after-class info,
 * item list and refreshing flag as Compose state, asks it for data on pull and on load-more, and
 * reloads both on every resume.
 */
package cn.obvalia.junior.appointment.aiclass

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import cn.obvalia.junior.appointment.aiclass.model.AfterClassInfo
import cn.obvalia.junior.appointment.aiclass.model.AiClassroom
import cn.obvalia.junior.appointment.aiclass.view.JuniorAiClassroomView
import com.obvalia.compose.data.DataList
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.aiclass.viewmodel.AiClassroomListViewModel
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.indicator.RotateFishIndicator
import com.obvalia.compose.widget.swiperefresh.state.rememberSmartSwipeRefreshState
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

@Route(path = "/junior_appointment/ai/class/list")
class AiClassroomListActivity : RendaVelBaseComposeActivity() {

    /**
     * Lazy, so whichever of SetComposeContent or onResume runs first creates it, and later reads
     * reuse that same reference.
     */
    private val aiClassroomViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            this,
            AiClassroomListViewModel::class.java,
            this
        )
    }

    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            // observeAsState yields null until the LiveData first emits, and the entrance treats
            // null as nothing to show.
            val aiAfterClassStatus = aiClassroomViewModel.aiAfterClassInfo.observeAsState()
            val items = aiClassroomViewModel.items.collectAsState()
            val refreshState = rememberSmartSwipeRefreshState()
            // Comparing against true lets both false and null end the indicators. This runs on
            // every recomposition while not refreshing, so the finish calls repeat each time.
            if (true != aiClassroomViewModel.isRefreshing.collectAsState().value) {
                refreshState.finishRefresh()
                refreshState.finishLoadMore()
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(id = R.color.b0)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                NavigationBar(
                    title = stringResource(id = R.string.l0),
                    titleColor = colorResource(id = R.color.l),
                    showBack = true,
                    onBackClick = remember {
                        { onBackHand: Int ->
                            // index 0 is the back button
                            if (0 == onBackHand) {
                                finish()
                            }
                        }
                    },
                )
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.K)))
                SmartSwipeRefresh(
                    state = refreshState,
                    onRefresh = remember {
                        // remember keeps one lambda across recompositions, so the refresh widget
                        // is not handed a new callback each time; a pull asks the view model for
                        // data with 0 and true.
                        suspend {
                            aiClassroomViewModel.getDataWithStatus(
                                0,
                                true
                            )
                        }
                    },
                    onLoadMore = remember {
                        suspend {
                            // Load-more makes the same call with false, and it is only offered
                            // while the current list reports hasMore.
                            aiClassroomViewModel.getDataWithStatus(0, false)
                        }
                    },
                    isNeedLoadMore = items.value.hasMore,
                    headerIndicator = { RotateFishIndicator(flag = refreshState.refreshFlag) },
                    footerIndicator = { RotateFishIndicator(flag = refreshState.loadMoreFlag) },
                ) {
                    // The entrance uses the activity as the context for RouterConstants.openUrl,
                    // and each classroom card also receives it.
                    Content(aiAfterClassStatus, this@AiClassroomListActivity, items)
                }
            }

        }
    }

    override fun supportFloatingFeedbackView(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        // Both loads run on every resume, not only the first, so returning to this screen
        // refetches the list and the latest after-class info.
        aiClassroomViewModel.getData(true)
        aiClassroomViewModel.getLatestAfterClass()
    }
}

/**
 * The list under the title: the after-class entrance first, then one card per AI classroom.
 */
@Composable
private fun Content(
    aiAfterClassStatus: State<AfterClassInfo?>,
    activity: AiClassroomListActivity,
    items: State<DataList<AiClassroom>>,
) {
    // The entrance always holds the first slot, even when it draws nothing, so cards start at
    // index one; cards have no keys and are matched by position.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            AfterClassItemContent(aiAfterClassStatus, activity)
        }
        items(items.value.items) { classroom ->
            JuniorAiClassroomView(activity, classroom)
        }
    }
}
