/*
 * Caches headline comments in the ta_headline_comment SQLite table and hands their nested replies
 * to HeadLineReplyDao. Each row points to its headline through recordId and is keyed by
 * currentCommentId. Writes insert or update one comment at a time, then store that comment's
 * replies. Reads rebuild each comment together with its replies. A delete trigger removes a
 * comment's replies from ta_headline_reply before the comment row goes, so deleting a comment
 * needs no separate reply cleanup.
 */
package com.cysabex.headline.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.base.BaseDao;
import com.cysabex.headline.bean.HeadLineCommentBean;
import com.cysabex.headline.bean.HeadLineCommentReplyBean;
import com.cysabex.headline.bean.HeadLineListingBean;

import java.util.ArrayList;
import java.util.List;

public class HeadLineCommentDao extends BaseDao {

    public static final String TABLE_NAME = "ta_headline_comment";

    private HeadLineReplyDao replyDao;

    public HeadLineCommentDao(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        replyDao = new HeadLineReplyDao(context);
    }

    public static void createTable(SQLiteDatabase db) {
        // currentCommentId is the INTEGER PRIMARY KEY, so each comment id appears once, and
        // recordId holds the owning headline id. commentTime is declared int and receives a
        // millisecond timestamp string.
        String sql = "create table " + TABLE_NAME + " (" + "recordId" + " int,"
                + "currentCommentId" + " INTEGER PRIMARY KEY ,"
                + "commentUserId" + " int,"
                + "currentUserName" + " varchar,"
                + "commentContent" + " varchar,"
                + "commentTime" + " int)";
        db.execSQL(sql);

        // The trigger is created together with the table, so new databases get reply cleanup from
        // the start.
        createTrigger(db);
    }

    /**
     * For existing databases, the trigger is added only when checkTriggerExist finds none named
     * HeadLineComment_Delete, so repeated calls do not try to create it twice.
     */
    public static void alterTable(SQLiteDatabase db) {
        if (!checkTriggerExist(db, "HeadLineComment_Delete")) {
            createTrigger(db);
        }
    }

    public static void createTrigger(SQLiteDatabase db) {
        // Before each comment row is deleted, replies whose recordId equals that comment's
        // currentCommentId are deleted. Reply rows therefore store their parent comment id in
        // recordId.
        String sql = "create trigger " + "HeadLineComment_Delete" + " before" + " delete on " + TABLE_NAME +
                " for each row begin "
                + "delete from " + "ta_headline_reply" + " where recordId = old.currentCommentId;end;";
        db.execSQL(sql);
    }

    /**
     * 添加评论的数据
     */
    public void addCommentData(HeadLineListingBean mHeadLineListingBean, SQLiteDatabase database) {
        addHeadLineCommentData(mHeadLineListingBean, database);
    }

    private void addHeadLineCommentData(HeadLineListingBean mHeadLineListingBean, SQLiteDatabase database) {
        // For each comment in the listing, dataExists on currentCommentId decides between update
        // and insert. Writing the same comment twice therefore refreshes the row instead of
        // hitting the primary key.
        for (int i = 0; i < mHeadLineListingBean.getHeadLineComments().size(); i++) {
            HeadLineCommentBean mHeadLineCommentBean = mHeadLineListingBean.getHeadLineComments().get(i);
            if (dataExists(TABLE_NAME, "currentCommentId", mHeadLineCommentBean.getCurrentCommentId(), database)) {
                database.update(TABLE_NAME, getValues(mHeadLineListingBean, mHeadLineCommentBean), "currentCommentId = ?", new String[]{mHeadLineCommentBean.getCurrentCommentId()});
            } else {
                database.insert(TABLE_NAME, null, getValues(mHeadLineListingBean, mHeadLineCommentBean));
            }
            // Replies are written through the same database handle, and a null or empty reply list
            // writes nothing. The caller owns the handle and closes it.
            if (mHeadLineCommentBean.getmHeadLineCommentReplyBean() != null && mHeadLineCommentBean.getmHeadLineCommentReplyBean().size() > 0) {
                replyDao.addReplyData(mHeadLineCommentBean, database);
            }
        }
    }

    /**
     * 删除评论
     */
    public void deleteHeadLineCommentData(String currentCommentId) {
        // This opens and closes its own writable handle. The trigger deletes the comment's replies
        // as part of the same delete.
        database = getWritableDatabase();
        database.delete(TABLE_NAME, "currentCommentId = ?", new String[]{currentCommentId});
        database.close();
    }

    /**
     * 获取头条的评论
     */
    public List<HeadLineCommentBean> getCommentBean(String headLineID, SQLiteDatabase database) {
        // Selects the comments of one headline by recordId. No ORDER BY is given, so the row order
        // is not specified.
        cursor = database.query(TABLE_NAME, new String[]{"currentCommentId,commentUserId,currentUserName,commentContent,commentTime"}, "recordId = ?", new String[]{headLineID}, null, null, null);
        List<HeadLineCommentBean> mCommentList = new ArrayList<HeadLineCommentBean>();
        while (cursor.moveToNext()) {
            HeadLineCommentBean mHeadLineCommentBean = new HeadLineCommentBean();
            mHeadLineCommentBean.setCurrentCommentId(cursor.getString(cursor.getColumnIndex("currentCommentId")));
            mHeadLineCommentBean.setCommentUserId(cursor.getString(cursor.getColumnIndex("commentUserId")));
            mHeadLineCommentBean.setCurrentUserName(cursor.getString(cursor.getColumnIndex("currentUserName")));
            mHeadLineCommentBean.setCommentContent(cursor.getString(cursor.getColumnIndex("commentContent")));
            mHeadLineCommentBean.setCommentTime(cursor.getString(cursor.getColumnIndex("commentTime")));
            // Each comment's replies are loaded with the same database, keyed by its
            // currentCommentId.
            List<HeadLineCommentReplyBean> mReplyCommentList = replyDao.getReplyBean(cursor.getString(cursor.getColumnIndex("currentCommentId")), database);
            mHeadLineCommentBean.setmHeadLineCommentReplyBean(mReplyCommentList);
            mCommentList.add(mHeadLineCommentBean);
        }
        // Only the cursor is closed; the database belongs to the caller.
        cursor.close();
        return mCommentList;
    }

    private ContentValues getValues(HeadLineListingBean mHeadLineListingBean, HeadLineCommentBean mHeadLineCommentBean) {
        ContentValues values = new ContentValues();
        // recordId comes from the listing, not the comment, so all comments written in one call
        // are linked to the same headline.
        values.put("recordId", mHeadLineListingBean.getHeadLineID());
        values.put("currentCommentId", mHeadLineCommentBean.getCurrentCommentId());
        values.put("commentUserId", mHeadLineCommentBean.getCommentUserId());
        values.put("currentUserName", mHeadLineCommentBean.getCurrentUserName());
        values.put("commentContent", mHeadLineCommentBean.getCommentContent());
        values.put("commentTime", mHeadLineCommentBean.getCommentTime());
        return values;
    }

}
