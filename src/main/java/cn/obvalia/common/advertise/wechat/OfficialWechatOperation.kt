/*
 * Two server requests for the current account, each answering through a one-method listener.
 * checkShow asks whether an "exist" flag is set, and any failure or missing field counts as false.
 * getOperationInfo fetches a QR code string for a course type. It falls back to the built-in
 * default image address when the request fails or the reply has no code. Both requests are bound
 * to the given activity's lifecycle owner.
 */
package cn.obvalia.common.advertise.wechat

import android.app.Activity
import com.obvalia.account.AccountImpl
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object OfficialWechatOperation {
    interface GetQrCodeListener{
        fun getGetQrCode(qrcode:String)
    }

    private const val ENT = "ent"
    private const val DEFULE_QRCODE = "https://cdn.example/static/wechat-qrcode.png"

    interface IsShowListener{
        fun isShow(show: Boolean)
    }

    fun checkShow(activtiy: Activity?, listener: IsShowListener){
        HttpTaskBuilder("/kidapi/curriculum/checkexist/byuidtagid")
            .addParam("uid", AccountImpl.getImpl().uid)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activtiy))
            .setListener {task ->
                if (task.result.success){
                    val ent = task.result.json.optJSONObject(ENT)
                    // A missing "ent" object or a missing "exist" key both give false, so the
                    // listener gets a value on every successful reply.
                    val result = ent?.optBoolean("exist")?:false
                    listener.isShow(result)
                }else{
                    listener.isShow(false)
                }
            }.execute()
    }

    fun getOperationInfo(activtiy: Activity?,courseType:Int,listener: GetQrCodeListener){
        HttpTaskBuilder("/sale/netsale/get")
            .addParam("uid", AccountImpl.getImpl().uid)
            .addParam("ctype",courseType)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activtiy))
            .setListener { task ->
                if (task.result.success){
                    val ent = task.result.json.optJSONObject(ENT)?.optJSONObject("data")
                    // Passing null as the fallback makes an absent "qrcode" key return null, and
                    // the elvis operator then picks the default address.
                    val qrcode = ent?.optString("qrcode", null)?:DEFULE_QRCODE
                    listener.getGetQrCode(qrcode)
                }else{
                    listener.getGetQrCode(DEFULE_QRCODE)
                }
            }.execute()
    }
}
