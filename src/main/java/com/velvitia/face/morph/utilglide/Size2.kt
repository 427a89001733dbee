/*
 * Holds a width and height pair that can travel through a Parcel, written and read as two ints in
 * the same order.
 */
package com.velvitia.face.morph.utilglide

import android.os.Parcel
import android.os.Parcelable

class Size2(
    val width: Int,
    val height: Int
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * Width goes first and height second because the parcel constructor reads them in that order,
     * so the two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString() = "$width x $height"

    companion object CREATOR : Parcelable.Creator<Size2> {
        override fun createFromParcel(parcel: Parcel): Size2 {
            return Size2(parcel)
        }

        override fun newArray(size: Int): Array<Size2?> {
            return arrayOfNulls(size)
        }
    }
}
