/*
 * Plays a preview as paged slides. PreviewDetailList loads the pages, and the pager shows one
 * PreviewDetailFragment per item plus a PreviewEndFragment as the last page. When the query
 * finishes or a page is selected, the counter, language switch and audio button are updated, and
 * the audio starts through a delayed simulated tap. When audio finishes, the pager advances after
 * one second, so pages play one after another up to the end page. Reaching that page makes
 * onDestroy submit progress; leaving earlier only logs an event.
 */
package cn.obvalia.talk.module.course.preview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.q
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import cn.cydevex.DimenUtils
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.AutoClickHelper
import cn.cydevex.data.list.QueryList
import cn.obvalia.talk.R
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.api.CourseApi
import cn.obvalia.talk.module.course.preview.model.PreviewDetailList
import cn.obvalia.talk.module.course.preview.model.PreviewItem
import cn.obvalia.talk.utils.analytics.EventTracker
import com.alvevel.reading.product.ui.pages.widgets.AudioPlayButton
import java.io.File

class PreviewPlayActivity : BaseActivity(), QueryList.OnQueryFinishListener, PreviewPlayCallback {

    companion object {
        fun start(context: Context, previewId: Long) {
            // Logs page entry before launching; initData reads the preview_id extra put here.
            EventTracker.trackEvent(context, "Preview_Page", "页面进入")

            val intent = Intent(context, PreviewPlayActivity::class.java)
            intent.putExtra("preview_id", previewId)
            context.startActivity(intent)
        }
    }

    private lateinit var viewPager: ViewPager
    private lateinit var mAdapter: q
    private lateinit var tvPageCount: TextView
    private lateinit var btnAudioPlay: AudioPlayButton

    private lateinit var previewDetailList: PreviewDetailList
    private var previewId: Long = 0
    /**
     * Set once the end page is selected; onDestroy uses it to choose between submitting progress
     * and logging an early exit.
     */
    private var reachedEnd = false

    private var currentPreviewItem: PreviewItem? = null

    private lateinit var llLanguageSwitchContainer: LinearLayout
    private lateinit var textPlayChinese: TextView
    private lateinit var textPlayEnglish: TextView

    // true plays the Chinese audio of the current page, false the English one
    private var playChinese = true

    // Set while the simulated tap that starts a page's audio is waiting to run
    private var autoClickPending = false

    /**
     * Starts playback by tapping the button; removing its own callbacks afterwards drops a second
     * posting, such as one from playCurrentAudio and another from onResume, so the audio is not
     * tapped twice.
     */
    private val autoClickRunnable = object : Runnable {
        override fun run() {
            autoClickPending = false
            btnAudioPlay.performClick()
            btnAudioPlay.removeCallbacks(this)
        }
    }

    /**
     * Advances one page after audio ends. The bound lets it move from the last item to the end
     * page: with 5 items, index 4 moves to 5, the end page.
     */
    private val autoPlayRunnable = object : Runnable {
        override fun run() {
            if (!isDestroy) {
                val currentItem = viewPager.currentItem
                if (currentItem < previewDetailList.itemCount()) {
                    viewPager.currentItem = currentItem + 1
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_play_preview
    }

    override fun initData(): Boolean {
        previewId = intent.getLongExtra("preview_id", 0)
        // A missing extra reads as 0, which is treated as a failed start.
        if (previewId == 0L) {
            return false
        }

        previewDetailList = PreviewDetailList(previewId)

        return true
    }

    override fun getViews() {
        viewPager = findViewById(R.id.viewPager)
        tvPageCount = findViewById(R.id.tvPageCount)
        btnAudioPlay = findViewById(R.id.btnAudioPlay)
        llLanguageSwitchContainer = findViewById(R.id.ll_language_switch_container)
        textPlayChinese = findViewById(R.id.text_play_chinese)
        textPlayEnglish = findViewById(R.id.text_play_english)
    }

    override fun initViews() {
        val animRelourceIDs = intArrayOf(R.drawable.btn_preview_play_1, R.drawable.btn_preview_play_2,
                R.drawable.btn_preview_play_3)
        btnAudioPlay.setAnimResources(animRelourceIDs, R.drawable.btn_preview_play_3)
        btnAudioPlay.resetAnimation()

        mAdapter = object : q(supportFragmentManager) {
            // One extra page after the preview pages for the end screen
            override fun getCount(): Int {
                // Reports no pages until data arrives, so the end page is not shown on its own; 4
                // items give 5 pages.
                return if (previewDetailList.itemCount() == 0) 0 else previewDetailList.itemCount() + 1
            }

            // Indexes below the item count get a detail page for that item's pageUrl; the extra
            // last index gets the end page.
            override fun a(position: Int): Fragment {
                return if (position < previewDetailList.itemCount()) {
                    PreviewDetailFragment.newInstance((previewDetailList.itemAt(position) as PreviewItem).pageUrl)
                } else {
                    PreviewEndFragment.newInstance(previewId)
                }
            }
        }
        viewPager.setAdapter(mAdapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list exists only when initData found a non-zero id.
        if (::previewDetailList.isInitialized) {
            previewDetailList.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // onPause cancels the tap but leaves this flag set, so a tap interrupted by pausing is
        // retried here.
        if (autoClickPending) {
            btnAudioPlay.postDelayed(autoClickRunnable, 200)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onQueryFinish(isSuccess: Boolean, hasMore: Boolean, errMsg: String?) {
        // Failure or an empty result changes nothing. Page one is set up directly here instead of
        // through a page-change callback.
        if (isSuccess) {
            if (previewDetailList.itemCount() > 0) {
                mAdapter.notifyDataSetChanged()
                viewPager.setCurrentItem(0, true)

                tvPageCount.text = "1 / ${previewDetailList.itemCount()}"
                currentPreviewItem = previewDetailList.itemAt(0) as PreviewItem?
                updateLanguageSwitch(currentPreviewItem)
                playCurrentAudio(true)
            }
        }
    }

    // The switch is shown only when the page has two different audios
    private fun updateLanguageSwitch(item: PreviewItem?) {
        // Example: both URLs equal "x.mp3" hides the switch and keeps the current language. An
        // empty Chinese URL forces English, and nothing here sets Chinese back.
        if (!TextUtils.isEmpty(item?.audioUrl) && !TextUtils.isEmpty(item?.englishAudioUrl)
                && item?.audioUrl != item?.englishAudioUrl) {
            llLanguageSwitchContainer.visibility = View.VISIBLE
        } else {
            llLanguageSwitchContainer.visibility = View.GONE
            if (TextUtils.isEmpty(item?.audioUrl)) {
                playChinese = false
            }
        }
    }

    /**
     * Highlights the chosen language, cancels any pending advance or tap, stops current audio and
     * replays the page in the new language.
     */
    private fun onLanguageChanged() {
        if (playChinese) {
            textPlayChinese.setTextColor(DimenUtils.getColor(this, R.color.white))
            textPlayChinese.setBackgroundResource(R.drawable.bg_corner_yellow_13)
            textPlayEnglish.setTextColor(DimenUtils.getColor(this, R.color.text_color_92))
            textPlayEnglish.setBackgroundResource(R.drawable.bg_corner_white_15)
        } else {
            textPlayEnglish.setTextColor(DimenUtils.getColor(this, R.color.white))
            textPlayEnglish.setBackgroundResource(R.drawable.bg_corner_yellow_13)
            textPlayChinese.setTextColor(DimenUtils.getColor(this, R.color.text_color_92))
            textPlayChinese.setBackgroundResource(R.drawable.bg_corner_white_15)
        }
        btnAudioPlay.removeCallbacks(autoPlayRunnable)
        btnAudioPlay.removeCallbacks(autoClickRunnable)
        autoClickPending = false
        if (btnAudioPlay.isPlaying()) {
            stopAudio()
        }
        playCurrentAudio(true)
    }

    override fun registerListeners() {
        previewDetailList.registerOnQueryFinishListener(this)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                // Pending work from the previous page is dropped first, so its advance or tap
                // cannot act on the new page.
                btnAudioPlay.removeCallbacks(autoPlayRunnable)
                btnAudioPlay.removeCallbacks(autoClickRunnable)
                autoClickPending = false
                if (btnAudioPlay.isPlaying()) {
                    stopAudio()
                }
                if (position < previewDetailList.itemCount()) {
                    // Example: position 2 of 5 items shows "3 / 5".
                    tvPageCount.text = "${position + 1} / ${previewDetailList.itemCount()}"
                    currentPreviewItem = previewDetailList.itemAt(position) as PreviewItem?
                    updateLanguageSwitch(currentPreviewItem)
                    playCurrentAudio(true)
                    tvPageCount.visibility = View.VISIBLE
                } else {
                    // Position equal to the item count is the end page, which has no audio or
                    // counter.
                    reachedEnd = true
                    btnAudioPlay.visibility = View.GONE
                    tvPageCount.visibility = View.GONE
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
        btnAudioPlay.setAudioStatusListener(object : AudioPlayButton.AudioStatusListener {
            override fun onPlayFinished(button: AudioPlayButton?) {
                // Advancing the pager fires onPageSelected, which plays the next page, chaining
                // playback to the end.
                btnAudioPlay.postDelayed(autoPlayRunnable, 1000)
            }

            override fun onPlayStatusChanged(playing: Boolean): Boolean {
                return true
            }
        })
        textPlayEnglish.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                AutoClickHelper.click(view)
                playChinese = false
                onLanguageChanged()
            }
        })
        textPlayChinese.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                AutoClickHelper.click(view)
                playChinese = true
                onLanguageChanged()
            }
        })
    }

    private fun playCurrentAudio(autoPlay: Boolean) {
        // An empty URL for the chosen language hides the button instead of playing.
        val audioUrl = if (playChinese) currentPreviewItem?.audioUrl else currentPreviewItem?.englishAudioUrl
        if (!TextUtils.isEmpty(audioUrl)) {
            btnAudioPlay.visibility = View.VISIBLE
            btnAudioPlay.setAudioUrl(audioUrl)
            if (autoPlay) {
                // The tap is delayed 200 ms and marked pending so a pause in between can have
                // onResume retry it.
                autoClickPending = true
                btnAudioPlay.postDelayed(autoClickRunnable, 200)
            }
        } else {
            btnAudioPlay.visibility = View.GONE
        }
    }

    private fun stopAudio() {
        btnAudioPlay.stopPlay(true)
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending tap without clearing its flag, and stops audio while in the
        // background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        btnAudioPlay.removeCallbacks(autoClickRunnable)
        stopAudio()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (reachedEnd) {
            CourseApi.submitPreviewProgress(previewId, ProgressSubmitCallback())
        } else {
            EventTracker.trackEvent(this, "Preview_Page", "没有预习完退出")
        }
        // The listener is removed only when the list was created, since initData can fail before
        // creating it.
        if (::previewDetailList.isInitialized) {
            previewDetailList.unregisterOnQueryFinishedListener(this)
        }
    }

    /**
     * Jumping back to page one fires onPageSelected unless that page is already shown, which
     * restarts its audio.
     */
    override fun onReplay() {
        stopAudio()
        viewPager.setCurrentItem(0, true)
    }

    override fun onFinish() {
        finish()
    }

    fun onScreenShot(imageFile: File?, generateSuffix: String) {

    }

}
