/*
 * Builds a floating card with an icon, a title, a description, a close button and a shadow, sized
 * by padding, shadow-width and shadow-offset attributes. Construction inflates the card layout
 * into this frame and reads those attributes. onFinishInflate then binds the child views, routes
 * taps to OnUserActionListener, sets margins from the attributes and attaches the shadow
 * background. The attributes must be read before onFinishInflate runs, because every margin it
 * computes depends on them. The text and icon setters need the children bound first.
 */
package cn.obvalia.talk.utils.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.cydevex.ViewUtil
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.talk.R

class FloatingCardView : FrameLayout {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors chain here, so init runs once per instance.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }
    @RequiresApi
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private var padding: Int = 0
    private var shadowWidth: Int = 0
    private var offsetX: Int = 0
    private var offsetY: Int = 0
    private lateinit var rlCardContainer: RelativeLayout
    private lateinit var llTextContainer: LinearLayout

    private lateinit var imgIcon: ImageView
    private lateinit var textTitle: TextView
    private lateinit var textDesc: TextView
    private lateinit var imgClose: View
    var onUserActionListener: OnUserActionListener? = null

    private fun init(context: Context?, attrs: AttributeSet?) {
        // Attaches the inflated card layout as children of this frame, so later findViewById calls
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.view_floating_card_view, this as ViewGroup)
        // When built from XML, the inflater calls onFinishInflate after construction, so this
        // branch only reads attributes. Attributes missing from the set fall back to 0, or to
        // space_15 for padding.
        if (attrs != null) {
            var array: TypedArray? = null
            if (null != context) {
                array = context.obtainStyledAttributes(attrs, R.styleable.RendaVelCardView)
            }
            if (null != array) {
                padding = array.getDimensionPixelSize(R.styleable.RendaVelCardView_padding, ViewUtil.getDimension(context, R.dimen.space_15).toInt())
                offsetX = array.getDimensionPixelSize(R.styleable.RendaVelCardView_offset_x, 0)
                offsetY = array.getDimensionPixelSize(R.styleable.RendaVelCardView_offset_y, 0)
                shadowWidth = array.getDimensionPixelSize(R.styleable.RendaVelCardView_shadow_width, 0)
                array.recycle()
            }
        } else {
            // Built in code: no inflater will call onFinishInflate, so set up the children now.
            onFinishInflate()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        imgClose = findViewById(R.id.img_close)
        imgIcon = findViewById(R.id.img_icon)
        textDesc = findViewById(R.id.text_desc)
        textTitle = findViewById(R.id.text_title)
        rlCardContainer = findViewById(R.id.rl_card_container)
        llTextContainer = findViewById(R.id.ll_text_container)

        // Closing hides the whole card before notifying the listener, and nothing in this class
        // shows it again.
        imgClose.setOnClickListener {
            this@FloatingCardView.visibility = View.GONE
            onUserActionListener?.onClose()
        }

        // Taps anywhere on the card report a card click. The close button has its own listener, so
        // its taps reach only onClose.
        setOnClickListener {
            onUserActionListener?.onCardClick()
        }

        // Inset the card so that its shadow stays inside the configured padding
        val spaceMargin = padding - shadowWidth
        // For example, padding 45px and shadowWidth 15px give a 30px margin on each side, and a
        // shadow wider than the padding makes the margins negative. The margins are skipped when
        // the container has no layout params.
        val lpCardContainer = rlCardContainer.layoutParams as FrameLayout.LayoutParams?
        if (null != lpCardContainer) {
            lpCardContainer.topMargin = spaceMargin
            lpCardContainer.bottomMargin = spaceMargin
            lpCardContainer.leftMargin = spaceMargin
            lpCardContainer.rightMargin = spaceMargin
        }
        // The background and shadow use the same shadowWidth and offsets that set the container
        // margins above.
        ShadowDrawable.Builder(rlCardContainer)
                .setBgColor(ViewUtil.getColor(context, R.color.white))
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .setShadowColor(ViewUtil.getColor(context, R.color.black_10))
                .setShadowWidth(shadowWidth)
                .setCornerRadius(ViewUtil.getDimension(context, R.dimen.space_10).toInt())
                .build()

        // Pulls the close button in from the top-right corner by padding minus space_12, so it
        // follows the card edge as padding changes.
        val spaceClose = padding - ViewUtil.getDimension(context, R.dimen.space_12).toInt()
        val lpClose = imgClose.layoutParams as FrameLayout.LayoutParams?
        if (null != lpClose) {
            lpClose.topMargin = spaceClose
            lpClose.rightMargin = spaceClose
        }

        // Moves the icon right and the text left by shadowWidth plus a fixed space_15 gap, keeping
        // content clear of the shadow.
        val spaceContent = shadowWidth + ViewUtil.getDimension(context, R.dimen.space_15).toInt()
        val lpImgIcon = imgIcon.layoutParams as RelativeLayout.LayoutParams?
        if (null != lpImgIcon) {
            lpImgIcon.leftMargin = spaceContent
        }

        val lpTextContainer = llTextContainer.layoutParams as RelativeLayout.LayoutParams?
        if (null != lpTextContainer) {
            lpTextContainer.rightMargin = spaceContent
        }
    }

    /**
     * Like setDesc and setIcon, this needs onFinishInflate to have bound the views, and an earlier
     * call throws on the uninitialized lateinit field.
     */
    fun setTitle(title: String?) {
        textTitle.text = title
    }

    fun setDesc(desc: String?) {
        textDesc.text = desc
    }

    fun setIcon(icon: Drawable) {
        imgIcon.setImageDrawable(icon)
    }

    /**
     * The listener property may be null, so both callbacks are optional.
     */
    interface OnUserActionListener {
        fun onCardClick()
        fun onClose()
    }
}
