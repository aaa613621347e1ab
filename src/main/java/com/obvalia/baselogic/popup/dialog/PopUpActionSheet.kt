/*
 * Shows choices as an arrowed sheet: each PopupItem becomes a row in a LinearLayout, and chosen
 * ids go to OnPopupActionSheetItem. createItem reads the multi-select flag, the selected ids, the
 * selected colour and the divider flag when it builds a row, so those setters must come before
 * setItems. In single-select mode a tap reports one id and hides the sheet. In multi-select mode
 * taps toggle ids, and a trailing confirm row reports them and hides the sheet.
 */
package com.obvalia.baselogic.popup.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.view.GravityCompat

import cn.cydevex.ResourcesUtils

import com.obvalia.talk.baselogic.R

/**
 * 功能：底部弹窗类
 */
class PopUpActionSheet : FrameLayout {

    class PopupItem(val id: Int, val title: String, @DrawableRes val icon: Int = 0)

    /**
     * Single-select taps pass a one-item list; the multi-select confirm row passes every
     * toggled-on id, which may be an empty list.
     */
    interface OnPopupActionSheetItem {
        /**
         * 单选回调，多选返回多个
         */
        fun onSelectItem(ids: java.util.ArrayList<Int>)
    }

    private lateinit var imgBottomArrow: ImageView
    private lateinit var imgTopArrow: ImageView
    private lateinit var llActionContainer: LinearLayout

    /**
     * Height cap in pixels; 0, or the negative MATCH_PARENT and WRAP_CONTENT values from
     * getLayoutDimension, leaves the height uncapped.
     */
    private var mMaxHeight: Int = 0
    private var mMultiSelectAble: Boolean = false
    private var onItemSelectListener: OnPopupActionSheetItem? = null
    /**
     * Clicks change this list in place, and confirm hands a copy of it to the listener.
     */
    private var mSelectedItemIds = java.util.ArrayList<Int>()
    /**
     * Applied to selected titles when rows are built and on each toggle; unselected titles use
     * R.color.m.
     */
    @ColorInt
    private var mSelectedItemColor: Int = Color.BLUE

    private var mConfirmText: String = ""
    @ColorInt
    private var mConfirmTextColor: Int = Color.BLUE

    private var mShowDividerLine: Boolean = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int)
            : super(context, attr, defStyleAttr) {
        initialize(context, attr)
        inflateLayout()
    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attr, defStyleAttr, defStyleRes) {
        initialize(context, attr)
        inflateLayout()
    }

    @SuppressLint("InflateParams")
    private fun createItem(item: PopupItem, isLastItem: Boolean): View {
        val view: View = LayoutInflater.from(context).inflate(R.layout.S, null)
        val tvTitle: TextView = view.findViewById(R.id.n1)
        val lineDivider: View = view.findViewById(R.id.H2)
        // Hidden when dividers are off, or on the last row in single-select mode; multi-select
        // keeps the last divider because the confirm row follows. With three items, single-select
        // shows two dividers and multi-select shows three.
        lineDivider.visibility = if (isLastItem && !mMultiSelectAble || !mShowDividerLine) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The starting colour reflects the selection at build time; a later setSelectedItemId call
        // does not recolour rows already built.
        if (mSelectedItemIds.contains(item.id)) {
            tvTitle.setTextColor(mSelectedItemColor)
        } else {
            tvTitle.setTextColor(ResourcesUtils.getColor(context, R.color.m))
        }

        tvTitle.text = item.title
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        tvTitle.setOnClickListener {
            // Multi-select only toggles the id and its colour here; nothing is reported until the
            // confirm row is tapped.
            if (mMultiSelectAble) {
                if (mSelectedItemIds.contains(item.id)) {
                    mSelectedItemIds.remove(item.id)
                    tvTitle.setTextColor(ResourcesUtils.getColor(context, R.color.m))
                } else {
                    mSelectedItemIds.add(item.id)
                    tvTitle.setTextColor(mSelectedItemColor)
                }
            } else {
                onItemSelectListener?.onSelectItem(arrayListOf(item.id))
                // This hides the whole sheet, not the row, since the click lambda has no receiver
                // of its own.
                visibility = View.GONE
            }
        }

        return view
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.A, this)
        imgBottomArrow = findViewById(R.id.J)
        imgTopArrow = findViewById(R.id.P)
        llActionContainer = findViewById(R.id.E0)
    }

    private fun initialize(context: Context, attr: AttributeSet?) {
        context.run {
            // Attributes are read only when an AttributeSet is given, so a sheet made with the
            // one-argument constructor keeps mMaxHeight at 0.
            attr?.run {
                val array = obtainStyledAttributes(attr, R.styleable.B1)
                mMaxHeight = array.getLayoutDimension(R.styleable.C1, mMaxHeight)
                array.recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // These lateinit views are bound after inflateLayout and again here. setArrowAndPosition
        // and setItems need them first.
        imgBottomArrow = findViewById(R.id.J)
        imgTopArrow = findViewById(R.id.P)
        llActionContainer = findViewById(R.id.E0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A cap replaces the parent's height spec with AT_MOST: with a 300px cap, 500px of rows
        // measures to 300px, while 120px of rows stays 120px.
        super.onMeasure(
            widthMeasureSpec,
            if (mMaxHeight > 0) {
                MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST)
            } else {
                heightMeasureSpec
            }
        )
    }

    fun setArrowAndPosition(
        arrowDirection: Int,
        gravity: Int,
        margin: Int
    ) {
        val img: View?
        val layoutParam: FrameLayout.LayoutParams?
        if (arrowDirection == DIRECTION_DOWN) {
            imgBottomArrow.visibility = View.VISIBLE
            imgTopArrow.visibility = View.GONE
            img = imgBottomArrow
            layoutParam = img.layoutParams as FrameLayout.LayoutParams?
        } else {
            imgBottomArrow.visibility = View.GONE
            imgTopArrow.visibility = View.VISIBLE
            img = imgTopArrow
            layoutParam = img.layoutParams as FrameLayout.LayoutParams?
        }

        // The vertical edge is OR-ed with the caller's gravity, so DIRECTION_DOWN with Gravity.END
        // pins the arrow at BOTTOM|END.
        layoutParam?.gravity = (if (arrowDirection == DIRECTION_DOWN) {
            Gravity.BOTTOM
        } else {
            Gravity.TOP
        }) or gravity

        // Matches gravity exactly, so a combined value such as CENTER_HORIZONTAL or
        // START|CENTER_VERTICAL falls to else and clears all margins. Each branch sets both the
        // relative margin and the absolute margin.
        when (gravity) {
            GravityCompat.START -> {
                layoutParam?.marginStart = margin
                layoutParam?.leftMargin = margin
            }
            GravityCompat.END -> {
                layoutParam?.marginEnd = margin
                layoutParam?.rightMargin = margin
            }
            Gravity.LEFT -> {
                layoutParam?.marginStart = margin
                layoutParam?.leftMargin = margin
            }
            Gravity.RIGHT -> {
                layoutParam?.marginEnd = margin
                layoutParam?.rightMargin = margin
            }
            else -> {
                layoutParam?.marginEnd = 0
                layoutParam?.rightMargin = 0
                layoutParam?.marginStart = 0
                layoutParam?.leftMargin = 0
            }
        }

        img.layoutParams = layoutParam
    }

    fun setItems(
        items: ArrayList<PopupItem>,
        onItemSelectListener: OnPopupActionSheetItem? = null
    ) {
        this.onItemSelectListener = onItemSelectListener
        // Each call rebuilds the list from scratch, dropping the earlier rows and the old confirm
        // row.
        llActionContainer.removeAllViews()
        items.forEachIndexed { index, item ->
            llActionContainer.addView(
                createItem(
                    item,
                    index == items.size - 1
                )
            )
        }
        // The confirm row is added only in multi-select mode, after the item rows, and uses the
        // text and colour saved by setMultiSelectAble.
        if (mMultiSelectAble) {
            val tvConfirm = TextView(context)
            val layoutParam = LinearLayout.LayoutParams(
                MATCH_PARENT,
                ResourcesUtils.getDimension(context, R.dimen.e).toInt()
            )
            layoutParam.gravity = Gravity.CENTER
            tvConfirm.layoutParams = layoutParam
            tvConfirm.gravity = Gravity.CENTER
            tvConfirm.text = mConfirmText
            tvConfirm.setTextColor(mConfirmTextColor)
            tvConfirm.paint.textSize = ResourcesUtils.getDimension(context, R.dimen.w)
            tvConfirm.setOnClickListener {
                // Passes a copy, so later taps and setSelectedItemId leave the caller's list alone.
                onItemSelectListener?.onSelectItem(java.util.ArrayList(mSelectedItemIds))
                visibility = View.GONE
            }
            llActionContainer.addView(tvConfirm)
        }
    }

    fun setMultiSelectAble(
        multiSelectAble: Boolean,
        confirmText: String = "",
        @ColorInt confirmTextColor: Int = Color.BLUE
    ) {
        // Only stores the values; rows and the confirm row built by an earlier setItems call stay
        // as they were.
        this.mMultiSelectAble = multiSelectAble
        this.mConfirmText = confirmText
        this.mConfirmTextColor = confirmTextColor
    }

    /**
     * 设置默认选中的 item
     */
    fun setSelectedItemId(
        ids: ArrayList<Int>,
        @ColorInt
        selectedItemColorInt: Int
    ) {
        // Copies the ids rather than keeping the caller's list, and clearing first replaces the
        // prior selection instead of adding to it.
        this.mSelectedItemIds.clear()
        this.mSelectedItemIds.addAll(ids)
        mSelectedItemColor = selectedItemColorInt
    }

    fun showDividerLine(show: Boolean) {
        mShowDividerLine = show
    }
}
