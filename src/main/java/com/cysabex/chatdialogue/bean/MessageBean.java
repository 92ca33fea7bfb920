/*
 * Holds one chat message, serving both as a row for local storage and as UI state (sending
 * progress, playback, list position), and builds the outgoing XMPP packet for it. The sending
 * constructors take the sender from the logged-in user and the date from the current time in
 * milliseconds, written as a decimal string. setChatType keeps the string chatType and the Smack
 * enum chatTypeEnum in step. getMessage builds a Smack Message from a bean, reparses its XML with
 * dom4j to add attributes and child elements, and returns a Packet whose toXML always yields that
 * finished string.
 */
package com.cysabex.chatdialogue.bean;

import com.cysabex.chatdialogue.tools.VoiceRecordManager;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseObserverble;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.utils.TimeUtils;

import java.io.Serializable;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class MessageBean extends BaseObserverble implements Serializable
{

	private static final long serialVersionUID = 8045030557099231900L;
	
	/**
	 * Values of chatType: setChatType maps "2" to groupchat and every other value, including null,
	 * to chat.
	 */
	public static final String CHAT_TYPE_CHAT = "1"; 
	public static final String CHAT_TYPE_GROUP = "2"; 
	/**
	 * Values of msgType: getMessage sends sendFileURL as the body for image and voice, and adds
	 * extra child elements for image and media.
	 */
	public static final String MESSAGE_TYPE_TEXT = "text"; 
	public static final String MESSAGE_TYPE_IMAGE = "image"; 
	public static final String MESSAGE_TYPE_VOICE = "voice"; 
	public static final String MESSAGE_TYPE_MEDIA = "media"; 
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_DELETED = 1;
	
	private BaseService.ServiceListener serviceListener = null;

	/** 数据库ID */
	private String recordId;
	
	/** 自己ID */
	private String userId;
	
	/** 发送给谁 */
	private String reciverId;
	
	/** 消息内容 */
	private String content;
	
	/** 当前时间 */
	private String date;
	
	/** 消息类型 */
	private String msgType;
	
	/** 多媒体消息类型 */
	private MediaMessageBean mediaBean;
	
	
	/** 聊天窗口名称 */
	private String userName;
	
	
	/**
	 * Holds CHAT_TYPE_CHAT or CHAT_TYPE_GROUP and should be changed only through setChatType, so
	 * that chatTypeEnum stays consistent with it.
	 */
	private String chatType;
	
	
	/**
	 * Derived from chatType; it stays null until setChatType has been called once.
	 */
	private Message.Type chatTypeEnum;
	
	/** 是否是已读信息 */
	private boolean isReaded;
	
	/** 是否正在发送 */
	private boolean isSending;
	
	/** 是否正在接收 */
	private boolean isReciving;
	
	/** 发送或接收文件的进度 */
	private int sendingProcess;
	
	/** 消息的服务器索引 */
	private int messageIndex;
	
	/** 消息状态：正常、删除 */
	private int status;
	
	/** 接收时大小 */
	private int contentSize;
	
	/** 发送文件是否失败 */
	private int sendFail;
	
	/** 发送文件的URL */
	private String sendFileURL;
	
	/** 消息所在的群名称 */
	private String reciveGroupName;
	
	/** 消息的服务器端ID */
	private String serverId;
	
	/** 消息包的ID */
	private String packId;
	
	/** 消息是图片时的图片信息 */
	private ImageBean imageBean;
	
	/** 在UI界面中是否正在播放 */
	private boolean isPlaying;
	
	/** 在UI界面中的位置 */
	private int position;
	
	/** 是否等待界面中播放完毕后自动进行下一曲的播放 */
	private boolean waitForAutoPlay;
	
	private boolean isNotAddCount;

	/**
	 * Leaves every field at its default (null, 0 or false), so callers must fill the fields
	 * through the setters.
	 */
	public MessageBean()
	{
	
	}

	/**
	 * 发送多媒体消息时使用
	 * @param reciveUserId
	 * @param mediaBean
	 */
	public MessageBean(String reciveUserId, MediaMessageBean mediaBean)
	{
		this.reciverId = reciveUserId;
		// The media URL becomes the content and therefore the message body; mediaBean must be
		// non-null because it is read at once.
		this.content = mediaBean.getMediaUrl();
		this.msgType = MESSAGE_TYPE_MEDIA;
		this.mediaBean = mediaBean;
		
		this.userId = CysaBexApp.getLoginUserId();
		// getMessage reuses this string as both the packet ID and the time attribute.
		this.date = TimeUtils.getCurrentTimeInLong() + "";
	}
	
	/**
	 * Sets only the two identifiers; every other field keeps its default value.
	 */
	public MessageBean(String packId, String serverId)
	{
		this.packId = packId;
		this.serverId = serverId;
	}
	
	public MessageBean(String reciveUserId, String content, String type)
	{
		this.reciverId = reciveUserId;
		this.content = content;
		this.msgType = type;
		this.userId = CysaBexApp.getLoginUserId();
		this.date = TimeUtils.getCurrentTimeInLong() + "";
		// For voice, content is passed to VoiceRecordManager to read the recording time, which
		// getMessage later sends as the length attribute.
		if(MESSAGE_TYPE_VOICE.equals(type))
		{
			this.contentSize = VoiceRecordManager.getVoiceRecordtime(content);
		}
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReciverId() {
		return reciverId;
	}

	public void setReciverId(String reciveUserId) {
		this.reciverId = reciveUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String type) {
		this.msgType = type;
	}

	public MediaMessageBean getMediaBean() {
		return mediaBean;
	}

	public void setMediaBean(MediaMessageBean mediaBean) {
		this.mediaBean = mediaBean;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getChatType() {
		return chatType;
	}

	public Message.Type getChatTypeEnum() {
		return chatTypeEnum;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
		if(CHAT_TYPE_GROUP.equals(this.chatType))
		{
			this.chatTypeEnum = Message.Type.groupchat;
		}
		else
		{
			this.chatTypeEnum = Message.Type.chat;
		}
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}

	public boolean isReciving() {
		return isReciving;
	}

	public void setReciving(boolean isReciving) {
		this.isReciving = isReciving;
	}

	public int getSendingProcess() {
		return sendingProcess;
	}

	public void setSendingProcess(int sendingProcess) {
		this.sendingProcess = sendingProcess;
	}

	public int getMessageIndex() {
		return messageIndex;
	}

	public void setMessageIndex(int messageIndex) {
		this.messageIndex = messageIndex;
	}

	public int getContentSize() {
		return contentSize;
	}

	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}

	public int getSendFail() {
		return sendFail;
	}

	public void setSendFail(int sendFail) {
		this.sendFail = sendFail;
	}

	public String getSendFileURL() {
		return sendFileURL;
	}

	public void setSendFileURL(String sendFileURL) {
		this.sendFileURL = sendFileURL;
	}

	public String getReciveGroupName() {
		return reciveGroupName;
	}

	public void setReciveGroupName(String reciveGroupName) {
		this.reciveGroupName = reciveGroupName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId;
	}

	public ImageBean getImageBean() {
		return imageBean;
	}

	public void setImageBean(ImageBean imageBean) {
		this.imageBean = imageBean;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isWaitForAutoPlay() {
		return waitForAutoPlay;
	}

	public void setWaitForAutoPlay(boolean waitForAutoPlay) {
		this.waitForAutoPlay = waitForAutoPlay;
	}
	
	public boolean isNotAddCount() {
		return isNotAddCount;
	}

	public void setNotAddCount(boolean isNotAddCount) {
		this.isNotAddCount = isNotAddCount;
	}
	
	/**
	 * Static, so one document is shared by every call and every instance; each getMessage call
	 * replaces it, and it is never serialized with a bean.
	 */
	private static Document sendDocument = null;
	/**
	 * 获得一条Message
	 * 
	 * @return
	 */
	public static Packet getMessage(MessageBean messageBean, Message.Type chatType)
	{
		Message message;
		// The chatType argument, not the bean's own chatTypeEnum, decides the addressing: chat
		// sends to reciverId on the user domain, and anything else sends to reciveGroupName on the
		// conference domain as groupchat.
		if(chatType == Message.Type.chat)
		{
			message = new Message(messageBean.getReciverId() + "@im.example", Message.Type.chat);
		}
		else
		{
			message = new Message(messageBean.getReciveGroupName() + "@conference.im.example", Message.Type.groupchat);
		}
		
		// Because the ID is the creation time, the same bean always yields the same packet ID,
		// which is copied again onto the returned Packet.
		message.setPacketID(messageBean.getDate());
		// The receipt-request extension asks the receiving client to acknowledge delivery.
		DeliveryReceiptRequest deliver = new DeliveryReceiptRequest();
		message.addExtension(deliver);
		// The sender is always the logged-in user; the bean's userId is not consulted.
		message.setFrom(CysaBexApp.getLoginUserId() + "@im.example");
		// Image and voice bodies carry sendFileURL, so it must be set before sending; every other
		// type sends content, which for media is the media URL.
		if(MessageBean.MESSAGE_TYPE_IMAGE.equals(messageBean.getMsgType()) || MessageBean.MESSAGE_TYPE_VOICE.equals(messageBean.getMsgType()))
		{
			message.setBody(messageBean.getSendFileURL());
		}
		else
		{
			message.setBody(messageBean.getContent());
		}
		
		try
		{
			// The Message is turned into text and parsed back because attributes and extra
			// elements are added through the dom4j tree rather than through Smack.
			sendDocument = DocumentHelper.parseText(message.toXML());
			Element messageElement = sendDocument.getRootElement();
			messageElement.addAttribute("messageType", messageBean.getMsgType());
			messageElement.addAttribute("time", messageBean.getDate());
			// contentSize is 0 unless it was set, either by the voice constructor or by
			// setContentSize.
			messageElement.addAttribute("length", messageBean.getContentSize() + "");
			// Image size elements are added only when imageBean is present; otherwise an image
			// message goes out without them.
			if(MESSAGE_TYPE_IMAGE.equals(messageBean.getMsgType()) && messageBean.getImageBean() != null)
			{
				Element messageImageWidth = messageElement.addElement("message-image-width");
				messageImageWidth.setText(messageBean.getImageBean().getImageWidth());
				Element messageImageHeight = messageElement.addElement("message-image-height");
				messageImageHeight.setText(messageBean.getImageBean().getImageHeight());
			}
			if(MESSAGE_TYPE_MEDIA.equals(messageBean.getMsgType()) && messageBean.getMediaBean() != null)
			{
				MediaMessageBean mediaMessageBean = messageBean.getMediaBean();
				Element messageMediaType = messageElement.addElement("message-media-type");
				messageMediaType.setText(mediaMessageBean.getMediaType());
				Element messageMediaTitle = messageElement.addElement("message-media-title");
				messageMediaTitle.setText(mediaMessageBean.getMediaTitle());
				Element messageMediaDescription = messageElement.addElement("message-media-description");
				messageMediaDescription.setText(mediaMessageBean.getMediaDescription());
				// The thumbnail element is omitted when the thumb is empty, while the type, title
				// and description elements are always written for media.
				if(StringUtils.isEmpty(mediaMessageBean.getMediaThumb()) == false)
				{
					Element messageMediaImageUrl = messageElement.addElement("message-media-thumb");
					messageMediaImageUrl.setText(mediaMessageBean.getMediaThumb());
				}
			}
		}
		catch (DocumentException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The XML string is fixed at this point; the anonymous Packet ignores its own fields in
		// toXML, so setting the packet ID below does not change what is sent.
		final String sendDocumentXML = sendDocument.asXML();
		Packet pct = new Packet()
		{
			private String xmlStr = sendDocumentXML;

			@Override
			public String toXML()
			{
				return xmlStr;
			}
		};

		// Copies the date-based ID onto the wrapper so that callers reading getPacketID see the
		// same value as the XML carries.
		pct.setPacketID(message.getPacketID());
		return pct;
	}

	public BaseService.ServiceListener getServiceListener() {
		return serviceListener;
	}

	public void setServiceListener(BaseService.ServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
