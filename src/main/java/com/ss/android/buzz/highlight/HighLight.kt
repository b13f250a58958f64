/*
 * Describes a highlight by id, start time and strategy type, which can be written as JSON under
 * the companion's keys, as a Java serializable object, or through a Parcel. The Parcel path writes
 * and reads the three fields in one fixed order, and subclasses extend it by appending their own
 * fields after these.
 */
package com.ss.android.buzz.highlight

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class HighLight(highLightId: String = "", startTime: Long, strategyType: Int = SHOW_COUNT_STRATEGY) : Parcelable, Serializable {
    @SerializedName(key_high_light_id)
    open var highLightId = highLightId

    @SerializedName(key_start_time)
    open var startTime: Long = startTime
    @SerializedName(key_strategy_type)
    open var strategyType: Int = strategyType

    /**
     * Reads in writeToParcel's order (string, long, int); a null id string throws here.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readLong(), parcel.readInt())

    /**
     * Any HighLight, subclasses included, matches on these three fields alone; other types fall
     * back to Object's check.
     */
    override fun equals(other: Any?): Boolean {
        if (other is HighLight) {
            return highLightId == other.highLightId && startTime == other.startTime && strategyType == other.strategyType
        }
        return super.equals(other)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(highLightId)
        parcel.writeLong(startTime)
        parcel.writeInt(strategyType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val SHOW_COUNT_STRATEGY = 0

        const val key_strategy = "strategy";
        const val key_high_light_id = "highlight_id"
        const val key_start_time = "start_time"
        const val key_strategy_type = "strategy_type"

        @JvmField
        val CREATOR = object : Parcelable.Creator<HighLight> {
            override fun createFromParcel(parcel: Parcel): HighLight {
                return HighLight(parcel)
            }

            override fun newArray(size: Int): Array<HighLight?> {
                return arrayOfNulls(size)
            }
        }

    }
}
