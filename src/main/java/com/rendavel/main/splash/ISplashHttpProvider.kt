/*
 * Defines how a splash config is fetched: an endpoint path, a JSON request body, and parsing of
 * the JSON reply into a SplashAdvertiseModel.
 */
package com.rendavel.main.splash

import org.json.JSONException
import org.json.JSONObject

interface ISplashHttpProvider {

    fun requestUrl(): String


    @Throws(JSONException::class)
    fun requestParams(): JSONObject

    fun parseSplashConfigResult(result: JSONObject): SplashAdvertiseModel
}
