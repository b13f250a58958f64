/*
 * Holds the list of users who liked a comment, built up one server page at a time, together with
 * the paging cursor and the has-more flag. fromJson parses a single page. merge appends a later
 * page to the list that accumulates the pages, first dropping incoming users whose userId is
 * already present, and takes over the new page's cursor and flag.
 */
package com.ss.android.application.article.comment.likelist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.ss.android.application.article.comment.commentdetail.CommentDetailResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LikeListData {
    /**
     * The constructor copies the given users into this list with addAll, so later changes to the
     * caller's list do not affect it.
     */
    private final List<CommentDetailResponse.DiggUser> diggs = new ArrayList<>();
    private final int diggCount;
    private boolean hasMore;
    private int cursor;

    public LikeListData(List<CommentDetailResponse.DiggUser> diggs, int diggCount, int cursor, boolean hasMore) {
        if (null != diggs) {
            this.diggs.addAll(diggs);
        }
        this.diggCount = diggCount;
        this.hasMore = hasMore;
        this.cursor = cursor;
    }

    public LikeListData() {
        // The empty default starts with hasMore true, so a list that has not loaded yet is treated
        // as having more pages.
        this(null, 0, 0, true);
    }

    /**
     * This returns the internal list itself, so callers see every later merge.
     */
    public List<CommentDetailResponse.DiggUser> getDiggs() {
        return diggs;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getCursor() {
        return cursor;
    }

    /**
     * Appends the users of {@code other} that are not yet in this list; users already present are
     * removed from {@code other}.
     *
     * @return {start, count} of the changed range, empty if {@code other} had no users
     */
    public int[] merge(LikeListData other) {
        // The cursor and flag are taken even when the other page is empty, so an empty last page
        // still ends paging.
        cursor = other.cursor;
        hasMore = other.hasMore;
        int[] result = new int[2];
        if(other.diggs.size() > 0) {
            if( diggs.size() > 0) {
                removeDuplicates(diggs, other.getDiggs(), new Comparator<CommentDetailResponse.DiggUser>() {
                    @Override
                    public int compare(CommentDetailResponse.DiggUser oldItem, CommentDetailResponse.DiggUser newItem) {
                        // compare returns 0 only for equal userIds and 1 otherwise.
                        // removeDuplicates tests only for 0, so no ordering is implied.
                        return compareUserId(oldItem, newItem);
                    }

                    public int compareUserId(CommentDetailResponse.DiggUser oldItem, CommentDetailResponse.DiggUser newItem) {
                        return oldItem.userId == newItem.userId ? 0 : 1;
                    }
                });
            }

            diggs.addAll(other.diggs);
            // The range covers the whole list, not just the new users. For example, 50 users plus
            // a page of 30 with 5 duplicates gives {0, 75}, or {0, 76} when no pages remain, which
            // counts the trailing count row.
            result[0] = 0;
            result[1] = diggs.size();
            if(!hasMore) {
                result[1]++;
            }
        }
        return result;
    }

    private static <T> void removeDuplicates(List<T> old, List<T> newList, Comparator<T> comparator) {
        // newList is walked backwards, so removing index i does not shift the entries still to be
        // visited. The cost is one comparison per pair of old and new users.
        for(int i = newList.size()-1; i>=0; i--) {
            T newItem = newList.get(i);
            for ( T t : old) {
                if(comparator.compare(t, newItem) == 0) {
                    newList.remove(i);
                }
            }
        }
    }

    /**
     * A missing digg_count, has_more, cursor or diggs key throws JSONException, and the caller
     * reports that as a server error.
     */
    public static LikeListData fromJson(JSONObject data) throws JSONException {
        int digCount = data.getInt("digg_count");
        boolean hasMore = data.getBoolean("has_more");
        int cursor = data.getInt("cursor");

        JSONArray diggArr = data.getJSONArray("diggs");
        List<CommentDetailResponse.DiggUser> diggs = new ArrayList<>();
        for( int i =0, count = diggArr.length(); i< count; i++) {
            diggs.add(CommentDetailResponse.DiggUser.fromJson(diggArr.getJSONObject(i)));
        }
        return new LikeListData(diggs, digCount, cursor, hasMore);
    }
}
