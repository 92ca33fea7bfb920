package com.cysabex.chatdialogue.tools;

/** 
 * @Name 			: JSONObjectUtil
 */
public class JSONObjectUtil {
	
	//---------------------------------------------[获取群组信息]--START--------------------------------------------------
	/**
	 * ID Tag
	 */
	public static final String ID_TAG = "id";
	
	/**
	 * Name Tag
	 */
	public static final String NAME_TAG = "name";
	
	/**
	 * Subject Tag
	 */
	public static final String SUBJECT_TAG = "subject";

	/**
	 * 群名称
	 */
	public static final String NATURAL_NAME_TAG = "naturalName";
	
	/**
	 * 群描述
	 */
	public static final String DESCRIPTION_TAG = "description";
	
	/**
	 * 群头像id
	 */
	public static final String IMAGE_TAG = "imageID";
	
	/**
	 * 群创建人id
	 */
	public static final String CREATE_USER_ID_TAG = "createUserId";
	
	/**
	 * 群创建人名称
	 */
	public static final String CREATE_USER_NAME_TAG = "createUserName";
	
	/**
	 * 群最大用户数量
	 */
	public static final String MAX_USERS_TAG = "maxUsers";
	
	/**
	 * 群成员id
	 */
	public static final String MEMBER_USER_ID_TAG = "memberUserId";
	
	/**
	 * 群成员用户在群里面的名称
	 */
	public static final String DISPLAY_ROOM_NICKNAME_TAG = "displayRoomNickname";
	
	/**
	 * 群管理员列表
	 */
	public static final String MANAGERS_ID_TAG = "managersId";
	
	/**
	 * 用户所属群组ID
	 */
	public static final String AFFILIATION_TAG = "affiliation";
	
	/**
	 * 群jid
	 */
	public static final String JID_TAG = "jid";
	
	/**
	 * 群组头像
	 */
	public static final String IMAGE_BEAN_TAG = "imageBean";
	
	/**
	 * 群组背景图片
	 */
	public static final String BACKGROUND_IMAGE_TAG = "backgroundImage";
	
	/**
	 * 群组背景图片id
	 */
	public static final String BACKGROUND_IMAGE_ID_TAG = "backgroundImageId";
	
	/**
	 * 是否为群成员
	 */
	public static final String IS_MEMBER_TAG = "isMember";
	
	/**
	 * Server 创建时间
	 */
	public static final String CTEATION_DATE_TAG = "creationDate";	
	
	/**
	 * 消息列表
	 */
	public static final String MESSAGE_LIST_TAG = "MessageList";	
	
	/**
	 * Content
	 */
	public static final String CONTENT_TAG = "content";	
		
	/**
	 * MessageId
	 */
	public static final String MESSAGE_TAG = "messageId";
	
	/**
	 * RoomMessageId
	 */
	public static final String ROOM_MESSAGE_ID_TAG = "roomMessageID";

	
	/**
	 * SendUserName
	 */
	public static final String SEND_USER_NAME_TAG = "sendUserName";
	
	/**
	 * SendTime
	 */
	public static final String SEND_TIME_TAG = "sendTime";
	
	/**
	 * MessageType
	 */
	public static final String MESSAGE_TYPE_TAG = "messageType";
	
	/**
	 * Room User Id
	 */
	public static final String ROOM_USER_ID_TAG = "roomUserId";
	
	/**
	 * Room Id
	 */
	public static final String ROOM_ID_TAG = "roomID";
	
	/**
	 * MessageCount
	 */
	public static final String MESSAGE_COUNT_TAG = "messageCount";

	/**
	 * 备注名称
	 */
	public static final String NOTE_NAME_TAG = "noteName";

	/**
	 * 别名(昵称)
	 */
	public static final String NICK_NAME_TAG = "nickname";
	
	//---------------------------------------------[获取群组信息]--END--------------------------------------------------

}
