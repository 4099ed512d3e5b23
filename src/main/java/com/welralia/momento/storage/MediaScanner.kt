/*
 * Scans the device's image and video collections through MediaStore and turns them into a
 * newest-first list or a map of moments. Both public entry points call queryImages and
 * queryVideos, which share queryMedia to read each cursor row into a MediaStoreData and drop rows
 * that fail its filters. scanAll then sorts the merged list, cuts it into moments with
 * groupIntoMoments, overlays moments from momentCache, removes keys that momentStorage holds, and
 * logs the counts. Every moment is keyed by the URI of its first, newest item, so a later entry
 * with the same key replaces an earlier one.
 */
package com.welralia.momento.storage

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.model.VideoMetadata
import com.welralia.momento.model.VideoMoment
import kotlin.math.abs

class MediaScanner(private val context: Context) {

    /**
     * Orders by dateTaken descending: a is placed first when its date is larger, so 2000 comes
     * before 1000 and equal dates compare as 0.
     */
    object MediaDateComparator : Comparator<MediaStoreData> {
        override fun compare(a: MediaStoreData, b: MediaStoreData): Int {
            return compareDate(a, b)
        }
        fun compareDate(a: MediaStoreData, b: MediaStoreData): Int {
            val dateA = a.dateTaken
            val dateB = b.dateTaken
            return if (dateB < dateA) -1 else if (dateB == dateA) 0 else 1
        }
    }

    /**
     * Gives the same newest-first order as MediaDateComparator; only the order of the two local
     * reads differs.
     */
    object MediaDateOrderComparator : Comparator<MediaStoreData> {
        override fun compare(a: MediaStoreData, b: MediaStoreData): Int {
            return compareDate(a, b)
        }
        fun compareDate(a: MediaStoreData, b: MediaStoreData): Int {
            val dateB = b.dateTaken
            val dateA = a.dateTaken
            return if (dateB < dateA) -1 else if (dateB == dateA) 0 else 1
        }
    }

    /**
     * Orders moment map entries by their MediaSet's dateTaken, newest first; the String key is
     * ignored.
     */
    object MomentTimeComparator : Comparator<Pair<String, MediaSet>> {
        override fun compare(a: Pair<String, MediaSet>, b: Pair<String, MediaSet>): Int {
            return compareMomentTime(a, b)
        }
        fun compareMomentTime(a: Pair<String, MediaSet>, b: Pair<String, MediaSet>): Int {
            val dateB = b.second.dateTaken
            val dateA = a.second.dateTaken
            return if (dateB < dateA) -1 else if (dateB == dateA) 0 else 1
        }
    }

    /**
     * The merged list must be sorted newest first before grouping, because groupIntoMoments
     * compares each image only with the one before it.
     */
    suspend fun scanAll(): Map<String, MediaSet> {
        val images = queryImages()
        val videos = queryVideos()
        val videoCount = videos.size

        // Merge and sort by date descending (newest first)
        val all = images.toMutableList()
        all.addAll(videos)
        all.sortWith(MediaDateOrderComparator)

        // Group into moments, then restore persisted hiddens
        val moments = groupIntoMoments(all)
        // Cached moments are added after grouping, so a cached moment replaces a freshly grouped
        // one that has the same key.
        moments.putAll(Injector.get().momentCache.loadAll())
        val allhiddens=Injector.get().momentStorage.getAllMoments()
        // Any key found in momentStorage is removed, whether it came from the scan or from the
        // cache.
        for (entry in allhiddens.entries){
            moments.remove(entry.key)
        }
        // toMap builds a map that keeps insertion order, so iterating the result yields moments
        // newest first.
        val sorted: Map<String, MediaSet> = moments.toList().sortedWith(MomentTimeComparator).toMap()

        // The moment count is taken after the cache overlay and the removals, while all.size
        // counts every scanned item, WhatsApp paths included.
        Injector.get().analytics.logScan(
            videoCount,
            moments.size,
            all.size,
            moments.values.toList()
        )
        return sorted
    }

    /**
     * Returns every image and video that passes the queryMedia filters, newest first, without
     * grouping or cache lookups.
     */
    suspend fun listMedia(): MutableList<MediaStoreData> {
        val images = queryImages()
        val videos = queryVideos()

        // Merge and sort by date descending (newest first)
        val all = images.toMutableList()
        all.addAll(videos)
        all.sortWith(MediaDateComparator)

        return all
    }


    private fun queryImages(): MutableList<MediaStoreData> {
        return queryMedia(
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection = IMAGE_PROJECTION,
            dataColumn = MediaStore.Images.Media.DATA,
            sort = MediaStore.Images.Media.DATE_MODIFIED,
            idColumn = MediaStore.Images.Media._ID,
            dateTakenColumn = MediaStore.Images.Media.DATE_TAKEN,
            dateModifiedColumn = MediaStore.Images.Media.DATE_MODIFIED,
            mimeTypeColumn = MediaStore.Images.Media.MIME_TYPE,
            orientationColumn = MediaStore.Images.Media.ORIENTATION,
            type = MediaStoreData.MediaType.IMAGE
        )
    }

    private fun queryVideos(): MutableList<MediaStoreData> {
        return queryMedia(
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection = VIDEO_PROJECTION,
            dataColumn = MediaStore.Video.Media.DATA,
            sort = MediaStore.Video.Media.DATE_MODIFIED,
            idColumn = MediaStore.Video.Media._ID,
            dateTakenColumn = MediaStore.Video.Media.DATE_TAKEN,
            dateModifiedColumn = MediaStore.Video.Media.DATE_MODIFIED,
            mimeTypeColumn = MediaStore.Video.Media.MIME_TYPE,
            orientationColumn = "orientation",
            type = MediaStoreData.MediaType.VIDEO
        )
    }

    /**
     * The column names are passed in so one loop can read both collections; rows are requested by
     * the sort column in descending order, and the returned list keeps that cursor order.
     */
    private fun queryMedia(
        collection: Uri,
        projection: Array<String>,
        dataColumn: String,
        sort: String,
        idColumn: String,
        dateTakenColumn: String,
        dateModifiedColumn: String,
        mimeTypeColumn: String,
        orientationColumn: String,
        type: MediaStoreData.MediaType
    ): MutableList<MediaStoreData> {
        val list = mutableListOf<MediaStoreData>()
        context.contentResolver.query(
            collection, projection, null, null, "$sort DESC"
        )?.use { cursor ->
            val idIdx = cursor.getColumnIndexOrThrow(idColumn)
            val dateTakenIdx = cursor.getColumnIndexOrThrow(dateTakenColumn)

            val dateModIdx = cursor.getColumnIndexOrThrow(dateModifiedColumn)
            // The MIME column is looked up without throwing, unlike the other columns; rows whose
            // MIME value is null are skipped further down.
            val mimeIdx = cursor.getColumnIndex(mimeTypeColumn)
            // For videos, this column comes from the constant alias in VIDEO_PROJECTION, so every
            // video gets orientation 0.
            val orientIdx = cursor.getColumnIndexOrThrow(orientationColumn)
            val dataIdx = cursor.getColumnIndexOrThrow(dataColumn)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIdx)


                val dateTaken = cursor.getLong(dateTakenIdx)
                val mime = cursor.getString(mimeIdx)
                val dateModified = cursor.getLong(dateModIdx)
                val orientation = cursor.getInt(orientIdx)
                val data = cursor.getString(dataIdx)
                // The row id is appended to the collection URI to form the item's content URI,
                // which later serves as the moment key.
                val contentUri = Uri.withAppendedPath(collection, id.toString())
                if (mime != null) {
                    val media = when {
                        // GIFs are built with type GIF, duration 0 and an empty resolution, and
                        // the filter below discards them.
                        mime == "image/gif" -> MediaStoreData(
                            id, contentUri.toString(), mime, dateModified, orientation,
                            MediaStoreData.MediaType.GIF, dateTaken, 0, "", data
                        )

                        type == MediaStoreData.MediaType.VIDEO -> {
                            val durationIdx = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
                            val resIdx = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION)
                            val duration = cursor.getInt(durationIdx)
                            val resolution = cursor.getString(resIdx)
                            // A video is kept only with a positive duration and a non-null
                            // resolution; otherwise it becomes null and is dropped.
                            if (duration > 0 && resolution != null) MediaStoreData(
                                id,
                                contentUri.toString(),
                                mime,
                                dateModified,
                                orientation,
                                type,
                                dateTaken,
                                duration,
                                resolution,
                                data
                            ) else null
                        }

                        else -> {
                            val wIdx = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)
                            val hIdx = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)
                            val width = cursor.getInt(wIdx)
                            val height = cursor.getInt(hIdx)
                            // Image resolution is written as width, x, height, for example
                            // 4032x3024; grouping later compares these strings for equality.
                            val resolution = "${width}x$height"
                            MediaStoreData(
                                id, contentUri.toString(), mime, dateModified, orientation, type,
                                dateTaken, 0, resolution, data
                            )
                        }
                    }
                    // Items whose pathString contains Momento are excluded, as are GIFs, so only
                    // images and videos reach the caller.
                    if (media != null && !media.pathString.contains("Momento") && media.type != MediaStoreData.MediaType.GIF) {
                        list.add(media)
                    }
                }
            }
        }
        return list
    }


    /**
     * Walks the newest-first list once and keeps one open group of images. A group is stored as a
     * moment only when it has more than two items, so runs of one or two images never become
     * moments.
     */
    private fun groupIntoMoments(items: List<MediaStoreData>): MutableMap<String, MediaSet> {
        val momentmap = mutableMapOf<String, MediaSet>()
        var currentMoment = mutableListOf<MediaStoreData>()
        for (item in items) {
            // Items whose path contains WhatsApp are skipped entirely and never break or join a
            // group.
            if (item.pathString.contains("WhatsApp")){
                continue
            }
            // A moment holds at most 50 items
            if(currentMoment.size>=50){
                momentmap[currentMoment[0].uri] = MediaSet(currentMoment[0].uri, currentMoment)
                // The moment's images are replaced by a copy made with toList, so the stored set
                // does not share the list that grouping keeps working on.
                momentmap[currentMoment[0].uri]?.images=momentmap[currentMoment[0].uri]?.images?.toList()?: throw NullPointerException()
                currentMoment = mutableListOf()
            }
            when (item.type) {
                MediaStoreData.MediaType.VIDEO -> {
                    // Video is always its own moment

                    if (currentMoment.size > 2) {
                        // A video closes the open image group: a group of more than two is stored,
                        // and a smaller one is discarded when currentMoment is reset.
                        momentmap[currentMoment[0].uri] = MediaSet(currentMoment[0].uri, currentMoment)
                        momentmap[currentMoment[0].uri]?.images=momentmap[currentMoment[0].uri]?.images?.toList()?: throw NullPointerException()
                    }
                    currentMoment = mutableListOf()
                    val videomoment =makeSingleMoment(item,item.uri)
                    // The video becomes its own moment, keyed by its URI, only if makeSingleMoment
                    // accepts it.
                    if (videomoment!=null)momentmap[item.uri]=videomoment
                }

                MediaStoreData.MediaType.IMAGE -> {
                    // Start accumulating if current moment is empty
                    if (currentMoment.size == 0) {
                        currentMoment.add(item)
                        continue
                    }

                    val lastItem = currentMoment[currentMoment.size-1]

                    // Check if this image is close enough to the last one in group
                    val sameMoment = abs(item.dateTaken - lastItem.dateTaken) < 5000
                            && item.resolution == lastItem.resolution

                    if (sameMoment) {
                        currentMoment.add(item)
                    } else {
                        // Current group is done
                        if (currentMoment.size > 2) {
                            // A group ends here at the first image that is too far in time or
                            // differs in size, and this image starts the next group.
                            momentmap[currentMoment[0].uri] = MediaSet(currentMoment[0].uri, currentMoment)
                            momentmap[currentMoment[0].uri]?.images=momentmap[currentMoment[0].uri]?.images?.toList()?: throw NullPointerException()

                        }
                        currentMoment = mutableListOf()
                        currentMoment.add(item)
                    }
                }

                else -> {

                }
            }
        }
        // Don't forget last group
        if (currentMoment.size > 2) {
            // The last open group is never closed inside the loop, so it is stored here if it has
            // more than two items.
            momentmap[currentMoment[0].uri] = MediaSet(currentMoment[0].uri, currentMoment)
            momentmap[currentMoment[0].uri]?.images=momentmap[currentMoment[0].uri]?.images?.toList()?: throw NullPointerException()

        }
        return momentmap
    }

    // Only videos of at most 20 seconds become moments
    private fun makeSingleMoment(media: MediaStoreData,momentKey:String): VideoMoment? {
        // Videos longer than 20000 ms are rejected; one of exactly 20000 is still accepted, and a
        // new VideoMoment starts with empty metadata and an empty map.
        if (media.duration>20*1000)return null
        return VideoMoment(momentKey,media, VideoMetadata(), mutableMapOf())
    }

    companion object {
        /**
         * WIDTH and HEIGHT are included because the image branch of queryMedia reads them to build
         * the resolution string.
         */
        private val IMAGE_PROJECTION = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
        )

        /**
         * Video rows get their orientation value from the constant alias 0 AS orientation, which
         * queryVideos reads by the name orientation.
         */
        private val VIDEO_PROJECTION = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            "0 AS orientation"
        )
    }
}
