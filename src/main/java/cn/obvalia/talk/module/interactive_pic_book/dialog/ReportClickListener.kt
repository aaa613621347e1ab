package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.app.Activity
import android.view.View
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.interactive_pic_book.model.RecordModel
import cn.obvalia.talk.module.web.WebViewActivity
import cn.obvalia.talk.module.web.WebViewOption

/**
 * Opens the record's reportUrl in WebViewActivity on click, after passing the view to
 * ClickTracker; RecordDetailDlg attaches it only when that URL is non-empty.
 */
internal class ReportClickListener(
    private val activity: Activity,
    private val recordModel: RecordModel
) : View.OnClickListener {
    @AutoClick
    override fun onClick(v: View?) {
        ClickTracker.trackClick(v)
        WebViewActivity.open(activity, WebViewOption(recordModel.reportUrl))
    }
}
