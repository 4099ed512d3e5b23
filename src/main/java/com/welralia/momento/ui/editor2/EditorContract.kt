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
        fun save()

        fun isTrimmed(): Boolean

        fun setStickersEditable(editable: Boolean)

        fun isFiltered(): Boolean

        fun setTrimRange(start: Int, end: Int)

        /**
         * Playback mode 0..2. save is true only from the done button; cancel and onDetach pass
         * false.
         */
        fun applyPlaybackMode(mode: Int, save: Boolean)

        /** Of the selected text. */
        fun setTextSize(size: Int)

        /** A preview, as seek bar progress with 51 neutral. */
        fun setBrightness(brightness: Int)

        /** Premium only. */
        fun addSticker(id: Int)

        /** A preview, 0..2. */
        fun setPlaybackMode(mode: Int)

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

        fun setTextsEditable(editable: Boolean)

        /** Speed index preview, 0..8. */
        fun setSpeed(speed: Int)

        /** True shares the GIF, false saves it. */
        fun exportGif(share: Boolean)

        /** Speed index, kept when save. */
        fun applySpeed(speed: Int, save: Boolean)

        fun setFrameRange(start: Int, end: Int)

        fun refreshOverlayDots()

        fun setCanvasSize(size: Size)

        fun showTitle(title: String)

        /** Plays the moment with this key; an unknown key goes back to the start screen. */
        fun loadMoment(momentId: String)

        /** The source names what opened it. */
        fun showPremiumDialog(source: String)

        fun getSpeed(): Int

        fun hasText(): Boolean

        fun hasMusic(): Boolean

        /** Frame count, at least 2. */
        fun getTotalFrames(): Int

        fun isPlaybackModeChanged(): Boolean

        fun isContrastChanged(): Boolean

        fun hasStickers(): Boolean

        fun getPlaybackMode(): Int

        /** Share button: a video export that is then shared. */
        fun share()

        fun cancelExport()

        /** Makes sure a text entity exists. */
        fun ensureText()

        fun selectFilter(filter: Map.Entry<String, ColorMatrix>)

        fun getFilter(): Map.Entry<String, ColorMatrix>

        fun applyFilterEntry(filter: Map.Entry<String, ColorMatrix>, save: Boolean)

        /** A preview. */
        fun selectMusic(music: NamedOption)

        /** Kept when save and premium. */
        fun applyMusic(music: NamedOption, save: Boolean)

        /** Font of the selected text. */
        fun applyFont(font: FilterOption)

        /** Colour of the selected text. */
        fun applyTextColor(color: Preset)

        fun setOnProgressListener(listener: ProgressListener)

        fun setOnCompletionListener(listener: CompletionListener)

        fun setOnPreviewListener(listener: PreviewListener)

        fun getTrimRange(): Pair<Int, Int>

        /** First text's alpha, 255 without text. */
        fun getTextAlpha(): Int

        /** First text's font index. */
        fun getTextFontIndex(): Int

        /** First text's colour index. */
        fun getTextColorIndex(): Int

        fun isSpeedChanged(): Boolean

        fun getLoadedMoment(): MediaSet?

        /**
         * This can arrive twice in one edit, because onDetach repeats it with save false after
         * done or cancel has already called it.
         */
        fun applyContrast(contrast: Float, brightness: Int, save: Boolean)

        /** Tells the completion listener to reset the text selections. */
        fun notifyTextReset()

        /** True shares the video, false saves it. */
        fun exportVideo(share: Boolean)

        fun isSaving(): Boolean

        fun isSharing(): Boolean

    }

    interface EditorView {

        var presenter: EditorPresenter

        /** Reports a saved file. */
        fun showMessage(file: File)

        /** Adds the sticker drawable with this id. */
        fun addSticker(id: Int)

        /**
         * Suspending, so callers must run it inside a coroutine.
         */
        suspend fun  showThumbnail(cacheKey: CacheKey)

        fun setStickersEditable(editable: Boolean)

        /** In ms. */
        fun setFrameDelay(delay: Int)

        fun showPremiumPrompt(show: Boolean)

        fun setRange(start: Int, end: Int)

        fun setPlaybackMode(mode: Int)

        fun applyContrast(brightness: Int, contrast: Float)

        fun setFont(font: FilterOption)

        fun setTextColor(color: Preset)

        fun applyFilter(filter: Map.Entry<String, ColorMatrix>)

        /** The answer exports with this share flag. */
        fun askExportFormat(share: Boolean)

        fun showPremiumDialog(source: String)

        fun playMoment(moment: MediaSet)

        fun shareFile(file: File)

        fun showTitle(title: String)

        fun returnToStart()

        /** Adds a blank text when there is none. */
        fun ensureText()

        fun getGifView(): GifView

        fun getColorMatrix(): ColorMatrix

        fun getStickersView(): MotionView

        fun getTextsView(): MotionView

        fun getStickerItems(): MutableList<MotionEntity>

        fun getTextItems(): MutableList<MotionEntity>

        fun setTextSize(textSize: Int)

        fun setTextsEditable(editable: Boolean)

        fun getFontName(): String?

        fun resetTextIfEmpty()
    }

}
