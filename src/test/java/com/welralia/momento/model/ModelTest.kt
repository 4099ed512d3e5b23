/*
 * Checks the value behaviour of the model types: a Parcel round trip, FrameKey's key text, and how
 * moments get their date and cache keys. image() builds a fixed JPEG row in which only uri and
 * dateTaken vary.
 */
package com.welralia.momento.model

import android.os.Parcel
import com.bumptech.glide.signature.ObjectKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelTest {

    private fun image(uri: String, dateTaken: Long) = MediaStoreData(
            7, uri, "image/jpeg", 100, 90, MediaStoreData.MediaType.IMAGE, dateTaken, 0, "640x480", "/sdcard/$uri.jpg")

    @Test
    fun mediaStoreDataSurvivesAParcelAndKeysByUri() {
        val data = image("content://media/1", 1234)
        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        // Rewinds so that createFromParcel reads the bytes just written, from the start.
        parcel.setDataPosition(0)

        val copy = MediaStoreData.CREATOR.createFromParcel(parcel)

        assertEquals(data, copy)
        assertEquals("content://media/1", copy.key())
    }

    @Test
    fun frameKeyNamesIndexPathAndSize() {
        val key = FrameKey("/a/b.mp4", 3, ObjectKey("x"), 320, 240)

        // Slashes in the path become underscores, so /a/b.mp4 appears as _a_b.mp4 between index 3
        // and size 320:240.
        assertEquals("frameIndex:3:_a_b.mp4:320:240", key.key())
    }

    @Test
    fun momentTakesItsDateFromTheFirstImageAndVideoMomentKeysByFrames() {
        val set = MediaSet("k", listOf(image("a", 5), image("b", 9)))
        assertEquals(5, set.dateTaken)
        assertEquals(listOf("a", "b"), set.getCacheKeys().map { it.key() })
        // An empty moment has no first image and reports 0.
        assertEquals(0, MediaSet("e", emptyList()).dateTaken)

        val video = image("v", 11)
        val frame = FrameKey("/v.mp4", 0, ObjectKey("v"), 10, 10)
        val moment = VideoMoment("v", video, VideoMetadata(), mapOf(0 to frame))
        assertEquals(11, moment.dateTaken)
        // A video moment's cache keys come from its frame map, not from the video item.
        assertEquals(listOf(frame.key()), moment.getCacheKeys().map { it.key() })
    }
}
