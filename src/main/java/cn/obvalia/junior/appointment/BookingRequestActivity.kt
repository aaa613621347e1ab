/*
 * Shows a filterable, pull-to-refresh, load-more list of booking requests and lets requests with
 * status 1 be cancelled after a confirmation dialog. The view model's items and isRefreshing state
 * drive the Compose tree, and gestures go back as calls to refresh, loadMore, setStatusFilter and
 * cancelBookingRequest. initData starts the first refresh, and registerListeners must be in place
 * to see the cancel result, which patches the matching item to status 5 locally rather than
 * reloading the list. BookingRequestCard draws each row, turning the numeric status, bookingType
 * and reason codes into colours, labels and the optional action on the right.
 */
package cn.obvalia.junior.appointment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cydevex.util.GeneralTimeUtil
import cn.obvalia.junior.appointment.model.BookingRequest
import cn.obvalia.junior.appointment.viewmodel.BookingRequestViewModel
import coil.compose.AsyncImage
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.PagerIndicator
import com.obvalia.compose.widget.ShadowView
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.indicator.RefreshHeader
import com.obvalia.compose.widget.swiperefresh.state.rememberSmartSwipeRefreshState
import com.obvalia.utils.TimeUtil
import kotlinx.coroutines.launch

/**
 * The path is the routing key other modules use to open this screen, so changing it breaks every
 * navigation call that names it.
 */
@Route(
    name = "请求预约列表",
    path = "/junior_appointment/request/appointment/list/activity"
)
class BookingRequestActivity() : RendaVelBaseComposeActivity() {
    /**
     * Built on first access by either the Compose content or the lifecycle hooks, so initData,
     * registerListeners and the UI all share one instance and one list state.
     */
    val viewModel: BookingRequestViewModel by lazy{
        BookingRequestViewModel()
    }
    /**
     * Reads both state streams once per composition; every change to the list or the refreshing
     * flag recomposes this tree.
     */
    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            val uiState = viewModel.items.collectAsState()
            val isRefreshing = viewModel.isRefreshing.collectAsState()
            val smartSwipeRefreshState = rememberSmartSwipeRefreshState()
            val scope = rememberCoroutineScope()
            // Keyed on the refreshing value, so the effect restarts each time the flag flips and
            // keeps the swipe widget's spinner in step with loads started elsewhere, such as the
            // initial refresh from initData.
            LaunchedEffect(isRefreshing.value) {
                smartSwipeRefreshState.syncRefreshState(isRefreshing)
            }
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The bar reports which of its buttons was tapped; only index 0 (the back arrow)
                // is handled, and any other index is ignored.
                NavigationBar(
                    title = getString(R.string.q),
                    titleColor = Color.Black,
                    backgroundColor = Color.White,
                    titleFontWeight = FontWeight.SemiBold,
                    showBack = true
                ) { index ->
                    if (index == 0) {
                        onBackPressed()
                    }
                }
                // The three tab titles map to filter indexes 0, 1 and 2 in this order, and that
                // index is passed unchanged to setStatusFilter, so reordering the titles changes
                // which filter each tab applies.
                PagerIndicator(
                    titles = arrayOf(
                        stringResource(R.string.a),
                        stringResource(R.string.y),
                        stringResource(R.string.B)
                    ),
                    selectedTextColor = colorResource(R.color.H),
                    unselectedTextColor = colorResource(R.color.l),
                    indicatorColor = colorResource(R.color.H),
                    onClick = { index ->
                        scope.launch {
                            viewModel.setStatusFilter(index)
                        }
                    }
                )

                // Load-more is offered only while the current page state reports hasMore; refresh
                // and load-more both hand off to the view model, which updates the same items
                // state this block reads.
                SmartSwipeRefresh(
                    state = smartSwipeRefreshState,
                    isNeedLoadMore = uiState.value.hasMore,
                    onRefresh = { viewModel.refresh() },
                    onLoadMore = { viewModel.loadMore() },
                    headerIndicator = {
                        RefreshHeader(smartSwipeRefreshState.refreshFlag)
                    }
                ) {
                    val items = uiState.value.items
                    // With no items and no refresh running, nothing is drawn inside the refresh
                    // container, so an empty result shows a blank area rather than a list.
                    if (items.isNotEmpty() || isRefreshing.value) {
                        LazyColumn {
                            // Keys are the request ids, which lets Compose keep each row's
                            // remembered state across updates such as the status-5 patch; Compose
                            // requires keys to be unique within the list, so duplicate ids from
                            // the view model would fail at layout.
                            items(
                                items = items,
                                key = {
                                    it.id
                                },
                                itemContent = {
                                    BookingRequestCard(it)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays out one request as a card with three rows: creation time and status badge, teacher
     * avatar with name and booked time, then booking type tag and a status-dependent action or
     * note.
     */
    @Composable
    fun BookingRequestCard(
        bookingRequest: BookingRequest
    ) {
        ShadowView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, end = 12.dp, top = 4.dp)
                .clip(RoundedCornerShape(15.dp)),
            color = colorResource(R.color.b),
            offsetY = 8.dp,
            elevation = 20.dp
        ) {
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(15.dp))
                    .background(Color.White)
                    .padding(horizontal = 20.dp, vertical = 15.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // createTime is multiplied by 1000 before formatting, so it is read as seconds
                    // and turned into milliseconds; for example 1_700_000_000 becomes
                    // 1_700_000_000_000. The Long literal keeps the product from overflowing an
                    // Int.
                    Text(
                        text = GeneralTimeUtil.generalTime(bookingRequest.createTime * 1000L),
                        color = colorResource(R.color.l),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // Badge background has only three variants: status 1, status 2, and one shared
                    // colour for every other value.
                    Box(
                        modifier = Modifier
                            .background(
                                colorResource(
                                    when (bookingRequest.status) {
                                        1 -> R.color.L
                                        2 -> R.color.y
                                        else -> R.color.D
                                    }
                                ),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label covers statuses 1 to 6 with their own strings and falls back
                        // to one default string for any other code, while the text colour again
                        // distinguishes only 1, 2 and the rest.
                        Text(
                            text = getString(
                                when (bookingRequest.status) {
                                    1 -> R.string.y
                                    2 -> R.string.u
                                    3 -> R.string.z
                                    4 -> R.string.w
                                    5 -> R.string.v
                                    6 -> R.string.x
                                    else -> R.string.A
                                }
                            ),
                            color = colorResource(
                                when (bookingRequest.status) {
                                    1 -> R.color.C
                                    2 -> R.color.n
                                    else -> R.color.r
                                }
                            ),
                            fontSize = 10.sp
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // No placeholder or error image is set, so a null or failing avatar URL leaves
                    // the 40 dp circle empty.
                    AsyncImage(
                        model = bookingRequest.teacherAvatar,
                        contentDescription = null,
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(20.dp))
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // A null teacherName falls back to a fixed string, so the row never shows
                        // the literal "null".
                        Text(
                            text = bookingRequest.teacherName
                                ?: getString(R.string.D),
                            color = colorResource(R.color.l),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // stamp is also seconds, scaled to milliseconds the same way as
                        // createTime, and appended after a fixed prefix string.
                        Text(
                            text = getString(R.string.E) +
                                GeneralTimeUtil.generalTime(bookingRequest.stamp * 1000L),
                            color = colorResource(R.color.t),
                            fontSize = 14.sp
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Background and border both single out bookingType 2; types 1 and any other
                    // value share the default styling, although the label text below tells 1, 2
                    // and others apart.
                    Box(
                        modifier = Modifier
                            .background(
                                color = colorResource(
                                    when (bookingRequest.bookingType) {
                                        2 -> R.color.A
                                        else -> R.color.F
                                    }
                                ),
                                shape = RoundedCornerShape(4.dp)
                            )
                            .border(
                                width = 0.5.dp,
                                color = colorResource(
                                    when (bookingRequest.bookingType) {
                                        2 -> R.color.m
                                        else -> R.color.v
                                    }
                                ),
                                shape = RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = getString(
                                when (bookingRequest.bookingType) {
                                    1 -> R.string.G
                                    2 -> R.string.F
                                    else -> R.string.H
                                }
                            ),
                            color = colorResource(
                                when (bookingRequest.bookingType) {
                                    2 -> R.color.m
                                    else -> R.color.t
                                }
                            ),
                            fontSize = 12.sp,
                        )
                    }
                    Spacer(modifier = Modifier.weight(1f))
                    // Only status 1 gets a tappable action; statuses 2 and 3 get a read-only note,
                    // and every other status leaves the right side of the row empty.
                    if (bookingRequest.status == 1) {
                        // Cancelling asks for confirmation in a dialog first
                        val interactionSource = remember {
                            MutableInteractionSource()
                        }
                        // A remembered interaction source with a null indication makes the tap
                        // register without a ripple effect.
                        Box(
                            modifier = Modifier
                                .background(
                                    colorResource(R.color.b0),
                                    shape = RoundedCornerShape(15.dp)
                                )
                                .border(
                                    width = 0.5.dp,
                                    color = colorResource(R.color.v),
                                    shape = RoundedCornerShape(15.dp)
                                )
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null
                                ) {
                                    // The message takes two arguments: the formatted date with its
                                    // weekday name in parentheses, and the time as HH:mm, both
                                    // built from the same stamp scaled to milliseconds.
                                    SimpleAlert.Builder(this@BookingRequestActivity)
                                        .setTitle(getString(com.obvalia.base.appointment.R.string.D))
                                        .setMessage(
                                            getString(
                                                com.obvalia.base.appointment.R.string.C,
                                                TimeUtil.formatDate(TimeUtil.toDate(bookingRequest.stamp * 1000L)) + "(" +
                                                        ScheduleTimeUtils.getWeekdayName(
                                                            this@BookingRequestActivity,
                                                            bookingRequest.stamp * 1000L
                                                        ) + ")",
                                                TimeUtil.formatTime(bookingRequest.stamp * 1000, "HH:mm")
                                            )
                                        )
                                        .setCancelText(getString(com.obvalia.base.appointment.R.string.A))
                                        .setConfirmText(getString(com.obvalia.base.appointment.R.string.B))
                                        .setOnSimpleAlert { status ->
                                            when (status) {
                                                // Only confirm starts the cancel request; the cancel
                                                // button or any other close of the dialog leaves the
                                                // item untouched. The list updates later, when the
                                                // view model reports the cancelled id.
                                                SimpleAlert.SimpleAlertStatus.kConfirm -> {
                                                    viewModel.cancelBookingRequest(bookingRequest.id)
                                                }

                                                else -> {}
                                            }
                                        }.show()
                                }
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = getString(R.string.o),
                                color = colorResource(R.color.r),
                                fontSize = 14.sp
                            )
                        }
                    } else if (bookingRequest.status == 2 || bookingRequest.status == 3) {
                        // Status 2 always shows one fixed note, while status 3 picks its note from
                        // reason: 1 and 2 have their own strings, and any other reason, including
                        // unknown codes, gets the third.
                        val bottomText = if (bookingRequest.status == 2) {
                            getString(R.string.C)
                        } else {
                            when (bookingRequest.reason) {
                                1 -> getString(R.string.r)
                                2 -> getString(R.string.s)
                                else -> getString(R.string.t)
                            }
                        }
                        // The note colour is chosen by status, so a status-2 note and a status-3
                        // note are coloured differently even when both appear in the same list.
                        Text(
                            text = bottomText,
                            color = colorResource(
                                when (bookingRequest.status) {
                                    2 -> R.color.n
                                    3 -> R.color.C
                                    else -> R.color.t
                                }
                            ),
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }

    /**
     * Starts the first load before the base class finishes its own setup; the returned value is
     * whatever the base implementation decides.
     */
    override fun initData(): Boolean {
        viewModel.refresh()
        return super.initData()
    }

    /**
     * Observed with the activity as lifecycle owner, so results are delivered only while the
     * screen is active and the observer is removed when it is destroyed.
     */
    override fun registerListeners() {
        // The emitted value is the cancelled request's id. Only items whose id matches are copied
        // with status 5, and every other field is kept. A status-5 card then shows the status-5
        // label and no cancel button, with no reload from the server.
        viewModel.cancelBookingRequest.observe(this) { id ->
            viewModel.updateItem(filter = { it.id == id }, callback = { it.copy(status = 5) })
        }
    }
}
