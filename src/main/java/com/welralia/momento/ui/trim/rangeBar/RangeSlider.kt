package com.welralia.momento.ui.trim.rangeBar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Two thumbs over the ticks 0..tickCount, left never past right. A drag moves the thumb nearest
 * to the touch and reports each new range; setThumbIndices places the thumbs without reporting.
 */
class RangeSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface RangeChangeListener {
        fun onRangeChanged(slider: RangeSlider, left: Int, right: Int)
    }

    private var tickCount = 1
    var leftIndex = 0
        private set
    var rightIndex = 1
        private set
    private var listener: RangeChangeListener? = null
    private var draggingLeft = true
    private val radius = 10 * resources.displayMetrics.density
    private val trackPaint = Paint().apply { color = Color.GRAY; strokeWidth = radius / 3 }
    private val rangePaint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = radius / 3 }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setRangeChangeListener(listener: RangeChangeListener) {
        this.listener = listener
    }

    /** The thumbs go back to the whole range, 0..count. */
    fun setTickCount(count: Int) {
        tickCount = maxOf(1, count)
        leftIndex = 0
        rightIndex = tickCount
        invalidate()
    }

    fun setThumbIndices(left: Int, right: Int) {
        rightIndex = right.coerceIn(0, tickCount)
        leftIndex = left.coerceIn(0, rightIndex)
        invalidate()
    }

    private fun xOf(index: Int) = radius + (width - 2 * radius) * index / tickCount

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        canvas.drawLine(radius, y, width - radius, y, trackPaint)
        canvas.drawRect(xOf(leftIndex), 0f, xOf(rightIndex), height.toFloat(), rangePaint)
        canvas.drawCircle(xOf(leftIndex), y, radius, thumbPaint)
        canvas.drawCircle(xOf(rightIndex), y, radius, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width <= 2 * radius) return false
        val index = ((event.x - radius) / (width - 2 * radius) * tickCount).roundToInt().coerceIn(0, tickCount)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                draggingLeft = abs(event.x - xOf(leftIndex)) < abs(event.x - xOf(rightIndex)) ||
                        (leftIndex == rightIndex && index < leftIndex)
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {}
            else -> return true
        }
        val left = if (draggingLeft) minOf(index, rightIndex) else leftIndex
        val right = if (draggingLeft) rightIndex else maxOf(index, leftIndex)
        if (left != leftIndex || right != rightIndex) {
            leftIndex = left
            rightIndex = right
            invalidate()
            listener?.onRangeChanged(this, left, right)
        }
        return true
    }
}
