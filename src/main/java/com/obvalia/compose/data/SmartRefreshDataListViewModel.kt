/*
 * Binds DataListViewModel loading to a SmartRefreshLayout. The layout's gestures call getData, and
 * each finished request copies the items into LiveData and closes the layout's indicators.
 */
package com.obvalia.compose.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.lang.ref.WeakReference

/**
 * 若要绑定SmartRefreshLayout请使用该类
 */
abstract class SmartRefreshDataListViewModel<T> : DataListViewModel<T>() {
    /**
     * Held weakly so the view model does not keep the layout alive.
     */
    private var refreshLayout: WeakReference<SmartRefreshLayout>? = null
    private val _ItemList = MutableLiveData<ArrayList<T>>()
    val itemList: LiveData<ArrayList<T>> = _ItemList

    fun setSmartRefreshLayout(smartRefreshLayout: SmartRefreshLayout) {
        refreshLayout = WeakReference(smartRefreshLayout)
        smartRefreshLayout.setOnLoadMoreListener {
            getData(false)
        }
        smartRefreshLayout.setOnRefreshListener { getData(true) }
    }

    override fun notifyListUpdate() {
        _ItemList.postValue(items.value.items)
        refreshLayout?.get()?.apply {
            finishRefresh()
            finishLoadMore()
            // The load-more gesture stays enabled only while the last result reported more pages.
            setEnableLoadMore(items.value.hasMore)
        }
    }
}
