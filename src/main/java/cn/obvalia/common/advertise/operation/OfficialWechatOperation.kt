/*
 * Two requests for the current user: checkIsShow asks whether a curriculum tag entry exists, and
 * getQrCode fetches a QR code address for a ctype. Each runs as an HttpTaskBuilder task tied to
 * the activity. A private handler parses the response and calls the listener once. When the
 * request fails or fields are missing, the listener gets false or a constant fallback address.
 */
package cn.obvalia.common.advertise.operation

import android.app.Activity

import com.obvalia.account.AccountImpl
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object OfficialWechatOperation {


    fun checkIsShow(activity: Activity?, listener: IsShowListener) {
        HttpTaskBuilder("/kidapi/curriculum/checkexist/byuidtagid")
            .add("uid", AccountImpl.getImpl().userId())
            .setNetTask(HttpTaskBuilder.netTaskOf(activity))
            .setCallback { task ->
                onIsShowResult(listener, task)
            }.execute()
    }

    fun getQrCode(activity: Activity?, ctype:Int,listener: GetQrCodeListener) {
        HttpTaskBuilder("/sale/netsale/get")
            .add("uid", AccountImpl.getImpl().userId())
            .add("ctype", ctype)
            .setNetTask(HttpTaskBuilder.netTaskOf(activity))
            .setCallback { task ->
                onQrCodeResult(listener, task)
            }.execute()
    }

    private fun onIsShowResult(
        listener: IsShowListener,
        task: HttpTask
    ) {
        val result = task.m_result

        if (result.success) {
            // A missing ent object or exist flag reads as false.
            val ent = result._data.optJSONObject("ent")
            listener.onShowResult(
                ent?.optBoolean("exist") ?: false
            )

        } else {
            listener.onShowResult(false)
        }

    }

    private fun onQrCodeResult(
        listener: GetQrCodeListener,
        task: HttpTask
    ) {
        val result = task.m_result

        if (result.success) {
            val ent = result._data.optJSONObject("ent")
            val data = ent?.optJSONObject("data")
            // optString returns the fallback when the qrcode key is absent, and the elvis covers a
            // missing ent or data object.
            val qrCode = data?.optString("qrcode", "https://cdn.example/static/qrcode.png")
                ?: "https://cdn.example/static/qrcode.png"
            listener.onQrCode(qrCode)

        } else {
            listener.onQrCode("https://cdn.example/static/qrcode.png")
        }

    }

    interface IsShowListener {
        fun onShowResult(v: Boolean)
    }

    interface GetQrCodeListener {
        fun onQrCode(string: String)
    }
}
