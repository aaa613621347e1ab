/*
 * Starts outgoing calls to a servicer in two variants: a topic call, and a course call with a call
 * type and an optional purchase. Both first reopen the call screen if a session already exists and
 * send guests to login. They then ask the server for the servicer's status and open the call
 * screen only when the servicer is online or the status request fails. When no purchase is given,
 * the course variant also fetches unfinished purchases and may show a sheet to pick one. A
 * progress HUD covers the status request.
 */
package com.rendavel.freetalk.component.operation

import android.app.Activity
import android.content.Context
import cn.cydevex.ui.widget.XCEditSheet
import cn.cydevex.ui.widget.XCProgressHUD
import com.rendavel.freetalk.CallNewActivity
import com.rendavel.freetalk.R
import com.rendavel.freetalk.session.CallManagerImpl
import com.rendavel.profile.domain.ServicerProfile
import com.rendavel.profile.domain.ServicerStatus
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.BaseAppHelper
import com.obvalia.course.base.CoursePurchase
import com.obvalia.course.trade.CourseTrade
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.FormatUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

object StartCallAction {

    /**
     * Returns false only when profile is null. Otherwise it returns true at once, while the status
     * check finishes asynchronously, so true does not mean a call was placed.
     */
    fun startCall(context: Activity, profile: ServicerProfile?, topicTitleCn: String?, topicTitleEn: String?, topicId: Long): Boolean {
        // An existing session takes priority: the call screen is reopened with no servicer or
        // topic, and the given arguments are ignored.
        if (null != CallManagerImpl.getInstance().currentSession) {
            startCallActivity(context, null, null, null, 0)
            return true
        }

        if (AccountImpl.getImpl().isGuest) {
            BaseAppHelper.startLogin(context)
            return true
        }

        if (profile == null) {
            return false
        }

        getServiceStatus(context, profile.id(), object : OnGetServicerStatus {
            override fun onGetServicerStatus(status: ServicerStatus) {
                // Only kOnline opens the call screen; kOffline and kBusy each show their own short
                // toast instead.
                when (status) {
                    ServicerStatus.kOnline -> {
                        startCallActivity(context, profile, topicTitleCn, topicTitleEn, topicId)
                    }

                    ServicerStatus.kOffline -> {
                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.P))
                    }
                    ServicerStatus.kBusy -> {
                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.O))
                    }
                }
            }

            override fun onGetServicerStatusFailed(msg: String) {
                //当状态获取失败时，直接接通电话
                startCallActivity(context, profile, topicTitleCn, topicTitleEn, topicId)
            }
        })

        return true
    }

    /**
     * Topic overload of startCallActivity; Kotlin selects it by the String and Long parameters
     * rather than the callType and purchase ones.
     */
    internal fun startCallActivity(context: Context, servicer: ServicerProfile?, topicTitleCn: String?, topicTitleEn: String?, topicId: Long) {
        CallNewActivity.startWithTopic(context, servicer, topicTitleCn, topicTitleEn, topicId)
    }

    /**
     * Callback pair for getServiceStatus; the HTTP listener invokes at most one of the two per
     * request.
     */
    internal interface OnGetServicerStatus {
        fun onGetServicerStatus(status: ServicerStatus)

        fun onGetServicerStatusFailed(msg: String)
    }

    /**
     * Course variant. It returns nothing, so callers cannot tell whether a call started, and
     * unlike the topic variant it requires a non-null profile.
     */
    fun startCall(context: Activity, profile: ServicerProfile, callType: Int, purchase: CoursePurchase?) {
        if (null != CallManagerImpl.getInstance().currentSession) {
            startCallActivity(context, null, callType, null)
            return
        }

        if (AccountImpl.getImpl().isGuest) {
            BaseAppHelper.startLogin(context)
            return
        }

        getServiceStatus(context, profile.id(), object : OnGetServicerStatus {
            override fun onGetServicerStatus(status: ServicerStatus) {
                UMAnalyticsHelper.onEvent("call", "获取老师状态： " + status.getValue())
                if (status == ServicerStatus.kOnline) {
                    // A purchase supplied by the caller skips the unfinished-course lookup and
                    // goes straight to the call.
                    if (purchase != null) {
                        startCallActivity(context, profile, callType, purchase)
                    } else {
                        CourseTrade.getUnFinishedCourse(context, profile.id(), object : CourseTrade.OnGetUnFinishedCourse {
                            override fun onSuccess(purchases: ArrayList<CoursePurchase>, price: Long) {
                                // An empty list here, and a failed lookup below, both fall back to
                                // a direct call with the original callType and purchase, which is
                                // null on this path.
                                if (purchases.isEmpty()) {
                                    UMAnalyticsHelper.onEvent("call", "获取课程购买列表为空")
                                    startCallActivity(context, profile, callType, purchase)
                                    return
                                }
                                UMAnalyticsHelper.onEvent("call", "弹出呼叫弹框")
                                val items = ArrayList<XCEditSheet.Item>()

                                // Item ids are purchase indices, and a purchase with a null course
                                // gets no item but still uses up its index. For example, with
                                // three purchases where only purchase 1 lacks a course, the ids
                                // are 0 and 2.
                                for (i in purchases.indices) {
                                    val coursePurchase = purchases[i]
                                    if (coursePurchase.course != null) {
                                        val courseName = coursePurchase.course.title
                                        items.add(XCEditSheet.Item(i, courseName))
                                    }
                                }
                                // The last item takes id purchases.size so it never collides with
                                // a purchase index; its label nests the formatted price inside two
                                // string resources.
                                items.add(XCEditSheet.Item(purchases.size, context.getString(R.string.D, context.getString(R.string.E, FormatUtils.formatPrice(price)))))
                                val title = context.getString(R.string.s)
                                XCEditSheet.show(context, title, items) { index ->
                                    if (index < purchases.size) {
                                        UMAnalyticsHelper.onEvent("call", "选择呼叫课程")
                                        startCallActivity(context, profile, 3, purchases[index])
                                    } else {
                                        UMAnalyticsHelper.onEvent("call", "选择呼直接呼叫")
                                        startCallActivity(context, profile, callType, purchase)
                                    }
                                }

                            }

                            override fun onFailed(msg: String) {
                                UMAnalyticsHelper.onEvent("call", "获取课程购买列表失败")
                                startCallActivity(context, profile, callType, purchase)
                            }
                        })
                    }
                } else if (status == ServicerStatus.kOffline) {
                    RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.M))
                } else if (status == ServicerStatus.kBusy) {
                    RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.K))
                }
            }

            override fun onGetServicerStatusFailed(msg: String) {
                //当状态获取失败时，直接接通电话
                startCallActivity(context, profile, callType, purchase)
            }
        })

    }

    /**
     * A JSONException from put is only printed, and the request is still sent with whatever the
     * JSON object holds.
     */
    private fun getServiceStatus(context: Activity, uid: Long, onGetServicerStatus: OnGetServicerStatus?) {
        val json = JSONObject()
        try {
            json.put("user_id", uid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The HUD is shown before the request and dismissed first in the listener, on both the
        // success and failure paths.
        XCProgressHUD.show(context, true)
        HttpTaskBuilder("/status/getuserstatus")
                .setParams(json)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener { httpTask ->
                    XCProgressHUD.dismiss(context)
                    val result = httpTask.result
                    if (result.success) {
                        if (onGetServicerStatus != null) {
                            // optInt reads a missing status field as 0 before fromValue maps it.
                            val servicerStatus = ServicerStatus.fromValue(result.data.optInt("status"))
                            onGetServicerStatus.onGetServicerStatus(servicerStatus)
                        }
                    } else {
                        if (onGetServicerStatus != null) {
                            onGetServicerStatus.onGetServicerStatusFailed(result.errMsg())
                        }
                    }
                }
                .execute()

    }

    /**
     * @param callType 呼叫方式 对应 CallType
     */
    internal fun startCallActivity(context: Context, servicer: ServicerProfile?, callType: Int, purchase: CoursePurchase?) {
        CallNewActivity.start(context, servicer, callType, purchase)
    }
}
