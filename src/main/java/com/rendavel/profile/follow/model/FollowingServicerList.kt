/*
 * Loads the followed teachers page by page. Each query asks the follow list endpoint for twenty
 * entries and turns each object in ent.userinfos into a ServicerProfile. The page or the error is
 * then reported through onQueryResult with the caller's token.
 */
package com.rendavel.profile.follow.model

import androidx.lifecycle.LifecycleOwner
import com.obvalia.network.data.list.XCQueryList
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.rendavel.profile.domain.ServicerProfile

/**
 * The teachers a family account follows, a page at a time: puid is the family's id, cate the kind
 * of followed member (2, teachers).
 */
class FollowingServicerList(private val puid: String?, private val cate: Int) : XCQueryList<ServicerProfile>() {
    private var lifecycleOwner: LifecycleOwner? = null

    fun setLifeCycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
    }

    override fun query(isRefresh: Boolean, token: Int) {
        // A refresh starts at offset 0; otherwise paging resumes after the items already held,
        // e.g. 40 loaded gives offset 40 and asks for items 40 to 59.
        HttpTaskBuilder("/ugc/live/follow/list")
            .addParam("puid", puid)
            .addParam("cate", cate)
            .addParam("offset", if (isRefresh) 0 else itemCount())
            .addParam("limit", 20)
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task ->
                if (!task.result.success) {
                    onQueryResult(token, isRefresh, false, null, hasMore(), task.result.errMsg())
                    return@setListener
                }
                val ent = task.result.data.optJSONObject("ent")
                val array = ent?.optJSONArray("userinfos")
                val page = ArrayList<ServicerProfile>()
                // A missing ent or userinfos array gives an empty page and more=false, and entries
                // that are not objects are skipped.
                for (i in 0 until (array?.length() ?: 0)) {
                    array?.optJSONObject(i)?.let { page.add(ServicerProfile().parseJson(it)) }
                }
                onQueryResult(token, isRefresh, true, page, ent?.optBoolean("more") ?: false, null)
            }.execute()
    }
}
