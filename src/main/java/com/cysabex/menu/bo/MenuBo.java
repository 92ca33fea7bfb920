/*
 * Gives menu screens calls for privacy settings, push switches and message status, and manages
 * local file caches. The network methods pass straight to MenuService, whose replies go to the
 * listener given to the second constructor. Clearing the chat cache also empties both chat message
 * tables. Each constructor sets up only half of the fields, so an instance supports either the
 * network calls or the cache-clearing with table cleanup, depending on how it was built.
 */
package com.cysabex.menu.bo;

import android.content.Context;

import com.cysabex.chatdialogue.dao.GroupChatDao;
import com.cysabex.chatdialogue.dao.OneChatDao;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.FileUtils;
import com.cysabex.menu.bean.PersonagePrivacyBean;
import com.cysabex.menu.service.MenuService;

import java.io.File;
import java.math.BigDecimal;

public class MenuBo extends BaseBo {

	MenuService menuService;

	private OneChatDao mChatMessageDao;
	private GroupChatDao mGroupChatMessageDao;

	/**
	 * Only this constructor creates the two DAOs, and it leaves menuService null; clearing the
	 * chat bucket needs an instance built this way.
	 */
	public MenuBo(Context ctx) {
		super(ctx);
		mChatMessageDao = new OneChatDao(ctx);
		mGroupChatMessageDao = new GroupChatDao(ctx);

	}

	/**
	 * Only this constructor creates menuService, and it leaves the DAOs null; every network method
	 * needs an instance built this way.
	 */
	public MenuBo(Context context, BaseService.ServiceListener serviceListener) {
		super(context, serviceListener);
		this.menuService = new MenuService(context, serviceListener);
	}

	public void getPersonagePrivacy() {
		menuService.getPersonagePrivacy();
	}

	/**
	 * 
	 * 设置基本信息
	 */
	public void setPersonagePrivacy(PersonagePrivacyBean personageprivacy) {
		menuService.setPersonagePrivacy(personageprivacy);
	}

	public void getPersonPushNotification() {
		menuService.getPersonPushNotification();
	}

	/**
	 * 获取缓存的大小
	 * 
	 * @return
	 */
	public double getFileCacheSize(FileOssManager.OSSBucketType buckType) {
		double size = 0;
		File cacheDir = new File(FileManager.getFileSavePath(buckType));
		// The size is narrowed to float and then rounded half-up to two decimals, so 3.14159
		// becomes 3.14 and 3.146 becomes 3.15.
		size = (float) FileUtils.getSize(cacheDir);
		BigDecimal iBigDecimal = new BigDecimal(size);
		double iDouble = iBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return iDouble;
	}

	/**
	 * 删除文件缓存
	 */
	public void celearnFileCache(FileOssManager.OSSBucketType buckType) {
		String path = FileManager.getFileSavePath(buckType);
		File file = new File(path);
		boolean isFlag = file.exists();
		// A path that does not exist is skipped, and one that does is removed as a single file or
		// as a whole directory.
		if (isFlag) {
			if (file.isFile()) {
				FileUtils.deleteFile(path);
			} else {
				FileUtils.deleteDirectory(path);
			}
		}
		// For the chat bucket, both chat tables are cleared even when there was no folder on disk
		// to delete.
		if (buckType == FileOssManager.OSSBucketType.ChatBucket) {
			mChatMessageDao.clearnTable();
			mGroupChatMessageDao.clearnTable();
		}
	}

	public void getMessageStatus() {
		menuService.getMessageStatus();
	}

    /**
     * 设置消息推送开关
     *
     * @param chatPush 信息推送
     * @param systeamPush 系统通知
     */
	public void setMessageStatus(String chatPush, String systeamPush) {
		menuService.setMessageStatus(chatPush, systeamPush);
	}
}
