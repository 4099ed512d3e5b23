package com.welralia.momento.ui.editor2

import android.graphics.ColorMatrix
import android.util.Size
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.FilterOption
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.NamedOption
import com.welralia.momento.model.Preset
import com.welralia.momento.ui.Callback
import com.welralia.momento.ui.editor2.CompletionListener
import com.welralia.momento.ui.editor2.PreviewListener
import com.welralia.momento.ui.editor2.ProgressListener
import com.welralia.momento.ui.gif.GifView
import com.welralia.momento.wrapper.motionHandlers.motionViews.MotionView
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.MotionEntity
import java.io.File

/**
 * Contract between the editor2 presenter and its view. The fragments shown reach the presenter
 * through the host Editor2Activity, not through the view.
 */
interface EditorContract {

    interface EditorPresenter : Callback {

        fun prepare()

        val isReady: Boolean

        fun setDirty(isDirty: Boolean)

        val isCropped: Boolean

        fun setCropRange(start: Int, end: Int)

        /**
         * In the shown callers, index receives the playback mode 0..2. isDirty is true only from
         * the done button; cancel and onDetach pass false.
         */
        fun setFrame(index: Int, isDirty: Boolean)

        fun setScale(scale: Int)

        fun setRotation(rotation: Int)

        fun setOpacity(alpha: Int)

        fun setReversed(isReversed: Boolean)

        fun setBrightness(brightness: Int)

        val brightness: Int

        /**
         * The shown caller passes seek bar progress divided by 20, so progress 30 gives 1.5.
         */
        fun setContrast(contrast: Float)

        /**
         * Read back as (contrast * 20).toInt(), which truncates: 1.23 gives progress 24, which is
         * then reported again as 1.2.
         */
        val contrast: Float

        fun setLooping(isLooping: Boolean)

        fun setSpeed(speed: Int)

        fun setGridEnabled(enabled: Boolean)

        fun setStepAt(index: Int, isDirty: Boolean)

        fun setFrameRange(start: Int, end: Int)

        fun hideProgress()

        fun setCanvasSize(size: Size)

        fun setDescription(text: String)

        fun setTitle(text: String)

        fun setFileName(filename: String)

        val frameIndex: Int

        val isSaved: Boolean

        val hasChanges: Boolean

        val isTransparent: Boolean

        val isPlaying: Boolean

        val frameCount: Int

        val isLooping: Boolean

        val isReversed: Boolean

        val isBounce: Boolean

        val mode: Int

        fun applyChanges()

        fun discardChanges()

        fun reset()

        fun selectFilter(filter: Map.Entry<String, ColorMatrix>)

        val filter: Map.Entry<String, ColorMatrix>

        fun applyFilterEntry(entry: Map.Entry<String, ColorMatrix>, save: Boolean)

        fun setFilter(option: NamedOption)

        fun applyFilterOption(option: NamedOption, save: Boolean)

        fun addColorListener(option: FilterOption)

        fun applyEffect(preset: Preset)

        fun addProgressListener(listener: ProgressListener)

        fun addCompletionListener(listener: CompletionListener)

        fun addPreviewListener(listener: PreviewListener)

        val dimensions: Pair<Int, Int>

        val start: Int

        val end: Int

        val speed: Int

        val isMuted : Boolean

        val settings: MediaSet

        /**
         * This can arrive twice in one edit, because onDetach repeats it with isDirty false after
         * done or cancel has already called it.
         */
        fun applyContrast(contrast: Float, brightness: Int, isDirty: Boolean)

        fun cancel()

    }

    interface EditorView {

        fun showMessage(msg: String)

        fun setFrameCount(frameCount: Int)

        fun setOutputFile(file: File)

        fun setControlsEnabled(enabled: Boolean)

        /**
         * Suspending, so callers must run it inside a coroutine.
         */
        suspend fun  exportGif(cacheKey: CacheKey)

        fun setSaveEnabled(enabled: Boolean)

        fun setFrameRate(frameRate: Int)

        fun setPlaying(playing: Boolean)

        fun setRange(start: Int, end: Int)

        fun setDuration(duration: Int)

        fun setCurrentFrame(frame: Int)

        fun setValueAt(index: Int, value: Float)

        fun showTransform(option: FilterOption)

        fun showEffect(preset: Preset)

        fun applyFilter(filter: Map.Entry<String, ColorMatrix>)

        fun setLoading(loading: Boolean)

        fun showSettings(settings: MediaSet)

        fun shareFile(file: File)

        fun showTitle(fileName: String)

        fun reset()

        fun finish2()

        fun getGifView(): GifView

        fun getColorMatrix(): ColorMatrix

        fun getOverlayView(): MotionView

        fun getMotionView(): MotionView

        fun getMotionItems(): List<MotionEntity>

        fun getStickerItems(): List<MotionEntity>
    }

}
