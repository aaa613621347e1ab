/*
 * Keeps one app-wide queue of popups sorted by ascending type and shows at most one at a time.
 * push sorts the queue and calls pop, which takes the head and either invokes its function with
 * the foreground activity or puts it back. The invoked function receives this manager and must
 * call onDismiss to free the slot. Nothing shows before init.
 */
package com.obvalia.baselogic.popup.popuplist

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.obvalia.baselogic.popup.IPopupTypeJudge
import com.obvalia.talk.baseui.utils.BackgroundObserver
import com.obvalia.utils.LogEx
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

class PopupManager private constructor() : Iterator<PopupEntity>, OnDialogDismiss, LifecycleObserver {
    /**
     * Weak so the homepage can be collected, and pop does nothing while it is null or cleared.
     */
    private var homepageActivityRef: WeakReference<Activity>? = null
    private val popupList: ArrayList<PopupEntity> = ArrayList()
    /**
     * Holds the types whose further pushes are dropped until clearBlockSameType, onDismiss(type)
     * or clear removes them.
     */
    private val blockSameTypeSet: MutableSet<Int> = LinkedHashSet()
    /**
     * Non-null while a popup is showing, which stops pop from showing another.
     */
    private var currentPopupEntity: PopupEntity? = null

    companion object {
        @Volatile
        private var instance: PopupManager? = null

        @JvmStatic
        fun instance(): PopupManager {
            if (instance == null) {
                synchronized(this) {
                    instance = instance ?: PopupManager()
                }
            }
            return instance!!
        }
    }

    override fun onDismiss() {
        currentPopupEntity = null
        pop()
    }

    override fun onDismiss(popupType: Int) {
        clearBlockSameType(popupType)
        onDismiss()
    }

    /**
     * A blocked type is dropped silently; otherwise the entity is queued, and pop then tries the
     * queue head if nothing is showing.
     */
    fun push(homepageOnly: Boolean, type: Int, blockSameType: Boolean, function: ((Activity, OnDialogDismiss) -> Unit)) {
        if (!blockSameTypeSet.contains(type)) {
            popupList.add(PopupEntity(homepageOnly, type, function))
            if (blockSameType) {
                blockSameTypeSet.add(type)
            }
            popupList.sort()
            pop()
        }
    }

    fun push(homepageOnly: Boolean, type: Int, function: ((Activity, OnDialogDismiss) -> Unit)) {
        push(homepageOnly, type, false, function)
    }

    fun push(type: Int, function: ((Activity, OnDialogDismiss) -> Unit)) {
        push(true, type, false, function)
    }

    fun push(type: Int, function: ((Activity, OnDialogDismiss) -> Unit), blockSameType: Boolean) {
        push(true, type, blockSameType, function)
    }

    private fun getHomepageActivity(): Activity? {
        return homepageActivityRef?.get()
    }

    /**
     * ON_DESTROY wipes the queue, the blocks and the homepage, so a later init can register again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        homepageActivityRef = null
        currentPopupEntity = null
        popupList.clear()
        blockSameTypeSet.clear()
    }

    fun clearBlockSameType(type: Int) {
        blockSameTypeSet.remove(type)
    }

    fun clearPopupList(type: Int) {
        val iterator = popupList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().type == type) {
                iterator.remove()
            }
        }
    }

    override fun hasNext(): Boolean {
        return popupList.isNotEmpty()
    }

    /**
     * Removes the head and throws on an empty list, so callers check hasNext first.
     */
    override fun next(): PopupEntity {
        val popupEntity = popupList[0]
        popupList.remove(popupEntity)
        return popupEntity
    }

    /**
     * Only the first call after construction or clear takes effect.
     */
    fun init(homepage: Activity, lifecycleOwner: LifecycleOwner) {
        if (homepageActivityRef == null) {
            homepageActivityRef = WeakReference(homepage)
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    /**
     * Each start forgets the current popup and retries the queue.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        currentPopupEntity = null
        pop()
    }

    fun pop() {
        LogEx.d("popup list resume")
        if (getHomepageActivity() == null) {
            LogEx.d("弹出框队列未初始化")
            return
        }

        if (currentPopupEntity == null) {
            //如果没有正在弹出的entity
            if (hasNext()) {
                //如果queue存在entity
                currentPopupEntity = next()
                val activity = BackgroundObserver.getInstance().getCurrentActivity()
                // Homepage-only popups need the homepage in front, while the others accept any
                // activity.
                if ((currentPopupEntity?.homepageOnly == true && activity == getHomepageActivity())
                    || currentPopupEntity?.homepageOnly == false) {
                    //如果显示在首页的弹出框而且当前是首页直接弹出 || 如果弹出框可以显示在任意页面直接弹出
                    var allowPop = true
                    // An IPopupTypeJudge activity may refuse this type, which sends it back to the
                    // queue.
                    if (activity is IPopupTypeJudge) {
                        allowPop = activity.allowType(currentPopupEntity!!.type)
                    }
                    if (allowPop && activity != null) {
                        currentPopupEntity!!.function.invoke(activity, this)
                        return
                    }
                }
                //如果当前无法弹出则放回队列中
                LogEx.d("暂缓弹出")
                // Only the head is tried: if the head, say type 100, cannot show, it is put back,
                // and type 301 behind it waits for the next pop call.
                popupList.add(currentPopupEntity!!)
                popupList.sort()
                currentPopupEntity = null
            }
        }
    }

}
