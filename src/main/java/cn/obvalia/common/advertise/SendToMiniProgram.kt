/*
 * Builds and shows a one-off mini program prompt, driven by the "ent" object inside the given
 * JSON; without "ent" nothing is shown. It registers three view holders. One, on click, may sync
 * the lesson, then opens the route and dismisses. One renders alerttext with the alerttextcolor
 * substring highlighted. One only dismisses.
 */
package cn.obvalia.common.advertise

import android.app.Activity
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.obvalia.log.Param
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

import org.json.JSONObject

class SendToMiniProgram {
    companion object {
        fun show(activity: Activity, jObject: JSONObject, lessonId: Long) {
            val ent = jObject.optJSONObject("ent") ?: return
            val dialog = object : RendaVelDialog(activity, R.layout.m) {}
            dialog.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.P) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    val box = dialog?.findViewById<CheckBox>(R.id.d)
                    view.setOnClickListener {
                        // The sync request is sent only when the checkbox exists and is checked;
                        // the route is opened and the dialog dismissed either way.
                        if (box?.isChecked == true) {
                            HttpTaskBuilder("/kidapi/kidstudentother/wechat/class/moment/sync")
                                    .addParam("autosync", true)
                                    .addParam("lessonid", lessonId)
                                    .execute()
                        }
                        // The route value is not checked before it is handed to openUrl.
                        val s = ent.optString("route")
                        RouterConstants.openUrl(activity, s, Param())
                        dialog?.dismiss(true)
                    }
                }
            }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.R) {
                override fun onGetView(dialog: RendaVelDialog?, tvDesc: TextView) {
                    val text = ent.optString("alerttext")
                    val highlight = ent.optString("alerttextcolor")
                    // Both strings are needed; if either is empty, the text view is left
                    // untouched.
                    if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highlight)) {
                        return
                    }
                    val index = text.indexOf(highlight)
                    // If the highlight text does not occur in the message, the whole message is
                    // appended in the base colour.
                    if (index < 0) {
                        tvDesc.append(SpanUtils.setColorSpan(0, text.length, text, activity.resources.getColor(R.color.b)))
                        return
                    }
                    // Otherwise the message is split around the first occurrence: for text "Join
                    // the group now" and highlight "group", index is 9, left is "Join the " and
                    // right is " now".
                    val leftText = text.substring(0, index)
                    val rightText: String? = if (index < text.length) {
                        text.substring(index + highlight.length, text.length)
                    } else {
                        null
                    }

                    // The three pieces are appended in order and only the highlight uses the
                    // second colour resource, so the full message reads unchanged.
                    tvDesc.append(SpanUtils.setColorSpan(0, leftText.length, leftText, activity.resources.getColor(R.color.b)))
                    tvDesc.append(SpanUtils.setColorSpan(0, highlight.length, highlight, activity.resources.getColor(R.color.f)))
                    tvDesc.append(SpanUtils.setColorSpan(0, rightText?.length ?: 0, rightText, activity.resources.getColor(R.color.b)))
                }
            }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.y) {
                override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                    }
                }
            }).setCancelableOutSide(true)
                    .setCancelAble(true)
                    .show()
        }
    }
}
