/*
 * Paints a solid background whose bottom edge curves downward. The size comes from onSizeChanged,
 * and the arc depth is fixed at 16dp in init. Each draw fills a rectangle over all but the bottom
 * arc band, then fills a quadratic curve under it.
 */
package cn.obvalia.junior.appointment.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.obvalia.utils.AndroidPlatformUtil

/**
 * 顶部圆弧背景区域
 */
class CourseTopArcView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context,
    attrs,
    defStyleAttr
) {
    private var mPaint: Paint? = null
    private var mWidth = 0
    private var mHeight = 0
    private var mArcHeight = 0
    /**
     * Public so callers can change the fill; it is read on every draw, but setting it does not
     * redraw the view.
     */
    var mBgColor = 0

    val rect = Rect()
    val path = Path()

    init {
        init()
    }

    private fun init() {
        val mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.isDither = true
        mPaint.isFilterBitmap = true
        this.mPaint = mPaint
        mPaint.style = Paint.Style.FILL
        mArcHeight = AndroidPlatformUtil.dpToPx(16f, context)
        mBgColor = -0xcd2d01
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = mPaint ?: return
        paint.style = Paint.Style.FILL
        paint.color = mBgColor

        // The rectangle stops mArcHeight pixels above the bottom, leaving that band for the curve.
        rect.set(0, 0, mWidth, mHeight - mArcHeight)
        canvas.drawRect(rect, mPaint!!)

        path.reset()
        path.moveTo(0f, mHeight - mArcHeight.toFloat())
        // The control point is at the bottom centre, so the curve's lowest point is h - a/2. With
        // a 100px height and a 16px arc, it dips to y=92, not 100.
        path.quadTo(
            mWidth / 2f,
            mHeight.toFloat(),
            mWidth.toFloat(),
            mHeight - mArcHeight.toFloat()
        )
        // With a FILL paint, the open path is closed back to its start, filling the area between
        // the chord and the curve.
        canvas.drawPath(path, mPaint!!)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
        mHeight = h
    }
}
