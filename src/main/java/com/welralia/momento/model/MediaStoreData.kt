/*
 * Describes one media item from the device store and makes it parcelable and usable as a cache
 * key. The Parcel constructor and writeToParcel mirror each other field by field, and CREATOR
 * routes unparcelling through that constructor. Equality and hashing use all ten fields, while the
 * cache key uses only the uri.
 */
package com.welralia.momento.model

import android.os.Parcel
import android.os.Parcelable

class MediaStoreData(
        private val rowId: Long,
        val uri: String,
        private val mimeType: String,
        private val dateModified: Long,
        private val orientation: Int,
        val type: MediaType,
        val dateTaken: Long,
        val duration: Int,
        val resolution: String,
        val pathString: String
) : CacheKey, Parcelable {

    /**
     * Reading out of the writeToParcel order shifts every later field; a null string fails at !!,
     * and an unknown type name makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readInt(),
            MediaType.valueOf(parcel.readString()!!),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!
    )

    /**
     * Items with the same uri share a cache key even when equals tells them apart.
     */
    override fun key(): String {
        return uri
    }

    enum class MediaType {
        VIDEO,
        IMAGE,
        GIF
    }

    // Written in the same order the Parcel constructor reads
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(rowId)
        parcel.writeString(uri)
        parcel.writeString(mimeType)
        parcel.writeLong(dateModified)
        parcel.writeInt(orientation)
        // Stored as the enum's name, so the constructor's valueOf must find a constant with
        // exactly that name; renaming a constant breaks reading data written under the old name.
        parcel.writeString(type.name)
        parcel.writeLong(dateTaken)
        parcel.writeInt(duration)
        parcel.writeString(resolution)
        parcel.writeString(pathString)
    }

    /**
     * Leaves out duration and resolution.
     */
    override fun toString(): String {
        return "MediaStoreData{" +
                "rowId=" + rowId +
                ", uri=" + uri +
                ", mimeType='" + mimeType + '\'' +
                ", dateModified=" + dateModified +
                ", orientation=" + orientation +
                ", type=" + type +
                ", dateTaken=" + dateTaken +
                ", pathString=" + pathString +
                '}'
    }

    /**
     * Zero, since no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaStoreData> {
            override fun createFromParcel(parcel: Parcel): MediaStoreData {
                return MediaStoreData(parcel)
            }

            override fun newArray(size: Int): Array<MediaStoreData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaStoreData) return false

        if (rowId != other.rowId) return false
        if (uri != other.uri) return false
        if (mimeType != other.mimeType) return false
        if (dateModified != other.dateModified) return false
        if (orientation != other.orientation) return false
        if (type != other.type) return false
        if (dateTaken != other.dateTaken) return false
        if (duration != other.duration) return false
        if (resolution != other.resolution) return false
        if (pathString != other.pathString) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = rowId.hashCode()
        result = 31 * result + uri.hashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + dateModified.hashCode()
        result = 31 * result + orientation
        result = 31 * result + type.hashCode()
        result = 31 * result + dateTaken.hashCode()
        result = 31 * result + duration
        result = 31 * result + resolution.hashCode()
        result = 31 * result + pathString.hashCode()
        return result
    }
}
