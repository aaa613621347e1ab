/*
 * Declares the ARouter provider contract for advertising. Callers ask for posters by type and get
 * results through success and error callbacks rather than return values. The overloads differ only
 * in whether a LifecycleOwner is passed. getAdvertisePosters2 hands an Int to its error callback
 * along with the message. Each fetch can take an optional QueryRoutineSession builder. The display
 * methods cover pop-up posters, floating ads laid out by FloatingViewConfig, and a dialog built
 * from a URL and a route.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import java.util.ArrayList

/**
 * 广告服务
 */
interface AdvertiseService : IProvider {

    /**
     * 获取并弹出弹窗广告
     */
    fun popUpAdvertisePosters(adtype: Int, interval: Boolean = true, goNext: (() -> Unit)? = null)

    /**
     * 获取广告数据
     */
    fun getAdvertisePosters(types: ArrayList<Int>, success: ((Int, ArrayList<Poster>) -> Unit),
                            error: ((String) -> Unit),
                            lifecycleOwner: LifecycleOwner,
                            queryRoutineSessionBuilder: QueryRoutineSession.Companion.Builder? = null)

    /**
     * 获取广告数据
     */
    fun getAdvertisePosters(types: ArrayList<Int>, success: ((Int, ArrayList<Poster>) -> Unit),
                            error: ((String) -> Unit),
                            queryRoutineSessionBuilder: QueryRoutineSession.Companion.Builder? = null)

    /**
     * 获取广告数据
     */
    fun getAdvertisePosters2(types: ArrayList<Int>, success: ((Int, ArrayList<Poster>) -> Unit),
                             error: ((Int, String) -> Unit),
                             queryRoutineSessionBuilder: QueryRoutineSession.Companion.Builder? = null)

    /**
     * 获取金刚位广告数据
     */
    fun getJinGangPosters(types: Int,
                            success: ((ArrayList<Poster>) -> Unit),
                            error: ((String) -> Unit),
                            lifecycleOwner: LifecycleOwner,
                            queryRoutineSessionBuilder: QueryRoutineSession.Companion.Builder? = null)

    /**
     * 获取金刚位广告数据
     */
    fun getJinGangPosters(types: Int,
                          success: ((ArrayList<Poster>) -> Unit),
                          error: ((String) -> Unit),
                          queryRoutineSessionBuilder: QueryRoutineSession.Companion.Builder? = null)

    /**
     * 显示悬浮广告
     */
    fun showFloatingAdvertise(attach: Any, type: Int, viewConfig: FloatingViewConfig)

    /**
     * Reports whether a poster notice exists through success. A failure arrives as a message
     * string on error.
     */
    fun checkPosterNotice(success: (hasNotice: Boolean) -> Unit, error: (String) -> Unit)

    /**
     * Shows a dialog in the given Activity, built from cartoonJsonUrl and route and sized by the
     * width and height the caller passes.
     */
    fun showCommonAdDialog(activity: Activity, cartoonJsonUrl:String, route: String, width:Int, height: Int)

    /**
     * Answers asynchronously: the String result for the given action goes to callback instead of
     * being returned.
     */
    fun isShowTrialPop(action: String, callback: (String) -> Unit)
}
