/*
 * Keeps separate comment and reply lists whose add methods reject an instance that is already
 * present.
 */
package com.ss.android.application.article.comment;

import java.util.ArrayList;

public class CommentLists {
    public final ArrayList<CommentItem> commentList = new ArrayList<>();
    public final ArrayList<CommentItem> replyList = new ArrayList<>();

    /**
     * The duplicate check compares references with ==, not equals, by a linear scan; it returns
     * false when this exact instance is already stored.
     */
    public boolean addComment(CommentItem c) {
        for (CommentItem cc : commentList) {
            if (cc == c) {
                return false;
            }
        }
        commentList.add(c);
        return true;
    }

    public boolean addReply(CommentItem c) {
        for (CommentItem cc : replyList) {
            if (cc == c) {
                return false;
            }
        }
        replyList.add(c);
        return true;
    }
}
