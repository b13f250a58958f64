/*
 * Holds what a share is built from: the item's text, image, ids and timestamp go in through the
 * constructor, and the mutable fields below are set later to say how and where it is shared.
 */
package com.ss.android.share

import com.ss.android.buzz.RichSpan
import com.ss.android.buzz.UserAuthorInfo

open class ShareParams(
    var title: String?,
    val `abstract`: String?,
    val imageUrl: String?,
    private val authorName: String?,
    val groupId: Long,
    val itemId: Long,
    val videoId: String?,
    private val timestamp: Long
) {
  var isVideo = false
  var isGif = false
  var shareTitle: String? = null
  var shareUrl: String? = null
  var shareContent: String? = null
  var shareType = 0
  var channelLabel: String? = null
  var isEnableVideoShare = false
  var shareDestination: String? = null
  var videoShareDownloadUrl: String? = null
  var articleContent: String? = null
  var richSpan: RichSpan? = null
  var extraParams: String? = null
  var authorInfo: UserAuthorInfo? = null
}
