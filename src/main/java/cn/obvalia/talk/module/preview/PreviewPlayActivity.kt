/*
 * Plays a preview as a paged slideshow: a list keyed by the preview id is queried, and each result
 * item becomes a page fragment, followed by one closing rating page. Selecting a page stops any
 * audio, updates the page counter and language switch, loads the Chinese or English audio URL and
 * schedules a simulated tap that starts playback. When playback ends, a delayed task moves to the
 * next page, so pages play in turn until the rating page marks the preview finished. initData must
 * create the list before the adapter and listeners touch it.
 */
package cn.obvalia.talk.module.preview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.q
import androidx.viewpager.widget.ViewPager

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.api.CourseReportApi
import cn.obvalia.talk.module.preview.model.PreviewDetailList
import cn.obvalia.talk.module.preview.model.PreviewItem

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alvevel.reading.product.ui.pages.widgets.AudioPlayButton

import lib.app.module.R
import lib.app.module.analytics.event.EventTracker
import lib.core.ResourceUtils
import lib.core.data.list.listener.OnQueryFinishListener

import java.io.File

import kotlin.jvm.JvmField

@Route(path = "/talk/preview/activity/play", name = "预习")
class PreviewPlayActivity : BaseActivity(), CoursewareLoader, OnQueryFinishListener {

    /**
     * Filled by the generated injector from the intent extra of the same name; 0 means no id was
     * passed.
     */
    @Autowired(name = "preview_id")
    @JvmField
    var mPreviewId: Long = 0

    private lateinit var viewPager: ViewPager
    private lateinit var tvPageCount: TextView
    private lateinit var btnAudioPlay: AudioPlayButton
    private lateinit var llLanguageSwitchContainer: LinearLayout
    private lateinit var textPlayChinese: TextView
    private lateinit var textPlayEnglish: TextView

    private lateinit var previewDetailList: PreviewDetailList
    private lateinit var mAdapter: q

    private var previewFinished = false
    private var currentPreview: PreviewItem? = null
    /**
     * Chooses which language's audio plays; updateLanguageSwitch forces it to false when a page
     * has no Chinese audio.
     */
    private var chineseSelected = true

    // Set while the simulated tap that starts a page's audio is waiting to run
    private var autoClickPending = false

    /**
     * Clears the pending flag first so onResume won't repost it, taps the play button, then drops
     * any other queued copy of itself.
     */
    private val autoClickRunnable = object : Runnable {
        override fun run() {
            autoClickPending = false
            btnAudioPlay.performClick()
            btnAudioPlay.removeCallbacks(this)
        }
    }

    // Moves to the next page once the audio of the current one has ended
    private val autoPageRunnable = Runnable {
        // Pages run from 0 to itemCount, the last being the rating page; with 3 items, page 2
        // advances to 3 while page 3 stays put. The destroy check stops paging once the activity
        // is gone.
        if (!isDestroy && viewPager.currentItem < previewDetailList.itemCount()) {
            viewPager.currentItem++
        }
    }

    /**
     * The switch shows only when both URLs exist and differ; otherwise it is hidden, and a missing
     * Chinese URL forces English. chineseSelected is not set back to true here.
     */
    private fun updateLanguageSwitch(preview: PreviewItem?) {
        val chinese = preview?.chineseAudioUrl().orEmpty()
        val english = preview?.englishAudioUrl().orEmpty()
        if (chinese.isNotEmpty() && english.isNotEmpty() && chinese != english) {
            llLanguageSwitchContainer.visibility = View.VISIBLE
        } else {
            llLanguageSwitchContainer.visibility = View.GONE
            if (chinese.isEmpty()) {
                chineseSelected = false
            }
        }
    }

    private fun stopAudio() {
        btnAudioPlay.stop(true)
    }

    /**
     * A blank URL for the chosen language hides the button. With autoPlay the tap runs after 200
     * ms and is flagged pending, so onResume can repost it if a pause cancels it.
     */
    private fun updateAudioUrl(autoPlay: Boolean) {
        val audioUrl = if (chineseSelected) {
            currentPreview?.chineseAudioUrl()
        } else {
            currentPreview?.englishAudioUrl()
        }
        if (!audioUrl.isNullOrEmpty()) {
            btnAudioPlay.visibility = View.VISIBLE
            btnAudioPlay.setAudioUrl(audioUrl)
            if (autoPlay) {
                autoClickPending = true
                btnAudioPlay.postDelayed(autoClickRunnable, 200)
            }
        } else {
            btnAudioPlay.visibility = View.GONE
        }
    }

    private fun updateLanguageTabs() {
        if (chineseSelected) {
            textPlayChinese.setTextColor(ResourceUtils.getColor(this, R.color.white))
            textPlayChinese.setBackgroundResource(R.drawable.bg_corner_yellow_13)
            textPlayEnglish.setTextColor(ResourceUtils.getColor(this, R.color.text_color_92))
            textPlayEnglish.setBackgroundResource(R.drawable.bg_corner_white_15)
        } else {
            textPlayEnglish.setTextColor(ResourceUtils.getColor(this, R.color.white))
            textPlayEnglish.setBackgroundResource(R.drawable.bg_corner_yellow_13)
            textPlayChinese.setTextColor(ResourceUtils.getColor(this, R.color.text_color_92))
            textPlayChinese.setBackgroundResource(R.drawable.bg_corner_white_15)
        }
        // Cancels any queued advance and tap before reloading, so a language change restarts audio
        // on the same page instead of skipping ahead.
        btnAudioPlay.removeCallbacks(autoPageRunnable)
        btnAudioPlay.removeCallbacks(autoClickRunnable)
        autoClickPending = false
        if (btnAudioPlay.isPlaying) {
            stopAudio()
        }
        updateAudioUrl(true)
    }

    override fun resetPreview() {
        stopAudio()
        viewPager.setCurrentItem(0, true)
    }

    @SuppressLint("SetTextI18n")
    override fun onQueryFinished(success: Boolean, refresh: Boolean, listId: String?) {
        // Failed queries and empty results leave the pager untouched; otherwise page 0 is shown
        // and its audio starts on its own.
        if (!success) {
            return
        }

        if (previewDetailList.itemCount() > 0) {
            mAdapter.notifyDataSetChanged()
            viewPager.setCurrentItem(0, true)
            tvPageCount.text = "1 / " + previewDetailList.itemCount()
            // Counter, current item and audio for page 0 are set here directly rather than left to
            // the page listener.
            currentPreview = previewDetailList.itemAt(0) as PreviewItem
            updateLanguageSwitch(currentPreview)
            updateAudioUrl(true)
        }
    }

    override fun exitPage() {
        finish()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_play_preview;
    }

    override fun getViews() {
        viewPager = findViewById(R.id.viewPager)
        tvPageCount = findViewById(R.id.tvPageCount)
        btnAudioPlay = findViewById(R.id.btnAudioPlay)
        llLanguageSwitchContainer = findViewById(R.id.ll_language_switch_container)
        textPlayChinese = findViewById(R.id.text_play_chinese)
        textPlayEnglish = findViewById(R.id.text_play_english)
    }

    override fun initData(): Boolean {
        // Injection must run before the id check, since it copies the preview_id extra into
        // mPreviewId. Returning false happens before previewDetailList is created.
        ARouter.getInstance().inject(this)
        if (mPreviewId == 0L) {
            return false
        }
        previewDetailList = PreviewDetailList(mPreviewId)
        return true
    }

    override fun initViews() {
        val iconRes = intArrayOf(R.drawable.btn_preview_play_1, R.drawable.btn_preview_play_2, R.drawable.btn_preview_play_3)
        btnAudioPlay.setIconResources(iconRes, iconRes[2])
        btnAudioPlay.setStopOnly()

        mAdapter = object : q(supportFragmentManager) {
            // One extra page follows the preview items
            override fun getCount(): Int {
                // No items gives no pages at all, not only the rating page; with 4 items there are
                // 5 pages, index 4 being the rating page.
                return if (previewDetailList.itemCount() == 0) {
                    0
                } else {
                    previewDetailList.itemCount() + 1
                }
            }

            override fun getItem(position: Int): Fragment {
                // Positions below itemCount map to the item's page id; the one extra position gets
                // the rating view for this preview.
                return if (position < previewDetailList.itemCount()) {
                    PagePreviewFragment.newInstance(previewDetailList.itemAt(position).pageId())
                } else {
                    RatingScoreView.newInstance(mPreviewId)
                }
            }
        }

        viewPager.adapter = mAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.track(this, "Preview_Page", "页面进入")
        // Refreshes only once initData has created the list; results come back through
        // onQueryFinished after registration.
        if (::previewDetailList.isInitialized) {
            previewDetailList.refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // previewFinished is set only when the rating page was selected, so the exit report is
        // sent just then; otherwise an unfinished-exit event is tracked.
        if (previewFinished) {
            CourseReportApi.submitExitReport(mPreviewId, ExitReportCallback())
        } else {
            EventTracker.track(this, "Preview_Page", "没有预习完退出")
        }
        if (::previewDetailList.isInitialized) {
            // Unregisters so the list stops calling back into this destroyed activity.
            previewDetailList.unregisterOnQueryFinishedListener(this)
        }
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The tap is cancelled but autoClickPending stays set, so onResume reposts it.
        btnAudioPlay.removeCallbacks(autoClickRunnable)
        stopAudio()
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (autoClickPending) {
            btnAudioPlay.postDelayed(autoClickRunnable, 200)
        }
    }

    override fun registerListeners() {
        // previewDetailList must already be initialized here; reading an unset lateinit property
        // throws.
        previewDetailList.registerOnQueryFinishListener(this)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                btnAudioPlay.removeCallbacks(autoPageRunnable)
                btnAudioPlay.removeCallbacks(autoClickRunnable)
                autoClickPending = false
                if (btnAudioPlay.isPlaying) {
                    stopAudio()
                }
                if (position < previewDetailList.itemCount()) {
                    // For example, position 1 with 5 items shows "2 / 5".
                    tvPageCount.text = "${position + 1} / ${previewDetailList.itemCount()}"
                    currentPreview = previewDetailList.itemAt(position)
                    updateLanguageSwitch(currentPreview)
                    updateAudioUrl(true)
                    tvPageCount.visibility = View.VISIBLE
                } else {
                    // Reaching the rating page marks the preview finished for onDestroy and hides
                    // the audio button and counter.
                    previewFinished = true
                    btnAudioPlay.visibility = View.GONE
                    tvPageCount.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        btnAudioPlay.setAudioStatusListener(object : AudioPlayButton.AudioStatusListener {
            override fun canPlay(canPlay: Boolean): Boolean {
                return true
            }

            override fun onPlaybackEnded(button: AudioPlayButton?) {
                // Waits one second after audio ends before advancing; a page change or language
                // switch cancels this.
                btnAudioPlay.postDelayed(autoPageRunnable, 1000)
            }
        })

        textPlayEnglish.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                ClickTracker.trackClick(view)
                // Each tab only sets the language and reruns updateLanguageTabs, which restyles
                // both tabs and restarts the audio.
                chineseSelected = false
                updateLanguageTabs()
            }
        })

        textPlayChinese.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                ClickTracker.trackClick(view)
                chineseSelected = true
                updateLanguageTabs()
            }
        })
    }

    override fun onScreenShot(file: File?, generateSuffix: String) {
    }

    class ExitReportCallback : CourseReportApi.ReportCallback {
        override fun onError(msg: String) {
        }

        override fun onSuccess() {
        }

    }
}
