/*
 * Builds and shows a dialog that displays diary lines as colored HTML and offers two share targets
 * and a close button. Lines of text, plus the substrings to highlight in them, are turned into
 * HTML font markup. That markup is parsed into a Spanned, and each image span in it is swapped for
 * a StickerSpan, which adjusts the vertical position of the drawable. `show` binds this text into
 * the dialog layout and wires the share and close buttons to one OnDismiss callback.
 */
package cn.obvalia.junior.afterclass.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.widget.ImageView
import android.widget.TextView

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.afterclass.R

import com.obvalia.baselogic.share.SocialType
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class StudyDiaryShareInviteDlg {

    /**
     * Receives the user's choice: confirm is true with the picked SocialType for a share button,
     * and false with a null type for the close button.
     */
    fun interface OnDismiss {
        fun onDismiss(confirm: Boolean, type: SocialType?)
    }

    companion object {

        /**
         * Wraps every occurrence of each color entry in a font tag using secondColor, replacing
         * entries one after another in list order. For example, "Got 3 stars" with color ["3"]
         * becomes `Got </font><font color="S">3</font> stars`. Because replacement runs
         * sequentially, a later entry can also match markup inserted by an earlier one.
         */
        fun getSpanString(extra: String?, color: MutableList<String>?, firstColor: String, secondColor: String): String {
            var resultStr = extra
            if (extra != null && !color.isNullOrEmpty()) {
                for (i in 0 until color.size) {
                    resultStr = resultStr!!.replace(
                        color[i],
                        "</font><font color=\"$secondColor\">${color[i]}</font>"
                    )
                }
            }
            // When extra is null, Kotlin's toString on a null String returns the four-character
            // text "null".
            return resultStr.toString()
        }

        /**
         * Builds one HTML block from many lines, joined by <br/>, and returns an empty string when
         * extra is null. For example, ["Today 5 stars"] with color ["5"] yields `<font
         * color="F">Today </font><big><font color="S">5</font></big><font color="F"> stars`.
         */
        fun getSpanString(extra: MutableList<String>?, color: MutableList<String>?, firstColor: String, secondColor: String): String {
            val resultSb = StringBuilder()
            if (extra != null) {
                for (i in 0 until extra.size) {
                    var containStr = ""
                    var findStr = false
                    if (color != null) {
                        // The loop has no break, so when several entries occur in a line, the last
                        // matching entry in the color list is the one highlighted.
                        for (j in 0 until color.size) {
                            if (extra[i].contains(color[j])) {
                                containStr = color[j]
                                findStr = true
                            }
                        }
                    }
                    if (findStr) {
                        // The line is split around the first occurrence of the chosen entry only;
                        // any later occurrences stay in the trailing part.
                        val starTop = extra[i].substring(0, extra[i].indexOf(containStr))
                        val starEnd = extra[i].substring(extra[i].indexOf(containStr) + containStr.length)
                        resultSb.append("<font color=\"$firstColor\">${starTop}</font>" +
                                "<big><font color=\"$secondColor\">${containStr}</font></big>" +
                                "<font color=\"$firstColor\">${starEnd}")
                    } else {
                        resultSb.append("<font color=\"$firstColor\">${extra[i]}</font>")
                    }
                    if (i != extra.size - 1) {
                        resultSb.append("<br/>")
                    }
                }
            }
            return resultSb.toString()
        }

        @SuppressLint("SetTextI18n")
        private fun setData(context: Context, starCount: Int, extra: MutableList<String>?, color: MutableList<String>?): Spanned {
            val gradeSb = StringBuilder()
            if (extra != null) {
                for (i in 0 until extra.size) {
                    var containStr = ""
                    var findStr = false
                    if (color != null) {
                        for (j in 0 until color.size) {
                            if (extra[i].contains(color[j])) {
                                containStr = color[j]
                                findStr = true
                            }
                        }
                    }
                    if (findStr) {
                        val starTop = extra[i].substring(0, extra[i].indexOf(containStr))
                        val starEnd = extra[i].substring(extra[i].indexOf(containStr) + containStr.length)
                        gradeSb.append("<font color=\"#434343\">${starTop}</font>" +
                                "<font color=\"#FFA144\">${containStr}</font>" +
                                "<font color=\"#434343\">${starEnd}")
                    } else {
                        gradeSb.append("<font color=\"#434343\">${extra[i]}</font>")
                    }
                    if (i != extra.size - 1) {
                        gradeSb.append("<br/>")
                    }
                }
            }
            // The image getter ignores the source attribute, so any <img> tag in the text gets the
            // same drawable. Bounds are set to the drawable's intrinsic size; an ImageSpan needs
            // these bounds to measure and draw the image.
            val formatSpanned = Html.fromHtml(gradeSb.toString(), Html.ImageGetter { _ ->
                val drawable = ResourcesUtils.getDrawable(context, R.drawable.study_diary_html_image)
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable
            }, null)
            // Html.fromHtml is declared to return Spanned, so the code checks for a mutable
            // builder before it edits the spans in place.
            if (formatSpanned is SpannableStringBuilder) {
                val spans = formatSpanned.getSpans(0, formatSpanned.length, ImageSpan::class.java)
                for (span in spans) {
                    //将 ImageSpan 替换为 StickerSpan
                    val start = formatSpanned.getSpanStart(span)
                    val end = formatSpanned.getSpanEnd(span)
                    val drawable = span.drawable
                    // The new span reuses the parsed drawable and the original span's range. The
                    // old span is then removed, so only the StickerSpan draws that range.
                    val mSpan = StickerSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
                    formatSpanned.setSpan(mSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    formatSpanned.removeSpan(span)
                }
            }
            return formatSpanned
        }


        fun show(activity: Activity, starCount: Int, extra: MutableList<String>?, color: MutableList<String>?, onDismiss: OnDismiss) {
            // The ViewHolders below bind views by id inside the dlg_study_diary_share_invite
            // layout. The dialog can be cancelled by tapping outside it or by using back.
            object : RendaVelDialog(activity, R.layout.dlg_study_diary_share_invite) {}
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.tv_content) {
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        view.text = setData(activity, starCount, extra, color)
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.iv_share_circle) {
                    override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                        // The share buttons only report the chosen type here; the shown handler
                        // does not dismiss the dialog.
                        view.setOnClickListener {
                            onDismiss.onDismiss(true, SocialType.kWeiXinCircle)
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.iv_share_wechat) {
                    override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                        view.setOnClickListener {
                            onDismiss.onDismiss(true, SocialType.kWeiXin)
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.iv_close) {
                    override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                        view.setOnClickListener {
                            // The close button dismisses the dialog first and then reports a
                            // declined result.
                            dialog?.dismiss(true)
                            onDismiss.onDismiss(false, null)
                        }
                    }
                })
                .setCancelableOutSide(true)
                .setCancelAble(true)
                .show()
        }
    }

    /**
     * An ImageSpan whose vertical placement in draw depends on whether the text holds any letter
     * or digit.
     */
    class StickerSpan(b: Drawable, verticalAlignment: Int) : ImageSpan(b, verticalAlignment) {

        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val b = drawable
            canvas.save()
            text ?: return
            // This offset aligns the bottom of the drawable with the bottom of the line. For
            // example, bottom 60 and bounds bottom 40 give an offset of 20.
            var transY = bottom - b.bounds.bottom
            if (mVerticalAlignment == ALIGN_BASELINE) {
                // This scans the whole text passed in, not only start..end. If any letter or digit
                // is found, the drawable is raised by the font descent so it sits on the baseline:
                // with descent 8, an offset of 20 becomes 12.
                for (c in text) {
                    if (Character.isLetterOrDigit(c)) {
                        transY -= paint.fontMetricsInt.descent
                        break
                    }
                }
            }
            // The translation is undone by the restore call, so later drawing on the canvas is not
            // shifted.
            canvas.translate(x, transY.toFloat())
            b.draw(canvas)
            canvas.restore()
        }
    }
}
