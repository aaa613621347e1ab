package com.rendavel.classroom.newroom.courseware

import android.app.Application
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.databinding.ViewDataBinding
import com.obvalia.compose.fragment.RendaVelBaseComposeFragment
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.ContextUtil

class MyCoursewareFragment : RendaVelBaseComposeFragment<ViewDataBinding>() {

    /**
     * At most one of these methods is called, once per fragment instance.
     */
    interface Callback {
        fun onCancelled()
        fun onConfirmed(materials: List<CoursewareMaterial>)
    }

    companion object {
        private const val ARG_COUNT = "count"

        fun newInstance(count: Int): MyCoursewareFragment =
            MyCoursewareFragment().apply {
                arguments = Bundle().apply {
                    // The count is normalized once here, so initData receives the stored value as
                    // is.
                    putInt(ARG_COUNT, normalizeCoursewareSelectCount(count))
                }
            }
    }

    private var callback: Callback? = null

    private lateinit var viewModel: MyCoursewareViewModel
    private var resultDelivered = false
    private var restoredFromSavedState = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state means the fragment is being recreated, so the current selection
        // is kept rather than reset in initSession.
        restoredFromSavedState = savedInstanceState != null
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun cancelFromController() {
        deliverCancel()
    }

    // ──────────────────────────────────────────────
    // 数据初始化
    // ──────────────────────────────────────────────

    override fun initData(): Boolean {
        viewModel = RendaVelViewModel.instance(
            ContextUtil.a() as Application,
            activity!!,
            MyCoursewareViewModel::class.java,
            activity
        )
        // Used only when there are no arguments. If arguments exist but lack the key, getInt
        // returns 0.
        val selectCount = arguments?.getInt(ARG_COUNT) ?: 9
        viewModel.initSession(selectCount = selectCount, resetSelection = !restoredFromSavedState)
        viewModel.setRootFolderName(getString(com.rendavel.classroom.R.string.e0))
        return true
    }

    override fun loadData() {
        // An already filled recent list is not fetched again, which keeps the shown list when the
        // fragment is recreated.
        if (viewModel.uiState.value.recentList.isEmpty()) {
            viewModel.loadRecent(isRefresh = true)
        }
    }

    // ──────────────────────────────────────────────
    // Compose UI
    // ──────────────────────────────────────────────

    @Composable
    override fun SetComposeContent() {
        val uiState by viewModel.uiState.collectAsState()

        GlobalTheme {
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = {
                    CoursewareHeader(
                        currentTab = uiState.currentTab,
                        onClose = ::deliverCancel,
                        onTabChange = viewModel::switchTab
                    )
                },
                bottomBar = {
                    ConfirmButton(
                        selectedCount = uiState.selectionState.values.size,
                        maxCount = uiState.maxCount,
                        onClick = ::deliverConfirm
                    )
                },
                backgroundColor = colorResource(id = com.rendavel.classroom.R.color.u),
                content = { paddingValues ->
                    CoursewareContent(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(paddingValues),
                        uiState = uiState,
                        onToggleSelect = { material ->
                            if (viewModel.toggleSelection(material) == SelectionResult.LimitReached) {
                                // The toast shows the current maximum so the user knows the limit.
                                RendavelToastUtils.showLENGTH_SHORT(
                                    getString(com.rendavel.classroom.R.string.n0, uiState.maxCount)
                                )
                            }
                        },
                        onOpenFolder = { folder ->
                            viewModel.openFolder(folder.id, folder.name.orEmpty())
                        },
                        onGoBack = viewModel::goBackFolder,
                        onRecentRefresh = {
                            if (uiState.currentTab == CoursewareTab.RECENT) {
                                viewModel.loadRecent(isRefresh = true)
                            } else {
                                viewModel.loadCurrentFolder(isRefresh = true)
                            }
                        },
                        onRecentLoadMore = {
                            if (uiState.currentTab == CoursewareTab.RECENT) {
                                viewModel.loadRecent(isRefresh = false)
                            } else {
                                viewModel.loadFolderMore()
                            }
                        },
                        onRecentRetry = {
                            when {
                                uiState.currentTab == CoursewareTab.RECENT -> {
                                    // If the failed request was a load-more, retry fetches the
                                    // next page; otherwise it reloads from the start.
                                    viewModel.loadRecent(isRefresh = !uiState.recentErrorIsLoadMore)
                                }
                                else -> {
                                    // With no folder on the stack, a default FolderContentState
                                    // decides whether the retry is a refresh.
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
        // An empty selection shows a toast and returns before the flag is set, so the user can
        // still confirm later or cancel.
        if (selected.isEmpty()) {
            RendavelToastUtils.showLENGTH_SHORT(
                getString(com.rendavel.classroom.R.string.m0)
            )
            return
        }
        // Confirm and cancel share this flag, so the callback gets at most one result; later taps,
        // closes or controller cancels do nothing.
        if (!resultDelivered) {
            // The flag is set even when no callback is attached, so a result delivered then is
            // dropped and not sent again.
            resultDelivered = true
            callback?.onConfirmed(selected)
        }
    }

    private fun deliverCancel() {
        if (!resultDelivered) {
            resultDelivered = true
            callback?.onCancelled()
        }
    }
}
