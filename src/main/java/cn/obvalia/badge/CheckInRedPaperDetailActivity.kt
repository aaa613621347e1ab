/*
 * Shows who received one red paper. The id arrives as a long intent extra, a
 * CheckInRedPaperGetterList is built from it and bound to the list adapter, and the activity
 * listens for that list's query results. A successful refresh fills the header from the list's red
 * paper data, and the list keeps paging while more remain. The listener is removed in onDestroy.
 */
package cn.obvalia.badge

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.cydevex.ResourcesUtils
import cn.obvalia.badge.databinding.ActivityCheckInRedPaperDetailBinding
import cn.obvalia.badge.model.CheckInRedPaperGetterList

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.network.data.list.IQueryList
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.FormatUtils

@Route(path = "/common_badge/red_paper_detail")
class CheckInRedPaperDetailActivity : BaseBindingActivity<RendaVelViewModel, ActivityCheckInRedPaperDetailBinding>(), IQueryList.OnQueryFinishListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_check_in_red_paper_detail
    }

    var mList: CheckInRedPaperGetterList? = null

    override fun initData(): Boolean {
        // Zero is both the default when the extra is absent and a rejected id. So a missing or
        // zero id returns false and leaves mList null, and every later ?. call on it is then
        // skipped.
        val redPaperId = intent.getLongExtra("red_paper", 0)
        if (redPaperId == 0L) {
            return false
        }
        mList = CheckInRedPaperGetterList(redPaperId)
        return true
    }

    override fun initViews() {
        mBindingView.listView.adapter = CheckInRedPaperGetterAdapter(this, mList)
        mBindingView.headerLayout.setBackgroundResource(R.drawable.red_paper_detail_bg)
        mBindingView.navBar.setTitleTextColor(ResourcesUtils.getColor(this, R.color.navigation_title_color))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests the first page, which onQueryFinish later receives with isRefresh set to true.
        mList?.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        mList?.unregisterOnQueryFinishedListener(this)
    }

    override fun onQueryFinish(res: Boolean, isRefresh: Boolean, errorMsg: String?) {
        if (res && isRefresh) {
            mList?.mCheInRedPaper?.let {
                mBindingView.tvHeaderTop.text = it.mTile
                mBindingView.tvHeaderMiddle.apply {
                    val subString = FormatUtils.formatAmount(it.mTotalAmount)
                    val content = getString(R.string.red_paper_total_amount, subString)
                    // The formatted amount is enlarged to 48dp by spanning from its position
                    // inside the full string over its length.
                    text = SpanUtils.setSizeSpan(content.indexOf(subString), subString.length, content, AndroidPlatformUtil.dpToPx(48f, this@CheckInRedPaperDetailActivity))
                }
                // When nothing is left, only the total count is shown. Otherwise the text shows
                // opened/total (for example, 3 of 10 opened gives "3/10") followed by the
                // formatted remaining amount.
                mBindingView.tvHeaderBottom.text = if (it.mLeftAmount == 0L) getString(R.string.red_paper_all_opened, it.mRedPaperCount) else getString(R.string.red_paper_opened_progress, it.mOpenedCount.toString() + "/" + it.mRedPaperCount, FormatUtils.formatAmount(it.mLeftAmount))
                // The description line is only made visible when text exists, and nothing here
                // hides it again.
                if (!TextUtils.isEmpty(it.mDescription)) {
                    mBindingView.tvBelowList.visibility = View.VISIBLE
                    mBindingView.tvBelowList.text = it.mDescription
                }
            }
        }
        // Every successful query starts the next page, until hasMore is false.
        // This loads the whole list.
        if (res && mList?.hasMore() == true) {
            mList?.queryMore()
        }

    }

    override fun registerListeners() {
        mList?.registerOnQueryFinishListener(this)
    }
}
