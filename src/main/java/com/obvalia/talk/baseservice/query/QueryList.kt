package com.obvalia.talk.baseservice.query

import com.obvalia.network.HttpTask
import com.obvalia.network.data.list.XCQueryList

import org.json.JSONException
import org.json.JSONObject

/**
 * A list that the server gives page by page. Each page is a POST to getQueryUrlSuffix() of the
 * body that fillQueryBody fills ("offset": where the page starts). The reply's "ent" holds the
 * page's "items" (each read by parseItem; a null is skipped), "more" (whether pages follow) and
 * "offset" (where the next page starts; without it, after the items read so far); the reply's
 * "ext" goes to parseExtension first, so parseItem can look up what it brings (the users of a page).
 */
abstract class QueryList<T> : XCQueryList<T>() {
    private var offset = 0L
    private var task: HttpTask? = null

    /** Whether the page being read follows earlier ones (a query-more, not a refresh). */
    protected var isQueryMore = false
        private set

    protected abstract fun getQueryUrlSuffix(): String

    protected abstract fun parseItem(itemJSON: JSONObject?): T?

    /**
     * Subclasses add their own keys after calling this.
     */
    @Throws(JSONException::class)
    protected open fun fillQueryBody(postData: JSONObject?) {
        postData?.put("offset", offset)
    }

    /**
     * Header fields a list sends in its body besides the query; none unless a subclass adds them.
     */
    protected open fun fillXCHeaderInfo(postData: JSONObject?) {
    }

    /** The reply's "ent" before its items are read. */
    protected open fun parseNotItemEntityBeforeItems(entity: JSONObject?) {
    }

    /** The reply's "ext", before the items are read. */
    protected open fun parseExtension(extension: JSONObject?) {
    }

    /**
     * A successful reply, whole: reads the page and keeps where the next one starts.
     */
    /** A failed reply, with its message. */
    protected open fun handleQueryErrorResult(errMsg: String?) {}

    protected open fun handleQuerySuccResult(result: JSONObject) {
        val entity = result.optJSONObject("ent")
        parseNotItemEntityBeforeItems(entity)
        parseExtension(result.optJSONObject("ext"))
        val array = entity?.optJSONArray("items")
        val page = ArrayList<T>()
        for (i in 0 until (array?.length() ?: 0)) {
            parseItem(array!!.optJSONObject(i))?.let { page.add(it) }
        }
        offset = entity?.optLong("offset", offset + (array?.length() ?: 0)) ?: offset
        pendingPage = page
        pendingMore = entity?.optBoolean("more", false) ?: false
    }

    private var pendingPage: List<T> = emptyList()
    private var pendingMore = false

    override fun query(isRefresh: Boolean, token: Int) {
        task?.cancel()
        if (isRefresh) offset = 0
        isQueryMore = !isRefresh
        val body = JSONObject()
        try {
            fillQueryBody(body)
            fillXCHeaderInfo(body)
        } catch (e: JSONException) {
            onQueryResult(token, isRefresh, false, emptyList(), hasMore(), e.toString())
            return
        }
        task = HttpTaskBuilder(getQueryUrlSuffix())
                .setParams(body)
                .setListener { finished ->
                    task = null
                    val result = finished.result
                    if (result.success) {
                        handleQuerySuccResult(result.data)
                        onQueryResult(token, isRefresh, true, pendingPage, pendingMore, "")
                    } else {
                        handleQueryErrorResult(result.errorMessage())
                        onQueryResult(token, isRefresh, false, emptyList(), hasMore(), result.errorMessage())
                    }
                }
                .execute()
    }
}
