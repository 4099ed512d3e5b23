package com.welralia.momento.ui.editor2

import android.graphics.ColorMatrix
import android.util.Size
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.FilterOption
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.NamedOption
import com.welralia.momento.model.Preset
import com.welralia.momento.ui.Callback
import com.welralia.momento.ui.editor2.EditorPresenter.CompletionListener
import com.welralia.momento.ui.editor2.EditorPresenter.PreviewListener
import com.welralia.momento.ui.editor2.EditorPresenter.ProgressListener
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

        /** Save button: a GIF or video export that saves into Momento/. */
        fun prepare()

        fun isReady(): Boolean

        fun setDirty(isDirty: Boolean)

        fun isCropped(): Boolean

        fun setCropRange(start: Int, end: Int)

        /**
         * In the shown callers, index receives the playback mode 0..2. isDirty is true only from
         * the done button; cancel and onDetach pass false.
         */
        fun setFrame(index: Int, isDirty: Boolean)

        /** Text size of the selected text. */
        fun setScale(scale: Int)

        /** Brightness preview, seek bar progress with 51 neutral. */
        fun setRotation(rotation: Int)

        /** Adds the sticker drawable with this id; premium only. */
        fun setOpacity(alpha: Int)

        /** Playback mode preview, 0..2. */
        fun setBrightness(brightness: Int)

        /** Brightness as seek bar progress. */
        fun getBrightness(): Int

        /**
         * The shown caller passes seek bar progress divided by 20, so progress 30 gives 1.5.
         */
        fun setContrast(contrast: Float)

        /**
         * Read back as (contrast * 20).toInt(), which truncates: 1.23 gives progress 24, which is
         * then reported again as 1.2.
         */
        fun getContrast(): Float

        fun setLooping(isLooping: Boolean)

        /** Speed index preview, 0..8. */
        fun setSpeed(speed: Int)

        /** Exports a GIF; true shares it, false saves it. */
        fun setGridEnabled(enabled: Boolean)

        /** Speed index, kept when isDirty. */
        fun setStepAt(index: Int, isDirty: Boolean)

        fun setFrameRange(start: Int, end: Int)

        fun hideProgress()

        fun setCanvasSize(size: Size)

        /** Toolbar title. */
        fun setDescription(text: String)

        /** Loads the moment with this key and plays it; an unknown key resets the view. */
        fun setTitle(text: String)

        /** Opens the premium dialog; the text names its source. */
        fun setFileName(filename: String)

        fun getFrameIndex(): Int

        /** True when there is text. */
        fun hasChanges(): Boolean

        fun isTransparent(): Boolean

        /** Frame count, at least 2. */
        fun getTotalFrames(): Int

        fun isLooping(): Boolean

        fun isReversed(): Boolean

        fun isBounce(): Boolean

        fun getMode(): Int

        /** Share button: a video export that is then shared. */
        fun applyChanges()

        fun discardChanges()

        /** Makes sure a text entity exists. */
        fun reset()

        fun selectFilter(filter: Map.Entry<String, ColorMatrix>)

        fun getFilter(): Map.Entry<String, ColorMatrix>

        fun applyFilterEntry(entry: Map.Entry<String, ColorMatrix>, save: Boolean)

        /** Music preview. */
        fun setFilter(option: NamedOption)

        /** Music, kept when save and premium. */
        fun applyFilterOption(option: NamedOption, save: Boolean)

        /** Font of the selected text. */
        fun applyFont(option: FilterOption)

        /** Colour of the selected text. */
        fun applyEffect(preset: Preset)

        fun addContrastListener(listener: ProgressListener)

        fun addModeListener(listener: CompletionListener)

        fun addColorListener(listener: PreviewListener)

        /** Trim range. */
        fun getDimensions(): Pair<Int, Int>

        /** First text's alpha, 255 without text. */
        fun getStart(): Int

        /** First text's font index. */
        fun getEnd(): Int

        /** First text's colour index. */
        fun getSpeed(): Int

        fun isMuted(): Boolean

        fun getSettings(): MediaSet?

        /**
         * This can arrive twice in one edit, because onDetach repeats it with isDirty false after
         * done or cancel has already called it.
         */
        fun applyContrast(contrast: Float, brightness: Int, isDirty: Boolean)

        /** Tells the completion listener to reset the text selections. */
        fun cancel()

        /** Exports a video; true shares it, false saves it. */
        fun setDescriptionVideo(isShare: Boolean)

        /** True while a save runs. */
        fun setSaveEnabled(): Boolean

        /** True while a share runs. */
        fun setShareEnabled(): Boolean

    }

    interface EditorView {

        var presenter: EditorPresenter

        /** Reports a saved file. */
        fun showMessage(file: File)

        /** Adds the sticker drawable with this id. */
        fun setFrameCount(frameCount: Int)

        /**
         * Suspending, so callers must run it inside a coroutine.
         */
        suspend fun  exportGif(cacheKey: CacheKey)

        /** Lets the stickers view be edited. */
        fun setSaveEnabled(enabled: Boolean)

        /** Frame delay in ms. */
        fun setFrameRate(frameRate: Int)

        /** Shows or hides the premium prompt. */
        fun setPlaying(playing: Boolean)

        fun setRange(start: Int, end: Int)

        /** Playback mode. */
        fun setCurrentFrame(frame: Int)

        fun setValueAt(index: Int, value: Float)

        fun setFont(option: FilterOption)

        fun setTextColor(preset: Preset)

        fun applyFilter(filter: Map.Entry<String, ColorMatrix>)

        /** Asks GIF or video; the answer exports with this share flag. */
        fun setLoading(loading: Boolean)

        /** Opens the premium dialog. */
        fun showSettings(source: String)

        /** Plays the moment. */
        fun applyEffect(moment: MediaSet)

        fun shareFile(file: File)

        fun showTitle(fileName: String)

        /** Goes back to the start screen. */
        fun reset()

        /** Adds a blank text when there is none. */
        fun finish2()

        fun getGifView(): GifView

        fun getColorMatrix(): ColorMatrix

        fun getStickersView(): MotionView

        fun getTextsView(): MotionView

        fun getMotionItems(): MutableList<MotionEntity>

        fun getStickerItems(): MutableList<MotionEntity>

        fun setTextSize(textSize: Int)

        /** Lets the texts view be edited. */
        fun setSaveRequested(saveRequested: Boolean)

        fun getFontName(): String?

        fun resetTextIfEmpty()
    }

}
