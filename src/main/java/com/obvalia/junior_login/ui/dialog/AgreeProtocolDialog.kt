/*
 * Builds a dialog that cannot be cancelled and whose body text carries colored clickable spans
 * that open web pages. Each ViewHolder binds one view of the layout. Two TextViews get their text,
 * and two other views dismiss the dialog on click, one of them running the agree callback first.
 * dialogType picks which of three string templates wraps the agreement names. getUserPrivacy fills
 * that template, then adds a span over each name, each call building on the previous call's
 * result.
 */
package com.obvalia.junior_login.ui.dialog

import android.app.Activity
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import cn.cydevex.ResourcesUtils

import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.junior_login.R
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

import java.util.Locale

/**
 * dialogType is compared with the DialogSourceType constants; any value other than 2 or 3 falls
 * back to the template used for 1.
 */
class AgreeProtocolDialog(
    val dialogType: Int,
    activity: Activity,
    agree: () -> Unit,
) : RendaVelDialog(activity, R.layout.a) {
    init {
        addViewHolder(object : ViewHolder<TextView>(R.id.h) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = activity.getString(R.string.d)
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.g) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // LinkMovementMethod is what lets the clickable spans set on this text react to
                // taps.
                view.movementMethod = LinkMovementMethod.getInstance()
                view.text = getUserPrivacy(activity)
            }
        })
        addViewHolder(object : ViewHolder<View>(R.id.e) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // agree runs first, then the dialog dismisses itself.
                    agree.invoke()
                    dismiss(true)
                }
            }
        })

        // Dismisses without calling agree.
        addViewHolder(object : ViewHolder<View>(R.id.f) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dismiss(true)
                }
            }
        })

        // Both cancel paths are switched off, so in this class only the two click listeners close
        // the dialog.
        setCancelableOutSide(false)
        setCancelAble(false)
    }

    /**
     * SOURCE retention means the annotation is dropped after compilation; only its companion
     * constants are used, as values for dialogType.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class DialogSourceType {
        companion object {
            const val TYPE_LOGIN = 1
            const val TYPE_REGISTER = 2
            const val TYPE_READING_LOGIN = 3
        }
    }

    private fun getUserPrivacy(activity: Activity): CharSequence {
        val userAgreement = activity.getString(R.string.U)
        val privateProtocol = activity.getString(R.string.T)
        val children = activity.getString(R.string.V)
        // For example, dialogType 2 selects R.string.c, 3 selects R.string.b, and 1 or any unknown
        // value selects R.string.a.
        val text: Int = when (dialogType) {
            DialogSourceType.TYPE_REGISTER -> R.string.c
            DialogSourceType.TYPE_READING_LOGIN -> R.string.b
            else -> R.string.a
        }
        // In global style the children name is left out of the joined list, giving two names
        // joined by 、 instead of three.
        val args: String = if (UIStyleController.isGlobalStyle()) {
            String.format(Locale.getDefault(), "%s、%s", userAgreement, privateProtocol)
        } else {
            String.format(
                Locale.getDefault(),
                "%s、%s、%s",
                userAgreement,
                privateProtocol,
                children
            )
        }
        // The joined names fill the template's single format argument, so each name is then found
        // by a text search in the formatted result.
        val str = activity.getString(text, args)
        // indexOf returns the first occurrence, so if the template text already holds a name
        // earlier on, the span is placed there.
        val start = str.indexOf(userAgreement)
        val spannableString1 = SpanUtils.setClickableColorSpan(
            start, userAgreement.length, str, ResourcesUtils.getColor(
                activity, R.color.b
            ), false
        ) {
            RouterConstants.openWebPage(activity, RendaVelAppUrlSuffix.kUserAgreement.value())
        }
        val start1 = str.indexOf(privateProtocol)
        // Each span call takes the previous span result rather than str, so earlier spans are
        // kept, while positions are still taken from the plain str.
        val spannableString2 = SpanUtils.setClickableColorSpan(
            start1, privateProtocol.length, spannableString1, ResourcesUtils.getColor(
                activity, R.color.b
            ), false
        ) {
            RouterConstants.openWebPage(activity, RendaVelAppUrlSuffix.kUserPrivacy.value())
        }
        val start2 = str.indexOf(children)
        return SpanUtils.setClickableColorSpan(
            start2, children.length, spannableString2, ResourcesUtils.getColor(
                activity, R.color.b
            ), false
        ) {
            RouterConstants.openWebPage(activity, RendaVelAppUrlSuffix.kChildPrivacy.value())
        }
    }
}
