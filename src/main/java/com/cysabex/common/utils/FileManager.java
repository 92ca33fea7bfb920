/*
 * Builds the per-user local directory for each bucket type of stored file. It creates that
 * directory when an SD card is present.
 */
package com.cysabex.common.utils;

import com.cysabex.common.CysaBexApp;

import java.io.File;

public class FileManager {
	/**
	 * Built at each call, so each login user has his own folder.
	 */
	private static String getPath() { return CysaBexApp.getBaseInfo().getPackAgeName()
			+ File.separator + CysaBexApp.getBaseInfo().getAppType()
			+ File.separator
			+ CysaBexApp.getLoginUserId(); }

	/**
	 * 功  能：获取文件保存路径
	 * @param buckType
	 * @return
	 */
	public static String getFileSavePath(FileOssManager.OSSBucketType buckType) {
		
		// Example: for ChatImageBucket the result is the root path plus
		// packageName/appType/userId/chat/chatimage, with a trailing slash added when an SD card
		// exists.
		String filePath = CommonUtils.getRootFilePath() + getPath();

		switch (buckType) {
		case UserHeadBucket:
			filePath += "/userhead";
			break;
		case ChatBucket:
			filePath += "/chat";
			break;
		case ChatImageBucket:
			filePath += "/chat/chatimage";
			break;
		case ChatVoiceBucket:
			filePath += "/chat/chatvoice";
			break;
		case ChatFileBucket:
			filePath += "/chat/chatfile";
			break;
		case InformationBucket:
			filePath += "/information";
			break;
		case HeadlineBucket:
			filePath += "/headline";
			break;
		default:
			filePath += "/others";
			break;
		}
		// The trailing slash is appended and the directory created only when an SD card is
		// present. Without one, callers get a path with no trailing slash that may not exist yet.
		if(CommonUtils.hasSDCard()){
			filePath += "/";
			File file = new File(filePath);
			if (!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
		}
		return filePath;
	}

}
