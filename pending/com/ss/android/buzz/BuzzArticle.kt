package com.ss.android.buzz

/**
 * A buzz post as the feed's JSON gives it (the root item of a repost); the app keeps it and reads
 * none of its fields yet.
 */
class BuzzArticle
