package com.rendavel.classroom.network

import com.obvalia.log.Param
import com.rendavel.classroom.model.NetWorkStatus

/**
 * Reads the call engine's network events (quality reports and stream losses) as a [UserNetworkBean].
 */
object NetworkUtils {

    /** Stream-deleted events: the users named in "uids" have lost their connection. */
    private const val TYPE_STREAM_DELETED = 8113

    /**
     * A quality report carries "uid", "txQuality" and "rxQuality" (0 unknown, 1-2 good, 3-4 bad,
     * 5 and up lost, the worse of the two counting); a report for [userId] (or without a uid) is
     * the local side, any other uid the remote side.
     */
    @JvmStatic
    fun toUserNetworkBean(userId: Long, type: Int, params: Param?): UserNetworkBean {
        if (params == null) {
            return UserNetworkBean(userId, null, -1, null)
        }
        if (type == TYPE_STREAM_DELETED) {
            val uids = params.get("uids") as? List<*>
            val uid = (uids?.firstOrNull() as? Number)?.toLong() ?: -1L
            return UserNetworkBean(userId, null, uid, if (uid == -1L) null else NetWorkStatus.lost)
        }
        val uid = params.getString("uid")?.toLongOrNull() ?: userId
        val quality = maxOf(params.getInt("txQuality"), params.getInt("rxQuality"))
        val status = toStatus(quality)
        return if (uid == userId || uid == 0L) {
            UserNetworkBean(userId, status, -1, null)
        } else {
            UserNetworkBean(userId, null, uid, status)
        }
    }

    private fun toStatus(quality: Int): NetWorkStatus? = when {
        quality <= 0 -> null
        quality <= 2 -> NetWorkStatus.good
        quality <= 4 -> NetWorkStatus.bad
        else -> NetWorkStatus.lost
    }
}
