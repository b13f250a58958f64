/*
 * Picks an article's cover: the large image, else the middle image, else the first non-null list
 * entry, else null.
 */
package com.ss.android.application.article.feed.image

import com.ss.android.application.article.article.Article
import com.ss.android.framework.image.ImageInfo

fun Article.getCoverImage(): ImageInfo? = mLargeImage ?: mMiddleImage ?: mImageInfoList?.firstOrNull { it != null }
