package com.ss.android.application.article.video;

/**
 * The article player VideoCenter creates for its slot of this kind; it plays as
 * ArticleVideoController does.
 */
public class ArticleVideoPlayer2 extends ArticleVideoController {
}
