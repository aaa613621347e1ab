/*
 * Builds the URL that a classroom page or a lesson-preparation page loads. Both methods follow the
 * same order. A "test_url" intent extra wins outright. Missing inputs return "". Otherwise the
 * project path becomes a prefix: http or file strings are kept as they are, and any other path is
 * turned into a file URI. Query parameters are then appended, formatted with Locale.US so the
 * numbers stay in ASCII digits.
 */
package com.rendavel.classroom.newroom.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.obvalia.log.TKLog
import com.obvalia.utils.AndroidPlatformUtil
import java.io.File
import java.util.Locale

object ClassRoomUrlMaker {

    /**
     * Builds the classroom page url from the project path, the room and lesson ids and the screen size.
     */
    fun generateClassRoomUrl(context: Context, intent: Intent, projectPath: String?, projectName: String?,
                                     extra: String?, strSuffix: String, isPlayback: Boolean,
                                     roomId: Long, lessonId: Long, orderId: Long,
                                     openAudioVideo: Int, popupHighLight: Int): String{
        // A "test_url" extra overrides every other argument; if it is present but holds no string,
        // the result is "".
        if (intent.hasExtra("test_url")) {
            return intent.getStringExtra("test_url") ?: ""
        }

        if (projectPath == null || projectName == null) {
            TKLog.logError("ClassRoomNewActivity", "params invalid ---> path = $projectPath, project = $projectName")
            return ""
        }

        // The test uses only the prefix, so "https..." also counts as http and is used unchanged.
        val strPrefix = if (projectPath.startsWith("http") || projectPath.startsWith("file")) {
            projectPath
        } else {
            val path = File(projectPath)
            // Whether the file exists is only logged; building continues either way.
            TKLog.logInfo("ClassRoomNewActivity", "project file " + projectPath + " exists = " + path.exists())
            Uri.fromFile(path).toString()
        }

        // A non-empty extra replaces all generated parameters: "x=1" gives "<prefix>?x=1", and
        // "?x=1" is appended directly as "<prefix>?x=1".
        if (!TextUtils.isEmpty(extra)) {
            return if (extra!!.contains("?")) {
                "$strPrefix$extra"
            } else {
                "$strPrefix?$extra"
            }
        }

        // The status bar height is sent together with the full display size.
        val status = AndroidPlatformUtil.getStatusBarHeight(context)
        val strRet: String
        // Playback adds orderid and popuphighlight and always routes to "#/replay". Live mode
        // routes to strSuffix, e.g. roomId 5, lessonId 7, openAudioVideo 1, 1080x2340 and status
        // 63 give
        // "<prefix>?roomid=5&lessonid=7&openaudiovideo=1&width=1080&height=2340&statusBarHeight=63#/<suffix>".
        if (isPlayback) {
            strRet = String.format(Locale.US,
                    "%s?roomid=%d&lessonid=%d&openaudiovideo=%d"
                            + "&orderid=%d&popuphighlight=%d"
                            + "&width=%d&height=%d&statusBarHeight=%d#/%s",
                    strPrefix, roomId, lessonId, openAudioVideo,
                    orderId, popupHighLight,
                    context.resources.displayMetrics.widthPixels,
                    context.resources.displayMetrics.heightPixels,
                    status,
                    "replay")
        } else {
            strRet = String.format(Locale.US,
                    "%s?roomid=%d&lessonid=%d&openaudiovideo=%d"
                            + "&width=%d&height=%d&statusBarHeight=%d#/%s",
                    strPrefix, roomId, lessonId, openAudioVideo,
                    context.resources.displayMetrics.widthPixels,
                    context.resources.displayMetrics.heightPixels,
                    status, strSuffix)
        }
        return strRet
    }

    fun generatePreViewUrl(intent: Intent, projectPath: String?,
                                   lessonId: Long, previewId: Long,
                                   extra: String?): String {

        if (intent.hasExtra("test_url")) {
            return intent.getStringExtra("test_url") ?: ""
        }

        // Both a null and an empty path return "" before the non-null assertion below.
        if (TextUtils.isEmpty(projectPath)) {
            return ""
        }

        val strPrefix = if (projectPath!!.startsWith("http") || projectPath.startsWith("file")) {
            projectPath
        } else {
            Uri.fromFile(File(projectPath)).toString()
        }

        // The extra becomes part of the format string, so each % is doubled to print literally:
        // "a=50%" becomes "a=50%%" and comes out as "a=50%".
        val strUrlFormatter = if (!TextUtils.isEmpty(extra)) {
            "%s?type=prepare&lessonid=%d&prepareid=%d&${extra!!.replace("%", "%%")}"
        } else {
            "%s?type=prepare&lessonid=%d&prepareid=%d"
        }

        val strRet = String.format(Locale.US,
                strUrlFormatter,
                strPrefix, lessonId, previewId)
        return strRet
    }


}
