/*
 * Serializable holder for one comment on a headline: its ID, author ID and name, text, time as a
 * string and the list of replies to it. Values are set and read only through plain getters and
 * setters, which store them as given without checks.
 */
package com.cysabex.headline.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @Description:对微头条的评论Bean
 * @ClassName: HeadLineCommentBean
 */
public class HeadLineCommentBean implements Serializable {
    /**
     * Fixed at 1L, so serialized data still loads after field changes: added fields come back with
     * default values and unknown ones are skipped.
     */
    private static final long serialVersionUID = 1L; // 定义序列化ID
    private String currentCommentId; // 当前评论的ID
    private String commentUserId;  //发表评论人的ID
    private String currentUserName; //当前发表评论人的名字
    private String commentContent; // 当前评论的内容
    private String commentTime; // 评论的时间
    /**
     * Each reply element must also be Serializable for the bean to serialize. The list is kept by
     * reference, so changes the caller makes to it show through this bean.
     */
    private List<HeadLineCommentReplyBean> mHeadLineCommentReplyBean; // 一条评论的回复

    public String getCurrentCommentId() {
        return currentCommentId;
    }

    public void setCurrentCommentId(String currentCommentId) {
        this.currentCommentId = currentCommentId;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    public void setCurrentUserName(String currentUserName) {
        this.currentUserName = currentUserName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public List<HeadLineCommentReplyBean> getmHeadLineCommentReplyBean() {
        return mHeadLineCommentReplyBean;
    }

    public void setmHeadLineCommentReplyBean(List<HeadLineCommentReplyBean> mHeadLineCommentReplyBean) {
        this.mHeadLineCommentReplyBean = mHeadLineCommentReplyBean;
    }
}
