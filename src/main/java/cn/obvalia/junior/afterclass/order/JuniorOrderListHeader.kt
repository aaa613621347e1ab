/*
 * A header view that shows two optional cards: a lesson-renewal card driven by lessonInfo and a
 * weekly share-reward card driven by shareDiary. It inflates one of two layouts once, chosen by
 * the global UI style at construction. Either layout is wrapped in a JuniorOrderListHeaderBinding,
 * so the rest of the code reads the same fields. Setting either property redraws its card at once,
 * and a null value hides that card. The renewal card also runs a looping pulse on its button,
 * which is cancelled when the card is hidden or rebuilt.
 */
package cn.obvalia.junior.afterclass.order

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.AfterClassHeaderBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassHeaderGlobalBinding
import cn.obvalia.talk.module.homepage.model.StudyDiaryWeeklyShareInfo
import cn.obvalia.junior.afterclass.order.model.LessonInfo
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.skin.ChangeIconHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import me.jessyan.autosize.utils.AutoSizeUtils

class JuniorOrderListHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Pulse on the renewal button. It is rebuilt on each non-null lessonInfo and cancelled before
     * being replaced.
     */
    private var ivGoAnimatorSet: AnimatorSet? = null

    /**
     * Setting this redraws the renewal card; null hides the card and stops the pulse.
     */
    var lessonInfo: LessonInfo? = null
        set(value) {
            field = value
            updateRenew()
        }
    @SuppressLint("InflateParams")
    private val dataBinding: JuniorOrderListHeaderBinding
    /**
     * Captured at construction and used to pick both the layout and the per-style colors and
     * drawables.
     */
    private var isGlobalStyle = UIStyleController.isGlobalStyle()

    init {
        // Both layouts inflate with attachToRoot true, so their views become children of this
        // FrameLayout.
        dataBinding = if (isGlobalStyle) {
            JuniorOrderListHeaderBinding(
                DataBindingUtil.inflate<AfterClassHeaderGlobalBinding>(
                    LayoutInflater.from(context),
                    R.layout.after_class_header_global,
                    this,
                    true
                )
            )
        } else {
            JuniorOrderListHeaderBinding(
                DataBindingUtil.inflate<AfterClassHeaderBinding>(
                    LayoutInflater.from(context),
                    R.layout.after_class_header,
                    this,
                    true
                )
            )
        }
        // Lets code holding only the inflated root reach this header through the view's tag.
        dataBinding.root?.tag = this
    }

    /**
     * Setting this redraws the share card; null hides it.
     */
    var shareDiary: StudyDiaryWeeklyShareInfo? = null
        set(value) {
            field = value
            updateShareDiary()
        }

    /**
     * Cancels when the button is missing, not visible, or play is false, and otherwise starts.
     * Both calls do nothing while no animator set exists yet.
     */
    private fun playAnimation(play: Boolean) {
        if (null == dataBinding.ivBtn || dataBinding.ivBtn?.visibility != View.VISIBLE || !play) {
            ivGoAnimatorSet?.cancel()
        } else ivGoAnimatorSet?.start()
    }

    @SuppressLint("StringFormatMatches")
    private fun updateRenew() {
        lessonInfo?.let { lessonInfo ->
            dataBinding.constrainRenew?.visibility = View.VISIBLE
            // In the default style the left count is colored. For leftnum 3, the span starts at
            // the first "3" found in the formatted title and covers one character.
            val title = context.getString(R.string.lesson_left_count, lessonInfo.leftnum)
            if (isGlobalStyle) {
                dataBinding.tvTitle?.text = title
            } else {
                dataBinding.tvTitle?.text = SpanUtils.setColorSpan(
                    title.indexOf(lessonInfo.leftnum.toString()),
                    lessonInfo.leftnum.toString().length,
                    title,
                    ResourcesUtils.getColor(context, R.color.lesson_left_highlight)
                )
            }

            ImageLoadUtil.getInstance()
                .displayImage(lessonInfo.button, dataBinding.ivBtn)

            dataBinding.ivBtn?.setOnClickListener {
                // Reads the current lesson info at click time
                this@JuniorOrderListHeader.lessonInfo?.route?.let { route ->
                    val act = context as Activity
                    // The context is cast to Activity, so this header must be created with an
                    // Activity context.
                    RouterConstants.openUrl(act, route)
                }
            }
            // Skipped when totalnum is 0, which leaves the previous progress. Example: total 10
            // and left 3 give (10-3)*100/10 = 70; integer division truncates.
            if (lessonInfo.totalnum != 0) {
                dataBinding.lessonProgress?.progress =
                    (lessonInfo.totalnum - lessonInfo.leftnum) * 100 / lessonInfo.totalnum
            }

            if (!isGlobalStyle) {
                // Only the default style draws a card shadow, and the !! requires that layout to
                // contain constrainRenew.
                ShadowDrawable.Builder(dataBinding.constrainRenew!!)
                    .setColor(ResourcesUtils.getColor(context, R.color.header_card_background))
                    .setShadowColor(ResourcesUtils.getColor(context, R.color.header_card_shadow))
                    .setOffsetY(
                        AutoSizeUtils.dp2px(context, 10f)
                    )
                    .setShadowRadius(
                        AutoSizeUtils.dp2px(context, 12f)
                    )
                    .apply()
            }

            // The button scales between 110% and 90% on both axes. A repeatCount of -1 loops
            // forever, reversing each 666 ms half-cycle.
            val lx = ObjectAnimator.ofFloat(dataBinding.ivBtn, "scaleX", 1.1f, 0.9f)
            val ly = ObjectAnimator.ofFloat(dataBinding.ivBtn, "scaleY", 1.1f, 0.9f)
            lx.repeatCount = -1
            lx.repeatMode = ObjectAnimator.REVERSE
            ly.repeatCount = -1
            ly.repeatMode = ObjectAnimator.REVERSE
            // The old set is cancelled before it is replaced; otherwise its endless loop would
            // keep running with nothing left to stop it.
            ivGoAnimatorSet?.cancel()
            ivGoAnimatorSet = AnimatorSet()
            ivGoAnimatorSet?.playTogether(lx, ly)
            ivGoAnimatorSet?.duration = 666
            // This still cancels instead if the button is not visible.
            playAnimation(true)
        } ?:run {
            dataBinding.constrainRenew?.visibility = View.GONE
            playAnimation(false)
        }
    }

    private fun updateShareDiary() {
        shareDiary?.let { shareDiary ->
            dataBinding.constrainShareCoin?.visibility = View.VISIBLE
            // When a replacement icon is shown for the boy image, the sun is made invisible, which
            // keeps its layout space.
            if (ChangeIconHelper.getInstance().showIconFromResource(
                    dataBinding.ivBoy,
                    "class_log_tab_share_photo"
                )
            ) {
                dataBinding.ivSun?.visibility = View.INVISIBLE
            }
            // A pending reward uses per-style background and text colors; a received reward uses
            // one style for both layouts.
            if (shareDiary.shouldreward) {
                dataBinding.tvCoinCount?.background = ResourcesUtils.getDrawable(
                    context,
                    if (isGlobalStyle) R.drawable.bg_coin_pending_global else R.drawable.bg_coin_pending
                )
                // The drawable id goes into the img src and is also passed in, so the coin icon
                // sits between the label and the coin count.
                dataBinding.tvCoinCount?.text = SpanUtils.fromHtmlWithImages(
                    context,
                    "本周<img src='${R.drawable.icon_coin_pending}'>${shareDiary.shouldrewardcoin}待领取",
                    R.drawable.icon_coin_pending
                )
                dataBinding.tvCoinCount?.setTextColor(
                    ResourcesUtils.getColor(
                        context,
                        if (isGlobalStyle) R.color.coin_pending_text_global else R.color.coin_pending_text
                    )
                )
            } else {
                dataBinding.tvCoinCount?.background =
                    ResourcesUtils.getDrawable(context, R.drawable.bg_coin_received)
                dataBinding.tvCoinCount?.text = SpanUtils.fromHtmlWithImages(
                    context,
                    "本周<img src='${R.drawable.icon_coin_received}'>${shareDiary.shouldrewardcoin}已领",
                    R.drawable.icon_coin_received
                )
                dataBinding.tvCoinCount?.setTextColor(ResourcesUtils.getColor(context, R.color.coin_received_text))
            }

            // Each alertcolortext piece found closes the gray font, is wrapped in orange, and a
            // new gray font reopens right after it. The last gray font is closed at the end.
            var result = "<font color=\"#555555\">" + shareDiary.alerttext
            // Example: alerttext "Tap to earn coins" with alertcolortext ["coins"] gives gray "Tap
            // to earn " and then orange "coins". The contains check looks at the raw text, and
            // replace changes every occurrence.
            if (shareDiary.alertcolortext.size != 0) {
                for (i in 0 until shareDiary.alertcolortext.size) {
                    if (shareDiary.alerttext.contains(shareDiary.alertcolortext[i].toString())) {
                        result = result.replace(
                            shareDiary.alertcolortext[i].toString(),
                            "</font><font color=\"#FF9B37\">" +
                                    shareDiary.alertcolortext[i].toString()
                                + "</font><font color=\"#555555\">"
                        )
                    }
                }
            }
            result += "</font>"

            // Turns line breaks into <br>.
            result = result.replace("\n", "<br>")
            // Legacy mode parses the font tags and the br breaks built above.
            dataBinding.tvShareContent?.text = Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY)

            if (!isGlobalStyle) {
                ShadowDrawable.Builder(dataBinding.constrainShareCoin!!)
                    .setColor(ResourcesUtils.getColor(context, R.color.header_card_background))
                    .setShadowColor(ResourcesUtils.getColor(context, R.color.header_card_shadow))
                    .setOffsetY(AutoSizeUtils.dp2px(context, 10f))
                    .setShadowRadius(AutoSizeUtils.dp2px(context, 12f))
                    .apply()
            }
        } ?: run {
            // Only the card is hidden; its earlier text and coin label stay in the views.
            dataBinding.constrainShareCoin?.visibility = View.GONE
        }
    }
}
