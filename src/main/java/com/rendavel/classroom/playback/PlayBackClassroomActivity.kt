/*
 * Plays a room's recorded videos in turn. The room id, course name and avatar come as intent
 * extras set by open, and a room id of 0 makes initData fail. initViews asks PlaybackOperation for
 * the videos, keeps those with a non-empty URL and starts the first. Each completion calls
 * playNext again, which steps the shared playing index and either starts the next video or shows
 * the end text. The status line shows the part count or the failure message.
 */
package com.rendavel.classroom.playback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.image.imageloader.ImageLoadUtil
import com.rendavel.classroom.R
import com.rendavel.classroom.playback.model.AudioInfo
import com.rendavel.classroom.playback.model.VideoInfo

/**
 * The recording of a class held in the older classroom (rtc version below 1): the room's videos from
 * "/order/videoinfo", played one after the other, under the course's name and the other side's avatar.
 */
class PlayBackClassroomActivity : RendaVelBaseActivity() {

    /**
     * 0 means no room id came in, since getLongExtra falls back to 0.
     */
    private var roomId = 0L
    private var courseName: String? = null
    private var avatar: String? = null
    private lateinit var titleView: TextView
    private lateinit var avatarView: ImageView
    private lateinit var videoView: VideoView
    private lateinit var statusView: TextView
    private val videos = ArrayList<VideoInfo>()
    /**
     * Index of the video now playing; it is -1 before the first, so the first playNext lands on 0.
     */
    private var playing = -1

    override fun getLayoutResId(): Int = R.layout.classroom_activity_playback

    override fun initData(): Boolean {
        roomId = intent.getLongExtra(KEY_ROOM_ID, 0)
        courseName = intent.getStringExtra(KEY_COURSE_NAME)
        avatar = intent.getStringExtra(KEY_AVATAR)
        return roomId != 0L
    }

    override fun getViews() {
        // The lateinit views are set here and must be found before initViews or the completion
        // listener use them.
        titleView = findViewById(R.id.playback_title)
        avatarView = findViewById(R.id.playback_avatar)
        videoView = findViewById(R.id.playback_video)
        statusView = findViewById(R.id.playback_status)
    }

    override fun initViews() {
        titleView.text = courseName
        ImageLoadUtil.getInstance().displayCircleImage(avatar, avatarView, 0)
        PlaybackOperation.getClassRoomPlaybackVideo(this, roomId, object : PlaybackOperation.OnGetPlaybackVideo {
            override fun onGetVideoList(videos: ArrayList<VideoInfo>, audioInfo: AudioInfo?) {
                this@PlayBackClassroomActivity.videos.clear()
                // Videos without a URL are dropped, so setVideoURI is never given an empty one.
                this@PlayBackClassroomActivity.videos.addAll(videos.filter { it.url.isNotEmpty() })
                playNext()
            }

            override fun onGetVideoFailed(msg: String?) {
                statusView.text = msg
            }
        })
    }

    override fun registerListeners() {
        videoView.setOnCompletionListener { playNext() }
    }

    private fun playNext() {
        // Example with three videos: indexes 0, 1 and 2 show parts 1 to 3 of 3, then the third
        // completion moves to 3 and shows the end text; an empty list ends at once.
        playing++
        if (playing >= videos.size) {
            statusView.setText(R.string.classroom_playback_end)
            return
        }
        statusView.text = getString(R.string.classroom_playback_part, playing + 1, videos.size)
        videoView.setVideoURI(Uri.parse(videos[playing].url))
        videoView.start()
    }

    companion object {
        /**
         * The keys are private, so open is how callers build this screen's intent.
         */
        private const val KEY_ROOM_ID = "room_id"
        private const val KEY_COURSE_NAME = "course_name"
        private const val KEY_AVATAR = "avatar"

        @JvmStatic
        fun open(activity: Activity, roomId: Long, courseName: String?, avatar: String?) {
            activity.startActivity(
                Intent(activity, PlayBackClassroomActivity::class.java)
                    .putExtra(KEY_ROOM_ID, roomId)
                    .putExtra(KEY_COURSE_NAME, courseName)
                    .putExtra(KEY_AVATAR, avatar)
            )
        }
    }
}
