/*
 * Uploads log data to a URL, either as JSON parameters or as raw bytes with a timeout and optional
 * headers.
 */
package com.obvalia.log.util

import org.json.JSONObject

interface ITKLogReporter {
    fun reportTKLog(
        url: String,
        params: JSONObject,
        success: (JSONObject) -> Unit,
        failed: (code: Int, type: String, error: String) -> Unit
    )

    /**
     * The failed callback gets a code, an error type and a message.
     */
    fun reportTKLog(
        url: String,
        byteArray: ByteArray,
        timeout: Int,
        headers:LinkedHashMap<String,String>?,
        success: (JSONObject) -> Unit,
        failed: (code: Int, type: String, error: String) -> Unit
    )
}
