package com.ss.android.application.article.myposts;

/**
 * Holds no fields or behaviour.
 */
public class MyPostsPlaceholder {
}
