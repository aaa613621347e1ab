/*
 * A card view that shows one trial lesson from a TrialCardData, with a shadowed content area, a
 * feedback entry and a date-based title. Shadow geometry is read from XML attributes while the
 * view is built, then applied in onFinishInflate, so those values must be set before inflation
 * finishes. setData runs each time new data arrives: it hides the card for some card types, or
 * fills in text, button style, background image and click routes. Visibility changes from setData
 * also decide when the display event is logged.
 */
package cn.obvalia.talk.module.homepage.junior.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import cn.obvalia.talk.module.homepage.junior.model.TrialCardData
import com.obvalia.utils.TimeUtil
import core.util.drawable.DrawableUtils
import core.util.route.web.open.UrlOpener
import lib.base.ResourceUtils
import lib.base.image.ImageLoader
import lib.base.text.Order
import lib.talk.app.R
import lib.talk.app.databinding.HomepageViewTrialCardBinding
import lib.talk.app.stat.event.EventTracker
import lib.ui.shadow.view.helper.ShadowHelper
import me.jessyan.autosize.utils.AutoSizeUtils

class HomepageTrialCard : FrameLayout {

    /**
     * Shadow geometry and colors in pixels and ARGB ints; they stay 0 when no attributes are
     * given.
     */
    private var shadowWidth = 0
    private var offsetX = 0
    private var offsetY: Int = 0
    private var shadowColor = 0
    private var backColor = 0

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }


    private lateinit var binding: HomepageViewTrialCardBinding

    @SuppressLint("CustomViewStyleable")
    private fun initView(context: Context?, attrs: AttributeSet?) {
        // Attaching to this makes the inflated layout the card's only content, reached through
        // binding.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.homepage_view_trial_card, this, true)
        if (attrs != null) {
            // Attributes come from the RendaVelCardView styleable; dimensions default to 0, shadow
            // color to black_10 and back color to white.
            val array: TypedArray? = context?.obtainStyledAttributes(attrs, R.styleable.RendaVelCardView)
            array?.let {
                offsetX = it.getDimensionPixelSize(R.styleable.RendaVelCardView_offset_x, 0)
                offsetY = it.getDimensionPixelSize(R.styleable.RendaVelCardView_offset_y, 0)
                shadowWidth = it.getDimensionPixelSize(R.styleable.RendaVelCardView_shadow_width, 0)
                shadowColor = it.getInt(R.styleable.RendaVelCardView_shadow_color, resources.getColor(R.color.black_10))
                backColor = it.getInt(R.styleable.RendaVelCardView_back_color, resources.getColor(R.color.white))
                // The TypedArray is recycled only after all five values are read.
                it.recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the top two corners of the background image are rounded, so it meets the rounded
        // top of the shadowed area.
        val radius = ResourceUtils.getDimension(context, R.dimen.space_12).toInt()
        binding.imgBackground.setCornerRadii(radius, radius, 0, 0)
        // Padding moves the content away from the shadow offset: with shadowWidth 10 and offsetX
        // 4, left padding is 6 and right is 14, leaving room for a shadow pushed 4px right.
        binding.rlContent.setPadding(shadowWidth - offsetX, shadowWidth - offsetY, shadowWidth + offsetX, shadowWidth + offsetY)
        val shadowHelper = ShadowHelper(binding.rlContent)
        shadowHelper.setBackColor(backColor)
        shadowHelper.setOffsetX(offsetX)
        shadowHelper.setOffsetY(offsetY)
        shadowHelper.setShadowColor(shadowColor)
        // The shadow is drawn 1dp wider than the padding reserves.
        shadowHelper.setShadowWidth(shadowWidth + AutoSizeUtils.dp2px(context, 1f))
        shadowHelper.setRadius(radius)
        shadowHelper.build()
    }

    @SuppressLint("SetTextI18n")
    fun setData(trialCard: TrialCardData?) {
        // A null card or card type 900 or 100 hides the whole card and skips all binding below.
        if (trialCard == null ||
                trialCard.cardType == 900 ||
                trialCard.cardType == 100) {
            this.visibility = View.GONE
            return
        }

        // The display event is logged only when the card goes from GONE to shown, so repeated
        // setData calls on a visible card don't log it again.
        if (visibility == View.GONE) {
            EventTracker.onEvent(context, "Home_Kid_Page", "试听课程卡展示")
        }
        this.visibility = View.VISIBLE
        binding.tvCourseName.text = trialCard.title
        binding.tvAction.text = trialCard.buttonText
        // Each call replaces the listener, so a click always opens the route of the latest data;
        // clicks do nothing when the context is not an Activity.
        binding.rlContent.setOnClickListener {
            if (context is Activity) {
                // The event label ends with the button text shown at click time.
                EventTracker.onEvent(context, "Home_Kid_Page", "试听课程卡点击${binding.tvAction.text}")
                UrlOpener.open(context as Activity, trialCard.route)
            }
        }

        if (trialCard.showFeedBack) {
            binding.flTrialFeedBackContainer.visibility = View.VISIBLE
            binding.flTrialFeedBackContainer.setOnClickListener {
                if (context is Activity) {
                    EventTracker.onEvent(context, "Home_Kid_Page", "试听课程卡点击填写反馈")
                    UrlOpener.open(context as Activity, trialCard.feedBackRoute)
                }
            }
        } else {
            binding.flTrialFeedBackContainer.visibility = View.GONE
        }

        if (800 != trialCard.cardType) {
            binding.tvAction.gravity = Gravity.CENTER
            binding.tvAction.setTextColor(Color.WHITE)
            // The button color string is parsed with Color.parseColor, which throws
            // IllegalArgumentException if it is malformed.
            binding.tvAction.background = DrawableUtils
                    .tint(ResourceUtils.getDrawable(context, R.drawable.bg_corner_ff6646_21),
                            Color.parseColor(trialCard.buttonColor))
        } else {
            binding.tvAction.setBackgroundResource(R.color.white)
            binding.tvAction.setTextColor(ResourceUtils.getColor(context, R.color.c_8895a5))
            binding.tvAction.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }

        // Both nowTime and classStamp are in seconds; the minute count is rounded down by integer
        // division.
        val nowTime = System.currentTimeMillis() / 1_000
        val classTimeOutDuration = nowTime - trialCard.classStamp
        val classTimeOutMinute = classTimeOutDuration / 60

        // Class started less than 30 minutes ago: show the enter-classroom entry
        if (trialCard.cardType == 500 &&
                classTimeOutDuration >= 0 && classTimeOutMinute < 30) {
            binding.imgEnterClassRoom.visibility = VISIBLE
            binding.imgBackground.visibility = INVISIBLE
        } else {
            binding.imgEnterClassRoom.visibility = INVISIBLE
            binding.imgBackground.visibility = VISIBLE
            ImageLoader.getInstance().loadImage(trialCard.background, binding.imgBackground)
        }

        // classStatus takes priority: when it is 200, the class time with weekday and hour is
        // shown even if applyStatus is also 200.
        if (trialCard.classStatus == 200) {
            val timeStampMs = trialCard.classStamp * 1_000
            val day = TimeUtil.format(timeStampMs, "MM月dd日")
            val week = Order.getWeekName(context, TimeUtil.getDayOfWeek(timeStampMs))
            val detailTime = TimeUtil.format(timeStampMs, "HH:mm")
            binding.tvTitle.text = "$day ($week) $detailTime"
        } else if (trialCard.applyStatus == 200) {
            val timeStampMs = trialCard.applyStamp * 1_000
            val day = TimeUtil.format(timeStampMs, "MM月dd日")
            val week = Order.getWeekName(context, TimeUtil.getDayOfWeek(timeStampMs))
            binding.tvTitle.text = "$day ($week)"
        } else {
            binding.tvTitle.text = "正在为您安排"
        }
    }

}
