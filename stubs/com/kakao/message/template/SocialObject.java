// Stand-in for the Kakao link SDK: the counts a feed template shows.
package com.kakao.message.template;

public class SocialObject {
    private final int likeCount;
    private final int commentCount;
    private final int sharedCount;

    private SocialObject(Builder b) {
        likeCount = b.likeCount;
        commentCount = b.commentCount;
        sharedCount = b.sharedCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getSharedCount() {
        return sharedCount;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int likeCount;
        private int commentCount;
        private int sharedCount;

        public Builder setLikeCount(int likeCount) {
            this.likeCount = likeCount;
            return this;
        }

        public Builder setCommentCount(int commentCount) {
            this.commentCount = commentCount;
            return this;
        }

        public Builder setSharedCount(int sharedCount) {
            this.sharedCount = sharedCount;
            return this;
        }

        public SocialObject build() {
            return new SocialObject(this);
        }
    }
}
