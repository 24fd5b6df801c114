/*
 * Draws a grey track, a blue filled part and a round thumb, and turns touches into a progress
 * fraction from 0 to 1. The touch handler sets progress first, which clamps it, and only then
 * calls the one stored listener, so the listener always receives the clamped value.
 */
package com.fensaro.bleconfigurator.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Horizontal bar whose progress runs from 0 to 1; the user sets it by dragging the thumb.
 */
class ProportionalSeekBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface ProgressListener {
        fun onProgressChanged(progress: Float)
    }

    private var progressListener: ProgressListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Clamped, so 1.3 becomes 1 and -0.2 becomes 0. Setting it from code redraws the bar but does
     * not call the listener.
     */
    var progress: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    fun setProgressListener(listener: ProgressListener) {
        progressListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (32 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        val start = radius
        val end = width - radius
        // Width 400 and height 64 give radius 32 and a track from 32 to 368, so progress 0.5 puts
        // the thumb at x = 200.
        val x = start + (end - start) * progress
        paint.strokeWidth = radius / 3
        paint.color = Color.LTGRAY
        canvas.drawLine(start, radius, end, radius, paint)
        paint.color = Color.rgb(0, 120, 215)
        canvas.drawLine(start, radius, x, radius, paint)
        canvas.drawCircle(x, radius, radius * 0.8f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val radius = height / 2f
                val span = width - 2 * radius
                // Reverses the onDraw mapping: x 200 gives (200 - 32) / 336 = 0.5. A view no wider
                // than its height gives 0.
                progress = if (span > 0) (event.x - radius) / span else 0f
                progressListener?.onProgressChanged(progress)
                // Keeps a scrolling parent from taking over the drag until the finger lifts.
                parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
