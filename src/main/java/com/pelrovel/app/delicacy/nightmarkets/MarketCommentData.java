/*
 * Immutable holder for one comment on a market: author name, comment text, time as a ready-made
 * string and like count. MarketsCommentActivity fills it once from each parsed JSON object.
 */
package com.pelrovel.app.delicacy.nightmarkets;

public class MarketCommentData {
    private final String userName, comment, commentTime;
    private final int likeNum;

    public MarketCommentData(String userName, String comment, String commentTime, int likeNum) {
        this.userName = userName;
        this.comment = comment;
        this.commentTime = commentTime;
        this.likeNum = likeNum;
    }

    public String getUserName() {
        return userName;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public int getLikeNum() {
        return likeNum;
    }
}
