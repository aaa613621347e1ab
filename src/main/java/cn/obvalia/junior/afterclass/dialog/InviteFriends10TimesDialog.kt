package cn.obvalia.junior.afterclass.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import cn.obvalia.junior.afterclass.Constants
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.studydiary.ClassShareTips
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

object InviteFriends10TimesDialog {
    /**
     * 10倍特权-弹窗
     */
    @SuppressLint("InflateParams")
    fun show(activity: Activity, classShareTips: ClassShareTips,
             shareListener: () -> Unit) {
        object : RendaVelDialog(activity, R.layout.c) {}
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.U1) {
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        // With no alert text the TextView keeps its layout content.
                        if (classShareTips.alerttext.size == 0) {
                            return
                        }
                        // Opens a grey font tag. Each highlight closes it, wraps the match in
                        // orange, and reopens grey right after the match. The last grey tag is
                        // closed below.
                        var s = "<font color=\"_54607E\">" + classShareTips.alerttext[0]
                        //内容有需要高亮颜色时
                        if (classShareTips.alertcolortext.size != 0) {
                            for (i in 0 until classShareTips.alertcolortext.size) {
                                if (classShareTips.alerttext[0].contains(classShareTips.alertcolortext[i])) {
                                    // replace() changes every occurrence. For example, "Get 10x
                                    // now" with highlight "10x" becomes grey "Get ", orange "10x",
                                    // then grey " now".
                                    s = s.replace(
                                            classShareTips.alertcolortext[i],
                                            "</font><font color=\"_FF5532\">" + classShareTips.alertcolortext[i] + "</font><font color=\"_54607E\">")
                                }
                            }
                        }
                        s += "</font>"

                        // Colours are written with "_" so the "#" to "&nbsp;" step leaves them
                        // alone. Their "_" becomes "#" only after that. "*" becomes an inline image.
                        s = s.replace("*", " <img src='" + R.drawable.a + "'> ")
                                .replace("\n", "<br>")
                                .replace("#", "&nbsp;")
                                .replace("color=\"_", "color=\"#")
                        view.text = SpanUtils.fromHtmlWithImages(activity, s, R.drawable.a)
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.u2) {
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        view.setOnClickListener {
                            UMAnalyticsHelper.onEvent(activity,
                                    Constants.EVENT_ID_AFTER_CLASS,
                                    "成长日记10倍特权分享点击")
                            shareListener()
                            dialog?.dismiss(false)
                        }
                    }
                })
                .show()
    }
}
