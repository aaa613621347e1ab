/*
 * Keeps a list of user ids in memory and mirrors it to a JSON array file whose name includes the
 * current account's user id, so each account has its own file. The getter and addShieldUser reload
 * first whenever the current path differs from the last loaded one. Adding an id writes the whole
 * list back.
 */
package cn.obvalia.moments.compose.utls

import com.obvalia.account.AccountImpl
import com.obvalia.compose.extension.forEach
import com.obvalia.utils.file.JsonFiles
import com.obvalia.utils.storage.AppStoragePaths
import org.json.JSONArray
import java.io.File

object RecommendShieldUserManager {

    private const val K_FILE_NAME_SUFFIX = ".dat"
    private const val K_CACHE_SHIELD_USER_FILE_NAME = "ShieldUser"

    private val _shieldUsers = ArrayList<Long>()
    private var loadedPath: String? = null
    val shieldUsers: List<Long>
        get() {
            if (loadedPath != cachePath) {
                loadShieldUsers()
            }
            return _shieldUsers
        }

    private val cachePath: String
        get() {
            return AppStoragePaths.internalDataDir() + K_CACHE_SHIELD_USER_FILE_NAME +
                    AccountImpl.getImpl().userId + K_FILE_NAME_SUFFIX
        }

    init {
        loadShieldUsers()
    }

    fun addShieldUser(uid: Long) {
        if (loadedPath != cachePath) {
            loadShieldUsers()
        }
        _shieldUsers.add(uid)
        saveShieldUsers()
    }

    private fun loadShieldUsers() {
        val path = cachePath
        loadedPath = path
        // Cleared first so a reload after an account switch drops the previous account's ids.
        _shieldUsers.clear()
        JsonFiles.readArray(File(path), "GBK")?.forEach {
            // Entries that are not numbers are skipped silently.
            if (it is Number) {
                _shieldUsers.add(it.toLong())
            }
        }
    }

    private fun saveShieldUsers() {
        // An empty list deletes the file instead of writing an empty array.
        if (shieldUsers.isEmpty()) {
            val file = File(cachePath)
            if (file.exists()) {
                file.delete()
            }
        } else {
            JsonFiles.writeArray(JSONArray(_shieldUsers), File(cachePath), "GBK")
        }
    }
}
