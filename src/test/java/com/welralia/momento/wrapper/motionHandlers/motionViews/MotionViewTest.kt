/*
 * Tests MotionView, the canvas of movable image and text entities. It covers hit-testing and
 * dragging, two-finger scaling and turning, tap to edit, thumbnail rendering, drawing with editing
 * off, and TextEntity re-rendering from its layer. Native graphics mode gives bitmaps real pixels,
 * so colours can be read back. The view is laid out 1000 square once per test instance, and the
 * callback collects selection and edit requests for the assertions.
 */
package com.welralia.momento.wrapper.motionHandlers.motionViews

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.view.MotionEvent
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.ImageEntity
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.MotionEntity
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.TextEntity
import com.welralia.momento.wrapper.motionHandlers.motionViews.font.FontProvider
import com.welralia.momento.wrapper.motionHandlers.motionViews.vm.ImageLayer
import com.welralia.momento.wrapper.motionHandlers.motionViews.vm.TextLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MotionViewTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The layout gives the view its 1000 square size before entities are added and placed.
     */
    private val view = MotionView(context).apply { layout(0, 0, 1000, 1000) }
    private val selected = mutableListOf<MotionEntity>()
    private val edits = mutableListOf<MotionEntity?>()

    init {
        view.setMotionViewCallback(object : MotionView.MotionViewCallback {
            override fun onEntitySelected(entity: MotionEntity) { selected += entity }
            override fun onEntityEditRequested(entity: MotionEntity?) { edits += entity }
        })
    }

    /** A 100x100 red sticker, placed by the view in the middle at scale 5 (250..750). */
    private fun sticker() = ImageEntity(ImageLayer(),
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }, 1000, 1000)

    /**
     * Builds a MotionEvent from x, y pairs, one pointer each with ids 0 to n−1, hands it to
     * onTouchEvent, and recycles it; returns whether the view handled it.
     */
    private fun touch(action: Int, vararg xy: Float): Boolean {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
        val event = MotionEvent.obtain(0, 10, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        return view.onTouchEvent(event).also { event.recycle() }
    }

    @Test
    fun dragMovesTheTouchedEntityNotItsCopyAndMissesPassThrough() {
        val below = sticker()
        val top = sticker()
        view.addEntity(below)
        view.addEntity(top)
        // The copy is made before the drag, so its position shows whether it shares the dragged
        // entity's layer.
        val copy = ImageEntity(top)
        // below is selected beforehand, so the touch below must change the selection to top.
        view.selectEntity(below, false)

        // (100, 100) lies outside both stickers (250 to 750), so the view does not handle it.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100f, 100f))
        // (500, 500) hits both stickers; the one added last, top, is expected to be picked.
        touch(MotionEvent.ACTION_DOWN, 500f, 500f)
        touch(MotionEvent.ACTION_MOVE, 530f, 500f)
        // The drag totals +50, +40 from (500, 500), so top should end at (550, 540).
        touch(MotionEvent.ACTION_MOVE, 550f, 540f)
        touch(MotionEvent.ACTION_UP, 550f, 540f)

        assertSame(top, view.selectedEntity)
        // Only the touch selection is reported; the earlier selectEntity call with false is not.
        assertEquals(listOf<MotionEntity>(top), selected)
        assertEquals(550f, top.layer.x, 0.01f)
        assertEquals(540f, top.layer.y, 0.01f)
        assertEquals(500f, below.layer.x, 0.01f)
        assertEquals(500f, copy.layer.x, 0.01f)
        // A drag does not count as a tap, so no edit is asked for.
        assertTrue(edits.isEmpty())
    }

    @Test
    fun twoFingersScaleAndTurnTheSelectedEntity() {
        val entity = sticker()
        view.addEntity(entity)

        touch(MotionEvent.ACTION_DOWN, 400f, 500f)
        // The second finger goes down as pointer index 1, packed into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f, 500f, 600f, 500f)
        touch(MotionEvent.ACTION_MOVE, 400f, 500f, 700f, 500f)
        touch(MotionEvent.ACTION_MOVE, 400f, 500f, 400f, 900f)

        // The test expects 5 × 400 / 300 ≈ 6.67: the starting scale of 5 times the last finger
        // spacing over the one before it.
        assertEquals(5f * 400 / 300, entity.layer.scale, 0.01f)
        // The line between the fingers goes from pointing along x, (300, 0), to pointing down, (0,
        // 400), a 90° turn.
        assertEquals(90f, entity.layer.rotation, 0.01f)
    }

    @Test
    fun aTapOnTheSelectedEntityAsksToEditIt() {
        val entity = sticker()
        view.addEntity(entity)

        // The sticker is expected to be selected once added, so one tap on it asks to edit it.
        touch(MotionEvent.ACTION_DOWN, 500f, 500f)
        touch(MotionEvent.ACTION_UP, 500f, 500f)

        assertEquals(listOf<MotionEntity?>(entity), edits)
    }

    @Test
    fun thumbnailDrawsTheEntitiesUntilTheyAreRemoved() {
        view.addEntity(sticker())

        val drawn = view.getThumbnailImage()!!
        // The sticker covers the middle, and the corner area outside it stays transparent.
        assertEquals(Color.RED, drawn.getPixel(500, 500))
        assertEquals(Color.TRANSPARENT, drawn.getPixel(100, 100))

        // Removing every entity also clears the selection and leaves the thumbnail empty.
        view.removeAllEntities()
        assertNull(view.selectedEntity)
        assertEquals(Color.TRANSPARENT, view.getThumbnailImage()!!.getPixel(500, 500))
    }

    @Test
    fun withEditingOffTheEntitiesAreDrawnWithoutTheSelectionOutline() {
        view.addEntity(sticker())
        fun drawn() = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val editing = drawn()

        // With editing off the sticker still draws red, but the picture differs from the editing
        // one, which also carries the selection outline.
        view.setVisible(false)
        val off = drawn()
        assertEquals(Color.RED, off.getPixel(500, 500))
        assertFalse(off.sameAs(editing))
    }

    @Test
    fun textEntityRedrawsFromItsLayerAndItsCopyKeepsItsOwn() {
        val fonts = FontProvider(context.resources)
        // An unknown font file falls back to the default typeface.
        assertSame(Typeface.DEFAULT, fonts.getTypeface("missing.ttf"))
        val layer = TextLayer().apply { text = "a"; font.size = 0.1f; font.name = "missing.ttf" }
        val entity = TextEntity(layer, 1000, 1000, fonts)
        val copy = TextEntity(entity, fonts)
        // The first rendering is kept to compare sizes after the layer changes.
        val short = entity.bitmap

        layer.text = "a longer text"
        // updateLayer renders again from the layer, so the longer text gives a wider bitmap.
        entity.updateLayer()
        assertTrue(entity.bitmap.width > short.width)

        entity.setSize(48)
        // A larger size gives a taller bitmap.
        entity.updateLayer()
        assertTrue(entity.bitmap.height > short.height)

        // The copy was made before the changes and keeps its own text and centred x of 500.
        assertEquals("a", copy.layer.text)
        assertEquals(500f, copy.layer.x, 0.01f)
    }
}
