/*
 * Shows a trial-lesson card to users who are not VIP, with a title, a course time, a tinted action
 * button, a background image or in-class view, and a CardFlowView of steps. The init block sizes
 * the shadow and reads its colors. setData then either hides the card or applies the shadow and
 * fills each part from TrialCardData through setCourseTime and setCardFlows. The isCache flag
 * passed to setData decides whether touches reach the children.
 */
package com.rendavel.customer.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import com.rendavel.customer.R
import com.rendavel.customer.databinding.CustomerViewTrialCardBinding
import com.rendavel.customer.tial.TrialCardData
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.bitmap.BitmapUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class HomepageTrialCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null):
    FrameLayout(context, attrs) {
    private val binding: CustomerViewTrialCardBinding
    private var shadowColor = 0
    private var backGroundColor = 0
    private var offsetX = 0      //阴影偏移量
    private var offsetY = 0
    private var shadowWidth = 0  //阴影宽度
    /**
     * Set on each setData call, and while it is true, onInterceptTouchEvent keeps every touch away
     * from the children.
     */
    private var isCache = false
    private fun initViewShadow() {
        // The padding leaves room for the shadow, shifted by the offset, so with shadowWidth 10dp,
        // offsetX 0 and offsetY 2dp it comes to 10, 8, 10 and 12dp for left, top, right and
        // bottom.
        val paddingLeft = shadowWidth - offsetX
        val paddingTop = shadowWidth - offsetY
        val paddingRight = shadowWidth + offsetX
        val paddingBottom = shadowWidth + offsetY
        binding.shadowContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        ShadowDrawable.Builder(binding.shadowContainer)
            .setColor(backGroundColor)
            .setOffsetX(offsetX)
            .setOffsetY(offsetY)
            .setShadowColor(shadowColor)
            .setShadowRadius(shadowWidth + AutoSizeUtils.dp2px(context, 1f))
            .setCornerRadius(AutoSizeUtils.dp2px(context, 20f)).apply()
    }

    private fun setCardFlows(data: TrialCardData?) {
        // This is true when data or its cardflows is null or the list is empty, so the !! below
        // runs only with non-null data.
        if (data?.cardflows.isNullOrEmpty()) {
            binding.cardFlowView.setVisibility(GONE)
        } else {
            binding.cardFlowView.setVisibility(VISIBLE)
            binding.cardFlowView.setCardFlows(data!!.cardflows)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setCourseTime(data: TrialCardData) {
        // A class time wins over an apply time: classStatus 200 shows date, weekday and HH:mm,
        // applyStatus 200 shows date and weekday only, and anything else shows a fixed no-time
        // string.
        if (data.classStatus == 200) {
            // The stamps are in seconds, and times 1000 gives the milliseconds that the formatters
            // take.
            val mills = data.classStamp * 1000
            val time = TimeUtil.formatTime(mills, "MM-dd")
            val weekday = ScheduleTimeUtils.getWeekdayName(context, mills)
            val detailTime = TimeUtil.formatTime(mills, "HH:mm")
            binding.textCourseTime.setText("$time ($weekday) $detailTime")
        } else if (data.applyStatus == 200) {
            val mills = data.applyStamp * 1000
            val time = TimeUtil.formatTime(mills, "MM-dd")
            val weekday = ScheduleTimeUtils.getWeekdayName(context, mills)
            binding.textCourseTime.setText("$time ($weekday)")
        } else {
            binding.textCourseTime.setText(resources.getString(R.string.customer_trial_card_no_time))
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true sends every touch to this view's own onTouchEvent, so the button and the
        // other children get none.
        return isCache
    }

    @SuppressLint("SetTextI18n")
    fun setData(isUserVip: Boolean?, trialCardData: TrialCardData?, isCache: Boolean) {
        this.isCache = isCache
        // A null isUserVip counts as non-VIP, and card types 900 and 100 hide the card just like
        // null data.
        if (isUserVip != true && trialCardData != null
            && trialCardData.cardType != 900 && trialCardData.cardType != 100
        ) {
            initViewShadow()
            visibility = VISIBLE
            binding.textButton.setText(trialCardData.buttonText)
            binding.textButton.setOnClickListener {
                // The cast needs the view's context to be an Activity, otherwise it throws when
                // the button is clicked.
                RouterConstants.openUrl(context as Activity, trialCardData.route)
            }
            binding.textButton.gravity = Gravity.CENTER
            binding.textButton.setTextColor(Color.WHITE)
            val helper = ResourcesUtils.getDrawable(context, R.drawable.customer_trial_card_button_bg)
            // Color.parseColor throws IllegalArgumentException if buttonColor is not a color
            // string it can parse.
            binding.textButton.background = BitmapUtil.tintDrawable(helper, Color.parseColor(trialCardData.buttonColor))
            // Seconds since the class started: 600 gives min 10 and, for card type 500, the
            // in-class view, while 1800 gives min 30 and the background image, as does a negative
            // value for a future class.
            val time = System.currentTimeMillis() / 1000 - trialCardData.classStamp
            val min = time / 60
            if (trialCardData.cardType == 500 && time >= 0 && min < 30) {
                binding.viewInClass.visibility = VISIBLE
                binding.imageBackground.visibility = INVISIBLE
            } else {
                binding.viewInClass.visibility = View.INVISIBLE
                binding.imageBackground.visibility = View.VISIBLE
                ImageLoadUtil.getInstance().displayImage(trialCardData.background, binding.imageBackground)
            }
            binding.textTitle.text = trialCardData.title
            setCourseTime(trialCardData)
            setCardFlows(trialCardData)
        } else {
            visibility = GONE
        }
    }

    init {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.customer_view_trial_card,
            this,
            true
        )
        // The shadow sizes are turned from dp into pixels once here and reused by initViewShadow
        // on each visible setData.
        offsetX = AutoSizeUtils.dp2px(context, 0f)
        offsetY = AutoSizeUtils.dp2px(context, 2f)
        shadowWidth = AutoSizeUtils.dp2px(context, 10f)
        shadowColor = ResourcesUtils.getColor(context, R.color.customer_card_shadow)
        backGroundColor = ResourcesUtils.getColor(context, R.color.customer_card_background)
    }
}
