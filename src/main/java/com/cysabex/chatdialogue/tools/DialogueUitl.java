/*
 * Static helpers that turn incoming Smack XMPP messages into the app's MessageBean objects and
 * classify DialogueBean senders, alongside shared key, database and address constants.
 * getDialogueBean and getGroupDialogueBean read the sender from the message's from address and
 * fill in content, type, date and size. They then add image or media details and the server
 * message ID, read from custom elements of the message XML through XmppElementUtil. Single-chat
 * senders come from the part before "@". Group senders come from the part after the last "/", with
 * the room as receiver.
 */
package com.cysabex.chatdialogue.tools;

import com.cysabex.chatdialogue.bean.ChatMessageBean;
import com.cysabex.chatdialogue.bean.DialogueBean;
import com.cysabex.chatdialogue.bean.GroupChatMessageBean;
import com.cysabex.chatdialogue.bean.MediaMessageBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.utils.FileUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.ValueUtil;

import org.dom4j.Document;
import org.jivesoftware.smack.packet.Message;

/**
 * 聊天界面工具类
 */
public class DialogueUitl {

    private static final String TAG = "cysabex.dialogue.uitl";
    private static final boolean D = false;

    /** 消息窗口中的信息 */
    public static final String KEY_DIALOGUEBEAN = "cysabex.dialogue.uitl.dialoguebean";

    /** 聊天的状态 */
    public static final String KEY_DIALOGUE_SEND_STATUS = "cysabex.dialogue.uitl.dialogue_send_status";

    /** 消息的发送时间 */
    public static final String KEY_MESSAGE_SENTTIME = "sendTime";

    /** 获取消息的消息类型 */
    public static final String KEY_MESSAGE_TYPE = "messageType";

    /** 获取弹出提示消息的消息类型 */
    public static final String KEY_MESSAGE_ALERT_MESSAGE_TYPE = "alertMessageType";

    /** 获取弹出提示消息的发来源 */
    public static final String KEY_MESSAGE_ALERT_MESSAGE_FROM_NAME = "FromName";
    /** 1:审核 */
    public static final String MESSAGE_ALERT_MESSAGE_TYPE_EXAMINE = "1";
    /** 2:审核通过 */
    public static final String MESSAGE_ALERT_MESSAGE_TYPE_PASS = "2";
    /** 3:审核不通过 */
    public static final String MESSAGE_ALERT_MESSAGE_TYPE_REFUSE = "3";
    /** 4:团队审核通过 */
    public static final String MESSAGE_ALERT_MESSAGE_TYPE_TEAMPASS = "4";

    /** 单聊消息地址的服务器后缀 */
    public static final String SERVER_NAME = "@chat.example";

    /** 群聊聊天Message消息的地址 */
    public static final String SERVER_GROUP_NAME = "@conference.chat.example";

    /** 通知消息的来源地址 */
    static private final String SERVER_DOMAIN = "chat.example";

    /**
     * 聊天相关的数据库名
     */
    public static final String DB_DIALOGUE_NAME = "cysabex_new_dialogue";

    public static final String DB_UNREADMESSAGE_NAME = "cysabex_unread_information";

    public static final String DB_COLLECT_DIALOGUE_NAME = "cysabex_collect_new_dialogue";

    /** 更新用户DB--DB_UID_TAG */
    public static final String DB_UID_TAG = "unraduserid";

    /** 更新用户DB--DB_NUM_TAG */
    public static final String DB_NUM_TAG = "unreadnum";

    private final static String MESSAGE_CHAR1 = "@";
    private final static String MESSAGE_CHAR2 = "/";

    private static Document reciveDocument = null;

    /**
     * 取分割后的第一部分
     *
     * @param strLocal
     * @param strSplit
     * @return 第一部分
     */
    private static String splitLeft(String strLocal, String strSplit) {
        // split treats its argument as a regex, but "@" and "/" have no special meaning there, so
        // they split literally. For example, "u1@host/phone" split on "@" gives "u1", and input
        // with no separator returns the whole string.
        String[] stringList = strLocal.split(strSplit);
        return stringList[0];
    }

    /**
     * 取分割后的最后一部分
     *
     * @param strLocal
     * @param strSplit
     * @return 最后一部分
     */
    private static String splitRight(String strLocal, String strSplit) {
        String[] stringList = strLocal.split(strSplit);
        // Example: "room1@host/u7" split on "/" yields "u7". A value made only of separators
        // splits into an empty array, and this index then throws.
        return stringList[stringList.length - 1];
    }

    /** 是否为通知消息 */
    public static boolean isNotification(DialogueBean dialogueBean) {
        // Only an exact match counts, so a from address that carries a resource or user part is
        // not a notification.
        return dialogueBean.getFromAddress().equals(SERVER_DOMAIN) ? true : false;
    }

    /** 是否为群组消息 */
    public static boolean isGroupMessage(DialogueBean dialogueBean) {
        // Any from address that contains the group suffix counts, wherever the suffix appears.
        return (dialogueBean.getFromAddress().indexOf(SERVER_GROUP_NAME) != -1) ? true : false;
    }

    /**
     * 获取单聊聊天内容
     *
     * @param message 消息
     * @return 返回单聊聊天内容
     */
    public static MessageBean getDialogueBean(Message message ) {
        MessageBean msgBean = null;

        // The serialized XML is printed to standard output. The extractions below serialize the
        // message again for each element they read.
        String xml = message.toXML();
        System.out.println(xml);

        msgBean = new ChatMessageBean();
        // For "u1@host/phone" the sender ID is "u1", and the receiver is always the logged-in
        // user.
        msgBean.setUserId(splitLeft(message.getFrom(), MESSAGE_CHAR1));
        msgBean.setReciverId(CysaBexApp.getLoginUserId());
        msgBean.setContent(message.getBody());
        // An empty type becomes text, but a null type passes through as null, because the equality
        // test only matches the empty string.
        if ("".equals(message.getMessageType())) {
            msgBean.setMsgType("text");
        } else {
            msgBean.setMsgType(message.getMessageType());
        }
        // "".equals is null-safe, so a null date fails the first test, reaches the second and
        // falls back to the current time.
        if ("".equals(message.getMessageDate())||message.getMessageDate()==null) {
            msgBean.setDate(TimeUtils.getCurrentTimeInLongStr());
        } else {
            msgBean.setDate(message.getMessageDate());
        }
        msgBean.setContentSize(ValueUtil.getIntValue(message.getMessageLength()));

        // The type must already be set, since these branches test the stored type. For images, the
        // body is replaced with the small-image download path before the ImageBean is built from
        // it, along with the width and height elements.
        if ("image".equals(msgBean.getMsgType())) {
            msgBean.setContent(FileUtils.getDownLoadSmalImagePath(msgBean.getContent()));
            ImageBean imageBean = new ImageBean(msgBean.getContent(), XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-image-width"),
                            XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-image-height"));
            msgBean.setImageBean(imageBean);
        }
        // Media messages take their type, title, description and thumb from four custom elements
        // of the XML.
        if ("media".equals(msgBean.getMsgType())) {
            MediaMessageBean mediaBean = new MediaMessageBean(XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-media-type"),
                            XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-media-title"),
                            XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-media-description"),
                            XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-media-thumb"));
            msgBean.setMediaBean(mediaBean);
        }
        // The server message ID is set for every message type, whatever the branches above did.
        msgBean.setServerId(XmppElementUtil.getMessageElementVlaue(message.toXML(), "server-messageId"));

        return msgBean;
    }

    /**
     * 获取群聊聊天内容
     *
     * @param message
     * @return 返回群聊聊天内容
     */
    public static MessageBean getGroupDialogueBean(Message message) {
        MessageBean groupMessageBean = new GroupChatMessageBean();
        // Group from addresses look like "room1@host/u7". The part after the last "/" is the
        // sender "u7", and the part before "@" is the room "room1", which is stored as receiver.
        groupMessageBean.setUserId(splitRight(message.getFrom(), MESSAGE_CHAR2));
        groupMessageBean.setReciverId(splitLeft(message.getFrom(), MESSAGE_CHAR1));
        groupMessageBean.setContent(message.getBody());
        // As in single chat, only an empty type becomes text.
        if ("".equals(message.getMessageType())) {
            groupMessageBean.setMsgType("text");
        } else {
            groupMessageBean.setMsgType(message.getMessageType());
        }
        // A null or empty date falls back to the current time in ms, as in single chat.
        if ("".equals(message.getMessageDate()) || message.getMessageDate() == null) {
            groupMessageBean.setDate(TimeUtils.getCurrentTimeInLongStr());
        } else {
            groupMessageBean.setDate(message.getMessageDate());
        }
        groupMessageBean.setContentSize(ValueUtil.getIntValue(message.getMessageLength()));

        if ("image".equals(groupMessageBean.getMsgType())) {
            // The receiver here is the room rather than the logged-in user. Apart from that, image
            // and media handling matches getDialogueBean.
            groupMessageBean.setContent(FileUtils.getDownLoadSmalImagePath(groupMessageBean.getContent()));
            ImageBean imageBean = new ImageBean(groupMessageBean.getContent(), XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-image-width"),
                            XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-image-height"));
            groupMessageBean.setImageBean(imageBean);
        }
        if ("media".equals(groupMessageBean.getMsgType())) {
            MediaMessageBean mediaBean = new MediaMessageBean(XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-media-type"),
                            XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-media-title"),
                            XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-media-description"),
                            XmppElementUtil.getMessageElementVlaue(message.toXML(), "message-media-thumb"));
            groupMessageBean.setMediaBean(mediaBean);
        }
        groupMessageBean.setServerId(XmppElementUtil.getMessageElementVlaue(message.toXML(), "server-messageId"));
        return groupMessageBean;
    }

}
