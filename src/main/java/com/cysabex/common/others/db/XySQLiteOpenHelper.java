package com.cysabex.common.others.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cysabex.chatdialogue.dao.ChatListDao;
import com.cysabex.chatdialogue.dao.GroupChatDao;
import com.cysabex.chatdialogue.dao.ImageDao;
import com.cysabex.chatdialogue.dao.MediaDao;
import com.cysabex.chatdialogue.dao.OneChatDao;
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.headline.dao.HeadLineCommentDao;
import com.cysabex.headline.dao.HeadLineListDao;
import com.cysabex.headline.dao.HeadLineReplyDao;
import com.cysabex.headline.dao.HeadLineShareDao;
import com.cysabex.information.dao.InformationChildDao;
import com.cysabex.information.dao.InformationGroupListDao;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.personalcenter.dao.CollectionDao;
import com.cysabex.relationship.dao.BusinessShipDao;
import com.cysabex.relationship.dao.ColleagueShipDao;
import com.cysabex.relationship.dao.FriendNameDao;
import com.cysabex.relationship.dao.FriendShipDao;
import com.cysabex.relationship.dao.GroupInfoDao;
import com.cysabex.relationship.dao.GroupMemberDao;
import com.cysabex.relationship.dao.GroupShipDao;
import com.cysabex.relationship.dao.UserInfoDao;

/**
 * 数据库工具类
 * 
 * 
 */
public class XySQLiteOpenHelper extends SQLiteOpenHelper {

	public static String TAG = XySQLiteOpenHelper.class.getSimpleName();

	private static XySQLiteOpenHelper instance = null;

	protected static final int VERSION = 9;

	private Context mContext;

	private SQLiteDatabase mDatabase;// 数据库连接对象

	/**
	 * One file per login name, for example login "abc" gives "xymobile_abc.db".
	 */
	private XySQLiteOpenHelper(Context context) {
		// 第二个参数是数据库名字 第三个参数是创建游标 第四个参数是数据库版本
		super(context.getApplicationContext(),// 上下文
				databaseName(context),// 数据库名称
				null, VERSION);

		mContext = context.getApplicationContext();
	}

	private static String databaseName(Context context) {
		return "xymobile_" + LoginUserBean.getLoginName(context) + ".db";
	}

	/**
	 * One instance at a time: a new one when the login name changes (another user logged in).
	 */
	public static XySQLiteOpenHelper getInstance(Context context) {
		if (instance == null || !instance.getDatabaseName().equals(databaseName(context))) {
			instance = new XySQLiteOpenHelper(context);
		}
		return instance;
	}

	public Context getContext() {
		return mContext;
	}

	// 数据库创建时第一次调用，只执行一次
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	// 当数据库版本比之前大的时候调用 ，只执行一次
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are added per old version, then alterTable runs on every upgrade (after the
		// headline tables exist, as it adds triggers on them). For example, upgrading from 5
		// creates the information and media tables but not the headline ones.
		if(oldVersion < 4){
			HeadLineListDao.createTable(db);
			HeadLineCommentDao.createTable(db);
			HeadLineReplyDao.createTable(db);
			HeadLineShareDao.createTable(db);
			
		}
		if(oldVersion < 6){
			InformationGroupListDao.createTable(db);
			InformationChildDao.createTable(db);
		}
		if(oldVersion < 7){
			MediaDao.createTable(db);
		}
		if(oldVersion < 9){
			CollectionDao.createTable(db);
		}
		alterTable(db);
		Log.i(TAG, "alterTable");
		
	}

	/**
	 * 创建表
	 */
	public static void createTable(SQLiteDatabase db) {
		// The app type decides which relationship tables exist. An app type outside these three
		// gets none of them.
		if (AppBean.AppType.CLIENTC == CysaBexApp.getAppType()) {// 商务
			// 商务表
			FriendShipDao.createTable(db);
			// 客户表
			BusinessShipDao.createTable(db);
		} else if (AppBean.AppType.CLIENTS == CysaBexApp.getAppType()) {
			// 客户表
			BusinessShipDao.createTable(db);
			// 同事表
			ColleagueShipDao.createTable(db);
		} else if (AppBean.AppType.CLIENTM == CysaBexApp.getAppType()) {// 会务
			// 商务表
			FriendShipDao.createTable(db);

			// 同事表
			ColleagueShipDao.createTable(db);
		}
		// 联系人表
		UserInfoDao.createTable(db);
		// 好友备注表
		FriendNameDao.createTable(db);
		// 群组列表
		GroupShipDao.createTable(db);
		// 群组信息
		GroupInfoDao.createTable(db);
		// 群组成员
		GroupMemberDao.createTable(db);

		// 行业动态组表
		InformationGroupListDao.createTable(db);
		// 行业动态子项表
		InformationChildDao.createTable(db);

		// 图片下载列表
		ImageDao.createTable(db);
		//录音文件列表
		MediaDao.createTable(db);
		// 一对一聊天记录
		OneChatDao.createTable(db);
		// 群组聊天记录
		GroupChatDao.createTable(db);
		// 聊天列表
		ChatListDao.createTable(db);
		
		//头条消息 
		HeadLineListDao.createTable(db);//头条列表
		HeadLineCommentDao.createTable(db);//评论信息
		HeadLineReplyDao.createTable(db);//评论回复
		HeadLineShareDao.createTable(db);//分享列表
		CollectionDao.createTable(db);

	}
	
	/**
	 * 修改表
	 */
	public static void alterTable(SQLiteDatabase db) {
		// 联系人表
		UserInfoDao.alterTable(db);
		//聊天列表
		ChatListDao.alterTable(db);
		//一对一聊天
		OneChatDao.alterTable(db);
		//群聊天
		GroupChatDao.alterTable(db);
		
		//头条列表
		HeadLineListDao.alterTable(db);
		//头条评论
		HeadLineCommentDao.alterTable(db);

	}

	/**
	 * 等待之前的数据库操作结束
	 */
	private void waitPreviosDatabase() {
		// Polls every 50 ms while the previous connection is open. After 11 waits, about 550 ms,
		// it closes that connection and clears it, which ends the loop.
		int counter = 0;
		while (mDatabase != null && mDatabase.isOpen()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			counter++;
			LogUtils.w(TAG, "获取数据库冲突，等待计数：" + counter);
			if (counter > 10) {
				mDatabase.close();
				mDatabase = null;
			}
		}
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {

		waitPreviosDatabase();

		// Repeats until the platform returns an open connection. Only this method waits for the
		// previous connection.
		do {
			if (mDatabase != null) {
				mDatabase = null;
			}
			mDatabase = super.getWritableDatabase();
		} while (mDatabase == null || mDatabase.isOpen() == false);

		return mDatabase;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Waits for the previous connection like getWritableDatabase: every DAO closes the one shared
		// connection after use, so a reader must not take it while another thread still uses it.
		waitPreviosDatabase();
		do {
			if (mDatabase != null) {
				mDatabase = null;
			}
			mDatabase = super.getReadableDatabase();
		} while (mDatabase == null || mDatabase.isOpen() == false);

		return mDatabase;
	}

}
