/*
 * Builds and shows the privacy consent dialog. BaseApp.isStandardRelease() chooses the layout, the
 * title and which body builder runs. Each builder turns the policy titles inside the body text
 * into clickable spans that open a web page through an ARouter route. Agreeing posts consent to
 * the server and then calls the listener; cancelling calls only the listener.
 */
package com.obvalia.baselogic.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import java.util.Locale

object UserPrivacyOperation {

    /**
     * Body text for standard releases: the R.string.z template gets pep twice plus the joined
     * policy titles, and each policy title then becomes a link.
     */
    private fun getUserPrivacy(context: Context): CharSequence {
        //用户服务协议
        val userAgreement = context.getString(R.string.F0)
        //隐私协议
        val userPrivacy = context.getString(R.string.G0)
        //儿童隐私政策
        val userChildPrivacy = context.getString(R.string.H0)
        val pep = context.getString(R.string.b);
        //全球版中去掉了儿童隐私政策
        val stringFormat: String = if (UIStyleController.isGlobalStyle())
            // For example, titles "Privacy" and "Agreement" become "Privacy、Agreement", joined
            // with the Chinese enumeration comma.
            String.format(Locale.getDefault(), "%s、%s", userPrivacy, userAgreement)
        else
            String.format(Locale.getDefault(), "%s、%s、%s", userPrivacy, userAgreement, userChildPrivacy)

        var contentStr = context.getString(R.string.z, pep, pep, stringFormat)

        // Positions come from the plain contentStr, while each span call wraps the previous call's
        // result, so all three links end up on one text. indexOf finds only the first occurrence
        // of each title.
        val sendCode2Span = SpanUtils.setClickableColorSpan(
            contentStr.indexOf(userPrivacy), userPrivacy.length, contentStr,
            ResourcesUtils.getColor(context, R.color.f),
            false
        ) {
            // A tap opens the privacy web route with this policy's URL suffix and its title.
            toPrivacyWebActiviy(
                RendaVelAppUrlSuffix.kUserPrivacy.value(),
                userPrivacy
            )
        }

        val titleSpan = SpanUtils.setClickableColorSpan(
            contentStr.indexOf(userAgreement), userAgreement.length, sendCode2Span,
            ResourcesUtils.getColor(context, R.color.f),
            false
        ) {
            toPrivacyWebActiviy(
                RendaVelAppUrlSuffix.kUserAgreement.value(),
                userAgreement
            )
        }

        return SpanUtils.setClickableColorSpan(
            contentStr.indexOf(userChildPrivacy), userChildPrivacy.length, titleSpan,
            ResourcesUtils.getColor(context, R.color.f),
            false
        ) {
            toPrivacyWebActiviy(
                RendaVelAppUrlSuffix.kChildPrivacy.value(),
                userChildPrivacy
            )
        }
    }

    /**
     * Body for non-standard releases: only privacy and agreement links, colour g, and the teacher
     * privacy URL. The annotation silences lint's check of the arguments against the R.string.A
     * format.
     */
    @SuppressLint("StringFormatMatches")
    private fun getUserPrivacyTeacher(context: Context): CharSequence {
        //用户服务协议
        val userAgreement = context.getString(R.string.F0)
        //隐私协议
        val userPrivacy = context.getString(R.string.G0)

        val contentStr = context.getString(R.string.A, userPrivacy, userAgreement)

        val sendCode2Span = SpanUtils.setClickableColorSpan(
            contentStr.indexOf(userPrivacy), userPrivacy.length, contentStr,
            ResourcesUtils.getColor(context, R.color.g),
            false
        ) {
            toPrivacyWebActiviy(
                RendaVelAppUrlSuffix.kUserTeacherPrivacy.value(),
                userPrivacy
            )
        }

        return SpanUtils.setClickableColorSpan(
            contentStr.indexOf(userAgreement), userAgreement.length, sendCode2Span,
            ResourcesUtils.getColor(context, R.color.g),
            false
        ) {
            toPrivacyWebActiviy(
                RendaVelAppUrlSuffix.kUserAgreement.value(),
                userAgreement
            )
        }
    }

    private fun setUserPrivacyAgreeStatus(agree: Boolean) {
        // Records consent as ptype 1, with pval 1 for agree and 2 otherwise; this file only ever
        // passes true, and the response is not inspected.
        HttpTaskBuilder("/baseapi/base/account/userprivacy/set")
            .addParam("ptype", 1)
            .addParam("pval", if (agree) 1 else 2)
            .build()
            .execute()
    }

    private fun toPrivacyWebActiviy(url: String, title: String) {
        // The web page gets its title and URL as the "title" and "url" string extras.
        ARouter.getInstance().build("/webview/web/privacy").withString("title", title)
            .withString("url", url).navigation()
    }

    /**
     * Registers four view holders on the dialog by id: cancel, agree, body and title. The same
     * release check chooses the layout here and the content inside the holders, so the two always
     * match.
     */
    fun showUserPrivacyDialog(activity: Activity,
                              privacyResultListener: IUserPrivacyResultListener?) {
        val layout =
            if (BaseApp.isStandardRelease()) R.layout.C else R.layout.D
        val dialog = object : RendaVelDialog(activity, layout) {}

        dialog.addViewHolder(object: RendaVelDialog.Companion.ViewHolder<TextView>(R.id.i1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.setOnClickListener {
                    // Declining sends nothing to the server, so only acceptance is ever recorded.
                    privacyResultListener?.onCancel()
                    dialog?.dismiss(false)
                }
            }
        })

        dialog.addViewHolder(object: RendaVelDialog.Companion.ViewHolder<TextView>(R.id.k1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.setOnClickListener {
                    // The consent request is issued before the listener runs and before the dialog
                    // closes.
                    setUserPrivacyAgreeStatus(true)
                    privacyResultListener?.onReuslt()
                    dialog?.dismiss(true)
                }
            }
        })

        dialog.addViewHolder(object: RendaVelDialog.Companion.ViewHolder<TextView>(R.id.r1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Without LinkMovementMethod, the clickable spans would not receive taps.
                view.movementMethod = LinkMovementMethod.getInstance()
                if (BaseApp.isStandardRelease()) {
                    view.text = getUserPrivacy(activity)
                    // Only the standard text is set to 14sp; the other text keeps the layout's
                    // size.
                    view.textSize = 14f
                } else {
                    view.text = getUserPrivacyTeacher(activity)
                }
            }
        })


        dialog.addViewHolder(object: RendaVelDialog.Companion.ViewHolder<TextView>(R.id.q1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                if (BaseApp.isStandardRelease()) {
                    view.setText(R.string.x);
                } else {
                    view.setText(R.string.y);
                }
            }
        })

        dialog.setWindowBackgroundP(0.6f)
            .show()
    }

    /**
     * onCancel has an empty default body, so implementers need only provide onReuslt.
     */
    interface IUserPrivacyResultListener {
        fun onReuslt()
        fun onCancel() {}
    }
}
