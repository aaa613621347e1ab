/*
 * Renders a chat message screen inside a ConstraintLayout: a navigation bar pinned to the top, and
 * a pull-to-refresh area constrained beneath it. The body shows two message lists read from State
 * holders, with a divider between them when both are non-empty. When neither list has items, it
 * shows an image-and-text empty state instead. Each composition captures the scope's helper hash,
 * resets the scope and rebuilds its references. It then compares the hash with the captured value
 * and calls the supplied callback if it changed.
 */
package com.rendavel.chat.message.message

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeRefreshState
import cn.weldalor.im.chat.ChatInfo
import com.rendavel.chat.R

/**
 * The object is itself the composable content lambda. The list State values are read during
 * composition, so changes to them recompose this content.
 */
internal class ConstraintLayoutContent(
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val fragment: MessageComposeFragment,
    private val refreshState: SmartSwipeRefreshState,
    private val topMessages: State<List<ChatInfo>?>,
    private val bottomMessages: State<List<ChatInfo>?>,
    private val changed: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Captured before the reset so that the end of the pass can tell whether this composition
        // altered the scope's helpers.
        val helpersHashCode = scope.helpersHashCode
        // Clears what the previous composition left in the scope before references are created
        // again.
        scope.reset()
        val (navigationBar, contentRef) = scope.createRefs()
        NavigationBar(
            with(scope) {
                Modifier.constrainAs(navigationBar) {
                    top.linkTo(parent.top)
                }
            },
            title = stringResource(R.string.m0),
            titleColor = colorResource(R.color.d),
            false,
            20.sp,
            FontWeight.SemiBold,
            bgColor = colorResource(R.color.j),
            callback = {
                if (fragment.viewModel.showUserInfo()) {
                    // The info icon appears only when the view model's showUserInfo returns true;
                    // tapping it calls the fragment's showUserInfo.
                    Icon(Icons.Default.Info, "info", modifier = Modifier.clickable {
                        fragment.showUserInfo()
                    })
                }
            }
        )
        // Pull-to-refresh is enabled and load-more is disabled; pulling calls fragment.refresh
        // while the header shows a centered spinner.
        SmartSwipeRefresh(
            modifier = with(scope) {
                Modifier.constrainAs(contentRef) {
                    // Places the refresh area under the bar, so the lists start below it whatever
                    // the bar's measured height.
                    top.linkTo(navigationBar.bottom)
                }
            }.background(colorResource(id = R.color.j)),
            onRefresh = { fragment.refresh() },
            state = refreshState,
            isNeedRefresh = true,
            isNeedLoadMore = false,
            headerIndicator = {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            },
            content = {
                val topMessagesCount = topMessages.value?.size ?: 0
                val topBottomCount = bottomMessages.value?.size ?: 0
                if (topMessagesCount + topBottomCount > 0) {
                    // Reached when either list has items, with a null list counting as zero. For
                    // example, a null top list with two bottom items still shows this list,
                    // without a divider.
                    LazyColumn {
                        // Position flags come from indexOf, which returns the first equal element,
                        // so an entry equal to an earlier one gets that earlier index. For a
                        // three-item list, index 0 passes true, false, true and index 2 passes
                        // false, true, false.
                        topMessages.value?.let { list ->
                            items(list) { info ->
                                fragment.MessageItem(
                                    info,
                                    list.indexOf(info) == 0,
                                    list.indexOf(info) == list.size - 1,
                                    list.indexOf(info) != list.size - 1
                                )
                            }
                        }
                        // Separator shown only when both groups have messages
                        if ((topMessages.value?.size ?: 0) > 0 && (bottomMessages.value?.size ?: 0) > 0) {
                            item {
                                Divider()
                            }
                        }
                        // Bottom flags are computed against the bottom list alone, so its first
                        // item is marked first even when it follows the top group.
                        bottomMessages.value?.let { list ->
                            items(list) { info ->
                                fragment.MessageItem(
                                    info,
                                    list.indexOf(info) == 0,
                                    list.indexOf(info) == list.size - 1,
                                    list.indexOf(info) != list.size - 1
                                )
                            }
                        }
                    }
                } else {
                    // The empty state fills the refresh area and centers an image above a message
                    // text, spaced by a dimension resource.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.C),
                                contentDescription = "empty"
                            )
                            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.g)))
                            Text(
                                text = stringResource(R.string.o0),
                                fontSize = 14.sp,
                                color = colorResource(id = R.color.g)
                            )
                        }
                    }
                }
            }
        )
        // The hash differs only if this composition added or changed helpers; the callback then
        // lets the owner react to the new set.
        if (scope.helpersHashCode != helpersHashCode) {
            onHelpersChanged()
        }
    }
}
