/*
 * Shows the report menu for one podcast: a header with the author's name and actions to shield the
 * podcast, shield its author or report it as illegal. Each action passes the podcast to
 * reportListener and then closes the dialog. The caller must set reportListener before the user
 * taps. When it is null, the action still closes the dialog but nothing else happens.
 */
package cn.obvalia.moments.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import cn.obvalia.moments.R
import cn.obvalia.moments.adapter.AbsMomentAdapter
import cn.obvalia.moments.model.Podcast
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

class ReportMomentDialog(private val activity: Activity, private val podcast: Podcast) : RendaVelDialog(activity, R.layout.b) {

    /**
     * Set by the caller after construction. All three report actions read it at tap time, so it
     * can be changed while the dialog is showing.
     */
    var reportListener: AbsMomentAdapter.OnReportListener? = null

    init {
        this.addViewHolder(object : ViewHolder<View>(R.id.n0) {
            override fun onGetView(dlg: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // Calls the dialog's own dismiss rather than dlg, so it does not depend on dlg
                    // being non-null.
                    dismiss(true)
                }
            }
        }).addViewHolder(object : ViewHolder<View>(R.id.h0) {
            override fun onGetView(dlg: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // The listener is called before the dialog closes, so it runs while the dialog
                    // is still showing.
                    reportListener?.onShieldPodcast(podcast)
                    dismiss(true)
                }
            }
        }).addViewHolder(object : ViewHolder<View>(R.id.i0) {
            override fun onGetView(dlg: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    reportListener?.onShieldUser(podcast)
                    dismiss(true)
                }
            }
        }).addViewHolder(object : ViewHolder<TextView>(R.id.t1) {
            override fun onGetView(dlg: RendaVelDialog?, view: TextView) {
                // Uses an empty string when the member info or its name is null, so the header
                // still formats without a name.
                val strAuthor = podcast.memberInfo()?.showName() ?: ""
                view.text = activity.getString(R.string.L, strAuthor)
            }
        }).addViewHolder(object : ViewHolder<View>(R.id.e0) {
            override fun onGetView(dlg: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    reportListener?.onReportIllegality(podcast)
                    dismiss(true)
                }
            }
        })
    }

}
