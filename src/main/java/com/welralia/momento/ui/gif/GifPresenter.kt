/*
 * Plays a MediaSet frame by frame in a view: it gets the frames ready, builds an ordered list of
 * frame positions, and steps through that list on a Debouncer timer. showMoment and
 * showMomentAnimated cancel any running load and start loadMoment. For a VideoMoment, loadMoment
 * reuses cached frames or extracts new ones, then fills sources with the moment's cache keys.
 * startPlayback turns frameRange and frameStyle into frameIndices, and each timeout calls
 * advanceFrame. frameScheduler must exist, created by setFrameDelay, attach or a show call, before
 * play or startPlayback runs.
 */
package com.welralia.momento.ui.gif

import android.graphics.Bitmap
import android.os.Process
import android.os.SystemClock
import android.util.Log
import android.util.Size
import com.bumptech.glide.signature.ObjectKey
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.FrameKey
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.VideoMoment
import com.welralia.momento.data.storage.video.FrameExtractor
import com.welralia.momento.util.Debouncer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.util.ConcurrentModificationException
import java.util.concurrent.ExecutionException

class GifPresenter(val view: GifContract.GifViewContract) : GifContract.GifPresenterContract {

    /**
     * Receives the frame count and the loaded signal from loadMoment; while null, both are
     * skipped.
     */
    private var callback: FrameCallback? = null
    private lateinit var moment: MediaSet
    private lateinit var frameScheduler: Debouncer
    private var frameStyle = 0

    /**
     * Position in frameIndices, not in sources; loadMoment resets it to 1 before playback starts.
     */
    var frameIndex = 0

    var previousIndex = 0
    private val decodeContext = Injector.get().coroutineContexts.decode()
    private var frameDelay = 200
    /**
     * Half-open range [first, second) of positions in sources; loadMoment resets it to cover every
     * key.
     */
    var frameRange = Pair(0, 0)
    /**
     * Step between positions used by the frame builders; for video, loadMetadata derives it from
     * the metadata rate.
     */
    var playbackSpeed = 1
    val frameIndices: MutableList<Int> = mutableListOf()
    /**
     * Copy of sources taken at load time; setRange checks a new end against its size.
     */
    var loadedSources: List<CacheKey> = mutableListOf()
    var sources = mutableListOf<CacheKey>()
    /**
     * framesJob covers showMomentAnimated's coroutine and job covers loadMoment's. Both start as
     * plain Jobs so cancel works before the first show.
     */
    private var framesJob: Job = Job()
    var job: Job = Job()

    override fun setFrameDelay(delay: Int) {
        frameDelay = delay
        if (!this::frameScheduler.isInitialized) {
            frameScheduler = Debouncer(view.view)
        }
        frameScheduler.setDelay(delay)
    }

    override fun attach() {
        if (!this::frameScheduler.isInitialized) {
            frameScheduler = Debouncer(view.view)
        }
    }

    override fun showMoment(moment: MediaSet, size: Size) {
        if (!this::frameScheduler.isInitialized) frameScheduler = Debouncer(view.view)
        this.moment = moment
        // Both loads are cancelled so an older load cannot overwrite sources or restart playback
        // after this one.
        job.cancel()
        framesJob.cancel()
        // The first image is shown at once, so images must not be empty here.
        view.setThumbnail(moment.images[0].uri)
        job = loadMoment(moment, size, decodeContext)
    }

    override fun showMomentAnimated(moment: MediaSet, size: Size) {
        framesJob.cancel()
        framesJob = GlobalScope.launch(Dispatchers.Main) {
            this@GifPresenter.moment = moment
            if (!this@GifPresenter::frameScheduler.isInitialized) {
                frameScheduler = Debouncer(view.view)
            }
            frameIndices.clear()
            job.cancel()
            // Video frames come from extraction, so the Glide preload is skipped.
            if (moment is VideoMoment) {
                job = loadMoment(moment, size, Injector.get().coroutineContexts.decode())
                return@launch
            }
            loadFrames(moment)
            // If a newer call cancelled this coroutine during loadFrames, no load is started.
            if (isActive) {
                job = loadMoment(moment, size, Dispatchers.Default)
            }
        }
    }

    private suspend fun loadFrames(moment: MediaSet) = withContext(Dispatchers.Main) {
        val glide = view.glide
        // Each image is fetched through Glide in order, with progress reported first.
        // submit().get() blocks, so it runs on Dispatchers.Default, and an ExecutionException is
        // logged and the loop goes on.
        moment.images.toMutableList().forEachIndexed { index, it ->
            view.updateProgress(index + 1, moment.getCacheKeys().size)
            withContext(Dispatchers.Default) {
                try {
                    glide.load(it.uri).submit().get()
                } catch (e: ExecutionException) {
                    Injector.get().analytics.logError("GifPresenter", "loadFrames", e)
                }
            }
        }
        delay(1000)
    }

    private fun loadMoment(moment: MediaSet, size: Size, context: CoroutineContext) =
        GlobalScope.launch(Dispatchers.Main) {
            view.showLoading(false)
            playbackSpeed = 1
            previousIndex = 0
            // The first advanceFrame moves this to 2 with previousIndex 1. With three or fewer
            // entries it wraps to 0 and previousIndex takes the last entry.
            frameIndex = 1
            if (moment is VideoMoment) {
                view.showLoading(true)
                loadMetadata()
                // This count comes from metadata and may be replaced by the number of extracted
                // keys below.
                callback?.onFrameCount(moment.metadata.maxFrames)
                val idealSize = computeSize(size.width)
                // A single missing frame at this size makes the whole video be extracted again.
                if (!isCached(moment, idealSize)) {
                    extractFrames(moment, idealSize, context)
                    (this@GifPresenter.moment as VideoMoment).metadata.maxFrames =
                        (this@GifPresenter.moment as VideoMoment).framesKeys.size
                }
                view.showLoading(false)
            } else {
                callback?.onFrameCount(moment.images.size)
            }
            // A cancelled load leaves sources and frameRange unchanged.
            if (isActive) {
                try {
                    sources = this@GifPresenter.moment.getCacheKeys()
                    loadedSources = sources.toMutableList()
                    frameRange = Pair(0, sources.size)
                } catch (e: ConcurrentModificationException) {
                    sources.clear()
                }
            }

            // Sent even when the load was cancelled or produced no frames.
            callback?.onFramesLoaded()
            if (sources.isNotEmpty()) startPlayback()
        }

    private suspend fun loadMetadata() {
        withContext(Dispatchers.Default) {
            // Metadata is read only when no frame count is known. Any failure keeps the old
            // metadata.
            if ((moment as VideoMoment).metadata.maxFrames < 1) {
                val extractor = FrameExtractor((moment as VideoMoment).video.pathString)
                try {
                    (moment as VideoMoment).metadata = extractor.getMetadata()
                } catch (e: Exception) {
                }
            }
            // Integer division: rate 25 gives 3 and rate 9 gives 1. A rate from -19 to -10 gives
            // 0, which the next line turns into 1.
            playbackSpeed = ((moment as VideoMoment).metadata.rate / 10) + 1
            if (playbackSpeed == 0) playbackSpeed = 1
        }
    }

    private suspend fun isCached(moment: VideoMoment, idealSize: Size) = withContext(Dispatchers.Default) {
        hasCachedFrames(
            moment,
            moment.video.pathString,
            moment.metadata.maxFrames,
            idealSize
        )
    }

    private suspend fun extractFrames(
        moment: VideoMoment,
        idealSize: Size, context: CoroutineContext
    ) {
        withContext(context) {

            // This lowers the priority of whichever thread runs this context.
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST)

            val extractor = FrameExtractor(moment.video.pathString)
            extractor.setListener(object : FrameExtractor.FrameListener {
                override fun isCancelled(): Boolean {
                    // This load's own job: a newer showMoment cancels it. On cancel, partial frame
                    // keys are dropped so an incomplete set is never played.
                    if (!this@withContext.isActive) {
                        (moment.framesKeys as MutableMap).clear()
                    }
                    return !this@withContext.isActive
                }

                // Progress is posted to Main and shown only if this moment is still the current
                // one.
                override fun onFrame(index: Int, count: Int, frame: Bitmap) {
                    GlobalScope.launch(Dispatchers.Main) {
                        if (moment == this@GifPresenter.moment) {
                            view.updateProgress(index, count)
                        }
                    }
                    // Each frame is cached on this extraction thread as it comes in, so every key is in
                    // place when extraction returns.
                    run {
                        // The key is index:path with slashes replaced by underscores:width:height.
                        // hasCachedFrames builds the same key, and both use its hashCode string as
                        // the cache name.
                        val frameKey = ObjectKey("$index:${
                        moment.video.pathString.replace(
                            "/",
                            "_"
                        )
                        }:${idealSize.width}:${idealSize.height}")
                        (moment.framesKeys as MutableMap)[index] = FrameKey(
                            moment.video.pathString,
                            index,
                            frameKey,
                            idealSize.width,
                            idealSize.height
                        )
                        moment.metadata.maxFrames = count
                        Injector.get().framesCache
                            .put(frameKey.hashCode().toString(), frame)
                        // The bitmap is recycled right after put, so it must not be touched once
                        // onFrame returns.
                        frame.recycle()
                    }
                }
            })
            (moment.framesKeys as MutableMap).clear()
            extractor.extractFrames(idealSize.width, idealSize.height)
        }
    }

    /**
     * Checks indices 0 until maxFrames and stops at the first missing frame, leaving keys only for
     * the frames before it. A maxFrames of 0 returns true with no keys. It also gives up when the
     * presenter's current job is cancelled.
     */
    private fun hasCachedFrames(
        moment: VideoMoment,
        videoPath: String,
        maxFrames: Int,
        idealSize: Size
    ): Boolean {
        (moment.framesKeys as MutableMap).clear()
        val startMs = SystemClock.uptimeMillis()
        for (i in 0 until maxFrames) {
            if (job.isCancelled) return false
            val frameKey = ObjectKey("$i:${videoPath.replace("/", "_")}:${idealSize.width}:${idealSize.height}")
            val cached = Injector.get().framesCache.contains(frameKey.hashCode().toString())
            if (!cached) {
                return false
            } else {
                (moment.framesKeys as MutableMap)[i] =
                    FrameKey(videoPath, i, frameKey, idealSize.width, idealSize.height)
            }
        }
        return true
    }

    /**
     * The resolution text is split at "x". With rotation 0 or 180 the ratio is height/width,
     * otherwise width/height. For "1920x1080" and width 480, rotation 0 gives 480x270 and rotation
     * 90 gives 480x853.
     */
    private fun computeSize(width: Int) = (moment as VideoMoment).run {
        val sizes = video.resolution.split("x")
        val srcW = sizes[0].toDouble()
        val srcH = sizes[1].toDouble()
        val ratio = if (metadata.rotation == 0) {
            srcH / srcW
        } else {
            if (metadata.rotation == 180) {
                srcH / srcW
            } else {
                srcW / srcH
            }
        }
        Size(width, (width * ratio).toInt())
    }

    override fun setCallback(callback: FrameCallback) {
        this.callback = callback
    }

    override fun setRange(start: Int, end: Int) {
        frameRange = Pair(start, end)
        // The rebuild happens only for a non-empty range whose end fits within the loaded frames.
        if (end != start) {
            if (loadedSources.size >= end) {
                //force frames rebuild with new range
                startPlayback()
            }
        }
    }

    override fun play() {
        frameScheduler.schedule()
    }

    override fun release() {
        job.cancel()
        framesJob.cancel()
        // With sources empty, any pending advanceFrame shows nothing.
        sources.clear()
        if (this::frameScheduler.isInitialized) {
            frameScheduler.cancel()
        }
    }

    override fun setFrameStyle(style: Int) {
        frameStyle = style
        // Style 0 bounces, 1 loops and 2 reverses; any other value leaves frameIndices as it was.
        when (frameStyle) {
            0 -> buildBounceFrames(playbackSpeed)
            1 -> buildLoopFrames(playbackSpeed)
            2 -> buildReverseFrames(playbackSpeed)
        }
    }

    private fun buildReverseFrames(inc: Int) {
        frameIndices.clear()
        // For range (0, 5) and step 1 this gives 4, 3, 2, 1, 0.
        for (i in frameRange.second - 1 downTo frameRange.first step inc) {
            frameIndices.add(i)
        }
    }

    private fun buildLoopFrames(inc: Int) {
        frameIndices.clear()
        for (i in frameRange.first until frameRange.second step inc) {
            frameIndices.add(i)
        }
    }

    /**
     * For range (0, 5) and step 1 this gives 0,1,2,3,4,3,2,1. The end points are not repeated, so
     * the wrap back to 0 stays smooth. With step 2 it gives 0,2,4,3,1.
     */
    private fun buildBounceFrames(inc: Int) {
        frameIndices.clear()
        if (sources.size >= 2) {
            for (i in frameRange.first until frameRange.second step inc) {
                frameIndices.add(i)
            }
            for (i in (frameRange.second - 2) downTo (frameRange.first + 1) step inc) {
                frameIndices.add(i)
            }
        } else {
            // With fewer than two sources, two entries both point at position 0.
            frameIndices.add(0)
            frameIndices.add(0)
        }
    }

    private fun startPlayback() {
        setFrameStyle(frameStyle)
        // The pending timeout is cancelled and each new timeout advances a frame. The call below
        // shows the first step at once.
        frameScheduler.run {
            cancel()
            setCallback(object : Debouncer.Callback {
                override fun onTimeout() {
                    advanceFrame()
                }
            })
        }
        advanceFrame()
    }

    private fun advanceFrame() {
        previousIndex = frameIndex
        frameIndex++

        val frames = frameIndices.toMutableList()

        // Past the end it wraps: frameIndex goes to 0 and previousIndex to the last entry, so the
        // view moves from the last frame to the first.
        if (frameIndex >= frames.size) {
            previousIndex = frames.size - 1
            if (previousIndex < 0) previousIndex = 0
            frameIndex = 0
        }

        try {
            if (sources.isNotEmpty() && frames.isNotEmpty()) {
                view.showFrame(
                    sources[frames[previousIndex]],
                    sources[frames[frameIndex]]
                )
                // The next entry is preloaded, wrapping to entry 0 from the last one.
                if (frameIndex >= frames.size - 1) {
                    view.preloadFrame(sources[frames[0]])
                } else {
                    view.preloadFrame(sources[frames[frameIndex + 1]])
                }
            }
        } catch (ignored: IndexOutOfBoundsException) {
        }
    }

    /**
     * Maps frameIndices to keys in play order and skips any position past the end of sources. An
     * index error is logged and reported, and the keys gathered so far are returned.
     */
    @Throws(JSONException::class)
    override fun getFrames(): List<CacheKey> {
        val frames = mutableListOf<CacheKey>()
        try {
            if (frameIndices.size > 0) {
                for (i in 0 until frameIndices.size) {
                    if (frameIndices.size >= i && sources.size > frameIndices[i]) {
                        val item = sources[frameIndices[i]]
                        frames.add(item)
                    }
                }
            }
            return frames
        } catch (e: IndexOutOfBoundsException) {
            Log.e("GifPresenter", e.message, e)
            Injector.get().analytics.report(
                "GifPresenter", "getStyle", RuntimeException(
                    e.message + ", sources = ${sources}, " +
                            "frameStyle = $frameIndices"
                )
            )
        }
        return frames
    }

    /**
     * onFrameCount arrives before frames are ready, and onFramesLoaded arrives once loadMoment
     * finishes.
     */
    interface FrameCallback {
        fun onFramesLoaded()
        fun onFrameCount(allFramesCount: Int)
    }

}
