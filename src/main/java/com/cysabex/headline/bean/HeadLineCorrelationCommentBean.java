/*
 * Serializable holder for a headline with its comments: the publisher's ID and name, the user tied
 * to this entry, an item text and creation date as strings, a source comment ID, and the
 * headline's ID, text, images and comment list. It has only getters and setters, which store each
 * value as given, without checks or copies. Comments nest their own reply lists, so one instance
 * carries a headline, its comments and their replies.
 */
package com.cysabex.headline.bean;

import com.cysabex.common.bean.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @Description:对集合数据Bean
 * @ClassName: HeadLineCorrelationCommentBean
 */
public class HeadLineCorrelationCommentBean implements Serializable {
    /**
     * Fixed at 1L, so serialized data still loads after field changes, with added fields left at
     * default values.
     */
    private static final long serialVersionUID = 1L;
    private String headlineUserId; // 微头条发布者的ID
    private String headlineUserName; // 微头条发布者的名字
    private String userId; // userId和username是指哪个人点击的这条信息
    private String username;
    private String content;
    /**
     * Kept as a string; this class does no date parsing or formatting.
     */
    private String createDate;
    private String fromCommentId;
    private String headlindId; // 一条微头条的ID
    private String headlindContent; // 微头条的内容
    /**
     * ImageBean elements must be Serializable, or serializing this bean fails.
     */
    private List<ImageBean> headLineImages; // 一条微头条的图片
    /**
     * Each HeadLineCommentBean carries its own reply list, so the whole comment tree is serialized
     * with this bean.
     */
    private List<HeadLineCommentBean> headLineComments; // 多条评论的集合

    public String getHeadlineUserId() {
        return headlineUserId;
    }

    public void setHeadlineUserId(String headlineUserId) {
        this.headlineUserId = headlineUserId;
    }

    public String getHeadlineUserName() {
        return headlineUserName;
    }

    public void setHeadlineUserName(String headlineUserName) {
        this.headlineUserName = headlineUserName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFromCommentId() {
        return fromCommentId;
    }

    public void setFromCommentId(String fromCommentId) {
        this.fromCommentId = fromCommentId;
    }

    public String getHeadlindId() {
        return headlindId;
    }

    public void setHeadlindId(String headlindId) {
        this.headlindId = headlindId;
    }

    public String getHeadlindContent() {
        return headlindContent;
    }

    public void setHeadlindContent(String headlindContent) {
        this.headlindContent = headlindContent;
    }

    public List<ImageBean> getHeadLineImages() {
        return headLineImages;
    }

    public void setHeadLineImages(List<ImageBean> headLineImages) {
        this.headLineImages = headLineImages;
    }

    public List<HeadLineCommentBean> getHeadLineComments() {
        return headLineComments;
    }

    public void setHeadLineComments(List<HeadLineCommentBean> headLineComments) {
        this.headLineComments = headLineComments;
    }
}
