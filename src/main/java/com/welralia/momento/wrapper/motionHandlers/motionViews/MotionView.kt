package com.welralia.momento.wrapper.motionHandlers.motionViews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.MotionEntity
import kotlin.math.atan2

/**
 * Holds movable entities and draws them in order, the selected one outlined. A touch that starts
 * on an entity selects it and drags it; two fingers pinch and turn the selected entity; a tap on
 * the selected entity asks to edit it. Touches that miss every entity pass to the views below.
 */
class MotionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle) {

    interface MotionViewCallback {
        fun onEntitySelected(entity: MotionEntity)
        fun onEntityEditRequested(entity: MotionEntity?)
    }

    val entities = mutableListOf<MotionEntity>()
    var selectedEntity: MotionEntity? = null
        private set
    private var callback: MotionViewCallback? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private var touched: MotionEntity? = null
    private var touchedWasSelected = false
    private var lastAngle = Float.NaN
    private var editing = true

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            touched = findEntityAt(e.x, e.y)
            touchedWasSelected = touched != null && touched == selectedEntity
            touched?.let { if (it != selectedEntity) selectEntity(it, true) }
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (touchedWasSelected) callback?.onEntityEditRequested(touched)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            val entity = touched ?: return false
            entity.layer.x -= dx
            entity.layer.y -= dy
            invalidate()
            return true
        }
    })

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            selectedEntity?.let { it.layer.scale *= detector.scaleFactor }
            invalidate()
            return true
        }
    })

    init {
        setWillNotDraw(false)
    }

    fun setMotionViewCallback(callback: MotionViewCallback?) {
        this.callback = callback
    }

    /** Adds the entity on top and selects it. */
    fun addEntity(entity: MotionEntity) {
        entities.add(entity)
        selectEntity(entity, false)
    }

    fun addEntities(list: List<MotionEntity>) {
        entities.addAll(list)
        invalidate()
    }

    fun removeAllEntities() {
        entities.clear()
        selectedEntity = null
        invalidate()
    }

    fun selectEntity(entity: MotionEntity?, updateCallback: Boolean) {
        selectedEntity = entity
        if (updateCallback && entity != null) callback?.onEntitySelected(entity)
        invalidate()
    }

    /** Switches editing: while off, the entities are still drawn, with no outline, and touches pass through. */
    fun setVisible(visible: Boolean) {
        editing = visible
        invalidate()
    }

    /** The entities alone, unselected, on a transparent bitmap of this view's size. */
    fun getThumbnailImage(): Bitmap? {
        if (width == 0 || height == 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        entities.forEach { it.draw(canvas, paint) }
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        entities.forEach { it.draw(canvas, paint) }
        selectedEntity?.let { if (editing && it in entities) canvas.drawPath(it.outline(), outlinePaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!editing || event.actionMasked == MotionEvent.ACTION_DOWN && findEntityAt(event.x, event.y) == null) return false
        scaler.onTouchEvent(event)
        rotate(event)
        gestures.onTouchEvent(event)
        return true
    }

    /** Turns the selected entity by the change in angle of the line through the first two fingers. */
    private fun rotate(event: MotionEvent) {
        if (event.pointerCount < 2 || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = Float.NaN
            return
        }
        val angle = Math.toDegrees(atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)).toDouble()).toFloat()
        if (!lastAngle.isNaN() && event.actionMasked == MotionEvent.ACTION_MOVE) {
            selectedEntity?.let { it.layer.rotation += angle - lastAngle }
            invalidate()
        }
        lastAngle = angle
    }

    private fun findEntityAt(x: Float, y: Float) = entities.lastOrNull { it.contains(x, y) }
}
