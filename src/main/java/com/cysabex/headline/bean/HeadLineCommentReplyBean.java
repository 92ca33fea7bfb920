/*
 * Serializable record of one reply to a headline comment: the reply's own ID, the comment it
 * answers, the replier, the person replied to, the text and the time. All eight values are strings
 * assigned directly, so IDs and the time are never parsed or validated here and may be null. With
 * only String fields, the whole record can be put into an Intent or Bundle as it is.
 */
package com.cysabex.headline.bean;

import java.io.Serializable;

/**
 * 
 * @Description:对微头条评论的回复Bean
 * @ClassName: HeadLineCommentReplyBean
 */
public class HeadLineCommentReplyBean implements Serializable {
    /**
     * Fixed at 1, so a serialized copy, such as one passed between screens, still reads back after
     * changes to the class that keep the serialized form compatible.
     */
    private static final long serialVersionUID = 1L;
    private String replyId; // 回复的ID
    private String commentReplyId; // 被回复的评论ID（targetCommentId）
    private String currentReplyCommentId; // 回复人的ID
    private String replyUserName; // 回复人的名字
    private String targetUserId; // 被回复人的ID
    private String targetUserName; // 被回复人的名字
    private String replyContent; // 回复的内容
    /**
     * The time is kept as a string in whatever format it arrives in; nothing here converts or
     * checks it.
     */
    private String replyTime; // 回复的时间

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getCommentReplyId() {
        return commentReplyId;
    }

    public void setCommentReplyId(String commentReplyId) {
        this.commentReplyId = commentReplyId;
    }

    public String getCurrentReplyCommentId() {
        return currentReplyCommentId;
    }

    public void setCurrentReplyCommentId(String currentReplyCommentId) {
        this.currentReplyCommentId = currentReplyCommentId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
}
