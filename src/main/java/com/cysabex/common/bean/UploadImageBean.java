/*
 * ImageBean subclass used while uploading images, adding a progress view and its own bitmap field.
 * Its constructors fill either an index with a url or a view, or a local path with the size read
 * from a Bitmap. The static parser matches ImageBean.getImageList but yields this type, so its
 * results can go straight to getImagePathList.
 */
package com.cysabex.common.bean;

import android.graphics.Bitmap;

import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.view.ProcessImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadImageBean extends ImageBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private ProcessImageView mImageView; //显示上传进度的控件
	/**
	 * The overridden getBitmap and setBitmap use this field instead of ImageBean's private one,
	 * which no constructor here sets.
	 */
	private Bitmap bitmap;
	
	public UploadImageBean() {
		super();
	}
	
	/**
	 * @param index
	 * @param url
	 */
	public UploadImageBean(int index, String url) {
		super();
		this.imageIndex = index;
		this.imagePath = url;
	}
	
	/**
	 * 上传图片的时候用，带有进度显示的控件
	 * @param index
	 * @param view
	 */
	public UploadImageBean(int index, ProcessImageView view){
		super();
		this.imageIndex = index;
		this.mImageView = view;
	}
	
	public UploadImageBean(String imagePath, Bitmap bitmap) {
		super();
		this.imagePath = imagePath;
		// bitmap must be non-null; only its size is kept, not the bitmap itself, and the path is
		// also copied into imageLocalPath, which getImagePathList prefers.
		this.imageWidth = bitmap.getWidth() + "";
		this.imageHeight = bitmap.getHeight() + "";
		this.imageLocalPath = this.imagePath;
	}
	
	
	public UploadImageBean (String imageLocalPath, Bitmap bitmap, boolean isReversal) {
		super();
		// Unlike the constructor above, this one keeps the bitmap and leaves imagePath null.
		this.imageWidth = bitmap.getWidth() + "";
		this.imageHeight = bitmap.getHeight() + "";
		this.imageLocalPath = imageLocalPath;
		this.bitmap = bitmap;
		this.isReversal = isReversal;
	}
	
	public UploadImageBean(String imageLocalPath){
		this.imageLocalPath = imageLocalPath;
	}
	
	public ProcessImageView getmImageView() {
		return mImageView;
	}
	public void setmImageView(ProcessImageView mImageView) {
		this.mImageView = mImageView;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	
	/**
	 * 从消息中解析出图片的信息集合
	 * 因为有可能出现没有图片的情况所以该结果集可以是长度为0的集合
	 * @param jsonList
	 * @return 图片信息的list集合
	 */
	public static ArrayList<UploadImageBean> getUploadImageList(List<ResultItem> jsonList) {
		ArrayList<UploadImageBean> mList = new ArrayList<UploadImageBean>();
		// Only height, width and path are read; null or empty input gives an empty list.
		if(jsonList != null && jsonList.size() > 0) {
			for(ResultItem o : jsonList) {
				UploadImageBean info = new UploadImageBean();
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
}
