/*
 * String constants used as analytics event keys for search-related pages and the search filter.
 */
package com.obvalia.search.helper

object UMSearchAnalyticsHelper {
    const val kEventTeacherTab = "teacher_tab"
    const val kEventChatGroup = "s_chat_group_page"
    const val kEventLiveCastHall = "s_live_list_page"
    const val kEventSearchAndFilter = "search_filter"
}
