/*
 * Builds, through ARouter, an adapter over a QueryList of groups for search. The two uMAnalytics
 * strings are handed through to the implementation as key and tag.
 */
package com.obvalia.talk.baseservice.service

import android.content.Context

import cn.cydevex.ui.BaseListAdapter
import cn.weldalor.im.base.Group

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.query.QueryList

interface SearchService : IProvider {
    /**
     * 创建搜索groupList
     */
    fun  initSearchGroupList(
        context: Context,
        list: QueryList<Group>,
        uMAnalyticsKey: String,
        uMAnalyticsTag: String
    ): BaseListAdapter<Group>
}
