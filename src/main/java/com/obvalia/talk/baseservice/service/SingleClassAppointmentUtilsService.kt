/*
 * Gathers single-class appointment actions behind ARouter. init takes curriculum JSON that may be
 * null, and jump2Major navigates from a context with nullable ids and types. The other two calls
 * start a teacher change from purchase details, or start scheduling from a FragmentActivity.
 */
package com.obvalia.talk.baseservice.service

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.template.IProvider

import org.json.JSONObject

interface SingleClassAppointmentUtilsService : IProvider {

    fun init(curriculumInfo: JSONObject?)

    fun jump2Major(
        context: Context,
        nowKid: Long?,
        teaid: String?,
        sid: Long?,
        stype: Int?,
        ctype: Int?)

    fun startChangeTeacher(
        kid: Long,
        purchaseId: Long,
        sellType: Int,
        courseType: Int,
        serialNumber: Long)

    fun startScheduleCourse(context: FragmentActivity)
}
