/*
 * Holds one content source record that Gson reads from the SerializedName keys. Every field is
 * private, so other code uses it only through value-style equality, a matching hash and a readable
 * string.
 */
package com.ss.android.buzz

import com.google.gson.annotations.SerializedName

/**
 * The field subscribed maps to the JSON key user_subscription and prints as hasSubscribed.
 * auth_infos is kept as a single raw string.
 */
class SourceInfo(@SerializedName("description") private var description: String? = null,
                 @SerializedName("icon_url") private var icon_url: String? = null,
                 @SerializedName("source_id") private var source_id: Long = 0L,
                 @SerializedName("source_name") private var source_name: String = "",
                 @SerializedName("user_subscription") private var subscribed: Int = 0,
                 @SerializedName("user_auth_info") private var auth_infos: String? = null) {
    /**
     * Builds a bracketed, comma-separated listing in which null fields print as the text null, for
     * example [description: null, iconUrl: null, sourceId: 0, ...].
     */
    override fun toString(): String {
        return with(StringBuilder()) {
            append("[")

            append("description: ")
            append(description)
            append(", ")

            append("iconUrl: ")
            append(icon_url)
            append(", ")

            append("sourceId: ")
            append(source_id)
            append(", ")

            append("sourceName: ")
            append(source_name)
            append(", ")

            append("hasSubscribed: ")
            append(subscribed)
            append(", ")

            append("user_auth_info: ")
            append(auth_infos)

            append("]")
            toString()
        }
    }

    /**
     * Compares all six fields, so two equal sources also produce equal hashCode values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SourceInfo) return false

        if (description != other.description) return false
        if (icon_url != other.icon_url) return false
        if (source_id != other.source_id) return false
        if (source_name != other.source_name) return false
        if (subscribed != other.subscribed) return false
        if (auth_infos != other.auth_infos) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same six fields with the usual multiplier of 31, counting null as 0 and adding
        // subscribed as its raw Int value.
        var result = description?.hashCode() ?: 0
        result = 31 * result + (icon_url?.hashCode() ?: 0)
        result = 31 * result + source_id.hashCode()
        result = 31 * result + source_name.hashCode()
        result = 31 * result + subscribed
        result = 31 * result + (auth_infos?.hashCode() ?: 0)
        return result
    }
}
