/*
 * Shows one red paper's details and a list of its items, both fed by a RedPaperPresenter keyed by
 * the id passed in the intent. initData refuses a missing or zero id; otherwise it builds the
 * presenter, which the list adapter and the listener registration then use. onCreate calls refresh
 * after super.onCreate and does nothing if no presenter was built. Results come back through
 * onQueryFinished: a successful refresh fills the header texts, and every successful query asks
 * for another page while more remain.
 */
package cn.obvalia.talk.module.badge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import base.talk.app.R
import base.talk.app.stat.event.EventTracker
import base.util.ResourceUtils
import base.util.data.list.QueryCallbacks

import cn.obvalia.talk.module.badge.model.RedPaperPresenter
import cn.obvalia.talk.module.base.BaseActivity

import com.obvalia.talk.baseui.utils.span.SpanStyler
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.TimeFormatter

class CheckInRedPaperDetailActivity : BaseActivity(),
        QueryCallbacks.OnQueryFinishListener {
    private var presenter: RedPaperPresenter? = null
    lateinit var tvTitle: TextView
    lateinit var tvMessage: TextView
    lateinit var tvListTitle: TextView
    lateinit var tvDescription: TextView
    lateinit var lvItems: ListView
    lateinit var vgContent: ViewGroup

    override fun getLayoutResId(): Int {
        return R.layout.activity_check_in_red_paper_detail
    }

    override fun getViews() {
        lvItems = findViewById(R.id.lvItems) as ListView
        tvTitle = findViewById(R.id.tvTitle) as TextView
        tvMessage = findViewById(R.id.tvMessage) as TextView
        tvListTitle = findViewById(R.id.tvListTitle) as TextView
        tvDescription = findViewById(R.id.tvDescription) as TextView
        vgContent = findViewById(R.id.vgContent) as ViewGroup
    }

    override fun initData(): Boolean {
        // 0 is the default when the extra is absent, so a missing id and an explicit 0 are both
        // refused by returning false.
        val redPaperId = intent.getLongExtra(RED_PAPER_KEY, 0)
        if (redPaperId == 0L) {
            return false
        }
        presenter = RedPaperPresenter(redPaperId)
        return true
    }

    override fun initViews() {
        lvItems.adapter = RedPaperAdapter(this, presenter)
        vgContent.setBackgroundResource(R.drawable.check_in_red_paper_detail_bg)
        mNavBar?.setLeftTextColor(ResourceUtils.getColor(this, R.color.white))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe call makes this a no-op when initData did not create a presenter.
        presenter?.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerListeners, removing this activity as the presenter's query listener.
        presenter?.unregisterOnQueryFinishedListener(this)
    }

    override fun registerListeners() {
        presenter?.registerOnQueryFinishListener(this)
    }

    /**
     * Header texts are set only on a successful refresh; results from queryMore go straight to the
     * paging check below.
     */
    override fun onQueryFinished(bRefresh: Boolean, bSuccess: Boolean, errorMessage: String?) {
        if (bSuccess && bRefresh) {
            val redPaperData = presenter?.getRedPaper()
            if (redPaperData != null) {
                tvTitle.text = redPaperData.getTitle()
                // The same formatted string is found in message by indexOf, which gives the span
                // its start, while its length gives the span's length.
                val totalAmount = TimeFormatter.formatAmount(redPaperData.getTotalAmount())
                val message = getString(R.string.message_red_paper_total_amount, totalAmount)
                // Enlarge the amount inside the message text
                tvMessage.text = SpanStyler.buildSizeSpan(
                        message.indexOf(totalAmount), totalAmount.length, message,
                        AndroidVersion.dpToPx(48F, this))

                // With nothing received yet, only the total count is shown. Otherwise, for
                // example, 3 received out of 10 becomes "3/10" together with the formatted
                // received amount.
                tvListTitle.text = if (redPaperData.getReceivedAmount() == 0L) {
                    getString(R.string.message_red_paper_count, redPaperData.getTotalCount())
                } else {
                    getString(R.string.message_red_paper_count2,
                            redPaperData.getReceivedCount().toString() + "/" +
                                    redPaperData.getTotalCount().toString(),
                            TimeFormatter.formatAmount(redPaperData.getReceivedAmount()))
                }

                // This code only makes the description visible and never hides it, so an empty
                // description leaves the view as the layout defines it.
                if (!TextUtils.isEmpty(redPaperData.getDescription())) {
                    tvDescription.visibility = View.VISIBLE
                    tvDescription.text = redPaperData.getDescription()
                }
            }
        }

        // Every successful query, refresh or more, asks for the next page while hasMore() is true,
        // so pages keep loading one after another.
        if (bSuccess && presenter?.hasMore() == true) {
            presenter?.queryMore()
        }
    }

    companion object Navigator {

        /**
         * Extra key shared by start and initData; both must use it for the id to arrive.
         */
        private const val RED_PAPER_KEY = "red_paper"

        fun start(context: Context, redPaperId: Long) {
            EventTracker.onEvent(context, "Red_Packet_Detail", "页面进入")
            val intent = Intent(context, CheckInRedPaperDetailActivity::class.java)
            intent.putExtra(RED_PAPER_KEY, redPaperId)
            context.startActivity(intent)
        }
    }
}
