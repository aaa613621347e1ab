/*
 * Mutable data record for one skin theme resource, with optional download link, directory path and
 * JSON payload.
 */
package com.obvalia.baselogic.skin

import org.json.JSONObject

data class ChangeFaceResource(var id: Long, var st: Long, var et: Long, var theme_name: String, var ver: String, var download_link: String?, var dirPath: String?, var theme_priority: Int, var payloadObject: JSONObject?)
