/*
 * Wraps an optional caller callback around one ReportData upload. Each outcome is forwarded to
 * that callback first, then the report's files are checked for deletion, then UploadListenerMng is
 * called with the plugin name and client identity.
 */
package com.tencent.bugly.common.reporter.upload

import com.tencent.bugly.common.reporter.IReporter
import com.tencent.bugly.common.reporter.data.ReportData

class UploadCallback(
        val reportData: ReportData,
        val callback: IReporter.ReportCallback?,
) : IReporter.ReportCallback {

    override fun onCached() {
        // Only the interface default runs, and no files are touched.
        super.onCached()
    }

    override fun onFailure(errorCode: Int, errorMsg: String, dbId: Int, contentLength: Int) {
        callback?.onFailure(errorCode, errorMsg, dbId, contentLength)
        // false here and true in onSuccess tells checkAndDelFiles which outcome occurred.
        reportData.checkAndDelFiles(false)
        UploadListenerMng.a(reportData.pluginName, reportData.clientIdentify)
    }

    override fun onSuccess(dbId: Int, contentLength: Int) {
        callback?.onSuccess(dbId, contentLength)
        reportData.checkAndDelFiles(true)
        UploadListenerMng.b(reportData.pluginName, reportData.clientIdentify)
    }
}
