/*
 * Provides the search group list as a routed service: it builds a SearchGroupAdapter over the
 * given QueryList, sets the adapter's analytics key and tag, and returns it as a BaseListAdapter.
 */
package com.obvalia.search.service

import android.content.Context

import cn.cydevex.ui.BaseListAdapter
import cn.weldalor.im.base.Group

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.search.SearchGroupAdapter
import com.obvalia.talk.baseservice.query.QueryList
import com.obvalia.talk.baseservice.service.SearchService

@Route(path = "/search/service")
class SearchServiceImpl:SearchService {
    override fun initSearchGroupList(
        context: Context,
        list: QueryList<Group>,
        uMAnalyticsKey: String,
        uMAnalyticsTag: String
    ): BaseListAdapter<Group> {
        return SearchGroupAdapter(context, list).apply {
            setUMAnalytics(uMAnalyticsKey, uMAnalyticsTag)
        }
    }

    /**
     * Left empty because the service keeps no state and creates a new adapter on each call.
     */
    override fun init(context: Context?) {

    }
}
