/*
 * Shows a help dialog with a text box, a link to a FAQ web page, and cancel and submit controls.
 * The init block registers one ViewHolder per view id, and each one wires its click or text
 * listener when the dialog hands it the view. Entered text reaches the caller only through okClick
 * on submit, and only when it is non-empty.
 */
package com.rendavel.classroom.dialog

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.rendavel.classroom.R
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.utils.FormatUtils

class ClassroomHelpDialog(activity: Activity, okClick: (content: String) -> Unit) : RendaVelDialog(activity, R.layout.t) {

    /**
     * The dialog can be closed both by back and by tapping outside.
     */
    init {
        setCancelableOutSide(true)
        setCancelAble(true)

        // A click here closes the dialog without reporting anything.
        addViewHolder(object : ViewHolder<View>(R.id.v0) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dismiss(true)
                }
            }
        })

        addViewHolder(object : ViewHolder<View>(R.id.Y1) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    UMAnalyticsHelper.onEvent("kt_tc_zizhu", "自助链接的点击")
                    // The page address is built from the shared base URL plus a fixed FAQ path and
                    // query string.
                    val url = RendaVelShareUrlSuffix.getBaseUrl(false) + "/main/app/faq?cate=1&rendavel_orientation=v"
                    RouterConstants.openWebPage(activity, url, Param())
                }
            }
        })

        // Logs a cancel event before closing; okClick is not called.
        addViewHolder(object : ViewHolder<View>(R.id.X1) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    UMAnalyticsHelper.onEvent("kt_tc_quxiao", "取消按钮的点击")
                    dismiss(true)
                }
            }
        })

        // The EditText here limits its input by trimming each edit after it lands, rather than
        // blocking it.
        addViewHolder(object : ViewHolder<EditText>(R.id.A) {
            override fun onGetView(dialog: RendaVelDialog?, view: EditText) {
                view.addTextChangedListener(object : TextWatcher {

                    // The watcher keeps state between callbacks: beforeTextChanged records where
                    // an edit starts and how many characters it inserts, and afterTextChanged
                    // reads those values.
                    val textLengthLimit = 100
                    var startPosition = 0
                    var countAfterChange = 0
                    override fun afterTextChanged(seq: Editable?) {
                        if (!TextUtils.isEmpty(seq)) {
                            // Once any text is present, the background is switched; clearing the
                            // text does not switch it back.
                            view.setBackgroundResource(R.drawable.b)
                        }
                        // When FormatUtils.textLength reports more than 100, the inserted span is
                        // replaced by itself minus its last character. For example, with start 98
                        // and after 3, characters 98 to 100 become characters 98 to 99.
                        if (FormatUtils.textLength(seq) > textLengthLimit) {
                            val charSequence = seq!!.subSequence(
                                startPosition,
                                startPosition + countAfterChange - 1
                            )
                            // This replace fires the watcher again, so the trimming repeats one
                            // character per pass while the length check still fails.
                            seq.replace(
                                startPosition,
                                startPosition + countAfterChange,
                                charSequence
                            )
                        }
                    }

                    // Only start and after are recorded; the count of replaced characters is not
                    // needed for the trim.
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                        startPosition = start
                        countAfterChange = after
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                })
            }
        })

        // Submit reads the EditText through the dialog rather than keeping its own reference.
        addViewHolder(object : ViewHolder<View>(R.id.Z1) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    UMAnalyticsHelper.onEvent("kt_tc_tijiao", "提交按钮的点击")
                    dialog?.findViewById<EditText>(R.id.A)?.apply {
                        val text = this.text.toString();
                        // Empty text skips the callback, but the dialog is still dismissed.
                        if (!TextUtils.isEmpty(text)) {
                            okClick.invoke(text)
                        }
                        // This dismiss sits inside apply, so if the EditText lookup returns null
                        // the dialog stays open.
                        dismiss(true)
                    }
                }
            }
        })
    }
}
