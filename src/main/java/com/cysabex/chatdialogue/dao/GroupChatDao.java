/*
 * Stores group chat messages in tb_groupchat_message and scopes most queries to groupId equal to
 * tagId. Locally sent messages enter through savaMessage with sendFail left at its default of 1
 * until updateMessageSendSuccess clears it. Server batches from the inherited saveServiceDataList
 * pass through savaServiceMessage, which skips messages already stored for the group. The id
 * getters give the local and server id bounds used for syncing, and getMessageList reads one page
 * by a serverId window, attaching image and media beans.
 */
package com.cysabex.chatdialogue.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.cysabex.chatdialogue.bean.GroupChatMessageBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.common.base.BaseBo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天相关数据库操作类
 *
 */
public class GroupChatDao extends ChatDao {

    public static final String TABLE_NAME = "tb_groupchat_message";

    public GroupChatDao(Context c) {
        super(c);
        // tableName is the inherited field that the id queries below read, so both constructors
        // set it.
        this.tableName = TABLE_NAME;
    }

    public GroupChatDao(Context c, Handler mHandler, String tagId) {
        super(c, mHandler, tagId);
        this.tableName = TABLE_NAME;
    }

    public static void createTable(SQLiteDatabase database) {
        // sendFail defaults to 1, so a row inserted without that column counts as failed; status
        // starts at 0 and deleteMessage sets it to 1.
        String sql = "create table "
                + TABLE_NAME
                + " (recordId INTEGER PRIMARY KEY,serverId int,packId varchar,"
                + "userId varchar,groupId varchar,content varchar,date varchar, type varchar,contentSize int,sendFail int default 1,isRead int,status int default 0)";
        database.execSQL(sql);
        // 创建删除消息操作的触发器，处理删除消息时图片表中相关数据也删除
        createImageTrigger(TABLE_NAME, database, "GroupChat_Delete");
        // 创建删除消息操作的触发器，处理删除消息时语音表中相关数据也删除
        createMediaTrigger(TABLE_NAME, database, "GroupChat_Media_Delete");
    }

    public static void alterTable(SQLiteDatabase sqldb) {
        // Upgrade path for older databases: each step runs only when the column or trigger is
        // missing, so calling it again changes nothing.
        if (!checkField(sqldb, "status")) {
            addField(sqldb, "status int default 0");
        }
        //创建删除消息操作的触发器，处理删除消息时图片表中相关数据也删除
        if (!checkTriggerExist(sqldb, "GroupChat_Delete")) {
            createImageTrigger(TABLE_NAME, sqldb, "GroupChat_Delete");
        }
        //创建删除消息操作的触发器，处理删除消息时语音表中相关数据也删除
        if (!checkTriggerExist(sqldb, "GroupChat_Media_Delete")) {
            createMediaTrigger(TABLE_NAME, sqldb, "GroupChat_Media_Delete");
        }
    }

    /**
     * 验证 表tb_groupchat_message 中 column 字段是否存在
     *
     * @param sqldb
     * @param columnName
     * @return
     */
    private static boolean checkField(SQLiteDatabase sqldb, String columnName) {
        boolean isFieldExist;
        // Selecting a missing column makes SQLite raise an error, which the catch turns into
        // false.
        String SQL_QUERY_CHECK_COLUMN = "SELECT " + columnName + " FROM " + TABLE_NAME;
        //执行查询语句，如果没有报错，说明 column 字段存在，isFieldExist 置为 true；否则，置为 false
        try {
            sqldb.rawQuery(SQL_QUERY_CHECK_COLUMN, null);
            isFieldExist = true;
        } catch (Exception e) {
            isFieldExist = false;
        }
        return isFieldExist;
    }

    /**
     * 为 表tb_groupchat_message 增加字段
     *
     * @param sqldb
     * @param columnName
     */
    private static void addField(SQLiteDatabase sqldb, String columnName) {
        // The argument is a full column definition such as "status int default 0", appended after
        // ADD COLUMN.
        String SQL_ADD_COLUMN = "ALTER TABLE " + TABLE_NAME
                + " ADD COLUMN " + columnName;
        sqldb.execSQL(SQL_ADD_COLUMN);
    }

    public void clearnTable() {
        database = getWritableDatabase();
        // Deleting every row fires the before-delete triggers once per row, so linked tb_image and
        // tb_media rows go too.
        String sql = "delete from " + TABLE_NAME + " where 1=1";
        database.execSQL(sql);
        database.close();

        imageDao.clearnTypeData("1");

    }

    @Override
    public int[] getMaxId() {

        // Index 0 holds the highest local recordId in this group, 1 the highest serverId and 2 the
        // lowest serverId; each stays 0 if the cursor yields no row.
        int[] id_num = new int[3];
        database = getWritableDatabase();
        String sql = "select max(recordId) as maxLocalId,max(serverId) as maxServerId,min(serverId) as minServerId from " + tableName + " where groupId=?";
        cursor = database.rawQuery(sql, new String[]{tagId});
        while (cursor.moveToNext()) {
            id_num[0] = cursor.getInt(cursor.getColumnIndex("maxLocalId"));
            id_num[1] = cursor.getInt(cursor.getColumnIndex("maxServerId"));
            id_num[2] = cursor.getInt(cursor.getColumnIndex("minServerId"));
        }
        cursor.close();
        database.close();
        return id_num;
    }

    @Override
    public int getLocalMaxId() {
        database = getWritableDatabase();
        // Not filtered by group: this is the highest recordId across the whole table.
        String sql = "select max(recordId) as recordId from " + tableName;
        cursor = database.rawQuery(sql, null);
        int num = 0;
        while (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("recordId"));
        }
        cursor.close();
        database.close();
        return num;
    }

    @Override
    public int getMinId() {
        database = getWritableDatabase();
        String sql = "select min(serverId) as serverId from " + tableName + " where groupId=?";
        cursor = database.rawQuery(sql, new String[]{tagId});
        int num = 0;
        while (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("serverId"));
        }
        cursor.close();
        database.close();
        return num;
    }

    /**
     * 保存新消息体，返回消息rowid
     *
     * @param messageBean
     */
    @Override
    public String savaMessage(MessageBean messageBean) {
        // The parent saves any ImageBean and returns its id or "0"; a real id replaces content,
        // which the image trigger and getMessageList rely on.
        String ImageId = super.savaMessage(messageBean);
        if (!"0".equals(ImageId)) {
            messageBean.setContent(ImageId);
        }
        database = getWritableDatabase();
        String sql = "insert into "
                + TABLE_NAME
                + " (serverId,userId,groupId,content,date,type,contentSize,isRead) values (?,?,?,?,?,?,?,?)";
        // groupId comes from the bean's receiver id, and sendFail is left at its default of 1.
        database.execSQL(sql, new String[]{messageBean.getServerId(),
                messageBean.getUserId(), messageBean.getReciverId(),
                messageBean.getContent(), messageBean.getDate(),
                messageBean.getMsgType(), messageBean.getContentSize() + "",messageBean.isReaded() ? "1" : "0"});
        // Read on the same open connection right after the insert and before close, so it yields
        // this row's id.
        String rowid = getInsertRecordId(database);

        database.close();
        return rowid;
    }

    @Override
    protected String savaServiceMessage(SQLiteDatabase database, MessageBean messageBean) {
        // count() always returns one row; recordId belongs to the matching message when one
        // exists.
        String sql = "select count(recordId) as num,recordId from " + TABLE_NAME
                + " "
                + " where serverId=? and groupId=?";
        // Uses the caller's open database and leaves it open for saveServiceDataList to close
        // after the batch. A message counts as stored when its serverId already exists for group
        // tagId.
        cursor = database.rawQuery(sql, new String[]{messageBean.getServerId(), tagId});
        int count = 0;
        String rowid = "0";
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("num"));
            rowid = cursor.getString(cursor.getColumnIndex("recordId"));
        }
        cursor.close();
        // 消息不存在在进行新的插入
        if (count == 0) {
            // Only a new message stores its image, so a repeated sync adds no second image row; an
            // existing message returns its current recordId.
            String ImageId = super.savaServiceMessage(database, messageBean);
            if (!"0".equals(ImageId)) {
                messageBean.setContent(ImageId);
            }
            sql = "insert into "
                    + TABLE_NAME
                    + " (serverId,userId,groupId,content,date,type,contentSize,sendFail) values (?,?,?,?,?,?,?,0)";
            database.execSQL(sql,
                    new String[]{messageBean.getServerId(),
                            messageBean.getUserId(), messageBean.getReciverId(),
                            messageBean.getContent(), messageBean.getDate(),
                            messageBean.getMsgType(), messageBean.getContentSize() + ""});
            rowid = getInsertRecordId(database);

        }
        return rowid;
    }

    /**
     * 消息发送失败
     *
     * @param recordId
     */
    @Override
    public void updateMessageSendFail(String recordId) {
        database = getWritableDatabase();
        String sql = "update " + TABLE_NAME
                + " set sendFail=1 where recordId=?";
        database.execSQL(sql, new String[]{recordId});
        database.close();
    }

    /**
     * 消息发送成功 更新对应的包号为服务器id
     *
     * @param packId
     * @param serverId
     */
    @Override
    public void updateMessageSendSuccess(String packId, String serverId) {
        database = getWritableDatabase();
        // The first argument is compared with the date column, so callers identify the sent row by
        // its date string; every row with that date gets the serverId and sendFail 0.
        String sql = "update " + TABLE_NAME
                + " set sendFail=0,serverId=? where date=?";
        database.execSQL(sql, new String[]{serverId, packId});
        database.close();
    }

    @Override
    public void updateMessageReciveFileSuccess(MessageBean bean) {
        database = getWritableDatabase();
        // Writes the downloaded file path into content along with its size; recordId is the value
        // saveServiceDataList set on the bean.
        String sql = "update " + TABLE_NAME
                + " set content=?,contentSize=? where recordId=?";
        database.execSQL(sql, new String[]{bean.getContent(),
                bean.getContentSize() + "", bean.getRecordId()});
        database.close();
    }

    @Override
    public void updateMessageIsRead(String recordId) {
        database = getWritableDatabase();
        String sql = "update " + TABLE_NAME + " set isRead=1 where recordId=?";
        database.execSQL(sql, new String[]{recordId});
        database.close();

    }

    /**
     * 获取消息列表
     *
     * @param startId
     * @param pageNo
     * @return
     */
    @Override
    public Map<String, Object> getMessageList(int startId, int pageNo) {
        Map<String, Object> return_map = new HashMap<String, Object>();
        List<MessageBean> message_list = new ArrayList<MessageBean>();
        List<String> id_list = new ArrayList<String>();

        database = getReadableDatabase();
        // Pages by serverId range, not by row offset. Example with pageSizeNum 20 and startId 100:
        // page 1 reads serverId in [80, 100) and page 2 in [60, 80); gaps in serverId make a page
        // shorter.
        String sql = "select * from " + TABLE_NAME
                + " where groupId=? and serverId<? and serverId>=? order by date desc";
        cursor = database.rawQuery(sql, new String[]{tagId,
                (startId - BaseBo.pageSizeNum * (pageNo - 1)) + "",
                (startId - BaseBo.pageSizeNum * pageNo) + ""});
        GroupChatMessageBean bean;
        try {
            while (cursor.moveToNext()) {
                bean = new GroupChatMessageBean();
                bean.setRecordId(cursor.getInt(cursor
                        .getColumnIndex("recordId"))
                        + "");
                bean.setServerId(cursor.getString(cursor
                        .getColumnIndex("serverId")));
                bean.setUserId(cursor.getString(cursor
                        .getColumnIndex("userId")));
                bean.setReciverId(cursor.getString(cursor
                        .getColumnIndex("groupId")));
                bean.setContent(cursor.getString(cursor
                        .getColumnIndex("content")));
                bean.setDate(cursor.getString(cursor.getColumnIndex("date")));
                bean.setMsgType(cursor.getString(cursor.getColumnIndex("type")));
                bean.setContentSize(cursor.getInt(cursor
                        .getColumnIndex("contentSize")));
                bean.setSendFail(cursor.getInt(cursor
                        .getColumnIndex("sendFail")));
                bean.setReaded(cursor.getInt(cursor.getColumnIndex("isRead")) == 1);
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                // Any nonzero status is folded to 1.
                status = status == 0 ? 0 : 1;
                bean.setStatus(status);
                if ("image".equals(bean.getMsgType())) {
                    // For image messages content holds the tb_image id written by savaMessage;
                    // media is found by the message recordId instead.
                    bean.setImageBean(imageDao.getImage(database,
                            bean.getContent()));
                } else if ("media".equals(bean.getMsgType())) {
                    bean.setMediaBean(mediaDao.getMedia(database, bean.getRecordId()));
                }

                // Only read messages have their serverId added to the id list.
                if (bean.isReaded()) {
                    id_list.add(bean.getServerId());
                }
                message_list.add(bean);

            }
        } catch (Exception e) {
            // A failure while reading leaves the beans read so far, and those partial lists are
            // still returned.
            e.printStackTrace();
        }
        cursor.close();
        database.close();
        return_map.put(local_message_list_bean, message_list);
        return_map.put(local_message_list_id, id_list);

        return return_map;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
