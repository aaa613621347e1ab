/*
 * Shows the details of one red paper, identified by a Long id from the intent. A RedPaperPresenter
 * loads the data and is shared with the list adapter. The activity registers itself as the
 * presenter's OnDataLoadListener and unregisters in onDestroy. Each successful load fills the
 * header views from redPaperInfo and requests the next page while more remain.
 */
package cn.obvalia.talk.ui.badge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.cydevex.data.list.QueryList.OnDataLoadListener
import cn.cydevex.util.LocaleUtil
import cn.obvalia.talk.R
import cn.obvalia.talk.model.redpaper.RedPaperPresenter
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.utils.ColorUtils
import cn.obvalia.talk.ui.utils.EventTracker
import cn.obvalia.talk.ui.utils.StringUtils
import cn.obvalia.talk.ui.utils.span.SpanUtils

class CheckInRedPaperDetailActivity : BaseActivity(), OnDataLoadListener {
    //region Bindings
    lateinit var lvItems: ListView
    lateinit var tvTitle: TextView
    lateinit var tvMessage: TextView
    lateinit var tvListTitle: TextView
    lateinit var tvDescription: TextView
    //endregion

    private var redPaperPresenter: RedPaperPresenter? = null

    override val layoutResId: Int
        get() = R.layout.activity_check_in_red_paper_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The refresh runs only if initData has already created the presenter; while it is null
        // the safe call skips it.
        redPaperPresenter?.refresh()
    }

    override fun initData(): Boolean {
        // A missing extra reads as 0, so an id of 0 is treated as absent and rejected.
        val redPaperId = intent.getLongExtra(redPaperKey, 0)
        if (redPaperId == 0L) {
            return false
        }

        redPaperPresenter = RedPaperPresenter(redPaperId)
        return true
    }

    override fun getViews() {
        lvItems = findViewById(R.id.lvItems) as ListView
        tvTitle = findViewById(R.id.tvTitle) as TextView
        tvMessage = findViewById(R.id.tvMessage) as TextView
        tvListTitle = findViewById(R.id.tvListTitle) as TextView
        tvDescription = findViewById(R.id.tvDescription) as TextView
    }

    override fun initViews() {
        // The adapter gets the same presenter instance, so the pages queried here feed the list
        // too.
        lvItems.adapter = RedPaperDetailAdapter(this, redPaperPresenter)
        findViewById(R.id.vgContent).setBackgroundResource(R.drawable.check_in_red_paper_detail_bg)
        val navbar = mNavBar
        navbar?.setLeftTextColor(ColorUtils.getColor(this, R.color.white))
    }

    override fun registerListeners() {
        redPaperPresenter?.registerOnDataLoadListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        redPaperPresenter?.unregisterOnDataLoadListener(this)
    }

    /**
     * A failed load leaves the views unchanged and starts no further query.
     */
    override fun onDataLoaded(success: Boolean, hasMoreData: Boolean, errorMessage: String?) {
        if (success) {
            val redPaperInfo = redPaperPresenter?.redPaperInfo()
            if (redPaperInfo != null) {
                tvTitle.text = redPaperInfo.title()
                val amount = StringUtils.formatAmount(redPaperInfo.totalAmount())
                val str = getString(R.string.message_red_paper_total_amount, amount)
                // The amount is enlarged by a size span located by its first occurrence in the
                // formatted string. The 48 dp size is converted to pixels for this activity.
                tvMessage.text = SpanUtils.sizeSpan(str.indexOf(amount), amount.length, str, LocaleUtil.dpToPx(48f, this))
                // With nothing received, only the total count is shown. Otherwise a
                // "received/total" pair such as "3/10" is shown with the formatted received
                // amount.
                tvListTitle.text = if (redPaperInfo.receivedAmount() == 0L)
                    getString(R.string.message_red_paper_count, redPaperInfo.totalCount())
                else
                    getString(R.string.message_red_paper_count2, "${redPaperInfo.receivedCount()}/${redPaperInfo.totalCount()}", StringUtils.formatAmount(redPaperInfo.receivedAmount()))
                // The description view is made visible only for non-empty text and is never hidden
                // again here.
                if (!TextUtils.isEmpty(redPaperInfo.description())) {
                    tvDescription.visibility = View.VISIBLE
                    tvDescription.text = redPaperInfo.description()
                }
            }
        }
        // Each successful load triggers the next one, so the whole list keeps loading until
        // hasMore() is false.
        if (success && redPaperPresenter?.hasMore() ?: false) {
            redPaperPresenter?.queryMore()
        }
    }

    companion object {
        private val redPaperKey = "red_paper"

        fun start(context: Context, redPaperId: Long) {
            // The event is logged before the launch, on every call to start.
            EventTracker.onEvent(context, "Red_Packet_Detail", "页面进入")
            val intent = Intent(context, CheckInRedPaperDetailActivity::class.java)
            intent.putExtra(redPaperKey, redPaperId)
            context.startActivity(intent)
        }
    }
}
