/*
 * Shows a white card with a configurable drop shadow around an avatar image and a schedule label.
 * The constructor inflates the card's own layout and reads the padding, shadow width and X/Y
 * offsets from styled attributes into fields. onFinishInflate runs after the card is inflated from
 * XML. It binds the child views and uses those stored values to pad the inner container and build
 * its shadow. setAvatar loads an image from a URL and resizes the avatar's height to match the
 * bitmap's aspect ratio.
 */
package cn.obvalia.talk.module.homepage.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.obvalia.talk.common.AppInstances
import com.obvalia.talk.baseui.widgets.CornerImageView
import com.obvalia.utils.AndroidVersion
import lib.app.res.ColorRes
import lib.app.res.DimenRes
import lib.app.res.DrawableRes
import lib.app.res.IdRes
import lib.app.res.LayoutRes
import lib.app.res.MipmapRes
import lib.app.res.StyleableRes
import lib.base.ResourceUtils
import lib.base.image.ImageLoader
import lib.base.util.drawable.DrawableUtils
import lib.shadow.ui.view.helper.ShadowBuilder

class InteractivePictureBookCardView : FrameLayout {

    private lateinit var layoutCardContainer: ConstraintLayout
    private lateinit var imgAvatar: CornerImageView
    private lateinit var textSchedule: TextView

    private var padding = 0
    private var shadowWidth = 0
    private var offsetX = 0
    private var offsetY = 0

    /**
     * Uses 0 as the default style attribute. Both constructors take an AttributeSet, which may be
     * null.
     */
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        initAttributes(context, attr)
    }

    @SuppressLint("CustomViewStyleable")
    private fun initAttributes(context: Context, attr: AttributeSet?) {
        LayoutInflater.from(context).inflate(LayoutRes.view_interactive_picture_book_card, this)
        attr?.let {
            val typeArray = context?.obtainStyledAttributes(attr, StyleableRes.RendaVelCardView)
            typeArray?.let {
                padding = typeArray.getDimensionPixelSize(
                        StyleableRes.RendaVelCardView_padding,
                        ResourceUtils.getDimension(context, DimenRes.space_15).toInt()
                )
                offsetX = typeArray.getDimensionPixelSize(
                        StyleableRes.RendaVelCardView_offset_x, 0
                )
                offsetY = typeArray.getDimensionPixelSize(
                        StyleableRes.RendaVelCardView_offset_y, 0
                )
                shadowWidth = typeArray.getDimensionPixelSize(
                        StyleableRes.RendaVelCardView_shadow_width, 0
                )
                typeArray.recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        layoutCardContainer = findViewById(IdRes.layout_card_container)
        imgAvatar = findViewById(IdRes.img_avatar)
        textSchedule = findViewById(IdRes.text_schedule)

        // Below API 23 the schedule icon is tinted in code
        if (!AndroidVersion.isAtLeast(23)) {
            val drawable = ResourceUtils.getDrawable(context, MipmapRes.change_page)
            val textColor = ResourceUtils.getColor(context, ColorRes.main_yellow)
            // mutate() gives this drawable its own state, so the tint does not change other
            // drawables loaded from the same resource.
            val dtColor = drawable.mutate()
            // OR-ing with 0xFF000000 forces full alpha, so a color such as 0x00FFCC00 becomes
            // 0xFFFFCC00.
            val tintDt = DrawableUtils.tint(dtColor, textColor or 0xFF000000.toInt())
            textSchedule.setCompoundDrawablesWithIntrinsicBounds(null, null, tintDt, null)
        }

        imgAvatar.setImageDrawable(DrawableUtils.getDrawable(context, DrawableRes.interactive_picture_book_card_default_avatar))
        // The shadow below reuses this radius, so the image corners match the card's corners.
        val cornerRadius = ResourceUtils.getDimension(context, DimenRes.space_10).toInt()
        imgAvatar.setCornerRadii(cornerRadius, cornerRadius, 0, 0)

        // Each side is inset by the shadow width, reduced on the left and top by the offsets. For
        // example, shadowWidth 10, offsetX 4 and offsetY 6 give padding of left 6, top 4, right 10
        // and bottom 10.
        layoutCardContainer.setPadding(shadowWidth - offsetX, shadowWidth - offsetY, shadowWidth, shadowWidth)

        val config = ShadowBuilder(layoutCardContainer)
        config.setBackgroundColor(ResourceUtils.getColor(context, ColorRes.white))
        config.setOffsetX(offsetX)
        config.setOffsetY(offsetY)
        config.setShadowColor(ResourceUtils.getColor(context, ColorRes.black_10))
        config.setShadowWidth(shadowWidth)
        config.setCornerRadius(cornerRadius)
        config.apply()
    }

    fun setAvatar(url: String) {
        AppInstances.getImageLoader().loadImage(url, imgAvatar, object : ImageLoader.OnLoadCompleteListener {
            override fun onLoadComplete(success: Boolean, bitmap: Bitmap?, message: String?) {
                if (success && bitmap != null) {
                    val height = bitmap.height
                    val width = bitmap.width
                    val parentWidth = imgAvatar.measuredWidth
                    // Resizing is skipped when any of these values is zero, which avoids division
                    // by zero and the case where the avatar has not been measured yet.
                    if (height != 0 && width != 0 && parentWidth != 0) {
                        // Keeps the bitmap's aspect ratio at the avatar's measured width, using
                        // integer math. For example, a width of 300 and a 600x400 bitmap give
                        // 300*400/600 = 200.
                        val parentHeight = parentWidth * height / width
                        imgAvatar.layoutParams.height = parentHeight
                    }
                }
            }
        })
    }
}
