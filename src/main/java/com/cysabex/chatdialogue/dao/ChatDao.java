/*
 * Base data access for chat messages. It saves image and media attachments through ImageDao and
 * MediaDao, and its static helpers install SQLite triggers that remove those attachment rows when
 * a message row is deleted. Batches of server messages are stored through saveServiceDataList.
 * Subclasses supply the table and the real queries; here getMaxId and getMessageList return null,
 * the id getters return 0 and the update methods do nothing. For each server voice message a
 * download starts with getFileCallback, and reciveFileAndBeanMap links the pending download to its
 * bean until onSuccess updates it, notifies mHandler and hands it to ChatBo.
 */
package com.cysabex.chatdialogue.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.bo.ChatBo;
import com.cysabex.common.base.BaseDao;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

/**
 * 单聊相关数据库操作类
 *
 */
public class ChatDao extends BaseDao implements BaseService.SaveServiceDataListener {

    /**
     * Map keys of the getMessageList result: this one holds the List of message beans, the next
     * one the List of serverIds of read messages.
     */
    public static String local_message_list_bean = "local_message_list_bean";
    public static String local_message_list_id = "local_message_list_id";
    /**
     * Conversation id this DAO works on; subclasses filter their queries by it.
     */
    protected String tagId;
    /**
     * Receives message code 8 with the bean when a file download finishes; it may be null.
     */
    protected Handler mHandler;
    protected ImageDao imageDao;
    protected MediaDao mediaDao;

    public ChatDao(Context c) {
        super(c);
        imageDao = new ImageDao(c);
        mediaDao = new MediaDao(c);
    }

    /**
     * Only this constructor builds getFileCallback; with the single-argument constructor it stays
     * null and is still passed to the download in saveServiceDataList.
     */
    public ChatDao(Context c, Handler mHandler, String tagId) {
        super(c);
        this.mHandler = mHandler;
        this.tagId = tagId;
        imageDao = new ImageDao(c);
        mediaDao = new MediaDao(c);
        setGetFileCallback();
    }

    protected GetFileCallback getFileCallback = null;
    // 记录正在接收文件的消息
    protected Map<String, MessageBean> reciveFileAndBeanMap = new HashMap<String, MessageBean>();

    protected void setGetFileCallback() {
        getFileCallback = new GetFileCallback() {

            @Override
            public void onProgress(String url, int currentSize, int totalSize) {
            }

            @Override
            public void onFailure(String url, OSSException e) {
                // 文件接收失败的日志记录，可查看日志定位错误原因
                System.out.println(e.getMessage());
            }

            @Override
            public void onSuccess(String url, String filePath) {
                // The bean is looked up by the url handed to the callback, while
                // saveServiceDataList stored it under FileUtils.getDownLoadFileName of the
                // content, so the two keys must be equal for the update to run.
                MessageBean mBean = reciveFileAndBeanMap.get(url);
                if (mBean != null) {
                    mBean.setReciving(false);
                    mBean.setContent(filePath);
                    if (mHandler != null) {
                        CommonUtils.sendHandlerMessage(mHandler, 8, mBean);
                    }
                    //接收文件成功后更新数据库
                    if ("2".equals(mBean.getChatType())) {// 群聊
                        ChatBo bo = ChatBo.getInstance(mContext,
                                Message.Type.groupchat);
                        bo.updateMessageReciveFileSuccess(mBean);
                    } else {// 单聊
                        ChatBo bo = ChatBo.getInstance(mContext, Message.Type.chat);
                        bo.updateMessageReciveFileSuccess(mBean);
                    }
                }
                // Removed even when no bean matched, so each url is handled once.
                reciveFileAndBeanMap.remove(url);
            }
        };
    }

    /**
     * 消息同步ID
     *
     * @return 0为本地最大ID
     */
    public int[] getMaxId() {
        // Base default; GroupChatDao returns an array of the highest local recordId, highest
        // serverId and lowest serverId instead.
        return null;
    }

    public int getLocalMaxId() {
        return 0;
    }

    public int getMinId() {
        return 0;
    }

    /**
     * 创建聊天信息表中删除的触发器
     *
     * @param tableName   表名
     * @param database    数据库对象
     * @param triggerName 触发器名
     */
    public static void createImageTrigger(String tableName, SQLiteDatabase database, String triggerName) {
        // Runs before each row delete and removes the tb_image row whose recordId equals the
        // message content, for image messages only; GroupChatDao stores the image id in content
        // for this link. SQLite rejects a trigger name that already exists, so upgrade code checks
        // first.
        String sql = "create trigger " + triggerName + " before delete on " + tableName
                + " for each row begin delete from tb_image where recordId = old.content and old.type='image';end;";
        database.execSQL(sql);
    }

    /**
     * 创建聊天信息表中删除的触发器
     *
     * @param tableName
     * @param database
     * @param triggerName
     */
    public static void createMediaTrigger(String tableName, SQLiteDatabase database, String triggerName) {
        // Links by the message recordId rather than by content, because the media row is saved
        // with the message row id as its chatRecordId.
        String sql = "create trigger " + triggerName + " before delete on " + tableName
                + " for each row begin delete from tb_media where chatRecordId = old.recordId and old.type='media';end;";
        database.execSQL(sql);
    }

    /**
     * 保存新消息体，返回消息rowid
     *
     * @param messageBean
     */
    public String savaMessage(MessageBean messageBean) {
        // Stays "0" for non-image messages or when no ImageBean is attached; subclasses read "0"
        // as no image id to put into content.
        String ImageId = "0";
        if ("image".equals(messageBean.getMsgType()) && messageBean.getImageBean() != null) {
            messageBean.getImageBean().setRelatedType("chat");
            ImageId = imageDao.saveImage(messageBean.getImageBean(), null);
        }
        return ImageId;
    }

    /**
     * Same as savaMessage but passes the caller's open database, so a batch in saveServiceDataList
     * shares one connection.
     */
    protected String savaServiceMessage(SQLiteDatabase database, MessageBean messageBean) {
        String ImageId = "0";
        if ("image".equals(messageBean.getMsgType()) && messageBean.getImageBean() != null) {
            messageBean.getImageBean().setRelatedType("chat");
            ImageId = imageDao.saveImage(messageBean.getImageBean(), database);
        }
        return ImageId;
    }

    /**
     * In saveServiceDataList the id passed here is the row id returned by savaServiceMessage,
     * which the media trigger later matches as chatRecordId.
     */
    public void saveMedia(String ImageId, MessageBean messageBean) {
        if ("media".equals(messageBean.getMsgType())) {
            mediaDao.saveMedia(null, messageBean.getMediaBean(), ImageId);
        }
    }

    /**
     * 消息发送失败
     *
     * @param recordId
     */
    public void updateMessageSendFail(String recordId) {

    }

    /**
     * 消息发送成功 更新对应的包号为服务器id
     *
     * @param recordId
     * @param serverId
     */
    public void updateMessageSendSuccess(String recordId, String serverId) {

    }

    /**
     * 消息接收文件成功 更新数据库中文件路径与大小
     *
     * @param bean
     */
    public void updateMessageReciveFileSuccess(MessageBean bean) {
    }

    /**
     * 根据recordId，修改消息已读
     *
     * @param recordId
     */
    public void updateMessageIsRead(String recordId) {

    }

    /**
     * 获取消息列表
     *
     * @param startId
     * @param pageNo
     * @return key值为（String）local_message_list_bean或
     * （String）local_message_list_id的键值对map
     */
    public Map<String, Object> getMessageList(int startId, int pageNo) {
        return null;
    }

    @Override
    public void saveServiceDataList(Object dataList) {
        // The cast is unchecked; callers must pass a List of MessageBean.
        List<MessageBean> messageList = (List<MessageBean>) dataList;
        database = getWritableDatabase();
        try {
            // Walks from the last element to the first, so the last item is inserted first and
            // gets the lowest row id: with [A, B, C], C is saved before A.
            for (int i = messageList.size() - 1; i >= 0; i--) {
                MessageBean bean = messageList.get(i);
                String ImageId = savaServiceMessage(database, bean);
                saveMedia(ImageId, bean);
                // The row id becomes the bean's recordId, which later updates such as
                // updateMessageReciveFileSuccess match on.
                bean.setRecordId(ImageId);
                //如果是语音则去下载
                bean.setReciving(true);
                // Every bean was just flagged as receiving; only voice messages start a download,
                // and only a download that starts is recorded for onSuccess.
                if ("voice".equals(bean.getMsgType())) {
                    boolean result = FileUtils.downloadFile(mContext, bean.getContent(), FileOssManager.OSSBucketType.ChatVoiceBucket,
                            getFileCallback);
                    if (result) {// 开启接收成功
                        String filePath = FileUtils.getDownLoadFileName(bean.getContent());
                        reciveFileAndBeanMap.put(filePath, bean);
                    }
                }
            }
            // Closed once after the whole loop; if a save throws, the catch logs it and the
            // remaining messages are not saved.
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getTableName() {
        return "tb_chat_message";
    }

    public void deleteMessage(String recordId) {
        SQLiteDatabase database = getWritableDatabase();
        try {
            // Soft delete: setting status to 1 keeps the row, so the before-delete triggers do not
            // fire and its attachments stay. getTableName picks the subclass table.
            String sql = "UPDATE " + getTableName() + " SET status = 1 WHERE recordId = ?";
            database.execSQL(sql, new Object[]{recordId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }
}
