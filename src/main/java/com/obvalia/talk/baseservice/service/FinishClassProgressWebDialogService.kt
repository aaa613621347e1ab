/*
 * ARouter provider that shows a dialog built from JSON data inside an Activity and reports closing
 * through onClose.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.log.Param
import org.json.JSONException
import org.json.JSONObject

interface FinishClassProgressWebDialogService :IProvider {
    @Throws(JSONException::class)
    fun showDialog(activity: Activity,
                   data: JSONObject,
                   onClose: (Param) -> Unit)
}
