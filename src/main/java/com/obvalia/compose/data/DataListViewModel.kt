/*
 * Loads a paged list over HTTP and exposes it as StateFlows. getData sends the subclass's URL
 * suffix and post data together with the current offset. A successful response goes through
 * parseQueryData, which reads the paging fields, runs the hooks, parses the items and publishes a
 * new DataList. Both success and failure end with notifyListUpdate. Subclasses supply parseItem,
 * getSuffixUrl and getPostData and may override the open hooks. offset is the only paging state
 * kept between calls, so a refresh resets it before sending the request.
 */
package com.obvalia.compose.data

import androidx.annotation.CallSuper
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

abstract class DataListViewModel<T> : RendaVelViewModel() {
    /**
     * Next offset to send. It is taken from the last successful response and becomes 0 when that
     * field is absent.
     */
    private var offset: Long = 0
    private val _items: MutableStateFlow<DataList<T>> = MutableStateFlow(DataList())
    private val _isRefreshing: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val items: StateFlow<DataList<T>> = _items
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    open fun parsePreItems(preData: JSONObject) {

    }

    /**
     * Overrides must call super, because only this body actually puts the item into the list.
     */
    @CallSuper
    open fun addToList(list: ArrayList<T>, item: T) {
        list.add(item)
    }

    private fun parseQueryData(isRefresh: Boolean, data: JSONObject) {
        val list = ArrayList<T>()
        // Load-more keeps the current items and appends to them, while refresh starts from an
        // empty list.
        if (!isRefresh) {
            list.addAll(_items.value.items)
        }

        // Paging fields are read from "ent" when it is present, otherwise from the root. more
        // counts as true only for Int 1 or Boolean true, so a string "1" or a missing field gives
        // false.
        val hasMore =
            when (val more = (data.optJSONObject("ent") ?: data).opt("more")) {
                is Int -> more == 1
                is Boolean -> more
                else -> false
            }

        offset = (data.optJSONObject("ent") ?: data).optLong("offset")

        parseExtension(data.optJSONObject("ext"))

        // When ent exists, hooks see ent and items come from ent.items. If that array is missing,
        // hooks also see the root and its list is used. Without ent, only the root and its list
        // are used.
        val listData: JSONArray? =
            data.optJSONObject("ent")?.let { ent ->
                parsePreItems(ent)
                ent.optJSONArray("items") ?: run {
                    parsePreItems(data)
                    data.optJSONArray("list")
                }
            } ?: run {
                parsePreItems(data)
                data.optJSONArray("list")
            }

        listData?.let { listData ->
            for (i in 0 until listData.length()) {
                // Entries that are not objects, and items that parseItem maps to null, are
                // skipped.
                listData.optJSONObject(i)?.let { obj ->
                    val it = parseItem(obj)
                    it?.also {
                        addToList(list, it)
                    }
                }
            }
        }

        // StateFlow drops a value equal to the current one, and DataList equality compares
        // contents, so an unchanged result emits nothing.
        _items.value = DataList(hasMore, list)
    }

    open fun parseExtension(extension: JSONObject?) {

    }

    abstract fun parseItem(item: JSONObject?): T?

    abstract fun getSuffixUrl(): String

    abstract fun getPostData(): JSONObject

    open fun getCachePath(): String = ""

    open fun supportCache(): Boolean = false

    open fun loadCache() {

    }

    open fun saveCache() {

    }

    fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0
        }
        // Set before the request and cleared first thing in the listener, whether the request
        // succeeded or not.
        _isRefreshing.value = true
        HttpTaskBuilder(getSuffixUrl())
            .setParams(getPostData())
            .addParam("offset", offset)
            .setListener {
                _isRefreshing.value = false
                it.result.run {
                    if (success) {
                        parseQueryData(isRefresh, data)
                    } else {
                        // On failure, load-more keeps the old items but hasMore becomes false, so
                        // no further pages are reported.
                        val list = ArrayList<T>()
                        if (!isRefresh) {
                            list.addAll(_items.value.items)
                        }
                        _items.value = DataList(false, list)
                    }
                }
                notifyListUpdate()
            }.execute()
    }

    open fun notifyListUpdate() {

    }

    @CallSuper
    open fun refresh() {
        getData(true)
    }

    @CallSuper
    open fun loadMore() {
        getData(false)
    }

    /**
     * Keeps hasMore and removes every item the filter matches.
     */
    fun deleteItem(filter: (T) -> Boolean) {
        _items.value = DataList(
            _items.value.hasMore,
            ArrayList(_items.value.items.filter { !filter(it) })
        )
    }

    /**
     * 整理成对StateFlow的更新可以影响UI的修改
     * 应尽量避免刷新数据，只刷新某些Item
     */
    fun updateItem(filter: (T) -> Boolean, callback: (T) -> T) {
        // Builds a new list so StateFlow sees a new value. Items that match the filter are
        // replaced by what callback returns.
        _items.value = DataList(
            _items.value.hasMore,
            ArrayList(_items.value
                .items
                .map { if (filter(it)) callback(it) else it })
        )
    }
}
