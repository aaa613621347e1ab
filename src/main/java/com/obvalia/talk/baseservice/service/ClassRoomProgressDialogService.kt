/*
 * ARouter provider that shows a dialog built from JSON data inside an Activity.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.log.Param
import org.json.JSONObject

interface ClassRoomProgressDialogService :IProvider {
    /**
     * Closing is reported through onClose with a Param.
     */
    fun showDialog(activity: Activity,
                   data: JSONObject,
                   onClose: (Param) -> Unit)
}
