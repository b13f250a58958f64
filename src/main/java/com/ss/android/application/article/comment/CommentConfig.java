/*
 * Holds one mutable static default limit of 5; callers can reassign it at runtime.
 */
package com.ss.android.application.article.comment;

public class CommentConfig {
    public static int DEFAULT_LIMIT = 5;

}
