/*
 * Owns the app's single XMPP connection and its recovery: recreateConnection swaps in a new
 * connection, logs in and hands off to XmppMessageManager. A connection listener either logs the
 * user out on a stream conflict or starts a timer that asks for a reconnect every five seconds,
 * until a successful login cancels it. Listeners compare their own connection with the current
 * field, so events from a replaced connection are ignored. The other methods act on whichever
 * connection is current, so they must run after a successful recreateConnection.
 */
package com.cysabex.chatdialogue.tools;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.CysaBexConstant;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.login.bean.LoginUserBean;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * XMPP连接工具类(单例)：连接、登录、断线重登、好友订阅、加入群聊房间。
 */
public class XmppConnection {
	private static final String TAG = "XmppConnection";

	/** 收到单聊消息的广播 */
	public static final String action = "com.cysabex.chatdialogue.action.MESSAGE";

	/** 收到群聊消息的广播 */
	public static final String groupAction = "com.cysabex.chatdialogue.action.GROUP_MESSAGE";

	/** XMPP连接状态广播 */
	public static final String XMPP_CONNECT_STATUS = "com.cysabex.chatdialogue.action.XMPP_CONNECT_STATUS";

	/** XMPP服务名(JID的域名, 与MessageBean发送地址一致), 群聊房间在 conference.服务名 */
	public static final String SERVICE_NAME = "im.example";

	/** 登录资源名 */
	private static final String RESOURCE = "mobile";

	/** 重新登录的间隔(毫秒) */
	private static final long RELOGIN_PERIOD = 5000L;

	private static final String MUC_NAMESPACE = "http://jabber.org/protocol/muc";

	private static XmppConnection xmppUtils = null;

	/**
	 * volatile so that readers such as isLogin see the latest connection without taking the
	 * monitor held by recreateConnection.
	 */
	private volatile XMPPConnection connection = null;
	private Timer loginTimer = null;
	/**
	 * A separate lock for the timer, so the listener thread can start or cancel it while
	 * recreateConnection still holds this object's monitor.
	 */
	private final Object timerLock = new Object();

	private XmppConnection() {
	}

	public static synchronized XmppConnection getUtils() {
		if (xmppUtils == null) {
			xmppUtils = new XmppConnection();
		}
		return xmppUtils;
	}

	/**
	 * 当前连接(可能为空, 可能未连接)
	 */
	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * 是否已连接并登录
	 */
	public boolean isLogin() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	/**
	 * 关闭旧连接, 重新连接并以登录用户登录, 登录后初始化消息接收
	 */
	public synchronized XMPPConnection recreateConnection() throws Exception {
		Context context = CysaBexApp.getContext();
		XMPPConnection oldConnection = connection;
		final XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration(
				CysaBexConstant.NETWORK_URL(), CysaBexConstant.XMPP, SERVICE_NAME));
		// Published before the old connection is closed, so the old one's close events fail the
		// conn == connection test and neither cancel nor start the relogin timer.
		connection = conn;
		if (oldConnection != null) {
			oldConnection.disconnect();
		}
		conn.addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosed() {
				// 主动断开(退出登录): 停止重登
				if (conn == connection) {
					cancelScheduleLoginServerTask();
				}
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				if (conn != connection) {
					return;
				}
				// This branch starts no relogin timer; the session ends with a local logout
				// instead.
				if (e instanceof XMPPException
						&& "conflict".equals(((XMPPException) e).getStreamError())) {
					// 账号在其他设备登录
					XmppMessageManager.getMessageManager(CysaBexApp.getContext()).loginOut(true);
					XmppMiscUtils.userLoggedOut();
				} else {
					LogUtils.w(TAG, "XMPP连接断开: " + e);
					createScheduleLoginServerTask();
				}
			}
		});
		// A failure in connect or login is thrown to the caller; connection still refers to the
		// new object, so isLogin reports false.
		conn.connect();
		conn.login(CysaBexApp.getLoginUserId(), LoginUserBean.getLoginXmppPwd(context), RESOURCE);
		// Cancelled only after login succeeds, so a running relogin timer keeps retrying through
		// failed attempts.
		cancelScheduleLoginServerTask();
		LogUtils.w(TAG, "XMPP登录成功: " + conn.getUser());
		XmppMessageManager.logedinToXmpp(context);
		return conn;
	}

	/**
	 * 定时重新登录, 直到登录成功
	 */
	public void createScheduleLoginServerTask() {
		synchronized (timerLock) {
			// Repeated errors while a timer runs add no second timer.
			if (loginTimer != null) {
				return;
			}
			// A daemon thread, so the timer never keeps the process alive; the first attempt comes
			// 5 s after the error, then one every 5 s.
			loginTimer = new Timer("XmppLoginTask", true);
			loginTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// 在XMPP服务的线程(有Looper)上重登: 登录后初始化的消息管理器要在那里创建Handler
					XmppMiscUtils.requestXmppReconnect(null);
				}
			}, RELOGIN_PERIOD, RELOGIN_PERIOD);
		}
	}

	private void cancelScheduleLoginServerTask() {
		synchronized (timerLock) {
			if (loginTimer != null) {
				loginTimer.cancel();
				loginTimer = null;
			}
		}
	}

	/**
	 * 好友订阅请求自动同意(好友关系由服务端接口确定)
	 */
	public void addrosterListener(Context context) {
		// Captures the connection current at call time; the listener stays on that connection, so
		// a connection made by a later recreateConnection does not have it.
		final XMPPConnection conn = connection;
		conn.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Presence request = (Presence) packet;
				// Only subscribe requests are answered; other presence types pass through
				// untouched.
				if (request.getType() == Presence.Type.subscribe) {
					Presence subscribed = new Presence(Presence.Type.subscribed);
					subscribed.setTo(request.getFrom());
					conn.sendPacket(subscribed);
				}
			}
		}, new PacketTypeFilter(Presence.class));
	}

	/**
	 * 向好友发送订阅请求
	 */
	public void applyAddXMPPFriendShip(String toUserId) {
		Presence subscribe = new Presence(Presence.Type.subscribe);
		// The bare JID is built as user id, "@", SERVICE_NAME, with no resource.
		subscribe.setTo(toUserId + "@" + SERVICE_NAME);
		connection.sendPacket(subscribe);
	}

	/**
	 * 加入群聊房间
	 * 
	 * @param roomJid
	 *            房间JID(群名称@conference.服务名)
	 * @param nickname
	 *            房间昵称(登录用户Id)
	 * @return 1-已加入 2-房间已删除或已不是成员
	 */
	public static int addGroup(String roomJid, String nickname) throws XMPPException {
		XMPPConnection conn = getUtils().getConnection();
		if (conn == null || !conn.isAuthenticated()) {
			throw new XMPPException("XMPP未登录");
		}
		// The occupant JID is the room JID, "/", the nickname; the collector below waits for a
		// presence from that address.
		final String occupantJid = roomJid + "/" + nickname;
		Presence joinPresence = new Presence(Presence.Type.available);
		joinPresence.setTo(occupantJid);
		joinPresence.addExtension(new PacketExtension() {
			@Override
			public String getElementName() {
				return "x";
			}

			@Override
			public String getNamespace() {
				return MUC_NAMESPACE;
			}

			@Override
			public String toXML() {
				// 不要房间历史消息, 离线群消息由服务端接口获取
				return "<x xmlns=\"" + MUC_NAMESPACE + "\"><history maxstanzas=\"0\"/></x>";
			}
		});
		// The collector is created before the join is sent, so a fast reply cannot be missed; the
		// from address is compared without regard to case.
		PacketCollector collector = conn.createPacketCollector(new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Presence && occupantJid.equalsIgnoreCase(packet.getFrom());
			}
		});
		Presence answer;
		try {
			conn.sendPacket(joinPresence);
			answer = (Presence) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			// Always cancelled, even when sending throws, so the collector stops queueing packets.
			collector.cancel();
		}
		if (answer == null) {
			throw new XMPPException("加入房间无应答: " + roomJid);
		}
		// Any non-error presence from the occupant address counts as joined.
		if (answer.getType() != Presence.Type.error) {
			return 1;
		}
		XMPPError error = answer.getError();
		String condition = error == null ? null : error.getCondition();
		// These three conditions mean the room is gone or the user is no longer a member; any
		// other error, or a missing one, is rethrown.
		if ("item-not-found".equals(condition) || "registration-required".equals(condition)
				|| "forbidden".equals(condition)) {
			return 2;
		}
		throw new XMPPException(error);
	}
}
