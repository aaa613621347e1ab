/*
 * Lays out goods images on a square canvas, each placed and sized by ratios of the container, and
 * builds a shareable bitmap from the result. setGoods copies and sorts the models and adds one
 * ImageView per model in that order. onLayout then places child i from goodsList[i], so the child
 * order and the list order must stay in step. With no goods, a single background image fills the
 * container instead. createShareBitmap captures the laid-out view through getBitmap, adds a logo,
 * and appends a QR strip rendered from an inflated layout below it.
 */
package cn.obvalia.talk.module.cabin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import base.ui.res.R
import base.utils.ResourceUtils
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.cabin.model.GoodsModel
import com.obvalia.utils.ImageUtils
import com.obvalia.utils.Logger
import java.util.ArrayList

/**
 * 座舱物品容器
 */
class CabinGoodsContainer : ViewGroup {
    /**
     * Passed to each drawBitmap call in createShareBitmap; it is created once in initPaint.
     */
    private lateinit var mPaint: Paint
    @DrawableRes
    private var backgroundRes: Int = 0
    /**
     * Largest goods width and height seen, in pixels. setGoods only raises them, and the
     * empty-goods layout sets them to the container size.
     */
    private var maxWidth = 0.0
    private var maxHeight = 0.0

    /**
     * Inflation from XML goes through this constructor, which delegates with a default style
     * attribute of 0.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    /**
     * Inflates the QR share layout without attaching it, then fills in the account name and the
     * given code image. It forces the layout's width to this container's measured width, wraps its
     * height, and passes it to ImageUtils.getViewBitmap. The aspect ratio of the result decides
     * the height of the QR strip in createShareBitmap.
     */
    private fun createQrBitmap(bitmap: Bitmap): Bitmap {
        val container =
            LayoutInflater.from(context).inflate(R.layout.view_cabin_goods_share_qrcode, null)
        val qrCodeContainer = container.findViewById<View>(R.id.qrCodeContainer)
        val tvQrCodeName = container.findViewById<TextView>(R.id.tvQrCodeName)
        val qrCode = container.findViewById<ImageView>(R.id.qrCode)
        Logger.debug("qrCode bitmap width = ${bitmap.width} ; height = ${bitmap.height}")
        tvQrCodeName.text = context.getString(R.string.dress_up_qrcode_name, AppInstances.getAccount()
            .name)
        qrCode.setImageBitmap(bitmap)
        qrCodeContainer.layoutParams = LayoutParams(measuredWidth, LayoutParams.WRAP_CONTENT)
        return ImageUtils.getViewBitmap(context.resources, qrCodeContainer)
    }

    private fun initPaint() {
        mPaint = Paint().apply {
            color = Color.BLUE
            strokeWidth = 8f
            style = Paint.Style.STROKE
            textSize = 60f
        }
        backgroundRes = R.drawable.dress_up_bg_default
    }

    /**
     * Returns null when no goods are set. Otherwise it allocates a bitmap as wide as the container
     * and tall enough for the snapshot plus the QR strip. It draws the snapshot at the top, the
     * share logo inset by the space_15 dimension at the top left, and, when a source bitmap is
     * given, the QR strip beneath.
     */
    fun createShareBitmap(bitmap: Bitmap?): Bitmap? {
        if (goodsList.isEmpty()) {
            return null
        }
        val qrBitmap = if (bitmap != null) createQrBitmap(bitmap) else null
        // Scales the QR image to the full container width while keeping its aspect. A container
        // 1080 wide and a 540x200 QR bitmap give 1080*200/540 = 400. Without a bitmap the divisor
        // falls back to 1, so the height is 0.
        val qrBitmapHeight =
            measuredWidth * (qrBitmap?.height ?: 0) / (qrBitmap?.width ?: 1)
        val dressBitmap = Bitmap.createBitmap(
            measuredWidth,
            measuredHeight + qrBitmapHeight, Bitmap.Config.ARGB_8888
        )
        val cv = Canvas(dressBitmap)
        val shareLogoMargin = ResourceUtils.getDimension(context, R.dimen.space_15)
        cv.drawBitmap(getBitmap(), 0F, 0F, mPaint)
        // The cast requires dress_up_share_logo to resolve to a BitmapDrawable; any other drawable
        // type throws ClassCastException.
        cv.drawBitmap(
            (ResourceUtils.getDrawable(context, R.drawable.dress_up_share_logo) as BitmapDrawable).bitmap,
            shareLogoMargin,
            shareLogoMargin,
            mPaint
        )
        if (bitmap != null) {
            val qrBitmap = createQrBitmap(bitmap)
            if (qrBitmap != null) {
                // The strip starts 2 px above the container's bottom edge, so it slightly overlaps
                // the snapshot, and it is stretched to the full width and the scaled height.
                val rectF = RectF(
                    0F,
                    measuredHeight * 1.0f - 2,
                    measuredWidth * 1.0f,
                    measuredHeight * 1.0f + qrBitmapHeight
                )
                cv.drawBitmap(qrBitmap, null, rectF, mPaint)
            }
        }
        return dressBitmap
    }

    /**
     * Turning the drawing cache off before turning it on discards any earlier cache, so
     * buildDrawingCache captures the current content. The returned bitmap is the view's drawing
     * cache itself.
     */
    fun getBitmap(): Bitmap {
        if (isDrawingCacheEnabled) {
            isDrawingCacheEnabled = false
        }
        isDrawingCacheEnabled = true
        buildDrawingCache()
        Logger.debug("drawingCache width ${drawingCache.width} drawingCache height ${drawingCache.height}")
        return drawingCache
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // With no goods, a background image filling the whole container is added once and laid out,
        // and the size limits become the container size.
        if (goodsList.isEmpty()) {
            // On later passes the background image added below is already the first child, so it
            // is laid out again rather than added again.
            if (childCount > 0) {
                maxWidth = measuredWidth * 1.0
                maxHeight = measuredHeight * 1.0
                getChildAt(0).layout(0, 0, measuredWidth, measuredHeight)
                return
            }
            ImageView(context).apply {
                val params = LayoutParams(
                    this@CabinGoodsContainer.measuredWidth,
                    this@CabinGoodsContainer.measuredHeight
                )
                layoutParams = params
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(backgroundRes)
                addView(this)

                maxWidth = this@CabinGoodsContainer.measuredWidth * 1.0
                maxHeight = this@CabinGoodsContainer.measuredHeight * 1.0

                layout(
                    0,
                    0,
                    this@CabinGoodsContainer.measuredWidth,
                    this@CabinGoodsContainer.measuredHeight
                )
            }
        } else {
            // Child i is laid out from goodsList[i]. For example, a 1000x1000 container with
            // widthRatio 0.3, aspectRatio 1.5, centerXRatio 0.5 and centerYRatio 0.4 gives a
            // 300x200 box with left 350 and top 300. Its bounds are therefore 350,300,650,500.
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val goodsModel = goodsList[i]
                val width = measuredWidth * goodsModel.widthRatio
                val height = width / goodsModel.aspectRatio
                val left = measuredWidth * goodsModel.centerXRatio - width / 2.0
                val top = measuredHeight * goodsModel.centerYRatio - height / 2.0
                child.layout(
                    left.toInt(),
                    top.toInt(),
                    (left + width).toInt(),
                    (top + height).toInt()
                )
            }
        }
    }

    /**
     * The view is always square: both sides take the width spec's size, for example 1080 for a
     * 1080 px width spec, whatever the height spec says.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    /**
     * Sorted copy of the models last passed to setGoods; an empty list selects the background-only
     * layout.
     */
    private var goodsList = ArrayList<GoodsModel>()

    /**
     * Copies the caller's list so later changes to it do not reach layout, then sorts it by the
     * model's natural order. Children are added in sorted order, so later ones draw above earlier
     * ones. The layout params use the measured width at call time, while onLayout recomputes every
     * box from the ratios.
     */
    fun setGoods(goodsList: ArrayList<GoodsModel>) {
        this.goodsList = ArrayList(goodsList)
        removeAllViews()
        this.goodsList.sort()
        for (goods in this.goodsList) {
            val width = measuredWidth * goods.widthRatio
            val height = width / goods.aspectRatio

            if (width > maxWidth) {
                maxWidth = width
            }
            if (height > maxHeight) {
                maxHeight = height
            }

            ImageView(context).apply {
                layoutParams = LayoutParams(width.toInt(), height.toInt())
                scaleType = ImageView.ScaleType.FIT_XY
                AppInstances.getImageLoader().loadImage(goods.imageUrl, this)
                addView(this)
            }
        }
    }
}
