/*
 * Paints a single-color panel with a curved lower edge: onDraw fills a rectangle above the bottom
 * mArcHeight pixels and a quadratic curve below it, both sized from the width and height that
 * onSizeChanged stores.
 */
package cn.obvalia.junior.afterclass.order.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.obvalia.utils.AndroidPlatformUtil

class CourseTopArcView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mPaint: Paint? = null
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    private var mArcHeight: Int = 0
    /**
     * Public fill color, read on each onDraw, so a new value shows on the next draw.
     */
    var mBgColor = 0
    init {
        init()
    }

    private fun init() {
        mPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true
        }

        mPaint!!.style = Paint.Style.FILL
        mArcHeight = AndroidPlatformUtil.dpToPx(16f, context)
        mBgColor = -0xcd2d01
    }

    /**
     * Reused across draws instead of being allocated inside onDraw.
     */
    val rect = Rect()
    val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = mPaint ?: return

        paint.style = Paint.Style.FILL
        paint.color = mBgColor
        // Body above the arc
        rect.set(0, 0, mWidth, mHeight - mArcHeight)
        canvas.drawRect(rect, paint)

        // Bottom arc bulging down to the full height
        path.reset()
        path.moveTo(0f, mHeight.toFloat() - mArcHeight)
        // A quadratic curve reaches only halfway to its control point: with height 100 and arc 48,
        // the ends sit at y 52 and the lowest point at y 76.
        path.quadTo(
            mWidth / 2f,
            mHeight.toFloat(),
            mWidth.toFloat(),
            mHeight - mArcHeight.toFloat()
        )
        path.moveTo(12f, 0f)
        path.lineTo(mWidth - 12f, 0f)
        path.quadTo(mWidth.toFloat(), 0f, mWidth.toFloat(), 12f)
        canvas.drawPath(path, paint)
    }

    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        mWidth = width
        mHeight = height
    }
}
