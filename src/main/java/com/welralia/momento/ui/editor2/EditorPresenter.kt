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
 * Each setter with a save flag stores and tracks the value only when save is true; with save false
 * the stored value is reapplied, so the passed value only previews.
 */
class EditorPresenter(val view: EditorContract.EditorView) : EditorContract.EditorPresenter
{

    interface PreviewListener
    {
        fun onMomentLoaded(moment: MediaSet)
        fun onFrameChanged(frame: Int)
    }

    interface CompletionListener
    {
        fun onDone()
    }

    interface ProgressListener
    {
        fun onLoading(loading: Boolean)

        fun onSharing(sharing: Boolean, gif: Boolean)

        fun onProgress(progress: Int, size: Int, gif: Boolean)

        fun onFinished()
    }

    override fun onResult()
    {
    }

    override fun hideProgress()
    {
        progressListener?.onFinished()
    }

    override fun addContrastListener(callback: ProgressListener)
    {
        progressListener = callback
    }

    override fun addColorListener(callback: PreviewListener)
    {
        previewListener = callback
    }

    override fun addModeListener(callback: CompletionListener)
    {
        completionListener = callback
    }

    var previewListener: PreviewListener? = null
    private var completionListener: CompletionListener? = null
    var progressListener: ProgressListener? = null
    private val exporter: MomentoRepository = get().repository
    private val analytics: AnalyticsInteractor = get().analytics

    var moment: MediaSet? = null

    // The ad listener is registered and an ad loaded before the null check, so this happens even
    // when no moment is found.
    override fun setTitle(momentId: String)
    {
        GlobalScope.launch(Dispatchers.Main)
        {
            moment = exporter.findMoment(momentId)

            get().interstitialAds.addListener(adCallback)
            get().interstitialAds.load()

            if (moment == null)
            {
                view.reset()
                return@launch
            }

            // Assumes the moment has at least one image.
            view.exportGif(moment!!.images[0])
            view.getGifView().setGifCallback(object : GifPresenter.FrameCallback
            {
                override fun onFrameCount(frame: Int)
                {
                    // A minFrames of 2 marks a moment whose length is not known yet; the first
                    // callback sets the full range 0..minFrames, and later callbacks keep the
                    // range the user chose.
                    if (minFrames == 2)
                    {
                        minFrames = frame
                        range = Pair(0, minFrames)
                        previewListener?.onFrameChanged(minFrames)
                    } else
                    {
                        range = Pair(range.first, range.second)
                        previewListener?.onFrameChanged(minFrames)
                    }
                }

                override fun onFramesLoaded()
                {
                    if (minFrames == 2)
                    {
                        minFrames = moment!!.getCacheKeys().size
                        range = Pair(0, minFrames)
                        previewListener?.onMomentLoaded(moment!!)
                    } else
                    {
                        range = Pair(range.first, range.second)
                        previewListener?.onMomentLoaded(moment!!)
                    }

                }

            })
            // Reapplies the stored trim and speed to the view after the callbacks are set.
            restoreState()
        }
    }

    private fun restoreState()
    {
        view.applyEffect(moment!!)

        setBrightness(trimIndex)
        setSpeed(frameRate)
    }

    override fun setDescription(title: String)
    {
        view.showTitle(title)
    }

    var frameRate = 4

    private var textAlpha: Int = 255

    private var fontIndex: Int = 0

    override fun setStepAt(frameRate: Int, save: Boolean)
    {
        if (save)
        {
            this.frameRate = frameRate
            analytics.trackEditorSpeed(this.frameRate)
        }
        setSpeed(this.frameRate)

    }

    override fun setSpeed(i: Int)
    {
        val frameDelay = computeFrameDelay(i)
        view.setFrameRate(frameDelay)
    }

    // Maps a speed index to a frame delay in ms; 4 and any index outside 0..8 fall to 200. Video
    // moments play at half the delay, so index 2 gives 500 ms for photos and 250 ms for video.
    private fun computeFrameDelay(i: Int): Int
    {
        var frameDelay = 200
        when (i)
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

    override fun getFrameIndex(): Int
    {
        return frameRate
    }

    // True whenever the speed differs from the default index 4.
    override fun isMuted(): Boolean
    {
        return frameRate != 4
    }

    private var trimIndex: Int = 0


    override fun setBrightness(i: Int)
    {
        view.setCurrentFrame(i)
    }

    override fun setFrame(p1: Int, save: Boolean)
    {
        if (save)
        {
            trimIndex = p1
            analytics.trackDirection(trimIndex)

        }
        setBrightness(trimIndex)
    }


    override fun isLooping(): Boolean
    {
        // True whenever trimIndex differs from 0.
        return trimIndex != 0
    }

    override fun getMode(): Int
    {
        return trimIndex
    }

    override fun getDimensions(): Pair<Int, Int>
    {
        return range
    }

    override fun isReady(): Boolean
    {
        // True only when the range differs from the full 0..minFrames and its end is not 1, so the
        // initial Pair(0, 1) does not count as a chosen range.
        return (range.first != 0 || range.second != minFrames) && range.second != 1
    }

    override fun setCropRange(i: Int, i1: Int)
    {
        range = Pair(i, i1)
        view.setRange(range.first, range.second)
    }

    var minFrames: Int = 2

    // Never reports fewer than two frames
    override fun getTotalFrames(): Int
    {
        // Values below 2 are raised to 2, including the 2 kept before a moment loads.
        if (minFrames < 2)
            return 2
        return minFrames
    }

    override fun setFrameRange(i: Int, i1: Int)
    {
        range = Pair(i, i1)
        view.setRange(range.first, range.second)
    }


    // Defaults to the first filter entry; elementAt throws if the pack is empty.
    private var filter: Map.Entry<String, ColorMatrix> = get().filters().filtersPack.entries.elementAt(0)

    override fun selectFilter(filter: Map.Entry<String, ColorMatrix>)
    {
        view.applyFilter(filter)
    }

    override fun applyFilterEntry(filter: Map.Entry<String, ColorMatrix>, save: Boolean)
    {
        if (save)
        {
            this.filter = filter
            get().analytics.trackFilter(filter.key)
        }
        selectFilter(this.filter)
    }


    override fun isCropped(): Boolean
    {
        // True for any filter except the one keyed "None".
        return filter.key != "None"
    }

    override fun getFilter(): Map.Entry<String, ColorMatrix>
    {
        return filter
    }


    // Defaults to the first entry of mediaPack.
    var music = get().musicPlayer.allItems[0]

    override fun setFilter(music: NamedOption)
    {
        // Non-premium users get the premium prompt for any option other than NoneOption.
        if (!get().subscriptionManager.isPremium() && music !is NoneOption)
            setLoading(true)
        else
            setLoading(false)
        // indexOf returns -1 when the option is not in mediaPack, and that value is passed on to
        // select.
        val indexOf = get().musicPlayer.allItems.indexOf(music)
        get().musicPlayer.selectItem(indexOf)
    }

    override fun applyFilterOption(music: NamedOption, save: Boolean)
    {
        // Only premium users keep the new option; for others the tracked name is the option
        // already kept.
        if (save && get().subscriptionManager.isPremium())
        {
            this.music = music
        }
        if (save)
            get().analytics.trackPurchase(this.music.name)
        setFilter(this.music)
    }

    override fun isTransparent(): Boolean
    {
        return music !is NoneOption
    }

    override fun setContrast(j: Float)
    {
        brightness = j
        // The view gets contrast as an offset from 51 and brightness as (brightness + 6) / 10, so
        // the defaults 51 and 4f give 0 and 1.0.
        view.setValueAt((contrast - 51), ((brightness + 6) / 10f))
    }

    override fun setRotation(k: Int)
    {
        contrast = k
        view.setValueAt((contrast - 51), ((brightness + 6) / 10f))
    }

    private var contrast: Int = 51

    private var brightness: Float = 4f

    // With save false, j and k are ignored and the last saved pair is restored, which reverts an
    // unsaved preview.
    override fun applyContrast(j: Float, k: Int, save: Boolean)
    {
        if (save)
        {
            brightness = j
            contrast = k
            savedContrast = contrast
            savedBrightness = brightness
            get().analytics.trackContrast(((brightness + 6) / 10f), contrast - 51)
        } else
        {
            brightness = savedBrightness
            contrast = savedContrast
        }
        // Each setter pushes both values to the view; the second call carries both final values.
        setRotation(contrast)
        setContrast(brightness)
    }



    override fun isReversed(): Boolean
    {
        // True when either contrast or brightness differs from its default of 51 or 4f.
        return contrast != 51 || brightness != 4f
    }

    override fun getBrightness(): Int
    {
        return contrast
    }

    override fun getContrast(): Float
    {
        return brightness
    }

    override fun setFileName(source: String)
    {
        view.showSettings(source)
    }

    fun setLoading(save: Boolean)
    {
        view.setPlaying(save)
    }

    override fun setOpacity(i: Int)
    {
        // Only premium users can change this value.
        if (get().subscriptionManager.isPremium())
        {
            view.setFrameCount(i)
        }
    }

    override fun setDirty(save: Boolean)
    {
        view.setSaveEnabled(save)
    }


    override fun isBounce(): Boolean
    {
        return view.getMotionItems().isNotEmpty()
    }

    override fun getSpeed(): Int
    {
        val entities = view.getTextsView().entities
        if (entities.isNotEmpty())
        {
            // The cast throws ClassCastException if the first entity is not a TextEntity.
            val entity = view.getTextsView().entities[0] as TextEntity
            get().styles.colors.values.forEachIndexed { index, value -> if (value.argb == entity.layer.font.id) return index }
        }
        return 0
    }

    override fun getStart(): Int
    {
        val entities = view.getTextsView().entities
        if (entities.isNotEmpty())
        {
            val entity = view.getTextsView().entities[0] as TextEntity
            // Alpha of the first text entity, or 255 when there is no text.
            return entity.alpha
        }
        return 255
    }

    override fun getEnd(): Int
    {
        val entities = view.getTextsView().entities
        if (entities.isNotEmpty())
        {
            val entity = view.getTextsView().entities[0] as TextEntity
            get().styles.fonts.values.forEachIndexed { index, l -> if (l.name == entity.layer.font.name) return index }
        }
        return fontIndex
    }


    override fun reset()
    {
        view.finish2()
    }

    override fun cancel()
    {
        completionListener?.onDone()
    }

    override fun setLooping(save: Boolean)
    {
        view.setSaveRequested(save)
    }

    override fun hasChanges(): Boolean
    {
        return view.getStickerItems().isNotEmpty()
    }



    override fun applyFont(font: FilterOption)
    {
        view.finish2()
        view.setFont(font)

    }

    override fun setScale(i: Int)
    {
        view.finish2()
        view.setTextSize(i)
    }

    override fun applyEffect(color: Preset)
    {
        view.finish2()
        view.setTextColor(color)
    }

    override fun prepare()
    {
        trackExport(false)
        // With no music the view asks for GIF or video; with music a video is saved.
        if (music is NoneOption)
        {
            view.setLoading(false)
        } else
        {
            setDescriptionVideo(false)
        }
    }

    override fun applyChanges()
    {
        trackExport(true)
        setDescriptionVideo(true)
    }

    // exportCallback.gif follows save, not the format: true marks a share request and false a save
    // request, and onEncoded picks how to hand over the file from it.
    override fun setGridEnabled(save: Boolean)
    {
        exportCallback.gif = save
        exportCallback.format = "GIF"
        if (save)
        {
            shareRequested = true
        } else
        {
            saveRequested = true
        }

        // job is assigned only once this coroutine runs, so until then discardChanges sees the
        // previous job or null.
        GlobalScope.launch(Dispatchers.Main)
        {
            val filepath = view.getGifView().getFrames()

            job = exporter.encodeGif(
                    filepath,
                    size,
                    computeFrameDelay(frameRate),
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


    override fun setDescriptionVideo(save: Boolean)
    {
        exportCallback.gif = save
        exportCallback.format = "Video"
        if (save)
        {
            shareRequested = true
        } else
        {
            saveRequested = true
        }

        GlobalScope.launch(Dispatchers.Main)
        {
            val filepath = view.getGifView().getFrames()

            job = exporter.encodeVideo(
                    filepath,
                    size,
                    computeFrameDelay(frameRate),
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

    override fun discardChanges()
    {
        // Cancellation is tracked only for a job still active; a share request takes precedence
        // over a save request, and both flags are then cleared.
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

    var saveRequested = false

    var shareRequested = false

    private val exportCallback = object : MomentoRepository.EncodeListener
    {
        override fun onProgress(progress: Int, size: Int)
        {
            progressListener?.onSharing(true, gif)
            progressListener?.onProgress(progress, size, gif)
        }

        @Throws(JSONException::class)
        override fun onEncoded(file: File)
        {
            progressListener?.onLoading(false)
            progressListener?.onSharing(false, gif)
            exporter.scanFile(file)

            if (gif)
            {
                shareRequested = false
                // While an ad is open, handing over the file is held back until onAdClosed, which
                // reads the stored file.
                if (!adShowing)
                    saveFileFrom(file)
            } else
            {
                saveRequested = false
                if (!adShowing)
                    shareFileFrom(file)
            }
            // Stored after the hand-over check so that onAdClosed can deliver a file held back by
            // an open ad.
            this.file = file
            analytics.trackShareDone(gif, format)
        }

        override fun onStart(size: Int)
        {
            // Cleared at start so onAdClosed never hands over the file of an earlier export.
            file = null
            progressListener?.onLoading(true)
            progressListener?.onSharing(true, gif)
            progressListener?.onProgress(0, size, gif)
        }

        override fun onCancelled()
        {
            progressListener?.onLoading(false)
            progressListener?.onSharing(false, gif)
            if (gif)
            {
                shareRequested = false
            } else
            {
                saveRequested = false
            }
            discardChanges()
        }

        override fun onError(className: String, functionName: String, e: Throwable)
        {
            progressListener?.onLoading(false)
            progressListener?.onSharing(false, gif)
            if (gif)
            {
                shareRequested = false
            } else
            {
                saveRequested = false
            }
            analytics.recordError(className, functionName, e)
        }

        var gif = false
        var format: String = ""
        var file: File? = null
    }

    var adShowing = false

    private val adCallback = object : AdListener()
    {
        override fun onAdLoaded()
        {
            get().analytics.trackAdLoaded()
        }

        override fun onAdFailedToLoad(i: Int)
        {
            get().analytics.recordError("AdsInteractor", "onAdFailedToLoad", Exception("Ad failed to load with error $i"))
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

        override fun onAdClosed()
        {
            get().interstitialAds.load()
            get().analytics.trackAdClosed()
            adShowing = false
            // Delivers the file that onEncoded held back while the ad was open.
            if (exportCallback.file != null && !shareRequested && !saveRequested)
                if (exportCallback.gif)
                {
                    saveFileFrom(exportCallback.file!!)
                } else
                {
                    shareFileFrom(exportCallback.file!!)
                }
        }
    }

    var job: Job? = null

    private fun saveFileFrom(file: File)
    {
        view.shareFile(file)
        analytics.trackFileShared()
    }

    private fun shareFileFrom(file: File)
    {
        view.showMessage(file)
    }

    private fun trackExport(save: Boolean)
    {
        // Video moments count their frame keys and others count their images; a loaded moment with
        // at least one image is required.
        val shots: Int = if (moment is VideoMoment)
        {
            (moment as VideoMoment).framesKeys.size
        } else
        {
            moment!!.images.size
        }

        val format = if (moment is VideoMoment) "Video" else "Photos"
        analytics.trackMomentSaved(save, moment!!.images[0].dateTaken, shots, format)
    }

    override fun setSaveEnabled(): Boolean
    {
        return saveRequested
    }

    override fun setShareEnabled(): Boolean
    {
        return shareRequested
    }


    override fun getSettings(): MediaSet?
    {
        return moment
    }

    private var savedContrast: Int = 51

    private var savedBrightness: Float = 4f

    @SuppressLint("CheckResult")
    override fun setCanvasSize(size: Size)
    {
        this.size = size
    }

    var range = Pair(0, 1)

    var size: Size = Size(0, 0)
}
