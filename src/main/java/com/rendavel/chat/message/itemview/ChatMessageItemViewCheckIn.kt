/*
 * Shows a check-in message as a chat row with matching left and right sets of logo, count text and
 * teacher text. The overrides bind both sets, send long clicks on both containers to this view,
 * and fill one set per side. Filling parses the message content as JSON and builds coloured,
 * partly clickable text from its fields.
 */
package com.rendavel.chat.message.itemview

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DimenRes

import cn.cydevex.ResourcesUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.talk.baseservice.span.SpanUtils

import org.json.JSONException
import org.json.JSONObject

class ChatMessageItemViewCheckIn(context: Context, type: Type, messageItem: MessageItem) : ChatMessageItemView(context, type, messageItem) {
    private lateinit var ivLeftCheckInLogo : ImageView
    private lateinit var tvLeftCheckInTimes : TextView
    private lateinit var tvLeftCheckInTeacher : TextView
    private lateinit var ivRightCheckInLogo : ImageView
    private lateinit var tvRightCheckInTimes : TextView
    private lateinit var tvRightCheckInTeacher : TextView
    private lateinit var rlLeftCheckInContainer : RelativeLayout
    private lateinit var rlRightCheckInContainer : RelativeLayout

    /**
     * Colours and resizes the first case-sensitive match of checkInTime in content, so only the
     * number inside the sentence stands out.
     */
    private fun getColorText(checkInTime: String, content: String, res: Int, @DimenRes dimenId: Int): SpannableString {
        return SpanUtils.setColorAndSizeSpan(content.indexOf(checkInTime, 0, false), checkInTime.length,
                 content, ResourcesUtils.getColor(context, res), ResourcesUtils.getDimension(context, dimenId).toInt())
    }

    private fun updateViews(logo : ImageView, times : TextView,teacher : TextView) {
        logo.setImageResource(BaseApp.getInstance().shareCheckInLogo())
        // Without LinkMovementMethod the clickable name span set below would not respond to taps.
        teacher.movementMethod = LinkMovementMethod.getInstance()
        try {
            // Content that is not a JSON object throws here, and the empty catch leaves both texts
            // as they were after the logo is set.
            val jsonObject = JSONObject(messageItem.message.content())
            val timesCN = jsonObject.optInt("cn")
            val timeFormat: String
            // optInt gives 0 when "cn" is absent; cn 3 takes b0 with 3 plus o, while 0 or 1 takes
            // b0 plus n.
            if (timesCN > 1) {
                timeFormat = context.getString(R.string.b0, timesCN) + context.getString(R.string.o)
            } else {
                timeFormat = context.getString(R.string.b0, timesCN) + context.getString(R.string.n)
            }

            times.text = getColorText(timesCN.toString(), timeFormat, R.color.p, R.dimen.w)

            val minutes = jsonObject.optInt("mins")
            val nameCallee = jsonObject.optString("callee")
            // A missing calleeid becomes 0, and then tapping the name does nothing.
            val idCallee = jsonObject.optLong("calleeid", 0)
            val statement = context.getString(R.string.t0, nameCallee)
            val duration = context.getString(R.string.n0, minutes)
            // A missing callee name is the empty string, which matches at index 0 with length 0.
            teacher.text = SpanUtils.setClickableColorSpan(statement.indexOf(nameCallee, 0, false), nameCallee.length,
                    statement, ResourcesUtils.getColor(context, R.color.u), false, View.OnClickListener {
                if (idCallee != 0L) {
                    (ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService)?.openProfile(context,
                            MemberInfo(idCallee, nameCallee, "", "", 2))
                }
            })

            // This has to come after the assignment above, because setting the text would drop the
            // appended minutes.
            teacher.append(getColorText(minutes.toString(), duration, R.color.p, R.dimen.w))
        } catch (e: JSONException) {
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.p
    }

    /**
     * The lateinit fields stay unset until this runs, and reading one earlier throws.
     */
    override fun getViews(rootView: View) {
        super.getViews(rootView)
        rlLeftCheckInContainer = rootView.findViewById(R.id.c1)
        rlRightCheckInContainer = rootView.findViewById(R.id.h1)

        ivLeftCheckInLogo = rootView.findViewById(R.id.R)
        tvLeftCheckInTimes = rootView.findViewById(R.id.L1)
        tvLeftCheckInTeacher = rootView.findViewById(R.id.K1)

        ivRightCheckInLogo = rootView.findViewById(R.id.i0)
        tvRightCheckInTimes = rootView.findViewById(R.id.l2)
        tvRightCheckInTeacher = rootView.findViewById(R.id.k2)

    }

    /**
     * Relies on getViews having bound both containers first.
     */
    override fun setViewMessageOnLongClickListener() {
        super.setViewMessageOnLongClickListener()
        rlLeftCheckInContainer.setOnLongClickListener(this)
        rlRightCheckInContainer.setOnLongClickListener(this)
    }

    override fun updateLeftViews(messageItem: MessageItem) {
        super.updateLeftViews(messageItem)
        updateViews(ivLeftCheckInLogo, tvLeftCheckInTimes, tvLeftCheckInTeacher)
    }

    override fun updateRightViews(messageItem: MessageItem) {
        super.updateRightViews(messageItem)
        updateViews(ivRightCheckInLogo, tvRightCheckInTimes, tvRightCheckInTeacher)
    }

}
