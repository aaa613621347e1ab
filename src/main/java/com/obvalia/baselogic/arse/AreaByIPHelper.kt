/*
 * Fetches an area code from a server endpoint when initAreaByIP is called, then hands it and a
 * derived international flag to callers. Callers that ask before the reply arrives are queued in
 * two lists. When the listener sets the code, it invokes each queued callback once and empties
 * both lists. A null areaCode is the only sign that the code is not yet known.
 */
package com.obvalia.baselogic.arse

import com.obvalia.baselogic.utils.CountryUtils
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.LogEx

import kotlin.jvm.JvmStatic

/**
 * 描述：根据IP获取到的区域信息，包含全局唯一的区号
 */
object AreaByIPHelper {

    //区号
    private var areaCode: String? = null
    //是否是国际区域
    private var isInterArea = false

    private val areaCodeList = arrayListOf<(String) -> Unit>()
    private val isInterAreaList = arrayListOf<(Boolean) -> Unit>()

    /**
     * 获取区号代码，有可能接口请求未返回，如有需要等待请求结果，使用传入回调方式
     * @param function 返回区号代码
     */
    @JvmStatic
    fun getAreaCode(function: (String) -> Unit) {
        if (areaCode == null) {
            areaCodeList.add(function)
        } else {
            function.invoke(areaCode!!)
        }
    }

    /**
     * Derives a phone code from the device's configured locale, passing "86" to CountryUtils along
     * with it.
     */
    private fun getDefaultAreaCode(): String {
        val locale = ContextUtil.getContext().resources.configuration.locale
        return CountryUtils.getDefaultPhoneCode("86", locale)
    }

    @JvmStatic
    fun initAreaByIP() {
        HttpTaskBuilder("/baseapi/base/account/area/get")
            .setListener {
                if (it.result.success) {
                    //it.result.data 可能为 null
                    areaCode = it.result.data?.optString("area") ?: getDefaultAreaCode()
                } else {
                    areaCode = getDefaultAreaCode()
                }
                // Any code other than "86", including one taken from the locale, counts as
                // international. Both failure branches above also fill areaCode, so it is not null
                // when the callbacks run.
                isInterArea = areaCode != "86"
                LogEx.log("AreaByIPHelper areaCode=$areaCode isInterArea=$isInterArea")
                notifyResult()
            }.setSkipLogin().execute()
    }

    /**
     * 是否为国际区域（区号不为86）
     * @param function 返回是否是国际区域
     */
    @JvmStatic
    fun isInterArea(function: (Boolean) -> Unit) {
        if ( areaCode == null ) {
            isInterAreaList.add(function)
        } else {
            function.invoke(isInterArea)
        }
    }

    private fun notifyResult() {
        areaCodeList.forEach { it.invoke(areaCode!!) }
        isInterAreaList.forEach { it.invoke(isInterArea) }
        areaCodeList.clear()
        isInterAreaList.clear()
    }

}
