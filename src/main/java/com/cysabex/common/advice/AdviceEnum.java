package com.cysabex.common.advice;

/**
 * Each constant carries its own int value, which equals its declaration order from 0 to 34. Add
 * new constants with a new, unused value.
 */
public enum AdviceEnum {
	//聊天信息提醒
	SINGLE_CHAT_ADVICE(0),	//单聊信息提醒
	GROUP_CHAT_ADIVCE(1),	//群聊信息提醒
	//群组相关提醒
	APPLY_JOIN_GROUP_ADVICE(2),	//申请加入群组信息提醒
	DISSOLVE_GROUP_ADVICE(3),//解散群组提醒
	HANDLE_APPLY_JOIN_GROUP_ADVICE(4),	//处理申请加入群组消息提醒
	HANDLE_INVITE_JOIN_GROUP_ADVICE(5),	//处理邀请加入群组信息提醒
	INVITE_JOIN_GROUP_ADVICE(6),//邀请加入群组提醒
	LEAVE_GROUP_ADVICE(7),//离开群组提醒
	REMOVE_GROUP_ADVICE(8),//删除群组提醒
	REMOVE_GROUP_MANAGER_ADVICE(9),	//取消群组管理员提醒
	SET_GROUP_MANAGER_ADVICE(10),	//设置群组管理员提醒
	
	//登录提醒
	OTHER_DEVICE_LOGIN_ADVICE(11),//其他设备登录提醒
	
	//CRM
	CUSTOM_ADD_SALES_ADVICE(12),	//添加销售提醒
	
	//联系人
	APPLY_FRIEND_ADVICE(13),//申请加为好友提醒
	HANDLE_FRIEND_APPLY_ADVICE(14),//处理好友申请提醒
	//团队
	APPLY_JOIN_TEAM_ADVICE(15),		//申请加入组织提醒
	HANDLE_APPLY_JOIN_TEAM_ADVICE(16),//处理申请加入组织提醒
	LEAVE_TEAM_ADVICE(17),			//离开组织提醒
	REMOVE_TEAM_ADVICE(18),			//删除组织提醒
	
	//新闻资讯模块通知
	ADD_NEWS_COMMENT_REPLY_ADVICE(19),//添加新闻资讯评论回复消息
	ADD_HEADLINE_COMMENT_ADVICE(20),//添加头条评论消息
	ADD_HEADLINE_COMMENT_REPLY_ADVICE(21),//添加头条评论回复消息
	//投诉
	APPOINT_COMPLAINT_HANDLER_ADVICE(22),//指定投诉处理人提醒
	HANDLE_COMPLAINT_ADVICE(23),//处理投诉提醒
	
	//车位预约
	CAR_RESERVE_FINISH_ADVICE(24),//车位使用结束提醒
	CAR_RESERVE_OUTTIME_ADVICE(25),//车位预约超时提醒
	CAR_RESERVE_START_ADVICE(26),//车位预约开始提醒
	
	//活动
	ACTIVITY_REMIND_ADVICE(27), //活动时间提醒
	
	//区位预约
	REGION_RESERVE_FINISH_ADVICE(28),//区位使用结束提醒
	REGION_RESERVE_OUTTIME_ADVICE(29),//区位预约超时提醒
	REGION_RESERVE_START_ADVICE(30),//区位预约开始提醒
	
	//座位预约
	SEAT_RESERVE_FINISH_ADVICE(31),//座位使用结束提醒
	SEAT_RESERVE_OUTTIME_ADVICE(32),//座位预约超时提醒
	SEAT_RESERVE_START_ADVICE(33),//座位预约开始提醒

	//评价
	ADD_APPRAISAL_INFO_ADVICE(34);
	
	private int value;
	private AdviceEnum(int value) {
		this.value = value;
	}
	public int getValue() {
		return this.value;
	}
	/**
	 * This overloads equals rather than overriding it. A boxed Integer argument selects
	 * Object.equals and returns false, so pass a primitive int.
	 */
	public boolean equals(int value) {
		return this.value == value;
	}
}
