/*
 * Handles a tap on group search: logs a message_tab analytics event, then opens
 * GroupDiscoverActivity only if the fragment's mActivity is non-null.
 */
package com.rendavel.chat.message.message

import com.rendavel.chat.group.GroupDiscoverActivity
import com.obvalia.data.UMAnalyticsHelper

private class SearchGroupClickAction(private val fragment: MessageComposeFragment) : () -> Unit {
    override fun invoke() {
        UMAnalyticsHelper.f(
            "message_tab",
            "点击搜索群"
        )
        fragment.mActivity?.let { ctx ->
            GroupDiscoverActivity.open(ctx)
        }
    }
}
