/*
 * Loads device media and saved moments, sends purchase receipts for verification, and renders
 * frame sequences into MP4 or GIF files in a Momento folder on external storage. loadAssets and
 * loadMoments fill the assets and moments fields. findMoment and saveMoment read moments, so until
 * loadMoments has run they return null or do nothing. Both encoders fetch every frame through one
 * Glide bitmap request sized to the given bounds, and they size their output from the first frame.
 * The GIF path layers under, then over, onto each frame with overlayBitmap, applies addWatermark,
 * and reports start, progress, cancellation, result or error to an EncodeListener on the main
 * thread.
 */
package com.welralia.momento.repository

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.util.Size
import com.android.billingclient.api.Purchase
import com.bumptech.glide.request.RequestOptions
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.glide.GlideApp
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.model.NamedOption
import com.welralia.momento.model.NoneOption
import com.welralia.momento.model.SignedData
import com.welralia.momento.model.UserRecord
import com.welralia.momento.network.ApiClient
import com.welralia.momento.network.ReceiptApi
import com.welralia.momento.storage.MediaScanner
import com.welralia.momento.storage.MomentCache
import com.welralia.momento.wrapper.video.VideoEncoder
import com.waynejo.androidndkgif.GifEncoder
import okhttp3.ResponseBody
import retrofit2.Callback
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

class MomentoRepository(val context: Context) {

    private var api = ApiClient.getOrCreateRetrofit().create(ReceiptApi::class.java)

    /**
     * Set only by loadAssets; because it is lateinit, reading it before that call throws.
     */
    lateinit var assets: List<MediaStoreData>
    /**
     * Keyed by each MediaSet's key; loadMoments fills it and saveMoment adds or replaces entries
     * in place.
     */
    lateinit var moments: MutableMap<String, MediaSet>

    private var store: MomentCache = Injector.get().momentCache

    /**
     * Holds the encoder from the latest encodeVideo call; each call replaces it, and reading it
     * before the first call throws.
     */
    lateinit var encoder: VideoEncoder

    /**
     * Scans on the Default dispatcher, caches the list in assets and returns that same list.
     */
    suspend fun loadAssets(): List<MediaStoreData> {
        return withContext(Dispatchers.Default) {
            assets = MediaScanner(context).listMedia()
            assets
        }
    }

    /**
     * Keeps a mutable copy of the scan result so that saveMoment can later add or replace entries.
     */
    suspend fun loadMoments(): Map<String, MediaSet> {
        return withContext(Dispatchers.Default) {
            moments = MediaScanner(context).scanAll().toMutableMap()
            moments
        }
    }

    /**
     * Fills a UserRecord with two values from the purchase as signed data, the subscription
     * manager's user id and one more purchase value, then enqueues the call so the callback gets
     * the response asynchronously.
     */
    fun submitPurchase(purchase: Purchase, callback: Callback<ResponseBody>) {
        val record = UserRecord()
        record.setReceipt(SignedData(purchase.c(), purchase.d()))
        record.setUuid(Injector.get().subscriptionManager.userId())
        record.setIdentifier(purchase.a())

        api.verifyReceipt(record).enqueue(callback)
    }

    /**
     * Returns null both when loadMoments has not run yet and when the key is absent.
     */
    fun findMoment(momentKey: String): MediaSet? {
        if (this::moments.isInitialized) {
            if (moments.containsKey(momentKey)) {
                return moments[momentKey]!!
            }
        }

        return null
    }

    /**
     * Before loadMoments has run this does nothing: the moment is neither cached nor stored.
     * Otherwise it stamps the current time, replaces any entry with the same key and persists the
     * moment through store.
     */
    fun saveMoment(moment: MediaSet) {
        if (this::moments.isInitialized) {
            moment.dateTaken = Date().time
            moments[moment.key] = moment

            store.save(moment)
        }
    }

    /**
     * Adds the file to the media index; the scan result is ignored through NoOpScanListener.
     */
    fun scanFile(file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.toString()), null, NoOpScanListener)
    }

    /**
     * With a null over, returns lower itself rather than a copy. Otherwise it draws into a new
     * bitmap that has lower's size and config, so the result always matches lower's dimensions.
     */
    fun overlayBitmap(
            lower: Bitmap,
            over: Bitmap?
    ): Bitmap {
        val bmOverlay: Bitmap

        if (over != null) {
            bmOverlay = Bitmap.createBitmap(lower.width, lower.height, lower.config)
            val canvas = Canvas(bmOverlay)
            val paint = Paint()

            val matrix = Matrix()

            // Stretches over to exactly lower's size without filtering, so an overlay with another
            // aspect ratio is distorted rather than cropped.
            val scaledUpper = Bitmap.createScaledBitmap(over, lower.width, lower.height, false)

            canvas.drawBitmap(lower, matrix, null)

            val dx = lower.width / 2f - scaledUpper.width / 2
            val dy = scaledUpper.height / 2f - scaledUpper.height / 2

            canvas.drawBitmap(scaledUpper, dx, dy, paint)

            return bmOverlay
        } else {
            return lower
        }
    }

    /**
     * Premium users get source back unchanged; everyone else gets a new ARGB_8888 copy with the
     * watermark drawn on it.
     */
    fun addWatermark(res: Resources, source: Bitmap): Bitmap {
        if (Injector.get().subscriptionManager.isPremium()) {
            return source
        }

        val dest = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val cs = Canvas(dest)
        val tPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

        cs.drawBitmap(source, 0f, 0f, tPaint)

        val watermark = BitmapFactory.decodeResource(res, R.drawable.watermark)
        val matrix = Matrix()

        // The watermark is scaled to 35% of the source width; for example, a 1000 px source and a
        // 200 px wide watermark give a scale of 1.75, so it is drawn 350 px wide.
        val scale = ((source.width * 0.35) / watermark.width.toFloat()).toFloat()
        matrix.postScale(scale, scale)

        val tempRectF = RectF(0f, 0f, watermark.width.toFloat(), watermark.height.toFloat())
        matrix.mapRect(tempRectF)

        // Moves the scaled watermark down until its bottom edge meets the bottom of dest; the x
        // term evaluates to 0, so it stays on the left edge.
        matrix.postTranslate(0f - (source.width.toFloat() - source.width.toFloat()), source.height.toFloat() - tempRectF.height())

        cs.drawBitmap(watermark, matrix, tPaint)

        return dest
    }

    /**
     * Runs on the injected IO context and returns the Job stored on the encoder, or null when
     * there are no sources. Frame loading blocks this thread through Glide's submit().get().
     */
    suspend fun encodeVideo(
            sources: List<CacheKey>,
            bounds: Size,
            frameDelay: Int,
            audio: NamedOption?,
            under: Bitmap?,
            over: Bitmap?,
            options: RequestOptions,
            listener: EncodeListener?
    ): Job? = withContext(Injector.get().coroutineContexts.io()) {
        // An empty list is reported to the listener on the main thread, and no file or encoder is
        // created.
        if (sources.isEmpty()) {
            withContext(Dispatchers.Main) {
                listener?.onError(MomentoRepository::class.java.name, "exprEncodeVideo", Exception("No sources available yet"))
            }

            return@withContext null
        }

        val baseDir = Environment.getExternalStorageDirectory()

        val momentoDir = File(baseDir, "Momento")
        if (!momentoDir.exists()) {
            momentoDir.mkdirs()
        }

        // The name uses milliseconds since boot, so repeated calls within one boot produce
        // different files.
        val timestamp = SystemClock.uptimeMillis()
        val momentoFile = File(momentoDir, "Momento_$timestamp.mp4")

        val requestManager = GlideApp.with(context)

        val request = requestManager
                .asBitmap()
                .apply(options)
                .override(bounds.width, bounds.height)

        val firstFrame = request.load(sources[0].key()).submit().get()

        val mediaSources = sources.toMutableList()

        // A delay of 0 is taken as 5 fps; a delay of 100 ms gives
        // 1000 / 100 = 10 fps.
        val framesPerSecond = if (frameDelay == 0) {
            5f
        } else {
            1000f / frameDelay.toFloat()
        }

        // Repeat the frames until the video lasts at least 3 seconds, or 15 seconds with audio
        if (audio == null || audio is NoneOption) {
            // The list grows by whole copies of sources. For example, 4 sources at 10 fps grow to
            // 8, 12 and so on up to 32 frames, because 32 / 10 = 3.2 is the first length that is
            // not below 3.
            while (true) {
                if (mediaSources.size / framesPerSecond < 3) {
                    mediaSources.addAll(sources)
                } else {
                    break
                }
            }
        } else {
            while (true) {
                if (mediaSources.size / framesPerSecond < 15) {
                    mediaSources.addAll(sources)
                } else {
                    break
                }
            }
        }

        // Video dimensions are rounded down to multiples of 16
        var height = firstFrame.height
        // For example, a height of 1080 steps down to 1072, while 1920 stays as it is.
        while (height % 16 != 0) {
            height--
        }

        var width = firstFrame.width
        while (width % 16 != 0) {
            width--
        }

        val frameRate: Int
        // Delays over 1000 ms give a rate below 1 that truncates to 0; frameRate is kept at least
        // 1. For example, 2000 ms gives 0.5, so frameRate is 1.
        if (framesPerSecond.toInt() > 0) {
            frameRate = framesPerSecond.toInt()
        } else {
            frameRate = 1
        }

        // The encoder receives the repeated frame list and the Glide request, so it loads the
        // frames itself; under and over are passed along unchanged.
        encoder = VideoEncoder(width, height, 20000000, frameRate, mediaSources, momentoFile, audio, listener, request, under, over)
        encoder.job = encoder.createJob()

        return@withContext encoder.job
    }

    suspend fun encodeGif(
            sources: List<CacheKey>,
            bounds: Size,
            delay: Int,
            under: Bitmap?,
            over: Bitmap?,
            options: RequestOptions,
            listener: EncodeListener?
    ): Job {
        // Launched in GlobalScope, so the Job returns immediately and lives on until it finishes
        // or the caller cancels it.
        return GlobalScope.launch(Injector.get().coroutineContexts.io()) {
            if (sources.isEmpty()) {
                withContext(Dispatchers.Main) {
                    listener?.onError(MomentoRepository::class.java.name, "encodeGif", Exception("No sources available yet"))
                }

                return@launch
            }

            val baseDir = Environment.getExternalStorageDirectory()

            val momentoDir = File(baseDir, "Momento")
            if (!momentoDir.exists()) {
                momentoDir.mkdirs()
            }

            val timestamp = SystemClock.uptimeMillis()
            val momentoFile = File(momentoDir, "Momento_$timestamp.gif")

            // The size reported here is the number of frames that will be written.
            withContext(Dispatchers.Main) {
                listener?.onStart(sources.size)
            }

            val requestManager = GlideApp.with(context)

            val request = requestManager
                    .asBitmap()
                    .apply(options)
                    .override(bounds.width, bounds.height)

            val firstFrame = request.load(sources[0].key()).submit().get()

            val sourceWidth = firstFrame.width
            val sourceHeight = firstFrame.height

            val gifEncoder = GifEncoder()
            // The GIF takes the first frame's size, which is why later frames of other sizes are
            // rescaled below.
            gifEncoder.init(sourceWidth, sourceHeight, momentoFile.toString(), GifEncoder.EncodingType.ENCODING_TYPE_NORMAL_LOW_MEMORY)

            try {
                for ((index, source) in sources.withIndex()) {
                    // Checked before each frame, so cancellation takes effect between frames, not
                    // in the middle of one.
                    if (isActive) {
                        val bitmap = request.load(source.key()).submit().get()

                        if (bitmap.height != sourceHeight || bitmap.width != sourceWidth) {
                            val scaled = Bitmap.createScaledBitmap(bitmap, sourceWidth, sourceHeight, false)
                            // Layers under first, then over on top, and watermarks the composite
                            // last.
                            gifEncoder.encodeFrame(addWatermark(context.resources, overlayBitmap(overlayBitmap(scaled, under), over)), delay)
                        } else {
                            gifEncoder.encodeFrame(addWatermark(context.resources, overlayBitmap(overlayBitmap(bitmap, under), over)), delay)
                        }


                        withContext(Dispatchers.Main) {
                            // progress is the zero-based index of the frame just written.
                            listener?.onProgress(index, sources.size)
                        }
                    } else {
                        momentoFile.delete()

                        withContext(Dispatchers.Main) {
                            listener?.onCancelled()
                        }

                        return@launch
                    }
                }
            } finally {
                // The file is closed however the loop ends; a cancelled run leaves no file.
                gifEncoder.close()
                if (!isActive) momentoFile.delete()
            }

            // Reached only when the loop has written every frame; a cancelled run returns earlier.
            withContext(Dispatchers.Main) {
                listener?.onEncoded(momentoFile)
            }
        }
    }

    /**
     * All calls come on the main thread; progress is zero-based, so the last frame reports size -
     * 1.
     */
    interface EncodeListener {
        fun onStart(size: Int)

        fun onProgress(progress: Int, size: Int)

        fun onCancelled()

        @Throws(JSONException::class)
        fun onEncoded(file: File)

        fun onError(className: String, functionName: String, e: Throwable)
    }

    /**
     * Stateless, so a single instance serves every scanFile call.
     */
    private object NoOpScanListener : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {

        }
    }
}
