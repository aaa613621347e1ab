/*
 * Maps a classroom version to a package address through ClassroomType and asks OfflinePkgManager
 * about that address through an OPListener. useOfflinePackage turns the answer into a yes or no at
 * once, while loadOfflinePackage reports through an OfflinePkgCallback. Both pass an empty string
 * as getProject's second argument.
 */
package com.rendavel.classroom.base.helper

import cn.cydevex.offlinepackage.OPListener
import cn.cydevex.offlinepackage.OfflinePkgManager
import com.rendavel.classroom.router.ClassroomType

/**
 * The offline web packages of the classroom pages: their addresses by classroom version (1 the AI
 * classroom, 2 the online one) and whether a package is on the device.
 */
object OfflinePackageHelper {

    interface OfflinePkgCallback {
        fun onFailure(error: String)

        fun onSuccess(projectPath: String, projectName: String)
    }

    /**
     * Versions other than 1 and 2 give an empty address: useOfflinePackage answers false for it,
     * and loadOfflinePackage passes it to the manager unchanged.
     */
    @JvmStatic
    fun getUrl(classroomVersion: Int): String {
        return when (classroomVersion) {
            1 -> ClassroomType.getOfflinePath(ClassroomType.CLASS_ROOM_V, 0)
            2 -> ClassroomType.getOfflinePath(ClassroomType.VIDEO_MESSAGE, 0)
            else -> ""
        }
    }

    @JvmStatic
    fun getPiUrl(): String = ClassroomType.getOfflinePath(ClassroomType.PICTURE, 0)

    @JvmStatic
    fun getReUrl(): String = ClassroomType.getOfflinePath(ClassroomType.RECORD, 0)

    /**
     * Whether the page of this classroom version is on the device now.
     */
    @JvmStatic
    fun useOfflinePackage(classroomVersion: Int): Boolean {
        // The flag is read right after getProject returns, so only an onAvailable call made during
        // that call sets it true, and a later call is lost.
        var available = false
        val url = getUrl(classroomVersion)
        if (url.isEmpty()) {
            return false
        }
        OfflinePkgManager.getProject(url, "", object : OPListener {
            override fun onUpdating(project: String?, i: Int, progress: Int) {}
            override fun onUpdateFinish(project: String?, i: Int) {}
            override fun onAvailable(project: String?, localPath: String?) {
                available = true
            }

            override fun onDowngrade(project: String?, downgradeUrl: String?) {}
            override fun onProjectNotExist(project: String?, errorCode: Int) {}
        })
        return available
    }

    /**
     * Gets the page package of this classroom version, waiting for a download to end.
     */
    @JvmStatic
    fun loadOfflinePackage(classroomVersion: Int, callback: OfflinePkgCallback) {
        val url = getUrl(classroomVersion)
        OfflinePkgManager.getProject(url, "", object : OPListener {
            override fun onUpdating(project: String?, i: Int, progress: Int) {}

            // Asks again with this same listener once an update finishes, so the callback gets
            // whatever the manager then answers for the updated package.
            override fun onUpdateFinish(project: String?, i: Int) {
                OfflinePkgManager.getProject(url, "", this)
            }

            override fun onAvailable(project: String?, localPath: String?) {
                callback.onSuccess(localPath ?: "", project ?: "")
            }

            // A downgrade address, when one is given, goes to onSuccess in the projectPath slot,
            // so callers can get either a local folder or that address.
            override fun onDowngrade(project: String?, downgradeUrl: String?) {
                if (downgradeUrl.isNullOrEmpty()) {
                    callback.onFailure("no package for $url")
                } else {
                    callback.onSuccess(downgradeUrl, project ?: "")
                }
            }

            override fun onProjectNotExist(project: String?, errorCode: Int) {
                callback.onFailure("project not exist: $project ($errorCode)")
            }
        })
    }
}
