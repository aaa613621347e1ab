/*
 * Registry of pluggable hooks that the logging code calls out to. It covers network loggers, a log
 * reporter, a header supplier, a file uploader, a statistics reporter and a per-call start-time
 * lookup. Every hook starts null, so callers must check before invoking.
 */
package com.obvalia.log.util

import java.io.File

import okhttp3.Call

import org.json.JSONObject

object LoggerReporterUtils {
    /**
     * Instead of returning data, this hook is handed an INetStatsCallback to call.
     */
    var netStateLogger: ((callback: INetStatsCallback) -> Unit)? = null
    var networkLogger: ((callback: INetWorkLoggerCallback) -> Unit)? = null
    var tkLogReporter: ITKLogReporter? = null
    var headerGetter: ((headers: JSONObject) -> Unit)? = null
    var monitorFileUploader: ((
    url:String,
    file:File,
    md5:String,
    params:JSONObject?,
    success:()->Unit,
    failed:()->Unit
)->Unit)? = null
    var statisticsReporter:IStatisticsReporter ?= null
    var startTimeGetter:((call:Call)->Long)? = null
}
