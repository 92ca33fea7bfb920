/*
 * Serializable holder for one headline in a listing: its ID, the publisher's ID and name, text,
 * praises map, praised flag, address, publish time, images, shares and comments, plus two int
 * positions. Every member is a plain getter or setter that stores its value as given, with no
 * checks and no copies of the collections. Nothing here keeps the flag, the map or the two
 * positions consistent with one another or with the lists; the callers that fill the bean have to
 * do that.
 */
package com.cysabex.headline.bean;

import com.cysabex.common.bean.ImageBean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 
 * @Description:对微头条集合项的数据Bean
 * @ClassName: HeadLineListingBean
 */
public class HeadLineListingBean implements Serializable {
    /**
     * Fixed at 1L, so serialized data still loads after field changes, with added fields left at
     * default values.
     */
    private static final long serialVersionUID = 1L;

    private String headLineID; // 微头条的ID
    private String headlinePublishUserId; // 发表微头条人的ID
    private String headLinePublishUserName; // 发表微头条人的名字
    private String headLinePublishContent; // 微头条的内容
    /**
     * A LinkedHashMap keeps insertion order when iterated, so praises come back in the order they
     * were put in.
     */
    private LinkedHashMap<String, String> headLinePraises; // 微头条的点赞id和集合
    /**
     * Boolean property "praises" in JavaBeans form: the getter is isPraises() and the setter is
     * setPraises(). It defaults to false until set.
     */
    private boolean isPraises;// 集合的点赞情况
    private String headLineAddress; // 微头条发表的地点
    /**
     * Kept as a string; this class does no parsing or formatting of it.
     */
    private String headLinePublishTime; // 微头条发表的时间
    /**
     * ImageBean elements must be Serializable, or serializing this bean fails.
     */
    private List<ImageBean> headLineImages; // 一条微头条的图片
    /**
     * HeadLineShareBean elements must be Serializable too, for the same reason.
     */
    private List<HeadLineShareBean> headLineShares;// 微头条的分享用户集合
    /**
     * Each comment carries its own reply list, so the whole comment tree travels with this bean.
     */
    private List<HeadLineCommentBean> headLineComments; // 一条微头条的评论

    /**
     * Defaults to 0 until set; nothing in this class ties it to headLineComments.
     */
    private int commentPosition;// 评论所在的位置
    /**
     * Defaults to 0 until set; like commentPosition, this class never checks it against any list.
     */
    private int replyPosition;// 回复所在的位置

    public String getHeadLineID() {
        return headLineID;
    }

    public void setHeadLineID(String headLineID) {
        this.headLineID = headLineID;
    }

    public String getHeadlinePublishUserId() {
        return headlinePublishUserId;
    }

    public void setHeadlinePublishUserId(String headlinePublishUserId) {
        this.headlinePublishUserId = headlinePublishUserId;
    }

    public String getHeadLinePublishUserName() {
        return headLinePublishUserName;
    }

    public void setHeadLinePublishUserName(String headLinePublishUserName) {
        this.headLinePublishUserName = headLinePublishUserName;
    }

    public String getHeadLinePublishContent() {
        return headLinePublishContent;
    }

    public void setHeadLinePublishContent(String headLinePublishContent) {
        this.headLinePublishContent = headLinePublishContent;
    }

    public LinkedHashMap<String, String> getHeadLinePraises() {
        return headLinePraises;
    }

    public void setHeadLinePraises(LinkedHashMap<String, String> headLinePraises) {
        this.headLinePraises = headLinePraises;
    }

    public String getHeadLineAddress() {
        return headLineAddress;
    }

    public void setHeadLineAddress(String headLineAddress) {
        this.headLineAddress = headLineAddress;
    }

    public String getHeadLinePublishTime() {
        return headLinePublishTime;
    }

    public void setHeadLinePublishTime(String headLinePublishTime) {
        this.headLinePublishTime = headLinePublishTime;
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

    public boolean isPraises() {
        return isPraises;
    }

    public void setPraises(boolean isPraises) {
        this.isPraises = isPraises;
    }

    public int getCommentPosition() {
        return commentPosition;
    }

    public void setCommentPosition(int commentPosition) {
        this.commentPosition = commentPosition;
    }

    public int getReplyPosition() {
        return replyPosition;
    }

    public void setReplyPosition(int replyPosition) {
        this.replyPosition = replyPosition;
    }

    public List<HeadLineShareBean> getHeadLineShares() {
        return headLineShares;
    }

    public void setHeadLineShares(List<HeadLineShareBean> headLineShares) {
        this.headLineShares = headLineShares;
    }
}
