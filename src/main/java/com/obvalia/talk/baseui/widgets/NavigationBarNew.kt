/*
 * A title bar that inflates its own child views, reads its options from XML attributes and offers
 * setters for a back button, a title, right-hand images and right-hand text. The constructors
 * inflate the layout and copy attribute values into fields. onFinishInflate then binds the
 * children and applies those fields through the same public setters callers use. All setters
 * except setTopPadding touch views bound in onFinishInflate, so they must be called after it.
 */
package com.obvalia.talk.baseui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.obvalia.baselogic.utils.BackNavigation
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.utils.ImmersionUtil
import com.obvalia.utils.AndroidPlatformUtil

class NavigationBarNew : FrameLayout {
    /**
     * These hold values read from XML in initViews until onFinishInflate applies them. A 0
     * resource id means none was set.
     */
    private var title: String = ""
    private var rightText: String = ""
    private var canBack = true
    private var backgroundResourceId = 0
    private var imageBackResourceId = 0
    private var imageRightResourceId = 0
    private var imageRightLeftResourceId = 0
    private var showRightLeft = false
    private lateinit var textPageTitle: TextView
    private lateinit var imgBack: ImageView
    private lateinit var imgRight: ImageView
    /**
     * Unlike the other views this one is nullable, so every use goes through a safe call and does
     * nothing when the lookup returned null.
     */
    private var imgRightLeft: ImageView? = null
    private lateinit var imgRightPrompt: ImageView
    private lateinit var textRight: TextView
    private lateinit var navBarContent: ViewGroup

    val rightView: View
        get() = imgRight

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // inflate must run first, because initViews calls setTopPadding, which looks up the
        // content view among the inflated children.
        inflate()
        initViews(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate()
        initViews(attrs)
    }

    private fun inflate() {
        LayoutInflater.from(context).inflate(R.layout.n, this)
    }

    @SuppressLint("CustomViewStyleable")
    private fun initViews(attrs: AttributeSet?) {
        // Without attributes the fields keep their defaults (back shown, no images, empty texts),
        // and setTopPadding is not called.
        if (null == attrs) {
            return
        }
        val array = context
                .obtainStyledAttributes(attrs, R.styleable.l3, 0, 0)
        // When an attribute is missing, the back button is shown, top padding is on, and the extra
        // right-left image stays hidden unless its flag is true.
        canBack = array.getBoolean(R.styleable.o3, true)
        imageBackResourceId = array.getResourceId(R.styleable.m3, 0)
        imageRightResourceId = array.getResourceId(R.styleable.r3, 0)
        val setTopPadding = array.getBoolean(R.styleable.p3, true)
        imageRightLeftResourceId = array.getResourceId(R.styleable.s3, 0)
        showRightLeft = array.getBoolean(R.styleable.t3, false)
        // A missing attribute and a null string both become an empty title or right text.
        title = if (array.hasValue(R.styleable.w3)) array.getString(R.styleable.w3) ?: "" else ""
        rightText = if (array.hasValue(R.styleable.u3)) array.getString(R.styleable.u3) ?: "" else ""
        if (array.hasValue(R.styleable.n3)) {
            backgroundResourceId = array.getResourceId(R.styleable.n3, 0)
        }
        setTopPadding(setTopPadding)
        array.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        textPageTitle = findViewById(R.id.o1)
        imgBack = findViewById(R.id.H)
        imgRight = findViewById(R.id.M)
        imgRightLeft = findViewById(R.id.N)
        imgRightPrompt = findViewById(R.id.O)
        textRight = findViewById(R.id.p1)
        navBarContent = findViewById(R.id.k)
        // Only a positive id replaces the content background; 0 keeps the layout's own.
        if (backgroundResourceId > 0) {
            navBarContent.setBackgroundResource(backgroundResourceId)
        }
        // This default back action runs only for an Activity context: it hides the soft keyboard,
        // then dispatches back navigation. setBackViewClickListener replaces it.
        imgBack.setOnClickListener { v ->
            val context = context
            if (context is Activity) {
                AndroidPlatformUtil.hideSoftInput(context)
                BackNavigation.dispatch(context)
            }
        }
        // Order matters here. Hiding the back view clears its image, so a custom back image set
        // below is still applied but stays invisible when canBack is false.
        setBackViewVisible(canBack)
        // A 0 id hides the right image. The right-left image also stays gone unless showRightLeft
        // was set.
        setRightImageResource(imageRightResourceId)
        setRightLeftImageResource(imageRightLeftResourceId)
        if (imageBackResourceId > 0) {
            setBackImageResource(imageBackResourceId)
        }
        setRightText(rightText)
        setTitle(title)
    }

    fun setBackImageDrawable(drawable: Drawable) {
        imgBack.setImageDrawable(drawable)
    }

    fun setBackImageResource(resId: Int) {
        imgBack.setImageResource(resId)
    }

    fun setBackViewClickListener(clickListener: View.OnClickListener) {
        imgBack.setOnClickListener(clickListener)
    }

    /**
     * INVISIBLE keeps the back button's space. The title is centered while the button is shown and
     * start-aligned while it is hidden. Hiding also clears the image, so showing it again needs a
     * new image.
     */
    fun setBackViewVisible(visible: Boolean) {
        if (visible) {
            imgBack.visibility = View.VISIBLE
            textPageTitle.gravity = Gravity.CENTER
        } else {
            imgBack.visibility = View.INVISIBLE
            textPageTitle.gravity = Gravity.START
            imgBack.setImageResource(0)
        }
    }

    fun setOnRightImageClick(onclick: View.OnClickListener) {
        imgRight.setOnClickListener(onclick)
    }

    fun setOnRightLeftImageClick(onclick: View.OnClickListener) {
        imgRightLeft?.setOnClickListener(onclick)
    }

    fun setOnRightTextClick(onclick: View.OnClickListener) {
        textRight.setOnClickListener(onclick)
    }

    /** word: what the picture does, for those who can't see it. */
    @JvmOverloads
    fun setRightImageDrawable(drawable: Drawable, word: CharSequence? = null) {
        imgRight.setImageDrawable(drawable)
        imgRight.contentDescription = word
        imgRight.visibility = View.VISIBLE
    }

    /** word: what the picture does, for those who can't see it. A 0 id clears the picture and its word and hides it. */
    @JvmOverloads
    fun setRightImageResource(resId: Int, word: CharSequence? = null) {
        imgRight.setImageResource(resId)
        imgRight.contentDescription = if (resId == 0) null else word
        imgRight.visibility = if (resId == 0) View.GONE else View.VISIBLE
    }

    @JvmOverloads
    fun setRightLeftImageDrawable(drawable: Drawable?, word: CharSequence? = null) {
        // Unlike the resource version this ignores showRightLeft: any non-null drawable shows the
        // view and null hides it. The word is set in both cases.
        imgRightLeft?.contentDescription = word
        if (null != drawable) {
            imgRightLeft?.visibility = View.VISIBLE
            imgRightLeft?.setImageDrawable(drawable)
        } else {
            imgRightLeft?.visibility = View.GONE
        }
    }

    @JvmOverloads
    fun setRightLeftImageResource(resId: Int, word: CharSequence? = null) {
        imgRightLeft?.contentDescription = word
        // The view is shown only when showRightLeft is true and resId is non-zero. For example,
        // showRightLeft false with a valid id still gives GONE.
        if (!showRightLeft || resId == 0) {
            imgRightLeft?.visibility = View.GONE
        } else {
            imgRightLeft?.visibility = View.VISIBLE
            imgRightLeft?.setImageResource(resId)
        }
    }

    fun setRightPromptVisible(visible: Boolean) {
        imgRightPrompt.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setRightText(rightText: String?) {
        // A null text ends up empty, so setRightText(null) with no left drawable hides the view.
        textRight.text = rightText
        showRightTextWhenSet()
    }

    /** With neither text nor drawable the text view is gone, so the bar's end takes no tap. */
    private fun showRightTextWhenSet() {
        // Only the left compound drawable (index 0) counts. For example, empty text plus a
        // drawable from setRightTextDrawable stays visible.
        textRight.visibility = if (textRight.text.isEmpty() && textRight.compoundDrawables[0] == null) View.GONE else View.VISIBLE
    }

    fun setRightTextBackground(@DrawableRes backgroundResource: Int) {
        textRight.setBackgroundResource(backgroundResource)

    }

    fun setRightTextColor(color: Int) {
        textRight.setTextColor(color)
    }

    fun setRightTextDrawable(leftDrawable: Drawable?) {
        // This sets only the left slot and clears top, right and bottom. Visibility is then
        // re-evaluated, so passing null with empty text hides the view.
        textRight.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null)
        showRightTextWhenSet()
    }

    fun setRightTextSize(size: Float) {
        textRight.textSize = size
    }

    fun setTitle(title: String?) {
        textPageTitle.text = title
    }

    fun setTitleTextColor(@ColorInt color: Int) {
        textPageTitle.setTextColor(color)
    }

    fun setTitleTextSize(textSize: Float) {
        textPageTitle.paint.textSize = textSize
    }

    fun setTopPadding(showTopPadding: Boolean) {
        // Nothing happens where ImmersionUtil reports no immersion support. Otherwise the content
        // view gets 44F when showTopPadding is true and 0F when it is false.
        if (ImmersionUtil.supportImmersion()) {
            // The view is looked up by id rather than through navBarContent because this also runs
            // from the constructor, before onFinishInflate binds that field.
            val contentBase = findViewById<View>(R.id.k)
            ImmersionUtil.setImmersionPadding(context, contentBase, if (showTopPadding) 44F else 0F)
        }
    }
}
