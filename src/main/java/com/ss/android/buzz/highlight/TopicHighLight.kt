/*
 * Adds a blink flag to HighLight plus an in-memory shown mark, so a blink is offered by an
 * instance only until setShown is called.
 */
package com.ss.android.buzz.highlight

import android.os.Parcel
import android.os.Parcelable

class TopicHighLight(highLightId: String, startTime: Long, strategyType: Int, showBlink: Int = SHOW_BLINK) :
        HighLight(highLightId, startTime, strategyType) {
    private var shown = false
    var showBlink = showBlink

    /**
     * Reads the three base fields and then showBlink, matching writeToParcel; shown is not in the
     * parcel, so a restored copy starts unshown.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readLong(), parcel.readInt(), parcel.readInt())

    companion object {
        const val SHOW_BLINK = 1
        const val NO_SHOW_BLINK = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<TopicHighLight> {
            override fun createFromParcel(parcel: Parcel): TopicHighLight {
                return TopicHighLight(parcel)
            }

            override fun newArray(size: Int): Array<TopicHighLight?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * True only for SHOW_BLINK (1) before setShown.
     */
    fun canShowBlink(): Boolean {
        return SHOW_BLINK == showBlink && !shown
    }

    fun setShown() {
        shown = true
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(showBlink)
    }
}
