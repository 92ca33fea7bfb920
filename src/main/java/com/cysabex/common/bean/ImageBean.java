/*
 * Serializable image record holding a remote path, an optional local path, the pixel size as
 * strings and a few flags, with static helpers that build beans from parsed ResultItem data. Each
 * constructor fills a different set of fields, and those taking a Bitmap derive width and height
 * from it. getImagePathList works on the UploadImageBean subclass and picks one path per entry.
 */
package com.cysabex.common.bean;

import android.graphics.Bitmap;

import com.cysabex.common.others.http.ResultItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String TAG = ImageBean.class.getName();
	private static final boolean D = true;
	public static final String relatedType_HeadLine = "3"; //用于存储头条中的图片
	public static final String relatedType_Information = "2"; //用于存储个人资料中的图片
	public static final String relatedType_Chat = "1";//用于存储聊天中的图片
	
	protected String imagePath;
	protected String id;
	/**
	 * Position of the image within its group; the UploadImageBean constructors set it.
	 */
	protected int imageIndex;
	/**
	 * Width and height are kept as decimal strings, whether read from a ResultItem or converted
	 * from pixel counts.
	 */
	protected String imageWidth;
	protected String imageHeight;
	protected String imageLocalPath;
	protected String linkUrl; //存储图片中嵌入的链接
	protected String relatedType;
	protected boolean isReversal; //图片是否需要旋转
	private boolean isBigImage; //是否为大图
	/**
	 * Transient, so the bitmap is dropped on serialization and a deserialized bean returns null
	 * from getBitmap.
	 */
	private transient Bitmap bitmap;
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}
	public String getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}
	public String getRelatedType() {
		return relatedType;
	}
	public void setRelatedType(String relatedType) {
		this.relatedType = relatedType;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageLocalPath() {
		return imageLocalPath;
	}
	public void setImageLocalPath(String imageLocalPath) {
		this.imageLocalPath = imageLocalPath;
	}
	public int getImageIndex() {
		return imageIndex;
	}
	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}
	
	
	
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
	
	public boolean isReversal() {
		return isReversal;
	}
	public void setReversal(boolean isReversal) {
		this.isReversal = isReversal;
	}
	
	public boolean isBigImage() {
		return isBigImage;
	}
	public void setBigImage(boolean isBigImage) {
		this.isBigImage = isBigImage;
	}
	@Override
	public String toString() {
		// Lists path, size, type and id only; local path, link, flags and bitmap are left out.
		return "ImageBean [imagePath=" + imagePath + ", imageHeight="
				+ imageHeight + ", imageWidth=" + imageWidth + ", relatedType="
				+ relatedType + ", id=" + id + "]";
	}
	public ImageBean() {
		super();
	}
	
	public ImageBean(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public ImageBean(String imagePath, String imageLocalPath) {
		super();
		this.imagePath = imagePath;
		this.imageLocalPath = imageLocalPath;
	}
	
	public ImageBean(String imagePath, Bitmap bitmap, boolean isReversal, boolean isBigImage) {
		super();
		this.imagePath = imagePath;
		// bitmap must be non-null; a 640 by 480 bitmap gives imageWidth "640" and imageHeight
		// "480".
		this.imageWidth = bitmap.getWidth() + "";
		this.imageHeight = bitmap.getHeight() + "";
		this.isReversal = isReversal;
		this.isBigImage = isBigImage;
		this.bitmap = bitmap;
	}
		
	public ImageBean(String imagePath, String imageWidth, String imageHeight) {
		super();
		this.imagePath = imagePath;
		this.imageHeight = imageHeight;
		this.imageWidth = imageWidth;
	}
	
	public ImageBean(String imagePath, String imageWidth,
			String imageHeight, String relatedType) {
		super();
		this.imageHeight = imageHeight;
		this.imageWidth = imageWidth;
		this.imagePath = imagePath;
		this.relatedType = relatedType;
	}
	/**
	 * 主要用来记录本地图片的像素信息
	 * @param imageLocalPath
	 * @param imageWidth
	 * @param imageHeight
	 */
	public ImageBean(String imageLocalPath, int imageWidth, int imageHeight) {
		super();
		this.imageLocalPath = imageLocalPath;
		// Pixel counts become strings, for example 1080 becomes "1080", the same form the parsed
		// fields use.
		this.imageWidth = imageWidth + "";
		this.imageHeight = imageHeight + "";
	}
	
	/**
	 * 从消息中按key解析出图片的信息
	 * @param key
	 * @param jsonBean
	 * @return 对象值
	 */
	public static ImageBean getImageBean(String key, ResultItem jsonBean) {
		ImageBean info = new ImageBean();
		ResultItem item = jsonBean.getItem(key);
		// A missing key yields an empty bean rather than null.
		if(item == null) return info;
		// Fields are read in order, so an exception from one read keeps the values set before it
		// and leaves the rest null.
		try {
			info.setImagePath(item.getString("imagePath"));
			info.setImageHeight(item.getString("imageHeight"));
			info.setImageWidth(item.getString("imageWidth"));
			info.setRelatedType(item.getString("relatedType"));
			info.setId(item.getString("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * 从消息中解析出图片的信息集合
	 * 因为有可能出现没有图片的情况所以该结果集可以是长度为0的集合
	 * @param jsonList
	 * @return 图片信息的list集合
	 */
	public static ArrayList<ImageBean> getImageList(List<ResultItem> jsonList) {
		ArrayList<ImageBean> mList = new ArrayList<ImageBean>();
		// Only height, width and path are copied, so id, type and local path stay null; null or
		// empty input gives an empty, non-null list.
		if(jsonList != null && jsonList.size() > 0) {
			for(ResultItem o : jsonList) {
				ImageBean info = new ImageBean();
				info.setImageHeight(o.getString("imageHeight"));
				info.setImageWidth(o.getString("imageWidth"));
				info.setImagePath(o.getString("imagePath"));
				mList.add(info);
			}
			return mList;
		}else {
			return mList;
		}
	}
	public static ArrayList<String> getImagePathList(List<UploadImageBean> list){
		ArrayList<String> returnList = new ArrayList<String>();
		// Prefers the local path and falls back to the remote path, giving one entry per bean in
		// input order.
		for(UploadImageBean fileBean : list){
			if(fileBean.getImageLocalPath() != null){
				returnList.add(fileBean.imageLocalPath);
			}else {
				returnList.add(fileBean.getImagePath());
			}
		}
		return returnList;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
}
