/*
 * Looks up friend nicknames: getFriendName reads only the local FriendNameDao, while the listener
 * variant and the save method pass straight to a UserShipBo built from the same context.
 */
package com.cysabex.relationship.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.dao.FriendNameDao;

/**
 * 通讯录昵称
 * 
 */
public class FriendNameBo extends BaseBo {

	private FriendNameDao friendNameDao;
	private UserShipBo shipBo;

	public FriendNameBo(Context context) {
		super(context);

		friendNameDao = new FriendNameDao(context);
		shipBo = new UserShipBo(context);
	}

	/**
	 * 获取好友昵称
	 * 
	 * @param userId
	 * @return
	 */
	public String getFriendName(String userId) {
		String name = friendNameDao.getFriendName(userId);
		return name;
	}
	
	/**
	 * The nickname arrives asynchronously through the listener; nothing is stored here.
	 */
	public void getFriendNameWithListener(String userId, BaseService.ServiceSuccessListener listener) {
		shipBo.getFriendsInfoWithListener(userId, listener);
	}
	
	public void saveFriendsInfo(UserInfoBean infoBean) {
		shipBo.saveFriendsInfo(infoBean);
	}
}
