/*
 * Lets the user page through the items of one preview and record a voice clip for each item, in
 * English or Chinese. Items come from a PreviewItemList query; once it succeeds, the pager shows
 * one page per item plus a trailing end page, and the page-change callback keeps currentItem, the
 * page counter and the play button in step. A record click asks for microphone permission, waits
 * for the record button's playback to complete and then starts VoiceRecorder; a second click stops
 * it. A successful recording is uploaded, its URL is saved through CoursePreviewOperation and then
 * written into currentItem so the play button can replay it.
 */
package cn.obvalia.talk.module.preview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.q
import androidx.viewpager.widget.ViewPager
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.AlertDialogUtil
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.operation.CoursePreviewOperation
import cn.obvalia.talk.module.preview.model.PreviewItem
import cn.obvalia.talk.module.preview.model.PreviewItemList
import com.alvevel.reading.product.ui.pages.widgets.AudioPlayButton
import com.alvevel.reading.product.ui.pages.widgets.RecordButton
import com.obvalia.talk.baseui.utils.common.PermissionRequester
import com.obvalia.talk.baseui.utils.voice.VoiceRecorder
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.toast.ToastUtil
import lib.base.ResourceUtils
import lib.base.data.list.QueryList
import lib.base.media.Voice
import lib.base.media.WebViewUtils
import lib.ui.res.R
import java.io.File
import java.util.Locale

class PreviewRecordActivity: BaseActivity(), QueryList.OnQueryFinishedListener {

    companion object Launcher {
        /**
         * The extra keys set here must match the keys initData reads back; a previewId of 0 makes
         * initData return false.
         */
        fun launch(context: Context, previewId: Long, isEnglish: Boolean) {
            context.startActivity(Intent(context, PreviewRecordActivity::class.java)
                    .apply {
                        putExtra("preview_id", previewId)
                        putExtra("is_english", isEnglish)
                    })
        }
    }

    private lateinit var viewPager: ViewPager
    private lateinit var pageCountView: TextView

    private lateinit var pagerAdapter: q

    /**
     * Stays null until the first query succeeds or a page is selected, so every use goes through
     * safe calls.
     */
    private var currentItem: PreviewItem? = null

    private lateinit var audioPlayMyButton: AudioPlayButton
    private lateinit var recordButton: RecordButton

    private lateinit var buttonsContainer: View

    /**
     * True from startRecording until finishRecording, cancelRecording or a recorder start error;
     * it picks between stop and start on each record click.
     */
    private var recording = false
    private var previewId :Long = 0L
    private var isEnglish: Boolean = false

    private lateinit var previewDetailList: PreviewItemList

    private lateinit var voiceRecorder: VoiceRecorder

    /**
     * Picks the English or Chinese URL of the current item based on the launch flag, and gives
     * null when no item is selected yet.
     */
    private fun getCurrentAudioUrl(): String? {
        return if (isEnglish) {
            currentItem?.englishAudioUrl()
        } else {
            currentItem?.chineseAudioUrl()
        }
    }

    /**
     * Updates only the item model held in memory; the server side is updated separately in
     * uploadRecording.
     */
    private fun setAudioUrl(audioUrl: String) {
        if (isEnglish) {
            currentItem?.updateEnglishAudioUrl(audioUrl)
        } else {
            currentItem?.updateChineseAudioUrl(audioUrl)
        }
    }

    private fun refreshAudioPlayButton() {
        val url = getCurrentAudioUrl()
        // A null or empty URL hides the button, so items with no recording yet show no play
        // control.
        if (!TextUtils.isEmpty(url)) {
            audioPlayMyButton.visibility = View.VISIBLE
            audioPlayMyButton.setAudioUrl(url)
        } else {
            audioPlayMyButton.visibility = View.GONE
        }
    }

    /**
     * Reads the path and duration before the asynchronous upload starts, so both describe the
     * recording that just ended. The loading dialog stays up across both network steps and is
     * dismissed on whichever callback ends the chain.
     */
    private fun uploadRecording() {
        val recordPath = voiceRecorder.recordPath()
        val duration = voiceRecorder.duration()
        LoadingDialogUtil.show(this)
        // The duration is rounded up before it is packed into the Voice JSON, so 3.2 becomes 4.
        WebViewUtils.upload(null, "rendavel_im_audio", Voice(recordPath, Math.ceil(duration).toInt()).toJson().toString(), object: WebViewUtils.UploadListener {
            override fun onSuccess(ossUrl: String) {
                // The local file is deleted as soon as the upload succeeds, even if the later
                // server update fails.
                File(recordPath).delete()

                val upload = Voice()
                upload.parse(ossUrl)
                // The server update is keyed by preview, language and item id; with no current
                // item the id falls back to 0.
                CoursePreviewOperation.updatePreviewAudio(previewId, isEnglish, currentItem?.itemId() ?: 0L, upload.url(), object: CoursePreviewOperation.OnUpdateListener {
                    override fun onFailure(error: String) {
                        if (!isDestroy) {
                            LoadingDialogUtil.dismiss(this@PreviewRecordActivity)
                        }
                        // The toast is shown even after the activity is destroyed; only the dialog
                        // dismissal is guarded.
                        ToastUtil.show(error)
                    }

                    override fun onSuccess() {
                        // The model is updated whether or not the activity is still alive, and the
                        // view is refreshed only while it is.
                        setAudioUrl(upload.url())
                        if (!isDestroy) {
                            refreshAudioPlayButton()
                            LoadingDialogUtil.dismiss(this@PreviewRecordActivity)
                        }
                    }

                })

            }

            override fun onFailure(error: String) {
                if (!isDestroy) {
                    LoadingDialogUtil.dismiss(this@PreviewRecordActivity)
                }
                ToastUtil.show(error)
            }

        })
    }

    private fun startRecording() {
        // The flag is set before playback starts, so a second click during the button's playback
        // goes to finishRecording instead of starting again.
        recording = true

        recordButton.startRecording(object : RecordButton.RecordPlaybackListener {
            override fun onPlaybackComplete() {
                // Recording starts only after the button's playback completes. A start error is
                // read back through lastError and resets the flag so the next click can retry.
                voiceRecorder.start()
                val error = voiceRecorder.lastError()
                if (error != null) {
                    recording = false
                    ToastUtil.show(error.message())
                }
            }

            override fun onPlaybackStopped() {
                // Stopping the playback early cancels the whole recording attempt.
                cancelRecording()
            }

        })
    }

    private fun finishRecording() {
        // Guards against stopping twice; a stop here leads to the kRecordSucc state that triggers
        // the upload.
        if (!recording) {
            return
        }
        recording = false

        voiceRecorder.stop()
        recordButton.stopRecording()
    }

    private fun cancelRecording() {
        // The recorder is cancelled even when the flag is already false, which covers a start that
        // failed after the flag was reset; the flag check only limits the button reset.
        voiceRecorder.cancel()
        if (!recording) {
            return
        }
        recording = false
        recordButton.stopRecording()
    }

    private fun stopMyAudioPlayback() {
        audioPlayMyButton.stop(true)
    }

    private fun requestRecordPermission() {
        // Recording starts only when the permission is granted; a denial does nothing.
        PermissionRequester.requestPermission(this, Manifest.permission.RECORD_AUDIO, {
            if (it) {
                startRecording()
            }
        })
    }

    private fun showRecordPermissionDialog() {
        // The explanation dialog appears until the user confirms it once. Confirming stores the
        // preference flag and requests the permission; any other choice leaves the flag false, so
        // the dialog shows again on the next attempt.
        if (!AppInstances.getPreferences().getBoolean("audio_authority_dialog", false)) {
            AlertDialogUtil.show(
                getString(R.string.record_audio_permission_tip_title),
                getString(R.string.record_audio_permission_tip_content),
                this, object : AlertDialogUtil.OnAlertDlgClickListener {
                    override fun onAlertDlgClicked(bOk: Boolean) {
                        if (bOk) {
                            val shared = AppInstances.getPreferences().edit()
                            shared.putBoolean("audio_authority_dialog", true)
                            shared.apply()
                            requestRecordPermission()
                        }
                    }
                })?.apply {
                setTitleGravity(Gravity.CENTER)
                setContentGravity(Gravity.CENTER)
                setConfirmText(getString(R.string.call_start_pormpt_confirm))
                setCancelable(false)
            }
        } else {
            requestRecordPermission()
        }
    }

    private fun checkAndStartRecord() {
        // While recording, a click is sent to finishRecording by onBtnRecordClick, so this only
        // guards direct calls.
        if (recording) {
            return
        }

        // Playback of the saved clip is stopped first so it is not picked up by the microphone.
        stopMyAudioPlayback()
        showRecordPermissionDialog()
    }

    override fun getLayoutResId() = R.layout.activity_read_preview

    override fun getViews() {
        viewPager = findViewById(R.id.viewPager)
        pageCountView = findViewById(R.id.tvPageCount)
        recordButton = findViewById(R.id.btnRecord)
        audioPlayMyButton = findViewById(R.id.btnAudioMy)

        buttonsContainer = findViewById(R.id.vgButtons)
    }

    override fun initData(): Boolean {
        previewId = intent.getLongExtra("preview_id", 0)
        isEnglish = intent.getBooleanExtra("is_english", false)
        // A missing preview id ends setup here, and previewDetailList is left unassigned.
        if (previewId == 0L) {
            return false
        }
        previewDetailList = PreviewItemList(previewId)
        return true
    }

    override fun initViews() {

        if (isEnglish) {
            mNavBar?.setLeftText(
                getString(R.string.teacher_home_page_record_course_ware) + "(" + getString(
                    R.string.teacher_home_page_record_course_language_english
                ) + ")")
        } else {
            mNavBar?.setLeftText(getString(R.string.teacher_home_page_record_course_ware) + "(" + getString(
                R.string.teacher_home_page_record_course_language_chinese) + ")")
        }

        recordButton.setRecordingIcons(
            R.drawable.btn_preview_record_6,
            intArrayOf(
                R.drawable.btn_preview_record_1,
                R.drawable.btn_preview_record_2,
                R.drawable.btn_preview_record_3,
                R.drawable.btn_preview_record_4,
                R.drawable.btn_preview_record_5,
                R.drawable.btn_preview_record_6
            ))
        audioPlayMyButton.setIconResources(intArrayOf(R.drawable.btn_preview_play_my), R.drawable.btn_preview_play_my)
        audioPlayMyButton.setText(getString(R.string.read_my_audio))
        audioPlayMyButton.setCenter(
            AndroidVersion.dpToPx(22.0f, this),
            AndroidVersion.dpToPx(18.0f, this)
        )
        audioPlayMyButton.setTextPosition(
            AndroidVersion.dpToPx(36.0f, this),
            AndroidVersion.dpToPx(24.0f, this)
        )
        audioPlayMyButton.setTextColor(ResourceUtils.getColor(this, R.color.white))

        pagerAdapter = object : q(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Positions below the item count show an item's content; the one position past the
                // last item shows the end fragment.
                if (position < previewDetailList.itemCount()) {
                    return PreviewPageFragment.newInstance(previewDetailList.itemAt(position).content())
                }
                return PreviewEndFragment.newInstance(previewId, isEnglish)
            }

            // One extra trailing page after the preview items
            override fun getCount(): Int {
                // With no items the pager shows no pages, so the end page never appears alone.
                // With 5 items the count is 6 and position 5 is the end page.
                return if (previewDetailList.itemCount() == 0) {
                    0
                } else {
                    previewDetailList.itemCount() + 1
                }
            }
        }
        viewPager.adapter = pagerAdapter

        voiceRecorder = VoiceRecorder(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // previewDetailList is assigned only in initData, so this refresh needs initData to have
        // run during super.onCreate.
        previewDetailList.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        previewDetailList.unregisterOnQueryFinishedListener(this)
    }


    override fun onPause() {
        super.onPause()
        // Leaving the screen drops any recording in progress instead of uploading it, and stops
        // replay.
        cancelRecording()
        stopMyAudioPlayback()
    }

    private fun onBtnRecordClick() {
        if (recording) {
            finishRecording()
        } else {
            checkAndStartRecord()
        }
    }

    override fun registerListeners() {
        previewDetailList.registerOnQueryFinishListener(this)

        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun y2(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun P2(position: Int) {
                // On an item page the counter is one-based: position 2 of 5 items shows "3 / 5".
                // The end page hides the counter and the buttons.
                if (position < previewDetailList.itemCount()) {
                    pageCountView.text = String.format(
                        Locale.getDefault(),
                        "%d / %d",
                        position + 1,
                        previewDetailList.itemCount()
                    )
                    currentItem = previewDetailList.itemAt(position)
                    refreshAudioPlayButton()
                    buttonsContainer.visibility = View.VISIBLE
                    pageCountView.visibility = View.VISIBLE
                } else {
                    buttonsContainer.visibility = View.GONE
                    pageCountView.visibility = View.GONE
                }

                // Any page change stops replay and drops an unfinished recording, so a clip is
                // never attached to the wrong item.
                stopMyAudioPlayback()
                cancelRecording()
            }

        })

        voiceRecorder.setOnRecordListener(object : WebViewUtils.RecordListener {
            override fun onRecordStateChanged(result: WebViewUtils.RecordState) {
                // Only the success state starts an upload; any other state is ignored here.
                if (result == WebViewUtils.RecordState.kRecordSucc) {
                    uploadRecording()
                }
            }
        })

        recordButton.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                onBtnRecordClick()
            }
        })
    }

    override fun onQueryFinished(success: Boolean, isCache: Boolean, msg: String?) {
        // Failed queries and empty results change nothing. The cache flag and message are not
        // used, so a cached result counts like a fresh one.
        if (success) {
            if (previewDetailList.itemCount() > 0) {
                pagerAdapter.notifyDataSetChanged()
                // The page-change callback may not run when the pager is already on position 0, so
                // the counter, current item and play button are set directly below.
                viewPager.setCurrentItem(0, true)
                pageCountView.text = String.format(
                    Locale.getDefault(), "1 / %d", previewDetailList.itemCount())
                currentItem = previewDetailList.itemAt(0)
                refreshAudioPlayButton()
            }
        }
    }

}
