/*
 * Holds one observable flag per direction. SmartSwipeRefresh sets a flag to REFRESHING on release,
 * and the caller sets it back to IDLE when its work ends.
 */
package com.obvalia.compose.widget.swiperefresh.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * State of a SmartSwipeRefresh: whether its pull-down refresh and its pull-up load-more run.
 */
class SmartSwipeRefreshState {
    var refreshFlag by mutableStateOf(SmartSwipeStateFlag.IDLE)
    var loadMoreFlag by mutableStateOf(SmartSwipeStateFlag.IDLE)

    /**
     * True while either direction runs. SmartSwipeRefresh ignores new pulls during that time.
     */
    fun isLoading(): Boolean =
        refreshFlag == SmartSwipeStateFlag.REFRESHING || loadMoreFlag == SmartSwipeStateFlag.REFRESHING

    fun finishRefresh() {
        refreshFlag = SmartSwipeStateFlag.IDLE
    }

    fun finishLoadMore() {
        loadMoreFlag = SmartSwipeStateFlag.IDLE
    }

    /**
     * Clears both flags only when the value is false. A true value leaves the flags as they are,
     * so this never starts a refresh.
     */
    fun syncRefreshState(isRefreshing: State<Boolean>) {
        if (!isRefreshing.value) {
            finishRefresh()
            finishLoadMore()
        }
    }
}

/**
 * Returns the same instance across recompositions.
 */
@Composable
fun rememberSmartSwipeRefreshState(): SmartSwipeRefreshState = remember { SmartSwipeRefreshState() }
