/*
 * Stores one-to-one chat messages in tb_chat_message and reads back the conversation between the
 * logged-in user and tagId, matching rows in either send direction. When a message is saved, the
 * parent class may return an image id; any id other than "0" becomes the message content. Paged
 * reads then load that image from tb_image, and load media by the message's own recordId. Most
 * public methods open their own database and close it, while savaServiceMessage works on a
 * database the caller owns.
 */
package com.cysabex.chatdialogue.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.cysabex.chatdialogue.bean.ChatMessageBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneChatDao extends ChatDao{
	
	private static final String TABLE_NAME = "tb_chat_message";
	
	public OneChatDao(Context context) {
		super(context);
		tableName = TABLE_NAME;
	}
	
	public OneChatDao(Context context,Handler mHandler,String tagId){
		super(context,mHandler,tagId);
		tableName = TABLE_NAME;
	}
	
	public static void createTable(SQLiteDatabase db){
		// sendFail defaults to 1, so a locally saved message counts as failed until
		// updateMessageSendSuccess clears it; status defaults to 0.
		String sql = "create table "+TABLE_NAME+" " +
				"(" +
				"recordId INTEGER PRIMARY KEY " +
				",serverId int" +
				",packId varchar" +
				",userId varchar"+
				",reciveUserId varchar" +
				",content varchar" +
				",date varchar"+
				", type varchar"+
				",contentSize int"+
				",sendFail int default 1"+
				",isRead int"+
				", status int default 0" +
				")";
		// The triggers are created after the table exists, under the fixed names that alterTable
		// checks for.
		db.execSQL(sql);
		
		//创建触发器
		createImageTrigger(TABLE_NAME,db,"OneChat_Delete");
		createMediaTrigger(TABLE_NAME,db,"OneChat_Media_Delete");
	}
	
	
	/**
	 * Upgrades an existing table in place, adding the status column and each trigger only when it
	 * is missing, so repeated runs do not fail.
	 */
	public static void alterTable(SQLiteDatabase db){
		
		if(!checkField(db, "status")){
			addField(db,"status int default 0");
		}
		
		//创建触发器
		if(!checkTriggerExist(db, "OneChat_Delete")){
			createImageTrigger(TABLE_NAME,db,"OneChat_Delete");
		}
		
		if(!checkTriggerExist(db, "OneChat_Media_Delete")){
			createMediaTrigger(TABLE_NAME,db,"OneChat_Media_Delete");
		}
	}
	
	/**
	 * @Title: checkField
	 * @Description: 查询字段是否存在
	 * @param db
	 * @return
	 * @return boolean
	 */
	private static boolean checkField(SQLiteDatabase db, String field) {
	    // The probe relies on rawQuery compiling the SELECT, which throws when the column does not
	    // exist; any exception is read as "missing".
	    String sql= "SELECT "+field+" FROM " + TABLE_NAME;
	    boolean r;
	    try {
	        db.rawQuery(sql, null);
	        r = true;
	    } catch (Exception e) {
	        r = false;
	    }
	    return r;
	}

	/**
	 * @Title: addField
	 * @Description: 为表增加字段
	 * @param db
	 * @return void
	 */
	private static void addField(SQLiteDatabase db,String fieldInfo) {
		// fieldInfo is a full column definition, e.g. "status int default 0", appended as is.
		String sql = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+fieldInfo;
		db.execSQL(sql);
	}

	/**
	 * 清除聊天记录
	 */
	public void clearnTable() {
		database=getWritableDatabase();
		// Deletes the messages of every conversation, not only tagId's; the database is closed
		// before imageDao opens its own to remove relatedType "1" images.
		database.execSQL("delete from "+TABLE_NAME+" where 1=1");
		database.close();
		//删除聊天记录的同时清空图片
		imageDao.clearnTypeData("1");
	}
	
	/**
	 * 获取聊天消息的maxId
	 * @return
	 */
	@Override
	public int[] getMaxId(){
		
		// Slots: [0] highest local recordId, [1] highest serverId, [2] lowest serverId, all within
		// this conversation.
		int[] returnData = new int[3];
		
		database=getWritableDatabase();
		//max(serverId) as maxServerId 取最大的服务器id
		cursor = database.rawQuery("select max(recordId) as maxLocalId,max(serverId) as maxServerId,min(serverId) as minServerId from "+TABLE_NAME+" where (reciveUserId=? and userId=?) or (reciveUserId=? and userId=?)", new String[]{
				CysaBexApp.getLoginUserId(),tagId,tagId,CysaBexApp.getLoginUserId()
		});
		while (cursor.moveToNext()) {
			returnData[0]=cursor.getInt(cursor.getColumnIndex("maxLocalId"));
			returnData[1]=cursor.getInt(cursor.getColumnIndex("maxServerId"));
			returnData[2]=cursor.getInt(cursor.getColumnIndex("minServerId"));
		}
		

		cursor.close();
		database.close();
		return returnData;
	}
	
	/**
	 * 获取本地聊天消息的maxId
	 * @return
	 */
	@Override
	public int getLocalMaxId(){
		database=getWritableDatabase();
		// Unlike getMaxId, this takes the highest recordId across all conversations.
		cursor = database.rawQuery("select max(recordId) as recordId from "+TABLE_NAME, null);
		int messageId=0;
		while (cursor.moveToNext()) {
			messageId=cursor.getInt(cursor.getColumnIndex("recordId"));
		}
		cursor.close();
		database.close();
		return messageId;
	}
	
	/**
	 * 获取聊天消息的minId
	 * @return
	 */
	@Override
	public int getMinId(){
		database=getWritableDatabase();
		// Lowest serverId stored for this conversation.
		cursor = database.rawQuery("select min(serverId) as serverId from "+TABLE_NAME+" where " +
				" (reciveUserId=? and userId=?) or (reciveUserId=? and userId=?) ", new String[]{
				CysaBexApp.getLoginUserId(),tagId,tagId,CysaBexApp.getLoginUserId()
		});
		int messageId=0;
		while (cursor.moveToNext()) {
			messageId=cursor.getInt(cursor.getColumnIndex("serverId"));
		}
		cursor.close();
		database.close();
		return messageId;
	}
	
	/**
	 * 保存消息，并返回消息id
	 * @param messageBean
	 * @return
	 */
	@Override
	public String savaMessage(MessageBean messageBean){
		
		String imageId = super.savaMessage(messageBean);
		
		// A returned id other than "0" replaces the content, which getMessageList later passes to
		// imageDao.getImage as a tb_image recordId.
		if(!"0".equals(imageId)){
			messageBean.setContent(imageId);
		}
		
		database = getWritableDatabase();
		// sendFail and status are left out so their defaults (1 and 0) apply; isRead is stored as
		// "1" or "0" and contentSize as decimal text.
		database.execSQL("insert into "+TABLE_NAME+" (serverId,userId,reciveUserId,content," +
				"date,type,contentSize,isRead) values (?,?,?,?,?,?,?,?)", new String[]{
						messageBean.getServerId(),messageBean.getUserId(),messageBean.getReciverId(),messageBean.getContent(),
						messageBean.getDate(),messageBean.getMsgType(),messageBean.getContentSize()+"",messageBean.isReaded()?"1":"0"
						
						});
		String recordId = getInsertRecordId(database);
		database.close();
		return recordId;
	}
	
	/**
	 * 保存消息,还是会根据消息id判断是否存在，之後才进行保存,并返回消息id
	 * @param messageBean
	 * @return
	 */
	@Override
	protected String savaServiceMessage(SQLiteDatabase db,MessageBean messageBean){
		
		String recordId = "0";
		
		// Checks whether this serverId is already stored for this conversation; the count query
		// yields a single row whose recordId is a matching id when num is above 0.
		cursor = db.rawQuery("select count(recordId) as num,recordId from "+TABLE_NAME+" where serverId=? and " +
				"((userId=? and reciveUserId=?) or (reciveUserId=? and userId=?))"
				, new String[]{messageBean.getServerId(),
				tagId,CysaBexApp.getLoginUserId(),tagId,CysaBexApp.getLoginUserId()
		});
		int num=0;
		while (cursor.moveToNext()) {
			num=cursor.getInt(cursor.getColumnIndex("num"));
			recordId = cursor.getString(cursor.getColumnIndex("recordId"));
		}
		cursor.close();

		// Only an unseen server message is written; otherwise the existing recordId is returned
		// unchanged.
		if(num==0){
			String imageId  =super.savaServiceMessage(db, messageBean);
			if(!"0".equals(imageId)){
				messageBean.setContent(imageId);
			}
			
			// Server messages are stored with sendFail 0; this method neither opens nor closes the
			// caller's db.
			db.execSQL("insert into "+TABLE_NAME+" (serverId,userId,reciveUserId,content," +
					"date,type,contentSize,sendFail) values (?,?,?,?,?,?,?,0)", new String[]{
							messageBean.getServerId(),messageBean.getUserId(),messageBean.getReciverId(),messageBean.getContent(),
							messageBean.getDate(),messageBean.getMsgType(),messageBean.getContentSize()+""
					});
			recordId = getInsertRecordId(database);
		}
		
		return recordId;
	}
	
	/**
	 * 将聊天消息的发送状态置位发送失败
	 * @param timelineId
	 */
	@Override
	public void updateMessageSendFail(String timelineId){
		
		database = getWritableDatabase();
		// timelineId here is the message's local recordId.
		database.execSQL("update "+TABLE_NAME+" set sendFail=1 where recordId=?", new String[]{timelineId});
		database.close();
	}
	
	/**
	 * 将聊天消息的发送状态置位发送成功，并修改消息的服务器端id
	 * @param packId
	 * @param timelineId
	 */
	@Override
	public void updateMessageSendSuccess(String packId,String timelineId){
		database = getWritableDatabase();
		// Matches on the date column using packId, so every row whose date equals packId is marked
		// sent and gets serverId set to timelineId.
		database.execSQL("update "+TABLE_NAME+" set sendFail=0,serverId=? where date=?", new String[]{
				timelineId,packId
				});
		database.close();
	}
	
	/**
	 * 文件类型消息接收成功时，更新消息的content和contentSize
	 * @param messageBean
	 */
	@Override
	public void updateMessageReciveFileSuccess(MessageBean messageBean){
		database = getWritableDatabase();
		database.execSQL("update "+TABLE_NAME+" set content=?,contentSize=? where recordId=?", new String[]{
				messageBean.getContent(),messageBean.getContentSize()+"",messageBean.getRecordId()
		});
		database.close();
	}
	
	/**
	 * 将聊天消息置为已读
	 * @param recordId
	 */
	@Override
	public void updateMessageIsRead(String recordId){
		database = getWritableDatabase();
		database.execSQL("update "+TABLE_NAME+" set isRead=1 where recordId=?", new String[]{
				recordId
		});
		database.close();
	}
	
	/**
	 * 获取分页聊天记录，pageNo由1开始
	 * @param startId
	 * @param pageNo
	 * @return
	 */
	@Override
	public Map<String,Object> getMessageList(int startId,int pageNo){
		
		Map<String,Object> returnMap = new HashMap<String, Object>();
		List<MessageBean> returnList = new ArrayList<MessageBean>();
		List<String> idList = new ArrayList<String>();
		
		database=getReadableDatabase();
		
		// Pages by serverId range, not row count: with startId 100 and a BaseBo.pageSizeNum of 20,
		// pageNo 1 covers serverIds 80 to 99 and pageNo 2 covers 60 to 79, newest date first.
		cursor = database.rawQuery("select * from "+TABLE_NAME+" where (" +
				"(userId=? and reciveUserId=?)" +
				" or (reciveUserId=? and userId=?))" +
				" and serverId<? and serverId>=? order by date desc", new String[]{tagId,CysaBexApp.getLoginUserId(),
						tagId,CysaBexApp.getLoginUserId(),(startId-BaseBo.pageSizeNum*(pageNo-1))+"",
						(startId-(BaseBo.pageSizeNum*(pageNo)))+""
						});
		
		// An exception while reading rows is printed and ends the loop, so the rows read so far
		// are still returned.
		try {
			while(cursor.moveToNext()){
				ChatMessageBean messageBean = new ChatMessageBean();
				messageBean.setRecordId(cursor.getInt(cursor.getColumnIndex("recordId"))+"");
				messageBean.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
				messageBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				messageBean.setReciverId(cursor.getString(cursor.getColumnIndex("reciveUserId")));
				messageBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
				messageBean.setDate(cursor.getString(cursor.getColumnIndex("date")));
				messageBean.setMsgType(cursor.getString(cursor.getColumnIndex("type")));
				messageBean.setContentSize(cursor.getInt(cursor.getColumnIndex("contentSize")));
				messageBean.setSendFail(cursor.getInt(cursor.getColumnIndex("sendFail")));
				messageBean.setReaded(cursor.getInt(cursor.getColumnIndex("isRead"))==1);
				//status不是0的话都变成1
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				if(status==0){
					status = 0;
				}else{
					status = 1;
				}
				messageBean.setStatus(status);
				
				
				//如果时图片类型消息，则进行赛选查询
				if("image".equals(messageBean.getMsgType())){
					// Both lookups reuse this open database; media rows are found by this
					// message's recordId as chatRecordId.
					messageBean.setImageBean(imageDao.getImage(database, messageBean.getContent()));
				}else if("media".equals(messageBean.getMsgType())){
					messageBean.setMediaBean(mediaDao.getMedia(database, messageBean.getRecordId()));
				}
				
				if(messageBean.isReaded()){
					// idList collects the serverIds of read messages and is returned under
					// local_message_list_id.
					idList.add(messageBean.getServerId());
				}
				
				returnList.add(messageBean);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		cursor.close();
		database.close();
		
		returnMap.put(local_message_list_bean, returnList);
		returnMap.put(local_message_list_id, idList);
		
		return returnMap;
	}
}
