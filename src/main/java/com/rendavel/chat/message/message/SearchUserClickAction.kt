/*
 * Handles a tap on user search: logs a message_tab analytics event, then opens
 * SearchUserInfoActivity only if the fragment's mActivity is non-null.
 */
package com.rendavel.chat.message.message

import com.rendavel.chat.search.SearchUserInfoActivity
import com.obvalia.data.UMAnalyticsHelper

private  class SearchUserClickAction (private val fragment: MessageComposeFragment) : () -> Unit {
    override fun invoke() {
        UMAnalyticsHelper.f(
            "message_tab",
            "点击搜索"
        )
        fragment.mActivity?.let { ctx ->
            SearchUserInfoActivity.open(ctx)
        }
    }
}
