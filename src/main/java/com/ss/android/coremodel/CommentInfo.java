/*
 * Plain holder pairing a comment count with its display text.
 */
package com.ss.android.coremodel;

public class CommentInfo {
    public int commentCount;
    public String displayCommentCount;
}
