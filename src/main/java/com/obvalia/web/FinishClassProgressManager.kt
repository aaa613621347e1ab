/*
 * Shows a class-progress dialog for a web page. Both public entry points resolve the hosting
 * Activity, from a Context or from an attached View, and delegate to showService. showService
 * picks an ARouter route by the windowtype field, casts the navigated service to a dialog service
 * interface and forwards the dialog's result to the callback's onSuccess. A false result means no
 * Activity was found or the route did not give the expected service type.
 */
package com.obvalia.web

import android.app.Activity
import android.content.Context
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.web.callback.Callback
import com.obvalia.talk.baseservice.service.FinishClassProgressDialogService
import com.obvalia.talk.baseservice.service.FinishClassProgressWebDialogService
import com.obvalia.web.component.WebActivityOwner
import org.json.JSONObject

object FinishClassProgressManager {


    private fun showService(
        paramsData: JSONObject, activity: Activity,
        callback: Callback
    ): Boolean {
        // A missing windowtype defaults to 0, which falls to the else branch; 1 and 2 pick the two
        // web dialog routes, so windowtype 2 uses the punch route.
        val windowType = paramsData.optInt("windowtype", 0)
        when (windowType) {
            1 -> {
                // The as? cast yields null when navigation returns nothing or another type, which
                // makes showService return false.
                val service = ARouter.getInstance().build("/advertise/service/class/progress/web")
                    .navigation() as? FinishClassProgressWebDialogService
                if (service != null) {
                    service.showDialog(activity, paramsData) { param -> callback.onSuccess(param) }
                }else {
                    return false
                }
            }
            2 -> {
                val service = ARouter.getInstance().build("/advertise/service/class/progress/web/punch")
                    .navigation() as? FinishClassProgressWebDialogService
                if (service != null) {
                    service.showDialog(activity, paramsData) { param -> callback.onSuccess(param) }
                }else {
                    return false
                }
            }
            else -> {
                val service =  ARouter.getInstance().build("/advertise/service/class/progress").navigation() as? FinishClassProgressDialogService
                if (service != null) {
                    service.showDialog(activity, paramsData) { param -> callback.onSuccess(param) }
                }else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Ignores the boolean from showService and does nothing when no Activity is found.
     */
    fun getService(paramsData: JSONObject, context: Context, callback: Callback) {
        val activity = WebActivityOwner.from(context)
        activity?.apply {
            showService(paramsData, this, callback)
        }
    }

    /**
     * Returns true only when an Activity is found and the routed service was present.
     */
    fun getServiceForView(paramsData: JSONObject, ownerView: View, callback: Callback): Boolean {
        val activity = WebActivityOwner.fromAttached(ownerView)
        activity?.apply {
            return showService(paramsData, this, callback)
        }
        return false
    }
}
