/*
 * Turns a list of cached images into an MP4 on a background coroutine. createJob reports the
 * start, runs encode, then reports done, cancelled or failed on the main thread, and deletes the
 * file unless the run succeeds. encode loads each source, scales it and overlays it, converts it
 * to NV12 in toYuv and feeds it to the encoder through queue, while drain moves encoded output
 * into the muxer. drain adds the video track, and the audio track from openAudio, when the encoder
 * first reports its format, and only then starts the muxer; copyAudio runs last. The track indices
 * and the started and ended flags are never reset, so they serve a single run.
 */
package com.welralia.momento.wrapper.video

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.glide.GlideRequest
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.NamedOption
import com.welralia.momento.model.UriOption
import com.welralia.momento.model.ValueOption
import com.welralia.momento.repository.MomentoRepository
import java.io.File
import java.nio.ByteBuffer
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Encodes the frames, each shown for 1 / frameRate seconds, as H.264 in an MP4 file, with the music
 * track copied beside them up to the video's end. The listener hears from the UI thread.
 */
class VideoEncoder(
    private val width: Int,
    private val height: Int,
    private val bitRate: Int,
    private val frameRate: Int,
    private val sources: List<CacheKey>,
    private val file: File,
    private val audio: NamedOption?,
    private val listener: MomentoRepository.EncodeListener?,
    private val request: GlideRequest<Bitmap>,
    private val under: Bitmap?,
    private val over: Bitmap?
) {
    lateinit var job: Job

    private val repository = Injector.get().repository
    /**
     * Shared by drain and copyAudio; the two never overlap, because copyAudio starts only after
     * the final drain.
     */
    private val info = MediaCodec.BufferInfo()
    /**
     * Muxer track indices stay -1 until drain adds them; audioSource is the extractor track that
     * openAudio picks.
     */
    private var videoTrack = -1
    private var audioTrack = -1
    private var audioSource = -1
    /**
     * muxerStarted guards sample writes and stop. ended is set by the output buffer that carries
     * the end-of-stream flag, and after that every drain loop exits at once.
     */
    private var muxerStarted = false
    private var ended = false

    /**
     * Listener calls switch to the main thread. On cancellation the partial file is deleted and
     * onCancelled runs inside NonCancellable, because withContext in a cancelled coroutine would
     * otherwise throw before the call. Any other exception also deletes the file and goes to
     * onError.
     */
    fun createJob(): Job = GlobalScope.launch(Dispatchers.IO) {
        try {
            withContext(Dispatchers.Main) { listener?.onStart(sources.size) }
            encode()
            withContext(Dispatchers.Main) { listener?.onEncoded(file) }
        } catch (e: CancellationException) {
            file.delete()
            withContext(NonCancellable + Dispatchers.Main) { listener?.onCancelled() }
        } catch (e: Exception) {
            file.delete()
            withContext(Dispatchers.Main) { listener?.onError(VideoEncoder::class.java.name, "encode", e) }
        }
    }

    private suspend fun encode() {
        val format = MediaFormat.createVideoFormat(MIME, width, height)
        // The semi-planar format matches the NV12 layout that toYuv writes; an I-frame interval of
        // 1 asks for a key frame every second.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        val codec = MediaCodec.createEncoderByType(MIME)
        val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val extractor = openAudio()
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            // One frame buffer, reused for every frame: a full-size Y plane plus a half-size
            // interleaved UV plane. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
            val yuv = ByteArray(width * height * 3 / 2)
            for ((index, source) in sources.withIndex()) {
                // Checked before each frame, so a cancel stops encoding between frames with a
                // CancellationException.
                coroutineContext.ensureActive()
                toYuv(frame(source), yuv)
                // Timestamps are in microseconds: frame 3 at 30 fps gets 3 * 1000000 / 30 =
                // 100000.
                queue(codec, muxer, extractor, yuv, yuv.size, index * 1000000L / frameRate, 0)
                withContext(Dispatchers.Main) { listener?.onProgress(index, sources.size) }
            }
            // An empty buffer carrying the end-of-stream flag, stamped just after the last frame;
            // the final drain then waits until the encoder returns that flag. For 90 frames at 30
            // fps the video ends at 3000000 µs, which is also the audio cut-off.
            queue(codec, muxer, extractor, yuv, 0, sources.size * 1000000L / frameRate, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            drain(codec, muxer, extractor, true)
            if (extractor != null) copyAudio(extractor, muxer, sources.size * 1000000L / frameRate)
        } finally {
            codec.release()
            // MediaMuxer.stop is only valid after start, hence the flag.
            if (muxerStarted) muxer.stop()
            muxer.release()
            extractor?.release()
        }
    }

    private fun frame(source: CacheKey): Bitmap {
        // Blocks on the Glide future inside this IO coroutine; a failed load throws and ends the
        // job through onError.
        val loaded = request.load(source.key()).submit().get()
        // Scaled only when the size differs, so toYuv can read exactly width x height pixels.
        val scaled = if (loaded.width != width || loaded.height != height) Bitmap.createScaledBitmap(loaded, width, height, true) else loaded
        // The scaled frame goes through overlayBitmap with under, and that result goes through it
        // again with over.
        return repository.overlayBitmap(repository.overlayBitmap(scaled, under), over)
    }

    /** ARGB to NV12: the Y plane, then interleaved U and V at half size. */
    private fun toYuv(frame: Bitmap, yuv: ByteArray) {
        val argb = IntArray(width * height)
        frame.getPixels(argb, 0, width, 0, 0, width, height)
        // The UV plane starts right after the Y plane.
        var uv = width * height
        for (j in 0 until height) {
            for (i in 0 until width) {
                val c = argb[j * width + i]
                val r = Color.red(c)
                val g = Color.green(c)
                val b = Color.blue(c)
                // Integer BT.601 limited range, with alpha dropped: white gives ((220 * 255 + 128)
                // shr 8) + 16 = 235, and black gives 16.
                yuv[j * width + i] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
                // One U,V pair for each 2x2 block, taken from its top-left pixel; white and black
                // both give U = V = 128.
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[uv++] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
                    yuv[uv++] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
                }
            }
        }
    }

    /**
     * Waits for a free input buffer and drains output between tries, so encoded data keeps leaving
     * the codec. A size of 0 queues only the flags.
     */
    private fun queue(codec: MediaCodec, muxer: MediaMuxer, extractor: MediaExtractor?, data: ByteArray, size: Int, timeUs: Long, flags: Int) {
        while (true) {
            val index = codec.dequeueInputBuffer(TIMEOUT_US)
            if (index >= 0) {
                codec.getInputBuffer(index)!!.run {
                    clear()
                    put(data, 0, size)
                }
                codec.queueInputBuffer(index, 0, size, timeUs, flags)
                drain(codec, muxer, extractor, false)
                return
            }
            drain(codec, muxer, extractor, false)
        }
    }

    private fun drain(codec: MediaCodec, muxer: MediaMuxer, extractor: MediaExtractor?, endOfStream: Boolean) {
        while (!ended) {
            val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            // With endOfStream false, this returns as soon as no output is ready; with true, it
            // keeps polling until the end-of-stream buffer arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) return
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Every track joins before the muxer starts.
                videoTrack = muxer.addTrack(codec.outputFormat)
                if (extractor != null) audioTrack = muxer.addTrack(extractor.getTrackFormat(audioSource))
                muxer.start()
                muxerStarted = true
            } else if (index >= 0) {
                val data = codec.getOutputBuffer(index)!!
                // Codec-config output holds no frame, so its size is zeroed and nothing is written
                // for it.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) info.size = 0
                // Output that arrives before the muxer starts is dropped.
                if (info.size > 0 && muxerStarted) muxer.writeSampleData(videoTrack, data, info)
                codec.releaseOutputBuffer(index, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) ended = true
            }
        }
    }

    /** The chosen music's first audio track, selected, or null without music. */
    private fun openAudio(): MediaExtractor? {
        val extractor = MediaExtractor()
        when (audio) {
            is ValueOption -> repository.context.resources.openRawResourceFd(audio.value).use {
                extractor.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            is UriOption -> extractor.setDataSource(repository.context, audio.uri, null)
            else -> return null
        }
        // Picks the first track whose MIME type starts with audio/; without one, the extractor is
        // released and the video has no sound.
        val track = (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
        }
        if (track == null) {
            extractor.release()
            return null
        }
        // Kept for drain, which adds this track's format to the muxer.
        audioSource = track
        extractor.selectTrack(track)
        return extractor
    }

    private fun copyAudio(extractor: MediaExtractor, muxer: MediaMuxer, endUs: Long) {
        // Holds one sample at a time, up to 1 shl 20 = 1048576 bytes.
        val buffer = ByteBuffer.allocate(1 shl 20)
        while (true) {
            info.size = extractor.readSampleData(buffer, 0)
            // Stops at the end of the audio, where readSampleData returns -1, or at the first
            // sample past the video's end, so longer music is cut and shorter music is not looped.
            if (info.size < 0 || extractor.sampleTime > endUs) return
            info.offset = 0
            info.presentationTimeUs = extractor.sampleTime
            info.flags = extractor.sampleFlags
            muxer.writeSampleData(audioTrack, buffer, info)
            extractor.advance()
        }
    }

    companion object {
        private const val MIME = "video/avc"
        /**
         * Each dequeue waits up to 10000 µs, which is 10 ms per poll.
         */
        private const val TIMEOUT_US = 10000L
    }
}
