/*
 * Serializable record of a news item shared to the headline feed: its ID, title, link and image,
 * all plain strings assigned directly. With only String fields, it can be put into an Intent or
 * Bundle as is.
 */
package com.cysabex.headline.bean;

import java.io.Serializable;

/**
 * 
 * @Description:分享到微头条的资讯Bean
 * @ClassName: HeadLineShareBean
 */
public class HeadLineShareBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String imagePath; // 资讯的图片
    private String newsItemId; // 资讯的ID
    private String newsPath; // 资讯的链接
    private String title; // 资讯的标题

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getNewsItemId() {
        return newsItemId;
    }

    public void setNewsItemId(String newsItemId) {
        this.newsItemId = newsItemId;
    }

    public String getNewsPath() {
        return newsPath;
    }

    public void setNewsPath(String newsPath) {
        this.newsPath = newsPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
