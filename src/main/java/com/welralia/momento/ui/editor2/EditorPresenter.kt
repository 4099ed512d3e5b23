/*
 * Loads a stored moment, plays it through the view, and keeps the user's edit choices (speed,
 * playback direction, trim range, filter, music, brightness and contrast, stickers and text) so
 * they can be previewed, restored and queried. Most settings follow one pattern: a set or select
 * method previews a value on the view, an apply method with save true stores it and logs
 * analytics, and apply with save false re-sends the stored value. loadMoment must run first: it
 * fetches the moment, registers the interstitial ad listener, hooks the GIF view's frame callbacks
 * that fix frameCount and range, then restores playback. Exports pass frames, speed, overlays and
 * colour transformations to the repository, whose encode callbacks drive the progress listeners
 * and the saveRequested and shareRequested flags. The ad callback holds back delivery of a
 * finished file while an ad is open.
 */
package com.welralia.momento.ui.editor2

import android.annotation.SuppressLint
import android.graphics.ColorMatrix
import android.util.Size
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.welralia.momento.analytics2.Injector.Companion.get
import com.welralia.momento.model.FilterOption
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.NamedOption
import com.welralia.momento.model.NoneOption
import com.welralia.momento.model.Preset
import com.welralia.momento.model.VideoMoment
import com.welralia.momento.repository.MomentoRepository
import com.welralia.momento.analytics.AnalyticsInteractor
import com.welralia.momento.glide.transform.BlurTransformation
import com.welralia.momento.glide.transform.BrightnessContrastTransformation
import com.welralia.momento.ui.gif.GifPresenter
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.TextEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import java.io.File

/**
 * Getters answer from this presenter's fields, except the text and sticker queries, which read the
 * view's current entities.
 */
class EditorPresenter(val view: EditorContract.EditorView) : EditorContract.EditorPresenter
{

    // Called from the GIF view's frame callbacks, after frameCount and range have been updated.
    interface PreviewListener
    {
        fun onMomentLoaded(moment: MediaSet)
        fun onFrameCountChanged(frameCount: Int)
    }

    interface CompletionListener
    {
        fun onTextReset()
    }

    // Driven by exportCallback: onLoading and onExporting bracket an export, onProgress carries
    // done out of total, and share tells which action is running. onOverlaysChanged is raised only
    // through refreshOverlayDots.
    interface ProgressListener
    {
        fun onLoading(loading: Boolean)

        fun onExporting(exporting: Boolean, share: Boolean)

        fun onProgress(done: Int, total: Int, share: Boolean)

        fun onOverlaysChanged()
    }

    override fun onResult()
    {
    }

    override fun refreshOverlayDots()
    {
        progressListener?.onOverlaysChanged()
    }

    override fun setOnProgressListener(listener: ProgressListener)
    {
        progressListener = listener
    }

    override fun setOnPreviewListener(listener: PreviewListener)
    {
        previewListener = listener
    }

    override fun setOnCompletionListener(listener: CompletionListener)
    {
        completionListener = listener
    }

    var previewListener: PreviewListener? = null
    private var completionListener: CompletionListener? = null
    var progressListener: ProgressListener? = null
    // Fetched once at construction; other methods call get() again on each use.
    private val repository: MomentoRepository = get().repository
    private val analytics: AnalyticsInteractor = get().analytics

    // Null until loadMoment's coroutine finishes. restoreState, trackExport and the frame
    // callbacks dereference it with !!, so they need a moment that was found.
    var moment: MediaSet? = null

    override fun loadMoment(momentId: String)
    {
        // Runs on the main dispatcher, so the view calls below happen on the UI thread; each call
        // adds the ad listener again and loads another ad.
        GlobalScope.launch(Dispatchers.Main)
        {
            moment = repository.findMoment(momentId)

            get().interstitialAds.addListener(adCallback)
            get().interstitialAds.load()

            // An unknown id sends the user back to the start before any view setup or state
            // restore.
            if (moment == null)
            {
                view.returnToStart()
                return@launch
            }

            // Uses the first image as the thumbnail, so the moment needs at least one image.
            view.showThumbnail(moment!!.images[0])
            view.getGifView().setGifCallback(object : GifPresenter.FrameCallback
            {
                override fun onFrameCount(allFramesCount: Int)
                {
                    // A frameCount of 2 marks a moment whose length is not known yet; the first
                    // callback sets the full range 0..frameCount, and later callbacks keep the
                    // range the user chose.
                    if (frameCount == 2)
                    {
                        frameCount = allFramesCount
                        range = Pair(0, frameCount)
                        previewListener?.onFrameCountChanged(frameCount)
                    } else
                    {
                        range = Pair(range.first, range.second)
                        previewListener?.onFrameCountChanged(frameCount)
                    }
                }

                // On first load the count comes from the moment's cache keys rather than from the
                // GIF view; for example, 30 keys give frameCount 30 and range 0..30.
                override fun onFramesLoaded()
                {
                    if (frameCount == 2)
                    {
                        frameCount = moment!!.getCacheKeys().size
                        range = Pair(0, frameCount)
                        previewListener?.onMomentLoaded(moment!!)
                    } else
                    {
                        range = Pair(range.first, range.second)
                        previewListener?.onMomentLoaded(moment!!)
                    }

                }

            })
            // Runs right after the callback is set, without waiting for frames to load.
            restoreState()
        }
    }

    private fun restoreState()
    {
        view.playMoment(moment!!)

        // Re-sends the stored playbackMode and speedIndex, so a reloaded moment keeps choices made
        // earlier in this presenter.
        setPlaybackMode(playbackMode)
        setSpeed(speedIndex)
    }

    override fun showTitle(title: String)
    {
        view.showTitle(title)
    }

    // Index into computeFrameDelay's table, 0 slowest to 8 fastest; 4 is the default of 200 ms,
    // and isSpeedChanged compares against it.
    var speedIndex = 4

    private var textAlpha: Int = 255

    private var fontIndex: Int = 0

    // With save false the speed argument is ignored and the stored speedIndex is re-applied, which
    // reverts a preview made through setSpeed.
    override fun applySpeed(speed: Int, save: Boolean)
    {
        if (save)
        {
            speedIndex = speed
            analytics.trackEditorSpeed(speedIndex)
        }
        setSpeed(speedIndex)

    }

    override fun setSpeed(speed: Int)
    {
        val frameDelay = computeFrameDelay(speed)
        view.setFrameDelay(frameDelay)
    }

    // Maps a speed index to a per-frame delay in milliseconds. Index 4 and any index outside 0..8
    // keep 200. Video moments halve the value, so index 0 gives 2000 ms for photos and 1000 ms for
    // video.
    private fun computeFrameDelay(speed: Int): Int
    {
        var frameDelay = 200
        when (speed)
        {
            0 -> frameDelay = 2000
            1 -> frameDelay = 1000
            2 -> frameDelay = 500
            3 -> frameDelay = 400
            5 -> frameDelay = 180
            6 -> frameDelay = 160
            7 -> frameDelay = 140
            8 -> frameDelay = 100
        }

        if (moment is VideoMoment)
            frameDelay /= 2
        return frameDelay
    }

    override fun getSpeed(): Int
    {
        return speedIndex
    }

    override fun isSpeedChanged(): Boolean
    {
        return speedIndex != 4
    }

    // 0 is the default direction; values pass to the view unchanged.
    private var playbackMode: Int = 0


    override fun setPlaybackMode(mode: Int)
    {
        view.setPlaybackMode(mode)
    }

    // With save false the mode argument is ignored and the stored mode is re-applied.
    override fun applyPlaybackMode(mode: Int, save: Boolean)
    {
        if (save)
        {
            playbackMode = mode
            analytics.trackDirection(playbackMode)

        }
        setPlaybackMode(playbackMode)
    }


    override fun isPlaybackModeChanged(): Boolean
    {
        // True whenever playbackMode differs from 0.
        return playbackMode != 0
    }

    override fun getPlaybackMode(): Int
    {
        return playbackMode
    }

    override fun getTrimRange(): Pair<Int, Int>
    {
        return range
    }

    override fun isTrimmed(): Boolean
    {
        // True only when the range differs from the full 0..frameCount and its end is not 1, so the
        // initial Pair(0, 1) does not count as a chosen range.
        return (range.first != 0 || range.second != frameCount) && range.second != 1
    }

    // Stores the pair and pushes it to the view with no bounds check; setFrameRange below does the
    // same.
    override fun setTrimRange(start: Int, end: Int)
    {
        range = Pair(start, end)
        view.setRange(range.first, range.second)
    }

    // The value 2 marks an unknown count until the frame callbacks replace it.
    var frameCount: Int = 2

    // Never reports fewer than two frames
    override fun getTotalFrames(): Int
    {
        if (frameCount < 2)
            return 2
        return frameCount
    }

    override fun setFrameRange(start: Int, end: Int)
    {
        range = Pair(start, end)
        view.setRange(range.first, range.second)
    }


    // Starts as the first entry of filtersPack; isFiltered treats the key "None" as no filter.
    private var filter: Map.Entry<String, ColorMatrix> = get().filters().filtersPack.entries.elementAt(0)

    override fun selectFilter(filter: Map.Entry<String, ColorMatrix>)
    {
        view.applyFilter(filter)
    }

    // With save false the stored filter is re-applied, which reverts a preview made through
    // selectFilter.
    override fun applyFilterEntry(filter: Map.Entry<String, ColorMatrix>, save: Boolean)
    {
        if (save)
        {
            this.filter = filter
            get().analytics.trackFilter(filter.key)
        }
        selectFilter(this.filter)
    }


    override fun isFiltered(): Boolean
    {
        return filter.key != "None"
    }

    override fun getFilter(): Map.Entry<String, ColorMatrix>
    {
        return filter
    }


    // Defaults to the first entry of allItems.
    var music = get().musicPlayer.allItems[0]

    override fun selectMusic(music: NamedOption)
    {
        // Non-premium users get the premium prompt for any option other than NoneOption.
        if (!get().subscriptionManager.isPremium() && music !is NoneOption)
            showPremiumPrompt(true)
        else
            showPremiumPrompt(false)
        // indexOf returns -1 when the option is not in allItems, and that value is passed on to
        // select.
        val indexOf = get().musicPlayer.allItems.indexOf(music)
        get().musicPlayer.selectItem(indexOf)
    }

    // Only premium users change the stored music, but a save logs this.music either way.
    // selectMusic then re-selects the stored option and sets the premium prompt.
    override fun applyMusic(music: NamedOption, save: Boolean)
    {
        if (save && get().subscriptionManager.isPremium())
        {
            this.music = music
        }
        if (save)
            get().analytics.trackPurchase(this.music.name)
        selectMusic(this.music)
    }

    override fun hasMusic(): Boolean
    {
        return music !is NoneOption
    }

    override fun setContrast(contrast: Float)
    {
        this.contrast = contrast
        // The view gets brightness as an offset from 51 and contrast as (contrast + 6) / 10, so
        // the defaults 51 and 4f give 0 and 1.0.
        view.applyContrast((brightness - 51), ((this.contrast + 6) / 10f))
    }

    override fun setBrightness(brightness: Int)
    {
        this.brightness = brightness
        // Same formula as setContrast, so both setters always send the full pair.
        view.applyContrast((this.brightness - 51), ((contrast + 6) / 10f))
    }

    private var brightness: Int = 51

    private var contrast: Float = 4f

    // With save false, contrast and brightness are ignored and the last saved pair is restored,
    // which reverts an unsaved preview.
    override fun applyContrast(contrast: Float, brightness: Int, save: Boolean)
    {
        if (save)
        {
            this.contrast = contrast
            this.brightness = brightness
            savedBrightness = this.brightness
            savedContrast = this.contrast
            get().analytics.trackContrast(((this.contrast + 6) / 10f), this.brightness - 51)
        } else
        {
            this.contrast = savedContrast
            this.brightness = savedBrightness
        }
        // Each setter pushes both values, so the view receives the final pair twice.
        setBrightness(this.brightness)
        setContrast(this.contrast)
    }



    override fun isContrastChanged(): Boolean
    {
        // True when either brightness or contrast differs from its default of 51 or 4f.
        return brightness != 51 || contrast != 4f
    }

    override fun getBrightness(): Int
    {
        return brightness
    }

    override fun getContrast(): Float
    {
        return contrast
    }

    override fun showPremiumDialog(source: String)
    {
        view.showPremiumDialog(source)
    }

    fun showPremiumPrompt(show: Boolean)
    {
        view.showPremiumPrompt(show)
    }

    override fun addSticker(id: Int)
    {
        // Only premium users can add one.
        if (get().subscriptionManager.isPremium())
        {
            view.addSticker(id)
        }
    }

    override fun setStickersEditable(editable: Boolean)
    {
        view.setStickersEditable(editable)
    }


    override fun hasStickers(): Boolean
    {
        return view.getStickerItems().isNotEmpty()
    }

    // Finds the first color whose argb equals the first text entity's font id and returns its
    // position. Returns 0 when there is no text or no match. The cast fails if that entity is not
    // a TextEntity.
    override fun getTextColorIndex(): Int
    {
        val entities = view.getTextsView().entities
        if (entities.isNotEmpty())
        {
            val entity = view.getTextsView().entities[0] as TextEntity
            get().styles.colors.values.forEachIndexed { index, value -> if (value.argb == entity.layer.font.id) return index }
        }
        return 0
    }

    override fun getTextAlpha(): Int
    {
        val entities = view.getTextsView().entities
        if (entities.isNotEmpty())
        {
            val entity = view.getTextsView().entities[0] as TextEntity
            // Without text the default is 255, fully opaque.
            return entity.alpha
        }
        return 255
    }

    override fun getTextFontIndex(): Int
    {
        val entities = view.getTextsView().entities
        if (entities.isNotEmpty())
        {
            val entity = view.getTextsView().entities[0] as TextEntity
            get().styles.fonts.values.forEachIndexed { index, l -> if (l.name == entity.layer.font.name) return index }
        }
        // Falls back to fontIndex, which stays 0 because nothing here assigns it.
        return fontIndex
    }


    override fun ensureText()
    {
        view.ensureText()
    }

    override fun notifyTextReset()
    {
        completionListener?.onTextReset()
    }

    override fun setTextsEditable(editable: Boolean)
    {
        view.setTextsEditable(editable)
    }

    override fun hasText(): Boolean
    {
        return view.getTextItems().isNotEmpty()
    }



    // ensureText runs before each style change so the view has a text item to style.
    override fun applyFont(font: FilterOption)
    {
        view.ensureText()
        view.setFont(font)

    }

    override fun setTextSize(size: Int)
    {
        view.ensureText()
        view.setTextSize(size)
    }

    override fun applyTextColor(color: Preset)
    {
        view.ensureText()
        view.setTextColor(color)
    }

    override fun save()
    {
        trackExport(false)
        // With no music the view asks for GIF or video; with music a video is saved.
        if (music is NoneOption)
        {
            view.askExportFormat(false)
        } else
        {
            exportVideo(false)
        }
    }

    // Share always encodes a video, whether or not music is set.
    override fun share()
    {
        trackExport(true)
        exportVideo(true)
    }

    // onEncoded picks how to hand over the file from exportCallback.share.
    override fun exportGif(share: Boolean)
    {
        // The single exportCallback carries share and format for the export in flight, and its
        // callbacks read them.
        exportCallback.share = share
        exportCallback.format = "GIF"
        if (share)
        {
            shareRequested = true
        } else
        {
            saveRequested = true
        }

        // job is assigned only once this coroutine runs, so until then cancelExport sees the
        // previous job or null.
        GlobalScope.launch(Dispatchers.Main)
        {
            // Frames are read from the GIF view on the main thread. size is whatever setCanvasSize
            // last stored.
            val frames = view.getGifView().getFrames()

            // Keeps the returned job so cancelExport can cancel it.
            job = repository.encodeGif(
                    frames,
                    size,
                    computeFrameDelay(speedIndex),
                    view.getStickersView().getThumbnailImage(),
                    view.getTextsView().getThumbnailImage(),
                    RequestOptions().transforms(
                            BlurTransformation(get().application, size),
                            BrightnessContrastTransformation(view.getColorMatrix())
                    ),
                    exportCallback
            )
        }
        get().interstitialAds.show()
    }


    // Same flow as exportGif, but the selected music is also passed to encodeVideo.
    override fun exportVideo(share: Boolean)
    {
        exportCallback.share = share
        exportCallback.format = "Video"
        if (share)
        {
            shareRequested = true
        } else
        {
            saveRequested = true
        }

        GlobalScope.launch(Dispatchers.Main)
        {
            val frames = view.getGifView().getFrames()

            job = repository.encodeVideo(
                    frames,
                    size,
                    computeFrameDelay(speedIndex),
                    music,
                    view.getStickersView().getThumbnailImage(),
                    view.getTextsView().getThumbnailImage(),
                    RequestOptions().transforms(
                            BlurTransformation(get().application, size),
                            BrightnessContrastTransformation(view.getColorMatrix())
                    ),
                    exportCallback
            )
        }
        get().interstitialAds.show()

    }

    // A cancel is logged only while the job is active, and share takes precedence over save if
    // both flags are set. The GIF view is reset in every case.
    override fun cancelExport()
    {
        if (job != null)
        {
            if (job!!.isActive)
            {
                job?.cancel()

                if (shareRequested)
                    analytics.trackCanceled("Share")
                else if (saveRequested)
                    analytics.trackCanceled("Save")
                shareRequested = false
                saveRequested = false
            }
        }
        view.getGifView().reset()
    }

    // Set when an export starts and cleared when it finishes, fails or is cancelled; isSaving
    // reports it, and onAdClosed waits for both flags to be false.
    var saveRequested = false

    var shareRequested = false

    private val exportCallback = object : MomentoRepository.EncodeListener
    {
        // onExporting(true) is repeated with each progress update along with the counts.
        override fun onProgress(progress: Int, size: Int)
        {
            progressListener?.onExporting(true, share)
            progressListener?.onProgress(progress, size, share)
        }

        @Throws(JSONException::class)
        override fun onEncoded(file: File)
        {
            progressListener?.onLoading(false)
            progressListener?.onExporting(false, share)
            // The file is scanned before it is handed to the user.
            repository.scanFile(file)

            // While an ad is open the file is not delivered here; onAdClosed delivers it later.
            if (share)
            {
                shareRequested = false
                if (!adShowing)
                    shareFile(file)
            } else
            {
                saveRequested = false
                if (!adShowing)
                    showSaved(file)
            }
            // Kept so onAdClosed can deliver it after an ad; onStart clears it for the next
            // export.
            this.file = file
            analytics.trackShareDone(share, format)
        }

        override fun onStart(size: Int)
        {
            file = null
            progressListener?.onLoading(true)
            progressListener?.onExporting(true, share)
            progressListener?.onProgress(0, size, share)
        }

        override fun onCancelled()
        {
            progressListener?.onLoading(false)
            progressListener?.onExporting(false, share)
            if (share)
            {
                shareRequested = false
            } else
            {
                saveRequested = false
            }
            // The flag is cleared first, so cancelExport logs a cancel only if the other action's
            // flag is still set, and it then resets the GIF view.
            cancelExport()
        }

        // Clears the loading state and the flag and records the error, but leaves job and the GIF
        // view untouched.
        override fun onError(className: String, functionName: String, e: Throwable)
        {
            progressListener?.onLoading(false)
            progressListener?.onExporting(false, share)
            if (share)
            {
                shareRequested = false
            } else
            {
                saveRequested = false
            }
            analytics.recordError(className, functionName, e)
        }

        var share = false
        var format: String = ""
        var file: File? = null
    }

    // Set by adCallback when an ad opens and cleared when it closes; exportCallback checks it
    // before delivering a file.
    var adShowing = false

    private val adCallback = object : AdListener()
    {
        override fun onAdLoaded()
        {
            get().analytics.trackAdLoaded()
        }

        override fun onAdFailedToLoad(errorCode: Int)
        {
            get().analytics.recordError("AdsInteractor", "onAdFailedToLoad", Exception("Ad failed to load with error $errorCode"))
        }

        override fun onAdOpened()
        {
            get().analytics.trackAdOpened()
            adShowing = true
        }

        override fun onAdLeftApplication()
        {
            get().analytics.trackAdLeftApp()
        }

        // Loads the next interstitial, then delivers a file that was held back, but only when no
        // save or share is still pending.
        override fun onAdClosed()
        {
            get().interstitialAds.load()
            get().analytics.trackAdClosed()
            adShowing = false
            if (exportCallback.file != null && !shareRequested && !saveRequested)
                if (exportCallback.share)
                {
                    shareFile(exportCallback.file!!)
                } else
                {
                    showSaved(exportCallback.file!!)
                }
        }
    }

    var job: Job? = null

    private fun shareFile(file: File)
    {
        view.shareFile(file)
        analytics.trackFileShared()
    }

    private fun showSaved(file: File)
    {
        view.showMessage(file)
    }

    // Counts shots as the video's frame keys or the photo count and labels the format Video or
    // Photos. Reads images[0].dateTaken, so a loaded moment with at least one image is required.
    private fun trackExport(share: Boolean)
    {
        val shots: Int = if (moment is VideoMoment)
        {
            (moment as VideoMoment).framesKeys.size
        } else
        {
            moment!!.images.size
        }

        val format = if (moment is VideoMoment) "Video" else "Photos"
        analytics.trackMomentSaved(share, moment!!.images[0].dateTaken, shots, format)
    }

    override fun isSaving(): Boolean
    {
        return saveRequested
    }

    override fun isSharing(): Boolean
    {
        return shareRequested
    }


    override fun getLoadedMoment(): MediaSet?
    {
        return moment
    }

    private var savedBrightness: Int = 51

    private var savedContrast: Float = 4f

    // Stores the size used for encoding and for BlurTransformation; it stays 0x0 until this is
    // called.
    @SuppressLint("CheckResult")
    override fun setCanvasSize(size: Size)
    {
        this.size = size
    }

    // Stays Pair(0, 1) until the frame callbacks set the real range; isTrimmed ignores an end of 1
    // for that reason.
    var range = Pair(0, 1)

    var size: Size = Size(0, 0)
}
