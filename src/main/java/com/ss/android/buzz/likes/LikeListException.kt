package com.ss.android.buzz.likes

/**
 * The type of the exception that occurs in the process of like list
 */
class LikeListException @JvmOverloads constructor(msg: String, e: Throwable? = null) : RuntimeException(msg, e)
