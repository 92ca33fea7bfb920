/*
 * Keeps one summary row per conversation in tb_chat_list, holding the peer or group id, last
 * message preview, date, type, unread count and the server's highest message id. savaChatList
 * inserts or updates that row for each new message and raises the unread count unless the message
 * is read or flagged not to count. updateChatListIsRead resets the count, and
 * getTotalNoReadMessageCount sums it over all rows. getChatList reads every row newest first,
 * joining tb_groupinfo for group avatars, while saveServiceChatList overwrites a row with server
 * values.
 */
package com.cysabex.chatdialogue.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.chatdialogue.bean.ChatListBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseDao;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天联系人数据库操作
 *
 */
public class ChatListDao extends BaseDao {
    public static final String TABLE_NAME = "tb_chat_list";

    public ChatListDao(Context c) {
        super(c);
    }

    public static void createTable(SQLiteDatabase database) {
        // recordId is the SQLite row id; noReadMessageCount has no default, so every insert must
        // set it, which savaChatList does.
        String sql = "create table " + TABLE_NAME
                + " (recordId INTEGER PRIMARY KEY ,userId varchar,userName varchar,serviceMaxId int default 0,content varchar,date varchar, msgType varchar,chatType varchar,noReadMessageCount INTEGER)";
        database.execSQL(sql);

    }

    public static void alterTable(SQLiteDatabase database) {
        // Tables created before serviceMaxId existed gain the column here; the check keeps a
        // second run from failing on a duplicate column.
        if (!checkColumnExist(database, TABLE_NAME, "serviceMaxId")) {
            String sql = "alter table " + TABLE_NAME
                    + " add serviceMaxId int default 0";
            database.execSQL(sql);
        }

    }

    /**
     * 保存消息到聊天列表，已存在则更新，否则新建
     */
    public void savaChatList(MessageBean bean) {
        int count = 0;
        String reciverId = "";
        // The row key is the other party: in a single chat ("1") sent by the logged-in user that
        // is the receiver, otherwise the sender. Example: with user A logged in, a message A to B
        // and a message B to A both key to B.
        if (CysaBexApp.getLoginUserId().equals(bean.getUserId()) && "1".equals(bean.getChatType())) {// 个人聊天时取接收者id
            reciverId = bean.getReciverId();
        } else {
            reciverId = bean.getUserId();
        }
        try {
            database = getWritableDatabase();
            // 查询列表中是否存在此人
            cursor = database.rawQuery("select count(userId) as num from "
                            + TABLE_NAME
                            + " where userId=? and chatType=?",
                    new String[]{reciverId, bean.getChatType()});
            // count() yields one row; the loop takes its num, which is 0 when no row matches.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext())
                    count = cursor.getInt(cursor.getColumnIndex("num"));
            }
            cursor.close();

            String sql = "";
            if (count >= 1) {// 如果此人已经在列表中更新其相关
                // Read messages, or those flagged isNotAddCount, refresh the preview and
                // serviceMaxId without touching the unread count; both update forms select rows by
                // userId alone.
                if (bean.isReaded() || bean.isNotAddCount()) {
                    sql = "update "
                            + TABLE_NAME
                            + " set content=?,date=?,msgType=?,serviceMaxId=? where userId=?";
                    database.execSQL(sql, new String[]{bean.getContent(),
                            bean.getDate(), bean.getMsgType(),bean.getServerId(), reciverId });
                } else {
                    sql = "update "
                            + TABLE_NAME
                            + " set noReadMessageCount=noReadMessageCount+1,content=?,date=?,msgType=?,serviceMaxId=? where userId=?";
                    database.execSQL(sql, new String[]{bean.getContent(),
                            bean.getDate(), bean.getMsgType(),bean.getServerId(), reciverId });
                }

            } else {// 新建
                sql = "insert into "
                        + TABLE_NAME
                        + " (userId,userName,content,date,msgType,noReadMessageCount,chatType,serviceMaxId) values (?,?,?,?,?,?,?,?)";
                // userName is written only here, so later updates keep the first name seen. The
                // unread count starts at "1" only for an unread message that is not flagged
                // isNotAddCount, else "0".
                database.execSQL(sql, new String[]{reciverId, bean.getUserName(),
                        bean.getContent(), bean.getDate(), bean.getMsgType(),
                        !bean.isReaded() && !bean.isNotAddCount() ? "1" : "0", bean.getChatType() ,bean.getServerId()});
            }
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将与某人的未读消息数清零
     *
     * @param tagId
     */
    public void updateChatListIsRead(String tagId, String chatType) {
        // Keyed by both userId and chatType, so a user and a group sharing an id are reset
        // separately.
        database = getWritableDatabase();
        String sql = "update " + TABLE_NAME
                + " set noReadMessageCount=0 where userId=? and chatType=?";
        database.execSQL(sql, new String[]{tagId, chatType});
        database.close();
    }

    /**
     * 服务器端更新联系人列表
     */
    public void saveServiceChatList(ChatListBean chatListBean) {
        database = getWritableDatabase();
        // Only updates: when no row exists for the user nothing is written. The unread count is
        // replaced by the server value, not added to.
        String sql = "update " + TABLE_NAME
                + " set noReadMessageCount=?,content=?,date=?,serviceMaxId=? where userId=?";
        String[] params = {chatListBean.getNoReadMessageCount() + "",
                chatListBean.getContent(), chatListBean.getDate(),chatListBean.getMaxId()+"", chatListBean.getUserId()};
        database.execSQL(sql, params);
        database.close();
    }

    /**
     * 获取聊天列表
     *
     * @param pageNo
     * @return
     */
    public List<ChatListBean> getChatList(int pageNo) {
        List<ChatListBean> list = new ArrayList<ChatListBean>();
        database = getReadableDatabase();
        // 关联群信息表以取得群头像
        String sql = "select l.*,g.headImage from " + TABLE_NAME + "  l "
                + " left join " + "tb_groupinfo"
                + " g on l.userId=g.groupId order by date desc";

        cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            ChatListBean mChatListBean = new ChatListBean();
            mChatListBean.setRecordId(cursor.getInt(cursor
                    .getColumnIndex("recordId"))
                    + "");
            mChatListBean.setUserId(cursor.getString(cursor
                    .getColumnIndex("userId")));
            mChatListBean.setUserName(cursor.getString(cursor
                    .getColumnIndex("userName")));
            mChatListBean.setChatType(cursor.getString(cursor
                    .getColumnIndex("chatType")));
            mChatListBean.setDate(cursor.getString(cursor.getColumnIndex("date")));
            mChatListBean.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
            // Image and voice rows show a localized label from resources instead of their stored
            // content.
            if ("image".equals(mChatListBean.getMsgType())) {
                mChatListBean.setContent(mContext.getResources().getString(R.string.chat_image));
            } else if ("voice".equals(mChatListBean.getMsgType())) {
                mChatListBean.setContent(mContext.getResources().getString(R.string.chat_voice));
            } else {
                mChatListBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            }

            mChatListBean.setNoReadMessageCount(cursor.getInt(cursor
                    .getColumnIndex("noReadMessageCount")));
            // 如果是群则拿群的头像否则设置空
            mChatListBean.setGroupHeadUrl(cursor.getString(cursor
                    .getColumnIndex("headImage")));
            mChatListBean.setMaxId(cursor.getInt(cursor
                    .getColumnIndex("serviceMaxId")));
            list.add(mChatListBean);
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * 取得未读消息总数
     *
     * @return
     */
    public int getTotalNoReadMessageCount() {
        int count = 0;
        database = getReadableDatabase();
        // One row holding the sum across every conversation.
        String sql = "select sum(noReadMessageCount) as num from " + TABLE_NAME;
        cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("num"));
        }
        cursor.close();
        database.close();
        return count;
    }

    /**
     * 删除与某人的聊天列表
     *
     * @param tagId
     */
    public void deleteChatList(String tagId, String chatType) {
        database = getWritableDatabase();
        // Removes only the summary row; the conversation's messages are not touched here.
        String sql = "delete from " + TABLE_NAME
                + " where userId=? and chatType=?";
        database.execSQL(sql, new String[]{tagId, chatType});
        database.close();
    }
}
