/*
 * Holds the details of one media entry in read-only fields and makes it Parcelable so it can
 * travel in a Parcel. writeToParcel and the Parcel constructor must read and write the fields in
 * the same order and with the same types. Unlike the field order, toString lists dateTaken last.
 * The copy constructor is what GalleryFragment.loadFolder uses to copy matching items.
 */
package com.velvitia.face.morph.util.hgallery

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Detailed model of media information
 */
class MediaStoreData : Parcelable {
    val rowId: Long
    val uri: Uri
    val bucketName: String
    val mimeType: String?
    val dateTaken: Long
    val dateModified: Long
    val orientation: Int
    val type: MediaType

    constructor(
        rowId: Long,
        uri: Uri,
        bucketName: String, //文件夹名称
        mimeType: String?,
        dateTaken: Long,
        dateModified: Long,
        orientation: Int,
        type: MediaType
    ) {
        this.rowId = rowId
        this.uri = uri
        this.bucketName = bucketName
        this.mimeType = mimeType
        this.dateTaken = dateTaken
        this.dateModified = dateModified
        this.orientation = orientation
        this.type = type
    }

    /**
     * Copies each field one by one; the Uri object itself is shared rather than duplicated.
     */
    constructor(msd: MediaStoreData) {
        rowId = msd.rowId
        uri = msd.uri
        bucketName = msd.bucketName
        mimeType = msd.mimeType
        dateTaken = msd.dateTaken
        dateModified = msd.dateModified
        orientation = msd.orientation
        type = msd.type
    }

    override fun toString(): String {
        return "MediaStoreData{" +
                "rowId=" + rowId +
                ", uri=" + uri +
                ", bucketName=" + bucketName +
                ", mimeType='" + mimeType + '\'' +
                ", dateModified=" + dateModified +
                ", orientation=" + orientation +
                ", type=" + type +
                ", dateTaken=" + dateTaken +
                '}'
    }

    /**
     * Reads in exactly the order writeToParcel writes. A null bucket name becomes "media".
     */
    constructor(`in`: Parcel) {
        rowId = `in`.readLong()
        // The Uri is written as its string form and parsed back here.
        uri = Uri.parse(`in`.readString())
        bucketName = `in`.readString() ?: "media"
        mimeType = `in`.readString()
        dateTaken = `in`.readLong()
        dateModified = `in`.readLong()
        orientation = `in`.readInt()
        // The type travels by constant name, so renaming a MediaType constant breaks reading of
        // data written under the old name. A missing name fails the !! check, and an unknown one
        // makes valueOf throw.
        type = MediaType.valueOf(`in`.readString()!!)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeString(uri.toString())
        dest.writeString(bucketName)
        dest.writeString(mimeType)
        dest.writeLong(dateTaken)
        dest.writeLong(dateModified)
        dest.writeInt(orientation)
        dest.writeString(type.name)
    }

    /**
     * Specific media type
     */
    enum class MediaType {
        VIDEO,
        IMAGE
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field the Android Parcelable mechanism looks up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MediaStoreData> = object : Parcelable.Creator<MediaStoreData> {
            override fun createFromParcel(parcel: Parcel): MediaStoreData {
                return MediaStoreData(parcel)
            }

            override fun newArray(size: Int): Array<MediaStoreData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
