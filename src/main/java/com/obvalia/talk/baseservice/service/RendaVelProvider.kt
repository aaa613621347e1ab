package com.obvalia.talk.baseservice.service

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult

abstract class RendaVelProvider : IProvider {

    companion object {
        const val PROVIDER_KEY_METHOD = "method"
    }

    protected var method = ""

    /**
     * Copies every bundle entry into a Param so both entry points share one path.
     */
    fun startService(activity: Activity?, bundle: Bundle): RouteResult {
        val result = Param()
        for (key in bundle.keySet()) {
            result.put(key, bundle[key])
        }

        return startService(activity, result)
    }

    fun startService(activity: Activity?, param: Param): RouteResult {
        // Set before parseData and startService(activity) so both can read it.
        method = param.getString(PROVIDER_KEY_METHOD, "")
        parseData(param)

        return this.startService(activity)
    }

    abstract fun startService(activity: Activity?): RouteResult
    abstract fun parseData(param: Param)

    override fun init(context: Context?) {}
}
