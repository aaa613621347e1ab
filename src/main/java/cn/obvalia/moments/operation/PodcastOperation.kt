package cn.obvalia.moments.operation

import android.content.Context
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONArray

/**
 * The server calls on moments (podcasts): fetch, publish, change and delete one, like it, count
 * its plays and shares, and shield a moment or a user from the feed. Each call is a POST of the
 * moment's "lid" (and the fields named below) under /ugc/live.
 */
object PodcastOperation {

    interface OnSetMomentLike {
        /** [success] is the like state the server now holds. */
        fun onSetMomentLikeSuccess(success: Boolean)

        fun onSetMomentLikeFailed(msg: String?)
    }

    interface OnReportPlay {
        fun onReportSuccess()

        fun onReportFailed()
    }

    private const val LID = "lid"

    private fun post(context: Context?, suffix: String, builder: HttpTaskBuilder.() -> Unit,
                     listener: HttpTask.Listener?) {
        HttpTaskBuilder(suffix)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .apply(builder)
            .setListener(listener)
            .execute()
    }

    @JvmStatic
    fun getPodcastDetail(context: Context?, podcastId: Long, listener: HttpTask.Listener?) {
        post(context, "/ugc/live/get", { addParam(LID, podcastId) }, listener)
    }

    /**
     * Publishes a new moment. [photos] is the uploaded photos' array and is left out when empty;
     * [topicId] 0 names no topic.
     */
    @JvmStatic
    fun publishPodcast(context: Context?, title: String?, content: String?, audio: String?,
                       audioDuration: Int, photos: JSONArray?, videoUrl: String?,
                       videoCoverUrl: String?, standard: Int, topicId: Long,
                       listener: HttpTask.Listener?) {
        post(context, "/ugc/live/add", {
            addParam("title", title ?: "")
            addParam("text", content ?: "")
            addParam("audio", audio ?: "")
            addParam("audiolen", audioDuration)
            if (photos != null && photos.length() > 0) {
                addParam("pictures", photos)
            }
            addParam("video", videoUrl ?: "")
            addParam("videocover", videoCoverUrl ?: "")
            addParam("standard", standard)
            addParam("label", topicId)
        }, listener)
    }

    @JvmStatic
    fun updatePodcast(context: Context?, podcastId: Long, title: String?, content: String?,
                      audio: String?, audioDuration: Int, photos: JSONArray?, videoUrl: String?,
                      videoCoverUrl: String?, topicId: Long, listener: HttpTask.Listener?) {
        post(context, "/ugc/live/change", {
            addParam(LID, podcastId)
            addParam("title", title ?: "")
            addParam("text", content ?: "")
            addParam("audio", audio ?: "")
            addParam("audiolen", audioDuration)
            if (photos != null && photos.length() > 0) {
                addParam("pictures", photos)
            }
            addParam("video", videoUrl ?: "")
            addParam("videocover", videoCoverUrl ?: "")
            addParam("label", topicId)
        }, listener)
    }

    @JvmStatic
    fun deletePodcast(context: Context?, podcastId: Long, listener: HttpTask.Listener?) {
        post(context, "/ugc/live/del", { addParam(LID, podcastId) }, listener)
    }

    /** Sets the like state to [like]; the listener hears the state the server took, or why not. */
    @JvmStatic
    fun setMomentLike(context: Context?, podcastId: Long, like: Boolean, listener: OnSetMomentLike?) {
        post(context, if (like) "/ugc/live/like" else "/ugc/live/unlike", { addParam(LID, podcastId) }) { task ->
            if (task.result.success) {
                listener?.onSetMomentLikeSuccess(like)
            } else {
                listener?.onSetMomentLikeFailed(task.result.errorMessage())
            }
        }
    }

    @JvmStatic
    fun reportPlay(context: Context?, podcastId: Long, listener: OnReportPlay?) {
        post(context, "/ugc/live/play", { addParam(LID, podcastId) }) { task ->
            if (task.result.success) {
                listener?.onReportSuccess()
            } else {
                listener?.onReportFailed()
            }
        }
    }

    @JvmStatic
    fun reportShare(context: Context?, podcastId: Long) {
        post(context, "/ugc/live/share", { addParam(LID, podcastId) }, null)
    }

    /** Hides one moment from this user's feed. */
    @JvmStatic
    fun shieldPodcast(podcastId: Long) {
        post(null, "/ugc/live/shield", { addParam(LID, podcastId) }, null)
    }

    /** Hides every moment of [uid] from this user's feed. */
    @JvmStatic
    fun shieldUser(uid: Long) {
        post(null, "/ugc/live/user/shield", { addParam("uid", uid) }, null)
    }
}
