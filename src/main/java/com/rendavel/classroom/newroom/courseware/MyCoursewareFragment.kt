/*
 * Runs a courseware picker screen with two tabs: a paged list of recent materials, and a folder
 * browser with a stack of open folders, each folder holding its own paged state. The fragment
 * collects the view model's uiState flow and passes it to CoursewareContent, which picks the
 * active tab's list, loading, paging and error flags. User actions go back to the view model as
 * switchTab, toggleSelection, openFolder, goBackFolder, loadRecent, loadCurrentFolder and
 * loadFolderMore. The viewModel field is lateinit, so initData must run before loadData or
 * SetComposeContent reads it. Results leave only through Callback, and a one-shot flag lets at
 * most one of confirm or cancel fire.
 */
package com.rendavel.classroom.newroom.courseware

import android.app.Application
import android.os.Bundle
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.databinding.ViewDataBinding
import coil.compose.AsyncImage
import com.obvalia.compose.fragment.RendaVelBaseComposeFragment
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.indicator.RotateFishIndicator
import com.obvalia.compose.widget.swiperefresh.state.rememberSmartSwipeRefreshState
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.ContextUtil
import com.rendavel.classroom.R

/**
 * Shows the picker and reports the outcome to a Callback. Once resultDelivered is set, later
 * confirm, cancel or controller calls do nothing.
 */
class MyCoursewareFragment : RendaVelBaseComposeFragment<ViewDataBinding>() {

    /**
     * At most one of these methods runs per fragment instance. If no callback is set when a result
     * is delivered, the result is dropped but the latch is still set, so a callback attached later
     * never hears it.
     */
    interface Callback {
        fun onCancelled()
        fun onConfirmed(materials: List<CoursewareMaterial>)
    }

    companion object {
        private const val ARG_COUNT = "count"

        /**
         * The normalized count is stored in the arguments bundle under ARG_COUNT and read back in
         * initData. Creating the fragment some other way skips that normalization.
         */
        fun newInstance(count: Int): MyCoursewareFragment =
            MyCoursewareFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COUNT, normalizeCoursewareSelectCount(count))
                }
            }
    }

    /**
     * This is a plain field and is never written to the arguments, so a fragment recreated by the
     * system holds null here until setCallback is called again.
     */
    private var callback: Callback? = null

    private lateinit var viewModel: MyCoursewareViewModel
    /**
     * A one-shot latch shared by deliverConfirm and deliverCancel. It is never cleared, so each
     * instance reports exactly one outcome or none.
     */
    private var resultDelivered = false
    /**
     * True when onCreate received a saved bundle. initData passes it inverted as reset, so a
     * recreated fragment asks the view model not to reset its session.
     */
    private var restoredFromSavedState = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoredFromSavedState = savedInstanceState != null
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * Lets outside code close the picker through the same latched cancel path. The call does
     * nothing if a confirm or cancel was already delivered.
     */
    fun cancelFromController() {
        deliverCancel()
    }

    // ──────────────────────────────────────────────
    // 数据初始化
    // ──────────────────────────────────────────────

    override fun initData(): Boolean {
        // The view model comes from RendaVelViewModel.instance with the application context and
        // the host activity. The activity!! throws if the fragment is not attached when initData
        // runs.
        viewModel = RendaVelViewModel.instance(
            ContextUtil.getContext() as Application,
            activity!!,
            MyCoursewareViewModel::class.java,
            activity
        )
        // The default of 9 applies only when there is no arguments bundle at all. A bundle without
        // the key makes Bundle.getInt return 0 instead.
        val selectCount = arguments?.getInt(ARG_COUNT) ?: 9
        viewModel.initSession(count = selectCount, reset = !restoredFromSavedState)
        // The root folder label comes from a string resource and is set after initSession, so it
        // is applied to the session that was just started or kept.
        viewModel.setRootFolderName(getString(com.rendavel.classroom.R.string.e0))
        return true
    }

    override fun loadData() {
        // Only the recent tab is fetched here, and only while its list is empty. A fragment that
        // comes back with recent items already loaded does not refetch them.
        if (viewModel.uiState.value.recentList.isEmpty()) {
            viewModel.loadRecent(isRefresh = true)
        }
    }

    // ──────────────────────────────────────────────
    // Compose UI
    // ──────────────────────────────────────────────

    @Composable
    override fun SetComposeContent() {
        // collectAsState recomposes the whole screen on each new emission of uiState.
        val uiState by viewModel.uiState.collectAsState()

        GlobalTheme {
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = {
                    CoursewareHeader(
                        currentTab = uiState.currentTab,
                        onBack = ::deliverCancel,
                        onTabClick = viewModel::switchTab
                    )
                },
                bottomBar = {
                    ConfirmButton(
                        current = uiState.selectionState.values.size,
                        total = uiState.maxCount,
                        onClick = ::deliverConfirm
                    )
                },
                backgroundColor = colorResource(id = com.rendavel.classroom.R.color.u),
                content = { paddingValues ->
                    CoursewareContent(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(paddingValues),
                        state = uiState,
                        onMaterialClick = { material ->
                            if (viewModel.toggleSelection(material) == SelectionResult.LimitReached) {
                                // The toast shows only when toggleSelection reports LimitReached.
                                // maxCount is formatted into the message, read from the uiState of
                                // the last recomposition.
                                RendavelToastUtils.showLENGTH_SHORT(
                                    getString(com.rendavel.classroom.R.string.n0, uiState.maxCount)
                                )
                            }
                        },
                        onFolderClick = { folder ->
                            viewModel.openFolder(folder.id, folder.name.orEmpty())
                        },
                        onBack = viewModel::goBackFolder,
                        onRefresh = {
                            if (uiState.currentTab == CoursewareTab.RECENT) {
                                // A pull-to-refresh on the recent tab reloads from the start, and
                                // on the folder tab it reloads the folder on top of the stack.
                                viewModel.loadRecent(isRefresh = true)
                            } else {
                                viewModel.loadCurrentFolder(isRefresh = true)
                            }
                        },
                        onLoadMore = {
                            if (uiState.currentTab == CoursewareTab.RECENT) {
                                // A pull-up calls the paging method of the active tab, so the
                                // recent list and each folder page on their own.
                                viewModel.loadRecent(isRefresh = false)
                            } else {
                                viewModel.loadFolderMore()
                            }
                        },
                        onRetry = {
                            when {
                                uiState.currentTab == CoursewareTab.RECENT -> {
                                    // If the failure came from a load-more, the retry loads the
                                    // next page again (isRefresh = false) and keeps the items
                                    // already shown. Any other failure triggers a full refresh.
                                    viewModel.loadRecent(isRefresh = !uiState.recentErrorIsLoadMore)
                                }
                                else -> {
                                    // The retry reads the error kind of the folder on top of the
                                    // stack from folderStates by its id. When the stack is empty
                                    // or the folder has no entry yet, it falls back to a fresh
                                    // FolderContentState.
                                    val stackTop = uiState.folderStack.lastOrNull()
                                    val currentState = stackTop
                                        ?.let { uiState.folderStates[it.id] }
                                        ?: FolderContentState()
                                    viewModel.loadCurrentFolder(
                                        isRefresh = !currentState.errorIsLoadMore
                                    )
                                }
                            }
                        }
                    )
                }
            )
        }
    }

    // ──────────────────────────────────────────────
    // 结果投递
    // ──────────────────────────────────────────────

    private fun deliverConfirm() {
        val selected = viewModel.selectedMaterials
        // An empty confirm shows a toast and returns before the latch is set, so the user can
        // still pick items and confirm, or cancel.
        if (selected.isEmpty()) {
            RendavelToastUtils.showLENGTH_SHORT(
                getString(com.rendavel.classroom.R.string.m0)
            )
            return
        }
        if (!resultDelivered) {
            resultDelivered = true
            // The latch is set before the callback runs, so a second tap made during or after the
            // callback cannot deliver the result twice.
            callback?.onConfirmed(selected)
        }
    }

    /**
     * Both the header's back action and cancelFromController go through here, sharing the latch
     * with deliverConfirm.
     */
    private fun deliverCancel() {
        if (!resultDelivered) {
            resultDelivered = true
            callback?.onCancelled()
        }
    }
}

/**
 * Draws the bottom confirm bar. The first background and the padding make a 9dp frame in the page
 * color. Height 52dp with a 26dp corner radius (half of 52) turns the gradient into a full pill.
 * Setting indication to null removes the ripple.
 */
@Composable
internal fun ConfirmButton(
    current: Int,
    total: Int,
    onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.u))
            .padding(horizontal = 10.dp, vertical = 9.dp)
            .height(52.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        colorResource(R.color.w),
                        colorResource(R.color.x),
                    )
                )
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Formats the selected count and the limit into one label, for example current 3 and total
        // 9.
        Text(
            text = stringResource(R.string.Z, current, total),
            color = colorResource(R.color.E),
            fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/**
 * Turns the shared ui state into one view of the active tab. The recent tab never shows folders.
 * The folder tab reads the top folder's FolderContentState, and falls back to an empty default
 * when the stack is empty or the folder has not been loaded.
 */
@Composable
internal fun CoursewareContent(
    modifier: Modifier,
    state: MyCoursewareUiState,
    onMaterialClick: (CoursewareMaterial) -> Unit,
    onFolderClick: (CoursewareFolder) -> Unit,
    onBack: () -> Unit,
    onRefresh: suspend () -> Unit,
    onLoadMore: suspend () -> Unit,
    onRetry: () -> Unit,
) {
    val refreshState = rememberSmartSwipeRefreshState()
    val currentFolderId = state.folderStack.lastOrNull()
    // Folder states are keyed by the id of the stack's top node. A missing entry falls back to a
    // default state rather than null.
    val currentFolderState = currentFolderId?.let { state.folderStates[it.id] } ?: FolderContentState()
    val recentSelected = state.currentTab == CoursewareTab.RECENT
    val items = if (recentSelected) {
        state.recentList
    } else {
        currentFolderState.materials
    }
    val folders = if (recentSelected) {
        emptyList()
    } else {
        currentFolderState.folders
    }
    val isLoading = if (recentSelected) {
        state.recentLoading
    } else {
        currentFolderState.loading
    }
    val hasMore = if (recentSelected) {
        state.recentHasMore
    } else {
        currentFolderState.hasMore
    }
    val hasError = if (recentSelected) {
        state.recentError
    } else {
        currentFolderState.error
    }
    val isLoadMoreError = if (recentSelected) {
        state.recentErrorIsLoadMore
    } else {
        currentFolderState.errorIsLoadMore
    }

    // Keyed on isLoading, this effect re-runs each time loading starts or stops. When loading
    // turns false it ends both the refresh and the load-more indicators, because the code does not
    // track which gesture started the load. It also runs once on first composition if nothing is
    // loading.
    LaunchedEffect(isLoading) {
        if (!isLoading) {
            refreshState.finishRefresh()
            refreshState.finishLoadMore()
        }
    }

    Box(
        modifier = modifier
            .background(colorResource(R.color.u)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The full-page retry replaces the list only when the load failed and nothing at all is
        // shown. If some items are shown, the error stays inside the list, which
        // CoursewareContentSlot receives through hasError and isLoadMoreError.
        if (hasError && items.isEmpty() && folders.isEmpty()) {
            RetryContent(onRetry = onRetry)
        } else {
            SmartSwipeRefresh(
                modifier = Modifier.fillMaxSize(),
                onRefresh = onRefresh,
                onLoadMore = onLoadMore,
                state = refreshState,
                isNeedLoadMore = hasMore || (hasError && isLoadMoreError),
                headerIndicator = {
                    RotateFishIndicator(refreshState.refreshFlag)
                },
                footerIndicator = {
                    RotateFishIndicator(refreshState.loadMoreFlag)
                }
            ) {
                // The slot gets the per-tab lists and flags chosen above, so it does not need to
                // know which tab is active.
                CoursewareContentSlot(
                    state,
                    onBack,
                    folders,
                    onFolderClick,
                    items,
                    onMaterialClick,
                    hasError,
                    onRetry,
                    isLoadMoreError,
                    isLoading,
                ).Content()
            }

            // The centered spinner covers only the first load, when both lists are empty. Later
            // loads show only the swipe header and footer indicators.
            if (isLoading && items.isEmpty() && folders.isEmpty()) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(32.dp),
                    color = colorResource(R.color.d),
                )
            }
        }
    }
}

@Composable
internal fun CoursewareHeader(
    currentTab: CoursewareTab,
    onBack: () -> Unit,
    onTabClick: (CoursewareTab) -> Unit,
) {
    // The header stacks the navigation bar over the tab switcher, both on a two-color gradient.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        colorResource(R.color.d),
                        colorResource(R.color.e),
                    )
                )
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            NavigationBar(
                title = stringResource(R.string.p0),
                titleColor = colorResource(R.color.E),
                titleSize = 24.sp,
                titleFontWeight = FontWeight.ExtraBold,
                backIcon = R.drawable.C,
                showBack = true,
                immersion = false,
                backgroundColor = colorResource(R.color.c),
                onBackClick = { clickType ->
                    if (clickType == 0) {
                        // Only clickType 0 is treated as back. Any other value NavigationBar
                        // reports is ignored.
                        onBack()
                    }
                },
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(17.dp))
                .background(colorResource(R.color.E))
                .padding(4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each tab gets weight 1f, so the two tabs split the rounded row equally. Clicking a
            // tab forwards its enum value to onTabClick.
            CoursewareTabItem(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.i0),
                selected = currentTab == CoursewareTab.RECENT,
                onClick = { onTabClick(CoursewareTab.RECENT) },
            )
            CoursewareTabItem(
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.e0),
                selected = currentTab == CoursewareTab.GROUPS,
                onClick = { onTabClick(CoursewareTab.GROUPS) },
            )
        }
    }
}

/**
 * A selected tab is drawn by recoloring the label and adding a 52x4dp underline at the bottom
 * center of the tab.
 */
@Composable
private fun CoursewareTabItem(
    modifier: Modifier,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }

    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = colorResource(if (selected) R.color.w else R.color.f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .width(52.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(colorResource(R.color.w))
            )
        }
    }
}

@Composable
internal fun EmptyContent() {
    // Centered placeholder text with 45dp of vertical padding.
    Text(
        text = stringResource(R.string.a0),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 45.dp),
        color = colorResource(R.color.n),
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * The folder glyph is two rounded rectangles. The tab is 17x8dp at x = 2dp, y = 0. The body is
 * 37x27dp from y = 5dp and fills the 32dp canvas (5 + 27). The body is drawn second, so it covers
 * the tab's lower 3dp and leaves 5dp of tab visible.
 */
@Composable
private fun FolderIcon() {
    val folderTopColor = colorResource(R.color.z)
    val folderBodyColor = colorResource(R.color.y)
    Canvas(modifier = Modifier.size(width = 37.dp, height = 32.dp)) {
        drawRoundRect(
            color = folderTopColor,
            topLeft = androidx.compose.ui.geometry.Offset(2.dp.toPx(), 0f),
            size = Size(17.dp.toPx(), 8.dp.toPx()),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(5.dp.toPx(), 5.dp.toPx()),
        )
        drawRoundRect(
            color = folderBodyColor,
            topLeft = androidx.compose.ui.geometry.Offset(0f, 5.dp.toPx()),
            size = Size(37.dp.toPx(), 27.dp.toPx()),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(5.dp.toPx(), 5.dp.toPx()),
        )
    }
}

/**
 * Shows the path of open folders and a back chip. Names are joined with " / ", so a stack named A
 * then B reads "A / B", cut to one line with an ellipsis.
 */
@Composable
internal fun FolderPathRow(
    stack: List<CoursewareFolderNode>,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = stack.joinToString(" / ") { it.name },
            modifier = Modifier.weight(1f),
            color = colorResource(R.color.l),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Going back is allowed only deeper than the root, so with a single stack entry the chip
        // is dimmed to 0.72 alpha and gets no click handler.
        val enabled = stack.size > 1
        val textModifier = Modifier
            .alpha(if (enabled) 1f else 0.72f)
            .clip(RoundedCornerShape(14.dp))
            .background(if (enabled) colorResource(R.color.s) else colorResource(R.color.u))
            .then(
                if (enabled) {
                    Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onClick
                    )
                } else {
                    Modifier
                }
            )
            .padding(horizontal = 11.dp, vertical = 6.dp)
        Text(
            text = stringResource(R.string.X),
            modifier = textModifier,
            color = colorResource(if (enabled) R.color.d else R.color.p),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * A folder row with its icon, name, a meta line and a trailing glyph.
 */
@Composable
internal fun FolderRow(
    folder: CoursewareFolder,
    onClick: () -> Unit,
) {
    // Uses modifyTimeSec when it is positive and otherwise createTimeSec. With modifyTimeSec 0,
    // the creation time is formatted instead.
    val metaTime = formatCoursewareTime(
        folder.modifyTimeSec.takeIf { it > 0 } ?: folder.createTimeSec
    )
    val shape = RoundedCornerShape(14.dp)
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(63.dp)
            .clip(shape)
            .background(
                Brush.linearGradient(
                    colors = listOf(colorResource(R.color.D), colorResource(R.color.C))
                )
            )
            .border(1.dp, colorResource(R.color.t), shape)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        FolderIcon()
        Spacer(modifier = Modifier.width(10.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = folder.name.orEmpty(),
                color = colorResource(R.color.i),
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When the formatted time is blank, the meta line falls back to a count-only string,
            // and no empty time slot is shown.
            Text(
                text = if (metaTime.isBlank()) {
                    stringResource(R.string.b0, folder.materialCount)
                } else {
                    stringResource(R.string.c0, folder.materialCount, metaTime)
                },
                color = colorResource(R.color.o),
                fontSize = 11.sp,
            )
        }
        Text(
            text = stringResource(R.string.Y),
            color = colorResource(R.color.p),
            fontSize = 24.sp,
        )
    }
}

@Composable
internal fun HintLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 2.dp),
        color = colorResource(R.color.l),
        fontSize = 12.sp,
    )
}

/**
 * Square card for one material. aspectRatio(1f) makes the height equal to the grid cell's width.
 * The 3dp border and the filled badge appear only when selected. Clicks go to onClick with no
 * ripple.
 */
@Composable
internal fun MaterialCard(
    material: CoursewareMaterial,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(13.dp)
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(shape)
            .background(colorResource(R.color.E))
            .then(
                if (selected) {
                    Modifier.border(3.dp, colorResource(R.color.w), shape)
                } else {
                    Modifier
                }
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The preview is cropped to fill the square. The material name, or an empty string when it
        // is null, is used as the content description.
        AsyncImage(
            model = material.previewUrl,
            contentDescription = material.name.orEmpty(),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(6.dp)
                .size(20.dp)
                .clip(CircleShape)
                .background(colorResource(if (selected) R.color.w else R.color.r)),
            contentAlignment = Alignment.Center,
        ) {
            // An unselected badge is an empty circle in a different color, so only the selected
            // state shows a mark.
            Text(
                text = if (selected) stringResource(R.string.o0) else "",
                color = colorResource(R.color.E),
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

@Composable
private fun RetryButton(onRetry: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    Text(
        text = stringResource(R.string.l0),
        modifier = Modifier
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onRetry
            )
            .padding(12.dp),
        color = colorResource(R.color.d),
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun RetryContent(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.g0),
            color = colorResource(R.color.l),
            fontSize = 13.sp,
        )
        RetryButton(onRetry = onRetry)
    }
}

@Composable
internal fun RetryMoreRow(
    onRetry: () -> Unit,
    isLoadMoreError: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (isLoadMoreError) {
                // A load-more failure gets its own message. Any other error reuses the full-page
                // error text.
                stringResource(R.string.h0)
            } else {
                stringResource(R.string.g0)
            },
            color = colorResource(R.color.l),
            fontSize = 12.sp,
        )
        RetryButton(onRetry = onRetry)
    }
}

@Composable
internal fun SectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        color = colorResource(R.color.n),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}
