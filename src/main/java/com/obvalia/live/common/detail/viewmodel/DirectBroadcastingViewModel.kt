/*
 * Sends a detail screen's live-room requests (enroll, playback purchase, delete and info lookup),
 * each with a JSON body that puts the room id under "lid" and is run through HttpTaskBuilder tied
 * to the view model's lifecycle owner. Results come back through callbacks: enroll and info hand
 * the raw HttpTask to an HttpTask.Listener, while playback purchase and delete turn the result
 * into calls on their own listener interfaces. Enrolling starts at
 * tryEnrollDirectBroadcastingRoom, which picks the coupon list and then calls the private enroll
 * method. Error code 4 is the only failure given special handling.
 */
package com.obvalia.live.common.detail.viewmodel

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.live.common.detail.interfaces.OnPlaybackBuyListener
import com.obvalia.live.common.viewmodel.OnBuyDirectBroadcastingRecharge
import com.obvalia.livebroadcast.R
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.coupon.CouponDialogCallback
import com.obvalia.talk.baseservice.coupon.TradeCouponType
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.service.CouponDialogService
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.LogEx
import com.obvalia.utils.dialog.SDAlertDlg
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 直播间业务逻辑类
 */
class DirectBroadcastingViewModel: RendaVelViewModel() {

    /**
     * Compared against task.result.code in enroll and playback purchase; every other failing code
     * takes the ordinary failure path.
     */
    companion object {
        /**
         * 错误码：需要充值
         */
        private const val ERROR_NEED_RECHARGE = 4
    }

    /**
     * Reports through listener on success and on most failures; on ERROR_NEED_RECHARGE the
     * listener is not called. Instead a dialog shows the server's message, and confirming opens
     * the recharge screen with NEW_TASK and CLEAR_TOP flags, while cancelling does nothing.
     */
    private fun enrollDirectBroadcastingRoom(activity: Activity, referId: Long, roomId: Long, couponList: JSONArray, listener: HttpTask.Listener?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("lid", roomId)
            jsonObject.put("refer", referId)
            // An empty coupon list is sent as [0], and the put changes the caller's array in
            // place, so an array passed in empty is no longer empty afterwards.
            if (couponList.length() == 0) {
                couponList.put(0)
            }
            jsonObject.put("coupons", couponList)
        } catch (e: JSONException) {
            // If a put throws, the trace is printed and the request is still sent with whichever
            // fields were added before the failure.
            e.printStackTrace()
        }

        HttpTaskBuilder("/ugc/livecast/enroll")
            .setParams(jsonObject)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val result = task.result

                if(result.success) {
                    listener?.onTaskFinish(task)
                } else {
                    if (result.code == ERROR_NEED_RECHARGE) {
                        SDAlertDlg.show(result.errorMessage(), activity) { bConfirm ->
                            if (bConfirm) {
                                ARouter.getInstance().build("/pay/recharge/activity")
                                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .navigation()
                            }
                        }
                            .setCancelText(activity.getString(R.string.cancel))
                            .setConfirmText(activity.getString(R.string.go_recharge))
                            .setConfirmColor(R.color.dialog_confirm)
                    } else {
                        listener?.onTaskFinish(task)
                    }
                }
            }
            .execute()
    }

    /**
     * 回放购买
     */
    fun buyPlayback(liveId: Long, refer: Long, couponList: JSONArray, listener: OnPlaybackBuyListener?) {
        // Building and executing share one try here, so a failure while building the body skips
        // the request and only logs the message; no listener callback fires in that case.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("lid", liveId)
            jsonObject.put("refer", refer)
            // Same [0] substitution as in enrollment, and it also changes the caller's array.
            if (couponList.length() == 0) {
                couponList.put(0)
            }
            jsonObject.put("coupons", couponList)

            HttpTaskBuilder("/ugc/livecast/pay/playback")
                .setParams(jsonObject)
                .setLifecycleOwner(getLifeCycleOwner())
                .setListener { task ->
                    val result = task.result
                    if (result.success) {
                        listener?.onPlaybackBought(liveId)
                    } else {
                        if (result.code == ERROR_NEED_RECHARGE) {
                            listener?.onBalanceNotEnough(liveId, result.errorMessage())
                        } else {
                            listener?.onPlaybackBuyFailed(liveId, result.errorMessage())
                        }
                    }

                }
                .execute()
        } catch (e: Exception) {
            LogEx.error(e.message)
        }
    }

    /**
     * 删除直播间
     */
    fun deleteDirectBroadcasting(roomId: Long, onDeleteDirectBroadcasting: OnDeleteDirectBroadcasting?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("lid", roomId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/ugc/livecast/del")
            .setParams(jsonObject)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    onDeleteDirectBroadcasting?.onDeleteSuccess()
                } else {
                    onDeleteDirectBroadcasting?.onDeleteFailed(result.errorMessage())
                }
            }
            .execute()
    }

    /**
     * 查询直播间详情
     */
    fun getDirectBroadcastingRoomInfo(roomId: Long, listener: HttpTask.Listener?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("lid", roomId)
            jsonObject.put("rank", 1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The listener is passed straight through, so the caller gets success and failure alike
        // and must check task.result itself.
        HttpTaskBuilder("/ugc/livecast/get/info")
            .setParams(jsonObject)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener(listener)
            .execute()
    }

    /**
     * 尝试报名直播间：免费直接报名；否则拉起优惠券弹窗，没有优惠券服务时直接报名
     */
    fun tryEnrollDirectBroadcastingRoom(activity: Activity, price: Float, bIsFree: Boolean, refer: Long, roomId: Long, ownerId: Long,
                                        tradeType: TradeCouponType?, onRechargeListener: OnBuyDirectBroadcastingRecharge?, listener: HttpTask.Listener?) {
        if (bIsFree){ //免费直接报名
            enrollDirectBroadcastingRoom(activity, refer, roomId, JSONArray(), listener)
        } else {
            // The as? cast yields null both when the route resolves nothing and when it resolves
            // another type, and either case falls through to enrolling with no coupons.
            val couponService = ARouter.getInstance().build("/pay/sercive/coupon/dialog").navigation() as? CouponDialogService

            if (couponService != null) {
                couponService.liveCastDialog(activity, activity.getString(R.string.live_cast_enroll_title), price, false, ownerId, tradeType!!, object : CouponDialogCallback{
                    override fun onCancelRecharge() {
                        onRechargeListener?.onCancelRecharge()
                    }

                    override fun onDlgClicked(isConfirm: Boolean, couponIds: JSONArray) {
                        // Only a confirm enrolls, using the coupon ids the dialog returns; a
                        // cancel click ends the flow without any callback.
                        if (isConfirm) {
                            enrollDirectBroadcastingRoom(activity, refer, roomId, couponIds, listener)
                        }
                    }

                    override fun onRecharge(amount: Double) {
                        onRechargeListener?.onRecharge(amount)
                    }

                })
            } else {
                enrollDirectBroadcastingRoom(activity, refer, roomId, JSONArray(), listener)
            }
        }
    }

}
