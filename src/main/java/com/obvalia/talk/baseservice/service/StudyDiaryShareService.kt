/*
 * Shows a share dialog built from JSON in an activity, and passes a Param result to onClose.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.log.Param

import org.json.JSONObject

interface StudyDiaryShareService : IProvider {
    /**
     * 展示分享弹窗
     */
    fun show(jsonObject: JSONObject, context: Activity, onClose: ((result: Param) -> Unit))
}
