/*
 * Builds a clickable card whose inner container carries a drawn shadow. Padding, shadow width and
 * shadow offsets are read from XML attributes during construction, and onFinishInflate uses them
 * to set the container's margins, padding and shadow background. This means the attributes must be
 * read before inflation finishes. A click on the container is forwarded to
 * scheduleSingleClassListener when one is set.
 */
package cn.obvalia.talk.module.appointment.view

import android.content.Context
import android.graphics.Color
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.cydevex.ViewUtil
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.talk.AppResources

class AppointmentPromptCardView : FrameLayout {
    /**
     * Assigned from outside; while it is null, clicks on the card do nothing.
     */
    var scheduleSingleClassListener: AppointmentCardView.DeviceUtil.ScheduleSingleClassListener? = null

    /**
     * These four pixel values stay 0 without attrs. When attrs exist but lack padding, padding
     * falls back to the space_15 dimension.
     */
    private var padding = 0
    private var shadowWidth = 0
    private var offsetX = 0
    private var offsetY = 0

    private lateinit var llCardContainer: LinearLayout
    private lateinit var scheduleText: TextView
    constructor(context: Context?): this(context, null)

    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    @RequiresApi
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        // Inflating into this view makes the layout's children direct children, so onFinishInflate
        // can find them by id.
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_appointment_promot_card, this)
        if (attrs != null) {
            val a = context?.obtainStyledAttributes(attrs, AppResources.StyleableRes.RendaVelCardView)
            if (a != null) {
                padding = a.getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_padding,
                        ViewUtil.getDimension(context, AppResources.DimenRes.space_15).toInt())
                offsetX = a.getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_offset_x, 0)
                offsetY = a.getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_offset_y, 0)
                shadowWidth = a.getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_shadow_width, 0)
                // Recycled only after every value is read, because the TypedArray must not be used
                // afterwards.
                a.recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        llCardContainer = findViewById<View>(AppResources.IdRes.ll_card_container) as LinearLayout
        scheduleText = findViewById<View>(AppResources.IdRes.text_schedule) as TextView
        // update layout params
        val margin = padding - shadowWidth
        (llCardContainer.layoutParams as FrameLayout.LayoutParams?)?.run {
            topMargin = margin
            bottomMargin = margin
            leftMargin = margin
            rightMargin = margin
        }

        // update padding
        llCardContainer.setPadding(shadowWidth - offsetX, shadowWidth - offsetY, shadowWidth, shadowWidth)

        // update shadow
        ShadowDrawable.Builder(llCardContainer).setBgColor(Color.parseColor("#fff5e5"))
                .setOffsetX(offsetX).setOffsetY(offsetY)
                .setShadowColor(ViewUtil.getColor(context, AppResources.ColorRes.black_10))
                .setShadowRadius(shadowWidth)
                .setShapeRadius(ViewUtil.getDimension(context, AppResources.DimenRes.space_10).toInt())
                .build()
        // Every click passes the same constant to the listener, whatever the card shows.
        llCardContainer.setOnClickListener {
            scheduleSingleClassListener?.apply {
                onSingleClassClicked(173108934578178L)
            }
        }
    }
}
