package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Three small bars that rise and fall while the view is waving, the "on air" mark on a live room's
 * cover. startWaving starts the movement and stopWaving halts it with the bars at rest.
 */
class VoiceProcessWavingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var phase = 0
    var isWaving = false
        private set

    private val step = object : Runnable {
        override fun run() {
            phase = (phase + 1) % BAR_COUNT
            invalidate()
            postDelayed(this, FRAME_MILLIS)
        }
    }

    fun startWaving() {
        if (isWaving) return
        isWaving = true
        postDelayed(step, FRAME_MILLIS)
    }

    fun stopWaving() {
        isWaving = false
        removeCallbacks(step)
        phase = 0
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isWaving) {
            removeCallbacks(step)
            postDelayed(step, FRAME_MILLIS)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(step)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barWidth = width / (BAR_COUNT * 2f - 1)
        for (i in 0 until BAR_COUNT) {
            // The bar at the current phase is the tallest while waving; at rest all are half high.
            val fraction = if (!isWaving) 0.5f else if (i == phase) 1f else 0.4f
            val left = i * barWidth * 2
            canvas.drawRect(left, height * (1 - fraction), left + barWidth, height.toFloat(), paint)
        }
    }

    private companion object {
        const val BAR_COUNT = 3
        const val FRAME_MILLIS = 150L
    }
}
