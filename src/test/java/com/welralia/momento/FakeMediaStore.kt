/*
 * Tests install it under the media authority, add rows with addImage and addVideo, then let the
 * app query. query picks a table from the URI text and answers with a cursor whose columns follow
 * the projection; selection and sort order are ignored, so rows come back in the order they were
 * added. The row lists are public and read on every query, so a test can edit them and the next
 * load sees the change. insert, delete and update change nothing.
 */
package com.welralia.momento

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The host's MediaStore for tests: images and videos as rows by column name, each image backed by
 * a real JPEG file that openFile serves.
 */
class FakeMediaStore : ContentProvider() {
    val images = mutableListOf<Map<String, Any?>>()
    val videos = mutableListOf<Map<String, Any?>>()

    /**
     * DATE_MODIFIED is stored in seconds, so a dateTaken of 30_000 ms becomes 30; the file is
     * named after the id, e.g. IMG_2.jpg.
     */
    fun addImage(dir: File, id: Long, dateTaken: Long, width: Int = 64, height: Int = 48, color: Int = 0xFF3366CC.toInt()): File {
        val file = File(dir, "IMG_$id.jpg")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        images.add(mapOf(MediaStore.Images.Media._ID to id, MediaStore.Images.Media.DATA to file.path,
                MediaStore.Images.Media.DATE_TAKEN to dateTaken, MediaStore.Images.Media.DATE_MODIFIED to dateTaken / 1000,
                MediaStore.Images.Media.MIME_TYPE to "image/jpeg", MediaStore.Images.Media.ORIENTATION to 0,
                MediaStore.Images.Media.WIDTH to width, MediaStore.Images.Media.HEIGHT to height))
        return file
    }

    /**
     * Only a row is recorded and no file is written, so the path need not exist unless something
     * opens it.
     */
    fun addVideo(path: String, id: Long, dateTaken: Long, duration: Int, resolution: String = "64x48") {
        videos.add(mapOf(MediaStore.Video.Media._ID to id, MediaStore.Video.Media.DATA to path,
                MediaStore.Video.Media.DATE_TAKEN to dateTaken, MediaStore.Video.Media.DATE_MODIFIED to dateTaken / 1000,
                MediaStore.Video.Media.MIME_TYPE to "video/mp4", MediaStore.Video.Media.DURATION to duration,
                MediaStore.Video.Media.RESOLUTION to resolution))
    }

    // Thumbnail queries find none, as for media the system has made no thumbnails of yet.
    private fun rows(uri: Uri) = if (uri.toString().contains("thumbnails")) emptyList() else if (uri.toString().contains("video")) videos else images

    /**
     * A null projection throws at the !!; for _id and "0 AS orientation" the cursor's columns are
     * _id and orientation, and each row gets its id and the text 0.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // "0 AS orientation" names a column and gives its value, as SQL would.
        val columns = projection!!.map { it.substringAfter(" AS ") }
        val cursor = MatrixCursor(columns.toTypedArray())
        for (row in rows(uri)) {
            // A column the row lacks, such as orientation on a video row, comes back null.
            cursor.addRow(projection.map { if (it.contains(" AS ")) it.substringBefore(" AS ") else row[it] })
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Serves the row whose _id as text equals the URI's last segment, so a URI ending in /5
        // serves row 5; with no match, first throws NoSuchElementException.
        val row = rows(uri).first { it[MediaStore.MediaColumns._ID].toString() == uri.lastPathSegment }
        // The file is opened read-only whatever mode was asked for.
        return ParcelFileDescriptor.open(File(row[MediaStore.MediaColumns.DATA] as String), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun onCreate() = true
    override fun getType(uri: Uri) = if (uri.toString().contains("video")) "video/mp4" else "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        /**
         * Registers a new, empty store as the "media" provider of the running test.
         */
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    }
}
