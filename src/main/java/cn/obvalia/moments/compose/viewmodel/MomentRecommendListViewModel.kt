/*
 * Loads recommended podcasts from "/kidapi/ugc/live/recomm/poollist" through DataListViewModel,
 * sending an empty request body and using a per-user cache file. refresh and loadMore set the
 * insertion mode before delegating. addToList then either inserts new items at the top in arrival
 * order or appends them, skipping duplicates and shielded users. parseExtension fills the user,
 * description and topic data that parseItem and getUserDesc read. parsePreItems clears hasMore
 * once a response carries no items.
 */
package cn.obvalia.moments.compose.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.obvalia.moments.compose.utls.RecommendShieldUserManager
import cn.obvalia.moments.model.Podcast
import com.rendavel.profile.domain.FollowManager
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.compose.data.DataListViewModel
import com.obvalia.compose.extension.forEach
import com.obvalia.utils.storage.AppStoragePaths
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

/**
 *描述：推荐发现的列表
 */
class MomentRecommendListViewModel : DataListViewModel<Podcast>() {

    companion object {
        private const val K_FILE_NAME_SUFFIX = ".dat"
        private const val K_CACHE_FILE_NAME = "RecommendMomentsList"
    }

    private val userMap: HashMap<Long, MemberInfo> = hashMapOf()
    private val userDescMap: HashMap<Long, String> = hashMapOf()
    /**
     * Starts true. Only parsePreItems writes it, and nothing in this class sets it back to true.
     */
    private var _hasMore: MutableLiveData<Boolean> = MutableLiveData(true)

    private var topicListJson: JSONObject? = null

    val hasMore: LiveData<Boolean> = _hasMore

    // 是否从顶部插入新数据
    // true：刷新时，从第一条开始插入
    // false：加载更多时，从尾部添加
    private var bQueryMoreFromTop: Boolean = true
    // 新添加的 Item 在列表中的索引
    private var mNewItemIndex: Int = 0

    override fun addToList(list: ArrayList<Podcast>, item: Podcast) {
        // 该 Item 已经在列表中了或是被屏蔽的用户，则不添加
        if (!list.contains(item) &&
            !RecommendShieldUserManager.shieldUsers.contains(item.uid()) ) {
            if (bQueryMoreFromTop) {
                // 取列表尺寸和累加索引中较小的一个作为插入的索引位置
                val index = mNewItemIndex.coerceAtMost(list.size)
                // Example: for list [X, Y] and a refresh delivering A then B, A goes in at 0
                // giving [A, X, Y] and the index becomes 1. B then goes in at 1, giving [A, B, X,
                // Y], so the new batch keeps its order ahead of older items.
                list.add(index, item)
                mNewItemIndex = index + 1
            } else {
                // In append mode the base class decides placement, and mNewItemIndex is left
                // untouched.
                super.addToList(list, item)
            }
        }

    }

    override fun parseItem(item: JSONObject?): Podcast? {
        val podcast = Podcast().parse(item)
        if (podcast != null) {
            podcast.setMemberInfo(userMap[podcast.uid()])
            if (TextUtils.isEmpty(podcast.getActivityName()) && podcast.getActivity() != 0L) {
                if (topicListJson?.has(podcast.getActivity().toString()) == true) {
                    podcast.setActivityName(topicListJson!!.optString(podcast.getActivity().toString()))
                }
            }
            podcast.memberInfo()?.apply {
                FollowManager.getInstance().setFollowed(uid(), podcast.isFollowed())
            }
            return podcast
        }
        return null
    }

    override fun getCachePath(): String =
        "${AppStoragePaths.internalDataDir()}$K_CACHE_FILE_NAME${AccountImpl.getImpl().userId}$K_FILE_NAME_SUFFIX"

    override fun getPostData(): JSONObject {
        return JSONObject()
    }

    override fun getSuffixUrl(): String = "/kidapi/ugc/live/recomm/poollist"

    fun getUserDesc(uid: Long): String? {
        // Returns null for a uid that no "userdescs" array has contained.
        return userDescMap[uid]
    }

    override fun loadMore() {
        // 加载更多时，重置添加的索引和加载方向
        mNewItemIndex = 0
        bQueryMoreFromTop = false
        // The flags are set before delegating so that any addToList call made for this request
        // already sees append mode.
        super.loadMore()
    }

    override fun parseExtension(extension: JSONObject?) {
        extension?.optJSONArray("users")?.forEach { any ->
            if (any is JSONObject) {
                MemberInfo().parseJson(any).apply {
                    userMap[this.uid()] = this
                }
            }
        }

        extension?.optJSONArray("userdescs")?.forEach { any ->
            if (any is JSONObject) {
                // An entry without "uid" is stored under key 0, and one without "desc" maps to an
                // empty string.
                userDescMap[any.optLong("uid")] = any.optString("desc")
            }
        }
        // Replaced on every call, and becomes null when "labelinfos" is absent.
        topicListJson = extension?.optJSONObject("labelinfos")
    }

    override fun parsePreItems(preData: JSONObject) {
        val data = preData.optJSONArray("items")
        // A missing or empty "items" array ends paging by posting false. A non-empty one leaves
        // the value unchanged.
        if (data == null || data.length() == 0) {
            _hasMore.value = false
        }
    }

    override fun refresh() {
        // 刷新时，重置添加的索引和加载方向
        mNewItemIndex = 0
        bQueryMoreFromTop = true
        // Resetting to top mode makes the refreshed items land at the head of the list in their
        // arrival order.
        super.refresh()
    }
}
