package cn.obvalia.talk.module.profile.follow.model

import com.obvalia.account.image.MemberInfo
import com.obvalia.network.data.list.XCQueryList
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * The members who follow [uid], a page at a time from [urlSuffix]. The reply is read as its sibling list of the
 * members one follows (`/ugc/live/follow/list`) reads it: the members under `ent.userinfos`, `ent.more`.
 */
class FollowerListRequest(private val uid: Long, private val urlSuffix: String) : XCQueryList<MemberInfo>() {

    override fun query(isRefresh: Boolean, token: Int) {
        HttpTaskBuilder(urlSuffix)
            .addParam("uid", uid)
            .addParam("offset", if (isRefresh) 0 else itemCount())
            .addParam("limit", 20)
            .setListener { task ->
                if (!task.result.success) {
                    onQueryResult(token, isRefresh, false, null, hasMore(), task.result.errMsg())
                    return@setListener
                }
                val ent = task.result.data.optJSONObject("ent")
                val array = ent?.optJSONArray("userinfos")
                val page = ArrayList<MemberInfo>()
                for (i in 0 until (array?.length() ?: 0)) {
                    array?.optJSONObject(i)?.let { page.add(MemberInfo().parseJson(it)) }
                }
                onQueryResult(token, isRefresh, true, page, ent?.optBoolean("more") ?: false, null)
            }.execute()
    }
}
