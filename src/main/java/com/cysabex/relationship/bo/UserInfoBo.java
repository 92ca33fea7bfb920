/*
 * Handles the user's own profile. Most methods forward to UserInfoService, and only the
 * two-argument constructor gives that service a listener and DAO. updateUserHead works directly
 * over the XMPP connection. It loads the user's vCard, replaces the avatar with the file's bytes,
 * saves it and announces the change in a presence packet. It then caches the given bitmap in
 * memory and on disk.
 */
package com.cysabex.relationship.bo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysabex.chatdialogue.tools.MemoryCache;
import com.cysabex.chatdialogue.tools.XmppConnection;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.dao.UserInfoDao;
import com.cysabex.relationship.service.UserInfoService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 关系人
 * 
 */
public class UserInfoBo extends BaseBo {
	UserInfoService userService;
	UserInfoDao userDao;

	public UserInfoBo(Context cxt) {
		super(cxt);
		userDao = new UserInfoDao(context);
		userService = new UserInfoService();
	}

	public UserInfoBo(Context cxt, BaseService.ServiceListener _listener) {
		super(cxt, _listener);
		userDao = new UserInfoDao(context);
		userService = new UserInfoService(context, serviceListener, userDao);
	}

	/**
	 * 获取个人信息
	 */
	public void getPersonalInfo() {
		userService.getPersonalInfo();
	}

	/**
	 * 更新图片头像，采用VCard协议
	 * 
	 * @param filePath
	 * @param bitmap
	 * @return
	 */
	public boolean updateUserHead(String filePath, final Bitmap bitmap) {

		// 参数不正确
		if (filePath == null) {
			return false;
		}

		XMPPConnection connection = XmppConnection.getUtils().getConnection();
		// Without an authenticated connection nothing is sent, cached or written, and the method
		// returns false.
		if (connection == null || !connection.isAuthenticated()) {
			return false;
		}
		if (connection != null && connection.isAuthenticated()) {
			try {
				// 发送VCard更新头像
				final VCard vcard = new VCard();
				// The JID is the login user id followed by the connection's service name, so user
				// u1 on service s becomes u1@s.
				String jid = CysaBexApp.getLoginUserId() + "@" + connection.getServiceName();
				// Sets Smack's global reply timeout to 30000 ms before the blocking load, and the
				// new value stays in effect for later requests too.
				SmackConfiguration.setPacketReplyTimeout(30000);
				vcard.load(connection, jid);

				File f = new File(filePath);
				final byte[] bytes = getFileBytes(f);
				// The avatar bytes come only from filePath; the bitmap argument is used only for
				// the memory and disk copies.
				vcard.setAvatar(bytes, "image/jpeg");
				ByteArrayInputStream bais = new ByteArrayInputStream(vcard.getAvatar());
				BitmapFactory.decodeStream(bais);
				vcard.save(connection);

				Presence presence = new Presence(Presence.Type.available);
				PacketExtension pack = new PacketExtension() {
					@Override
					public String toXML() {
						// The photo element holds bytes.hashCode(), which for an array is an
						// identity-based hash rather than a digest of the image.
						return "<x xmlns=\"vcard-temp:x:update\"><photo>" + bytes.hashCode() + "</photo></x>";
					}

					@Override
					public String getNamespace() {
						return null;
					}

					@Override
					public String getElementName() {
						return null;
					}
				};
				presence.addExtension(pack);
				// Sent after the save, so contacts that reload the vCard see the new avatar.
				connection.sendPacket(presence);

				// 缓存中增加一份数据
				MemoryCache.getInstance().put(CysaBexApp.getLoginUserId(), bitmap);

				// 获取指定用户ID头像路径
				String fileTagName = FileManager.getFileSavePath(FileOssManager.OSSBucketType.UserHeadBucket) + File.separator + CysaBexApp.getLoginUserId() + ".png.xy";
				File headFile = new File(fileTagName);
				ImageUtils.saveBitmapToFile(bitmap, headFile, CysaBexApp.getLoginUserId());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * 获取文件的二进制数据
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private static byte[] getFileBytes(File file) throws IOException {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			// The whole file is taken in one read call, and a short read throws. An empty file
			// gives a zero-length buffer; read returns 0, which matches its length, so an empty
			// array is returned.
			int bytes = (int) file.length();
			byte[] buffer = new byte[bytes];
			int readBytes = bis.read(buffer);
			if (readBytes != buffer.length) {
				throw new IOException("Entire file not read");
			}
			return buffer;
		} finally {
			// Closing in finally releases the file on both success and failure.
			if (bis != null) {
				bis.close();
			}
		}
	}

	/**
	 * 设置个人信息
	 */
	public void setPersonalInfo(UserInfoBean urer, Boolean changeBackground) {
		// changeBackground is passed to the service unchanged.
		userService.setPersonalInfo(urer, changeBackground);
	}

	/**
	 * 修改密码
	 * 
	 * @param passWord
	 * @param newPassWord
	 */
	public void setChangePassWode(String passWord, String newPassWord) {
		userService.setChangePassWode(passWord, newPassWord);
	}

	/**
	 * 绑定手机与邮箱
	 * 
	 * @param bindingType
	 *            绑定类型
	 * @param verificationCode
	 *            验证码
	 * @param bindingContent
	 *            手机与邮箱内容
	 */
	public void setPhoneMailBox(int bindingType, String verificationCode, String bindingContent) {
		// The binding type, code and content go to the service unchanged.
		userService.setPhoneMailBox(bindingType, verificationCode, bindingContent);
	}
	
	/**
	 * 取消绑定
	 * @param bindingType
	 */
	public void setCancelPhoneMailBox(int bindingType) {
		userService.setCancelPhoneMailBox(bindingType);
	}

	/**
	 * 获取绑定、解绑手机与邮箱验证码
	 * 
	 * @param bindingType
	 *            绑定类型
	 * @param bindingContent
	 *            手机号码或邮箱帐号
	 */
	public void getPhoneMailBoxAuthCode(int bindingType, String bindingContent) {
		userService.getPhoneMailBoxAuthCode(bindingType, bindingContent);
	}
	
	/**
	 * 解绑验证
	 * @param bindingType
	 * @param verificationCode
	 */
	public void checkingCancelPhoneMailBox(int bindingType, String verificationCode) {
		userService.checkingCancelPhoneMailBox(bindingType, verificationCode);
	}
}
