/*
 * Shows a group's announcements as a Compose screen with pull-to-refresh and load-more, backed by
 * a view model obtained through the host activity. The router injects dialogId; initData accepts
 * only positive ids, and loadData then hands that id to the view model to load the list. The list
 * collects the view model's items (which carry a hasMore flag) and isRefreshing state. Row clicks
 * open a detail page, create and edit open the create page with the dialog id, and delete asks for
 * confirmation before calling the view model and dropping the row locally.
 */
package com.rendavel.chat.groupannouncement

import android.app.Activity
import android.app.Application
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.databinding.ViewDataBinding
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.groupannouncement.model.GroupAnnouncement
import com.rendavel.chat.groupannouncement.viewmodel.GroupAnnouncementListViewModel
import com.rendavel.chat.groupannouncement.widget.GroupAnnouncementListItem
import com.rendavel.chat.groupannouncement.widget.NoMoreDataFooter
import com.rendavel.chat.groupannouncement.util.checkGroupManager
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.compose.fragment.RendaVelBaseComposeFragment
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.indicator.RotateFishIndicator
import com.obvalia.compose.widget.swiperefresh.state.rememberSmartSwipeRefreshState
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.dialog.SDAlertDlg
import kotlin.jvm.JvmField

/**
 * 群公告列表页面 Fragment（使用 Compose 实现）
 */
@Route(path = "/message/fragment/group/announcement/list")
class GroupAnnouncementListFragment : RendaVelBaseComposeFragment<ViewDataBinding>() {

    @JvmField
    @Autowired(name = "dialogId")
    var dialogId: Long = 0

    /**
     * Built on first access, not at construction; activity!! throws if the fragment is detached at
     * that moment, so first use must come after attach.
     */
    private val viewModel by lazy {
        RendaVelViewModel.instance(
            ContextUtil.getContext() as Application,
            activity!!,
            GroupAnnouncementListViewModel::class.java,
            activity
        )
    }

    /**
     * Lays out the navigation bar above the announcement list on a full-size column with the
     * shared background color.
     */
    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(id = R.color.k)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 导航栏
                NavigationBar(
                    title = stringResource(id = R.string.O),
                    showBack = true,
                    backgroundColor = Color.White,
                    endContent = {
                        // 仅群管理员可创建公告
                        if (checkGroupManager()) {
                            // Padding before background leaves a 15dp outer margin, while padding
                            // after clickable sits inside the orange pill, so the whole pill
                            // including its inner padding takes clicks. The button appears only
                            // when checkGroupManager() returns true.
                            Box(
                                modifier = Modifier
                                    .padding(end = 15.dp)
                                    .background(
                                        color = Color(0xFFFF6600),
                                        shape = RoundedCornerShape(6.dp)
                                    )
                                    .clickable(onClick = ::handleCreateClick)
                                    .padding(horizontal = 13.dp, vertical = 8.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    text = stringResource(id = R.string.y),
                                    color = Color.White,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    },
                    onBackClick = {
                        val hostActivity = activity
                        if (hostActivity is FragmentTransactorOwner) {
                            // When the host owns a transactor, back goes through it; if
                            // fragmentTransactor is null, the safe call does nothing and the page
                            // stays open.
                            hostActivity.fragmentTransactor?.transactBack()
                        } else {
                            activity?.finish()
                        }
                    }
                )

                // Takes the remaining height below the navigation bar.
                AnnouncementListContent()
            }
        }
    }

    /**
     * The opt-in is needed for animateItemPlacement used on each row.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun AnnouncementListContent() {
        // Both flows are read with collectAsState, so any new items or refresh flag recomposes
        // this content.
        val listState by viewModel.items.collectAsState()
        val isRefreshing by viewModel.isRefreshing.collectAsState()
        val swipeState = rememberSmartSwipeRefreshState()

        // One isRefreshing flag covers both gestures, so once it turns false both indicators are
        // finished; this runs on every recomposition while the flag stays false.
        if (!isRefreshing) {
            swipeState.finishRefresh()
            swipeState.finishLoadMore()
        }

        // isNeedLoadMore follows hasMore, so load-more turns off once the view model reports the
        // last page. The suspend callbacks are remembered with the fragment as key, so they are
        // rebuilt only if the fragment instance changes.
        SmartSwipeRefresh(
            modifier = Modifier.fillMaxSize(),
            isNeedLoadMore = listState.hasMore,
            state = swipeState,
            onRefresh = remember<suspend () -> Unit>(this) { { viewModel.refresh() } },
            onLoadMore = remember<suspend () -> Unit>(this) { { viewModel.loadMore() } },
            headerIndicator = { RotateFishIndicator(swipeState.refreshFlag, colorResource(id = R.color.k)) },
            footerIndicator = { RotateFishIndicator(swipeState.loadMoreFlag, colorResource(id = R.color.k)) },
            content = {
                if (listState.items.isNotEmpty()) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(colorResource(id = R.color.k))
                            .padding(vertical = dimensionResource(id = R.dimen.k)),
                        verticalArrangement = Arrangement.spacedBy(
                            dimensionResource(id = R.dimen.d)
                        )
                    ) {
                        // Keying rows by announcement id lets animateItemPlacement track rows
                        // after a delete; LazyColumn rejects duplicate keys, so ids must be unique
                        // in the list.
                        items(
                            items = listState.items,
                            key = { announcement -> announcement.id }
                        ) { announcement ->
                            val user = viewModel.getUserById(announcement.uid)

                            GroupAnnouncementListItem(
                                announcement = announcement,
                                user = user,
                                modifier = Modifier.animateItemPlacement(
                                    animationSpec = tween(durationMillis = 300)
                                ),
                                onClick = ::handleItemClick,
                                onEdit = ::handleEditClick,
                                onDelete = ::handleDeleteClick
                            )
                        }

                        // The end-of-list footer is added only after the last page has loaded.
                        if (!listState.hasMore) {
                            item {
                                NoMoreDataFooter()
                            }
                        }
                    }
                } else {
                    // An empty list shows the same footer centered in its place; it stays inside
                    // SmartSwipeRefresh, so pulling to refresh still works.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(colorResource(id = R.color.k)),
                        contentAlignment = Alignment.Center
                    ) {
                        NoMoreDataFooter()
                    }
                }
            }
        )
    }

    /**
     * 处理创建点击
     */
    private fun handleCreateClick() {
        // Creating a new announcement passes only the dialog id, whereas editing also passes the
        // existing content as draftContent.
        ARouter.getInstance()
            .build("/message/activity/group/announcement/create")
            .withLong("dialogId", dialogId)
            .navigation()
    }

    /**
     * 处理删除点击
     */
    private fun handleDeleteClick(announcement: GroupAnnouncement) {
         // The dialog callback treats isLeft == true as confirm. On success a toast is shown and
         // the row with the same id is removed from local state. On error, "ERROR_PARAM" and
         // "ERROR_DELETE_FAILED" map to their own strings, any other non-null message is shown as
         // it is, and null falls back to the generic failure string. For example, error "timeout"
         // is shown as "timeout". Confirm and cancel labels are set on the dialog that show
         // returns.
         context?.let {
             SDAlertDlg.show(
                 getString(R.string.B),
                 it as Activity,
                 { isLeft ->
                     if (isLeft) {
                         // 点击确认按钮：删除公告
                         viewModel.deleteAnnouncement(
                             announcementId = announcement.id,
                             onSuccess = {
                                 RendavelToastUtils.showLENGTH_SHORT(
                                     getString(R.string.D)
                                 )
                                 // 删除成功，从列表中移除
                                 viewModel.deleteItem { it.id == announcement.id }
                             },
                             onError = { error ->
                                 val errorMessage = when (error) {
                                     "ERROR_PARAM" -> getString(R.string.J)
                                     "ERROR_DELETE_FAILED" -> getString(R.string.C)
                                     else -> error ?: getString(R.string.C)
                                 }
                                 RendavelToastUtils.showLENGTH_SHORT(errorMessage)
                             }
                         )
                     }
                 }
             )

                 .setConfirmText(getString(R.string.A))
                 .setCancelText(getString(R.string.x))
         }
    }

    /**
     * 处理编辑点击
     */
    private fun handleEditClick(announcement: GroupAnnouncement) {
        // 跳转到创建公告页面，传递公告内容
        ARouter.getInstance()
            .build("/message/activity/group/announcement/create")
            .withLong("dialogId", dialogId)
            .withString("draftContent", announcement.content)
            .navigation()
    }

    /**
     * 处理列表项点击
     */
    private fun handleItemClick(announcement: GroupAnnouncement) {
        // The detail page opens only when the poster resolves to a user, and then both objects are
        // passed as Serializable extras. Otherwise the click does nothing.
        val user = viewModel.getUserById(announcement.uid)
        if (user != null) {
            ARouter.getInstance()
                .build("/message/activity/group/announcement/detail")
                .withSerializable("announcement", announcement)
                .withSerializable("user", user)
                .navigation()
        }
    }

    /**
     * Returns true only for a positive dialog id. A missing argument leaves 0, so this returns
     * false.
     */
    override fun initData(): Boolean {
        return dialogId > 0
    }

    /**
     * Starts the first load for the injected dialog, filling the flows the list collects.
     */
    override fun loadData() {
        viewModel.initAndLoadData(dialogId)
    }
}
