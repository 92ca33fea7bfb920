/*
 * Loads an image into an ImageView from the nearest source: the in-memory bitmap cache, then the
 * local file, then an OSS download. downloadImage derives the local path, tries MemoryCache and
 * the file, and otherwise starts a download and records the waiting view under the download file
 * name. The shared GetFileCallback looks that view up on success, decodes the file, caches the
 * bitmap under its path and posts it to the UI thread. getInstance creates one instance lazily, so
 * the name-to-view map and the callback are shared by every caller using that instance.
 */
package com.cysabex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.cysabex.chatdialogue.tools.MemoryCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

//下载文件工具类
public class DownloadFileUtil {
	
	private Context mContext;
	
	/**
	 * Keyed by download file name. A second request for the same name before the first finishes
	 * overwrites the entry, so only the latest ImageView receives the image.
	 */
	private Map<String,ImageView> downloadImageNameAndViewMap=new HashMap<String,ImageView>();
	
	private static DownloadFileUtil mDownloadFileUtil;
	
	private GetFileCallback mGetFileCallback;
	
	public DownloadFileUtil(){
		setGetFileCallback();
	}
	public DownloadFileUtil(Context context){
		this.mContext=context;	
		setGetFileCallback();	
	}
	
	/**
	 * The first call creates the shared instance; later calls keep it and only swap in the new
	 * context.
	 */
	public static DownloadFileUtil getInstance(Context context){
		if(mDownloadFileUtil==null){
			mDownloadFileUtil=new DownloadFileUtil(context);
		}else{
			mDownloadFileUtil.mContext=context;
		}
		return mDownloadFileUtil;
	}
	
	public static DownloadFileUtil getInstance(){
		if(mDownloadFileUtil==null){
			mDownloadFileUtil=new DownloadFileUtil();
		}
		return mDownloadFileUtil;
	}
	
	//下载文件监听
	public void setGetFileCallback(){
		mGetFileCallback =new GetFileCallback(){
			@Override
			public void onProgress(String fileName, int byteCount, int totalSize) {
				double percentage = (double)byteCount / (double)totalSize * 100.0D;
			}

			@Override
			public void onFailure(String fileName, OSSException exception) {
				System.out.println(exception);
			}

			@Override
			public void onSuccess(String fileName, String filePath) {
				// 下载成功回调
				ImageView imageView=downloadImageNameAndViewMap.get(fileName);
				// get returns null when no view was registered under this name; the file is then
				// still decoded and cached, but nothing is displayed.
				showDownLoad(imageView, filePath);
				downloadImageNameAndViewMap.remove(fileName);
			}
		};
	}
	
	//显示图片
	private void showDownLoad(ImageView imageView,String resultPath){
		// decodeFile returns null for an unreadable or non-image file, in which case nothing is
		// shown or cached.
		Bitmap bitmap = BitmapFactory.decodeFile(resultPath);
		if(bitmap!=null){
			showDownLoad(imageView, bitmap);
			//保存到缓存中
			MemoryCache.getInstance().put(resultPath, bitmap);
		}
	}
	
	//显示图片
	private void showDownLoad(ImageView imageView,Bitmap bitmap){
		if(imageView!=null&&bitmap!=null){
			ShowDownloadRunnable show=new ShowDownloadRunnable(imageView, bitmap);
			// The view's context must be an Activity. runOnUiThread makes setImageBitmap run on
			// the UI thread whichever thread calls this, and it runs at once if already on it.
			Activity act = (Activity) imageView.getContext();
			act.runOnUiThread(show);
		}
	}

	class ShowDownloadRunnable implements Runnable{

		ImageView mImageView;
		Bitmap mBitmap;
		
		public ShowDownloadRunnable(ImageView imageview,Bitmap bitmap){
			
			this.mImageView=imageview;
			this.mBitmap=bitmap;
			
		}
		
		@Override
		public void run() {
			mImageView.setImageBitmap(mBitmap);	
		}
		
	}
	
	//下载图片
	public void downloadImage(ImageView imageView, String imageURl, FileOssManager.OSSBucketType buckType){
		String filePath = FileUtils.getDownLoadFileLocalPath(imageURl, buckType);
		// An empty path means no local location was derived, and the request is dropped without
		// any download.
		if(!"".equals(filePath)){
			Bitmap bitmap=MemoryCache.getInstance().get(filePath);
			if(bitmap!=null){
				showDownLoad(imageView, bitmap);
			}else{
				File file = new File(filePath);
				if(file.exists()){
					//显示本地图片
					showDownLoad(imageView, filePath);
				}else{
					//开始下载
					String downLoadFileName=FileUtils.getDownLoadFileName(imageURl);
					// The download uses the application context and the shared callback. The view
					// is registered right after this call, keyed by the same downLoadFileName the
					// callback receives.
					FileOssManager.getInstance(imageView.getContext().getApplicationContext()).downloadFile(downLoadFileName, buckType, mGetFileCallback);
					downloadImageNameAndViewMap.put(downLoadFileName, imageView);
				}
			}
		}
	}
	
}
