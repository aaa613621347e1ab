/*
 * Shows a notice bar that rotates poster titles, with an optional tinted icon and arrow. The init
 * block inflates the layout and reads text size, text colour and icon ids from attributes.
 * onFinishInflate then tints, shows or hides the icons, applies the shadow background and sets
 * icon margins. setData rebuilds one marquee line per Poster inside d and rotates them only when
 * there is more than one. Tapping a line opens its route.
 */
package com.obvalia.baselogic.widgets

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baselogic.databinding.ViewImportantNoticeBinding
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.utils.extension.setPaddingRight

class ImportantNoticeView @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {
    companion object {
        /**
         * Interval handed to setFlipInterval on d.
         */
        private const val FLIP_INTERVAL = 5000
    }


    private val defaultNoticeTextColor = ResourcesUtils.getColor(context, R.color.c)
    /**
     * Used in sp by createItemTextView; init repeats the same 13 as the attribute default.
     */
    private val defaultNoticeTextSize = 13
    private var noticeTextColor = defaultNoticeTextColor
    private var noticeTextSize = defaultNoticeTextSize
    private var dataBindingView: ViewImportantNoticeBinding
    /**
     * Resource ids where 0 means the attribute was absent, and the matching image is then hidden.
     */
    private var noticeIcon = 0
    private var noticeRightArrow = 0


    /**
     * Reads noticeTextColor and noticeTextSize when each line is made, so the attribute values
     * from init apply to every notice. A marquee limit of -1 scrolls forever. A null route makes
     * the tap do nothing, and a context that is not an Activity reaches openUrl as null.
     */
    private fun createItemTextView(tip: String?, route: String?): TextView {
        val noticeTextView = ScrollingTextView(context)
        noticeTextView.gravity = Gravity.CENTER_VERTICAL
        noticeTextView.maxLines = 1
        noticeTextView.ellipsize = TextUtils.TruncateAt.MARQUEE
        noticeTextView.marqueeRepeatLimit = -1
        noticeTextView.setHorizontallyScrolling(true)
        noticeTextView.setPaddingRight(ResourcesUtils.getDimension(noticeTextView.context,
                R.dimen.d).toInt())

        noticeTextView.setTextColor(noticeTextColor)
        noticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, noticeTextSize.toFloat())

        noticeTextView.text = tip
        noticeTextView.setOnClickListener {
            if (route != null) {
                RouterConstants.openUrl(noticeTextView.context as? Activity, route)
            }
        }
        return noticeTextView
    }

    /**
     * Runs after the property initializers above, so attribute values overwrite the defaults.
     * attachToParent true puts the inflated layout inside this FrameLayout, and the TypedArray is
     * recycled once every value is read.
     */
    init {
        dataBindingView = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(context), R.layout.O,
                this, true) as ViewImportantNoticeBinding

        val attributeSet = context.obtainStyledAttributes(attrs,
                R.styleable.N0)
        noticeTextSize = attributeSet.getInt(R.styleable.R0, 13)
        noticeTextColor = attributeSet.getColor(R.styleable.Q0, defaultNoticeTextColor)
        noticeIcon = attributeSet.getResourceId(R.styleable.O0, 0)
        noticeRightArrow = attributeSet.getResourceId(R.styleable.P0, 0)

        attributeSet.recycle()
    }


    /**
     * Android calls this only after inflating from XML, so a view built in code skips the icon and
     * shadow setup. Icons take the text colour as their tint.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (noticeIcon != 0) {
            val noticeIconDrawable = ResourcesUtils.getDrawable(context,
                    noticeIcon)
            noticeIconDrawable.setTint(noticeTextColor)
            dataBindingView.b.setImageDrawable(noticeIconDrawable)
        }

        if (noticeRightArrow != 0) {
            val drawableRightArrow = ResourcesUtils.getDrawable(context, noticeRightArrow)
            drawableRightArrow.setTint(noticeTextColor)
            dataBindingView.c.setImageDrawable(drawableRightArrow)
        }

        dataBindingView.b.visibility = if (noticeIcon != 0) View.VISIBLE else View.GONE
        dataBindingView.c.visibility = if (noticeRightArrow != 0) View.VISIBLE else View.GONE

        // Dimen i is both the shadow radius and the base of the icon margins.
        val marginHorizontal = ResourcesUtils.getDimension(context, R.dimen.i).toInt()
        // Gravity.NO_GRAVITY is 0 here, so the shadow gets no horizontal offset.
        ShadowDrawable.Builder(dataBindingView.root)
                .setColor(ResourcesUtils.getColor(context, R.color.r))
                .setOffsetX(Gravity.NO_GRAVITY)
                .setOffsetY(ResourcesUtils.getDimension(context, R.dimen.l).toInt())
                .setShadowColor(ResourcesUtils.getColor(context, R.color.h))
                .setShadowRadius(marginHorizontal)
                .setCornerRadius(ResourcesUtils.getDimension(context, R.dimen.m).toInt())
                .apply()

        // For example, with i = 8px and k = 12px, b gets a 20px start margin and c gets a 20px end
        // margin.
        val iconMarginRight = marginHorizontal + ResourcesUtils.getDimension(context,
                R.dimen.k).toInt()
        val paramIcon = dataBindingView.b.layoutParams
        if (paramIcon != null && paramIcon is ViewGroup.MarginLayoutParams) {
            paramIcon.marginStart = iconMarginRight
        }
        val rightArrowParams = dataBindingView.c.layoutParams
        if (rightArrowParams != null && rightArrowParams is ViewGroup.MarginLayoutParams) {
            rightArrowParams.marginEnd = iconMarginRight
        }
    }

    /**
     * An empty list hides the view and returns before d is touched. Otherwise every child is
     * replaced, one per poster in list order.
     */
    fun setData(posters: ArrayList<Poster>) {
        if (posters.isEmpty()) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE

        dataBindingView.d.removeAllViews()
        for (poster in posters) {
            dataBindingView.d.addView(createItemTextView(poster.title, poster.route))
        }
        dataBindingView.d.setInAnimation(context, R.anim.b)
        dataBindingView.d.setOutAnimation(context, R.anim.c)
        dataBindingView.d.setFlipInterval(FLIP_INTERVAL)
        // A lone notice is not rotated, so it stays put instead of animating out and back in.
        if (posters.size > 1) {
            dataBindingView.d.startFlipping()
        } else {
            dataBindingView.d.stopFlipping()
        }

    }

}
