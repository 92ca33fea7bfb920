/*
 * Stores headline posts from the server in the ta_headline_list table and rebuilds them for
 * display, working through four helper DAOs. saveServiceDataList opens one writable database and
 * passes it through addData, which writes a post's comments and shares first and then inserts or
 * updates the post row. getValues turns the praisers into a comma-joined id string, saving each
 * name through FriendNameDao, and stores whatever ImageDao.saveImages returns for the images.
 * getHeadLineListData reads back the ten highest ids and expands each row through the same helpers
 * on one connection. Two triggers remove a post's comment and share rows when the post row is
 * deleted.
 */
package com.cysabex.headline.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.chatdialogue.dao.ImageDao;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseDao;
import com.cysabex.common.base.BaseService;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.relationship.bean.FriendNameBean;
import com.cysabex.relationship.dao.FriendNameDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class HeadLineListDao extends BaseDao implements BaseService.SaveServiceDataListener{
	public static final String TABLE_NAME = "ta_headline_list";
	/**
	 * Helper DAOs are built once in init and always receive the caller's database handle, so their
	 * writes go through the same connection as this table's.
	 */
	private HeadLineCommentDao commentDao;
	private HeadLineShareDao shareDao;
	private ImageDao imageDao;
	private FriendNameDao nameDao;
	public HeadLineListDao(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		commentDao = new HeadLineCommentDao(context);
		shareDao = new HeadLineShareDao(context);
		imageDao = new ImageDao(context);
		nameDao = new FriendNameDao(context);
	}

	/**
	 * Ids and times are declared int but are written from bean strings, and SQLite's integer
	 * affinity converts numeric text on insert. The triggers are created right away so a fresh
	 * database has them too.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_NAME + " ("
	     		+ "headLineID int,"
	     		+ "headlinePublishUserId int,"
	     		+ "headLinePublishUserName varchar, "
	     		+ "headLinePublishContent varchar,"
	     		+ "praiseUsersId varchar,"
	     		+ "headLineAddress varchar,"
	     		+ "headLinePublishTime int,"
	     		+ "images varchar,"
	     		+ "isPraises int)");
		createTrigger(db);
	}
	
	/**
	 * Upgrades databases that lack the triggers. Only the comment trigger's name is checked, and
	 * createTrigger then creates both, so the check assumes the two were always created together.
	 */
	public static void alterTable(SQLiteDatabase db) {
		if(!checkTriggerExist(db, "HeadLine_Delete_Comment")) {
			createTrigger(db);
		}
	}
	
	/**
	 * Each trigger fires before every row deletion on ta_headline_list and removes the comment or
	 * share rows whose recordId equals the deleted headLineID, so deleting a post cascades without
	 * foreign keys.
	 */
	public static void createTrigger(SQLiteDatabase db){
		 db.execSQL("create trigger HeadLine_Delete_Comment before delete on ta_headline_list for each row begin delete from ta_headline_comment where recordId = old.headLineID;end;");
		 db.execSQL("create trigger HeadLine_Delete_Share before delete on ta_headline_list for each row begin delete from ta_headline_share_link where recordId = old.headLineID;end;");
	}
	
	@Override
	public void saveServiceDataList(Object obj) {
		// The cast is unchecked: a list holding another element type only fails with
		// ClassCastException when an element is read inside the loop.
		List<HeadLineListingBean> lists = (List<HeadLineListingBean>) obj;
		List<String> headlineID = new ArrayList<String>();
		// One writable handle serves the whole batch and every helper, and it is closed once after
		// the loop.
		database = getWritableDatabase(); 
		for (int i = 0; i < lists.size(); i++) {
			HeadLineListingBean listBean = lists.get(i);
			addData(listBean, database);
			headlineID.add(listBean.getHeadLineID());
		}
		database.close();
	}
	
	/**
	 * Comments and shares are written before the post row, and a null or empty list skips that
	 * helper. The post row is updated when dataExists finds its headLineID, otherwise inserted, so
	 * saving the same post twice keeps one row in this table.
	 */
	public void addData(HeadLineListingBean listBean, SQLiteDatabase db){
		if(listBean.getHeadLineComments() != null && listBean.getHeadLineComments().size() >0){
			commentDao.addCommentData(listBean, db);
		}
		if(listBean.getHeadLineShares() != null && listBean.getHeadLineShares().size() >0){
			shareDao.addShareData(listBean, db);
		}
		if(dataExists(TABLE_NAME, "headLineID", listBean.getHeadLineID(), db)){
			updateHeadLineListData(listBean, db);
		}else{
			addHeadLineListData(listBean, db);
		}
	}
	
	/**
	 * Rewrites every column from the bean through getValues, which also re-saves the praiser names
	 * and the images.
	 */
	public void updateHeadLineListData(HeadLineListingBean listBean, SQLiteDatabase db){
		db.update(TABLE_NAME, getValues(listBean, db), 
				"headLineID = ?", new String[]{listBean.getHeadLineID()});
	}
	
	private void addHeadLineListData(HeadLineListingBean listBean, SQLiteDatabase db){
		try {
			// The insert runs in its own transaction on the shared handle.
			db.beginTransaction();
			db.insert(TABLE_NAME, null, getValues(listBean, db));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return;
		}finally{//结束事务
			db.endTransaction();
		}
	}
	
	/**
	 * Rebuilds the stored praiser id string from the map. isPraises becomes 1 only when the
	 * logged-in user's id is a key, and a null map gives an empty string and 0. The handle passed
	 * in is closed here, so the caller cannot use it afterwards.
	 */
	public void updatePraise(SQLiteDatabase db, String headlineId, LinkedHashMap<String, String> praise) {
		ContentValues values = new ContentValues();
		values.put("praiseUsersId", getPraiseData(praise, db));
		if(praise != null && praise.containsKey(CysaBexApp.getLoginUserId())) {
			values.put("isPraises", 1);
		}else {
			values.put("isPraises", 0);		
		}
		db.update(TABLE_NAME, values, "headLineID = ?", new String[]{headlineId});
		db.close();
	}
	
	/**
	 * Images are deleted first because their reference is read from the images column, which
	 * disappears with the row. The row delete then fires the triggers that clear comments and
	 * shares.
	 */
	public void deleteHeadLineData(String headlineId){
		database = getWritableDatabase();
		cursor = database.query(TABLE_NAME, new String[]{"images"}, "headLineID = ?", new String[]{headlineId}, null, null, null);
		while (cursor.moveToNext()) {
			imageDao.deleteImages(cursor.getString(cursor.getColumnIndex("images")), database);
		}
		cursor.close();
		database.delete(TABLE_NAME, "headLineID = ?", new String[]{headlineId});
		database.close();
	}
	

	/**
	 * Returns at most ten posts, highest headLineID first: the SQL limit "0,10" means offset 0,
	 * count 10.
	 */
	public List<HeadLineListingBean> getHeadLineListData(){
		database = getReadableDatabase();
		cursor = database.query(TABLE_NAME, 
				   new String[]{"headLineID,"
				   		+ "headlinePublishUserId,"
				  		+ "headLinePublishUserName,"
				  		+ "headLinePublishContent,"
				  		+ "praiseUsersId,"
						+ "headLineAddress,"
						+ "headLinePublishTime,"
						+ "images,"
						+ "isPraises"}
				  , null, null, null, null, "headLineID desc", "0,10");
		List<HeadLineListingBean> lists = new ArrayList<HeadLineListingBean>();
		while(cursor.moveToNext()) {
			HeadLineListingBean listBean = new HeadLineListingBean();
			listBean.setHeadLineID(cursor.getString(cursor.getColumnIndex("headLineID")));
			listBean.setHeadlinePublishUserId(cursor.getString(cursor.getColumnIndex("headlinePublishUserId")));
			listBean.setHeadLinePublishUserName(cursor.getString(cursor.getColumnIndex("headLinePublishUserName")));
			listBean.setHeadLinePublishContent(cursor.getString(cursor.getColumnIndex("headLinePublishContent")));
			// praiseUsersId holds the comma-joined ids written by getPraiseData. FriendNameDao
			// resolves them to beans, and the LinkedHashMap keeps the order of the returned list.
			List<FriendNameBean> nameBeans =  nameDao.getFriendNameBean(cursor.getString(cursor.getColumnIndex("praiseUsersId")), database);
			LinkedHashMap<String, String> headLinePraises = new LinkedHashMap<String, String>();
			for (int i = 0; i < nameBeans.size(); i++) {
				FriendNameBean bean = nameBeans.get(i);
				headLinePraises.put(bean.getUserId(), bean.getUserName());
			}
			listBean.setHeadLinePraises(headLinePraises);
			// Comments, images and shares are all looked up on the same open handle, before it is
			// closed after the loop.
			listBean.setHeadLineComments(commentDao.getCommentBean(cursor.getString(cursor.getColumnIndex("headLineID")), database));
			listBean.setHeadLineAddress(cursor.getString(cursor.getColumnIndex("headLineAddress")));
			listBean.setHeadLinePublishTime(cursor.getString(cursor.getColumnIndex("headLinePublishTime")));
			listBean.setHeadLineImages(imageDao.getImages(database, cursor.getString(cursor.getColumnIndex("images"))));
			// Any stored value other than "0", including a null column, marks the post as praised.
			String isPrais = cursor.getString(cursor.getColumnIndex("isPraises"));
			if("0".equals(isPrais)) {
				listBean.setPraises(false);
			}else {
				listBean.setPraises(true);
			}
			listBean.setHeadLineShares(shareDao.getShareBean(cursor.getString(cursor.getColumnIndex("headLineID")), database));
			lists.add(listBean);
		}
		cursor.close();
		database.close();
		return lists;
	}
	
	/**
	 * Not side-effect free: praiser names are saved through getPraiseData, and images are saved
	 * through imageDao.saveImages, whose return value is what the images column holds.
	 */
	private ContentValues getValues(HeadLineListingBean listBean, SQLiteDatabase db){
		ContentValues values = new ContentValues();
		values.put("headLineID", listBean.getHeadLineID());
		values.put("headlinePublishUserId", listBean.getHeadlinePublishUserId());
		values.put("headLinePublishUserName", listBean.getHeadLinePublishUserName());
		values.put("headLinePublishContent", listBean.getHeadLinePublishContent());
		values.put("praiseUsersId", getPraiseData(listBean.getHeadLinePraises(), db));
		values.put("headLineAddress", listBean.getHeadLineAddress());
		values.put("headLinePublishTime", listBean.getHeadLinePublishTime());
		values.put("images", imageDao.saveImages(listBean.getHeadLineImages(), db));
		if(listBean.isPraises()) {
			values.put("isPraises", 1);
		}else {
			values.put("isPraises", 0);		
		}
		return values;
	}
	
	/**
	 * Joins the map keys in insertion order with commas, so keys 12, 7 and 30 give "12,7,30", and
	 * saves each id and name pair to FriendNameDao on the same handle. A null or empty map yields
	 * "" and saves nothing.
	 */
	private String getPraiseData(LinkedHashMap<String, String> linkedPraise, SQLiteDatabase db){
		String parise = "";
		if(linkedPraise == null){
			return parise;
		}
		int count = 0;
		Iterator<String> iterator = linkedPraise.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			FriendNameBean nameBea = new FriendNameBean(key, linkedPraise.get(key));
			nameDao.saveFriendName(nameBea, db);
			if(count > 0){
				parise += "," + key;
			}else{
				parise += key;				
			}
			count++;
		}
		return parise;
	}

	private void contrastNativeAndServiceData(List<String> headlineID, SQLiteDatabase db){
		
	}
	
	@Override
	public void saveServiceDataEntity(Object obj) {
		super.saveServiceDataEntity(obj);
	}
}
