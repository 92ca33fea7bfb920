// Part of the backend replacement: login, register, password reset and access-token request types (0101xx, 020023).
package backend;

import org.json.JSONObject;

public class LoginApi {

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 010101 login: md5(pwd), username, role
		server.onOpen("010101", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Req req) throws Exception {
				Store.User user = store.byName(req.arg(1));
				if (user == null || !user.role.equals(req.arg(2))) {
					return BackendServer.result("303");
				}
				if (!user.password.equals(req.arg(0))) {
					return BackendServer.result("304");
				}
				return loginAnswer(store, user);
			}
		});
		// 010102 register: md5(pwd), username, role, industryId[, refereeUserId, QRCodeToken]
		server.onOpen("010102", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Req req) throws Exception {
				String username = req.arg(1);
				if (req.arg(0) == null || username == null || req.arg(2) == null || req.arg(3) == null) {
					return BackendServer.result("400");
				}
				boolean isEmail = username.contains("@");
				boolean isPhone = username.matches("\\+?\\d{11,}");
				if (isEmail && !username.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
					return BackendServer.result("306");
				}
				if (isPhone && !username.matches("1\\d{10}")) {
					return BackendServer.result("308");
				}
				for (Store.User other : store.users.values()) {
					if (other.username.equals(username)) {
						return BackendServer.result("302");
					}
					if (isEmail && username.equals(other.email)) {
						return BackendServer.result("305");
					}
					if (isPhone && username.equals(other.phone)) {
						return BackendServer.result("307");
					}
				}
				if (req.arg(4) != null) {
					String check = checkReferee(store, req.arg(4), req.arg(5));
					if (check != null) {
						return BackendServer.result(check);
					}
				}
				Store.User user = store.addUser(username, req.arg(0), req.arg(2), req.arg(3));
				user.email = isEmail ? username : null;
				user.phone = isPhone ? username : null;
				user.refereeUserId = req.arg(4);
				return BackendServer.result("200");
			}
		});
		// 010103 / 010104 send a reset code: phone or email, username, role
		BackendServer.Handler sendCode = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Req req) throws Exception {
				Store.User user = store.byName(req.arg(1));
				if (user == null || !user.role.equals(req.arg(2))) {
					return BackendServer.result("303");
				}
				String to = req.arg(0);
				if (to == null || !(to.equals(user.phone) || to.equals(user.email))) {
					return BackendServer.result("301");
				}
				store.sendCode(to);
				return BackendServer.result("200");
			}
		};
		server.onOpen("010103", sendCode);
		server.onOpen("010104", sendCode);
		// 010105 reset the password: md5(new), validateCode, username, role
		server.onOpen("010105", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Req req) throws Exception {
				if (req.arg(0) == null || req.arg(1) == null) {
					return BackendServer.result("400");
				}
				Store.User user = store.byName(req.arg(2));
				if (user == null || !user.role.equals(req.arg(3))) {
					return BackendServer.result("202");
				}
				Store.SentCode phoneCode = user.phone == null ? null : store.lastCode(user.phone);
				Store.SentCode mailCode = user.email == null ? null : store.lastCode(user.email);
				Store.SentCode code = phoneCode == null || (mailCode != null && mailCode.sentAt > phoneCode.sentAt) ? mailCode : phoneCode;
				if (code == null) {
					return BackendServer.result("301");
				}
				if (System.currentTimeMillis() - code.sentAt > store.codeLifetime) {
					return BackendServer.result("206");
				}
				if (!code.code.equals(req.arg(1))) {
					return BackendServer.result("205");
				}
				store.outbox.remove(code);
				user.password = req.arg(0);
				return BackendServer.result("200");
			}
		});
		// WeChat: the server exchanges the authorization code for the user's WeChat identity and token (the identity is the openid)
		final java.util.Map<String, String> wechatTokens = new java.util.HashMap<String, String>();
		// 010109 WeChat login: authorizationCode, thirdType, industryId, role
		server.onOpen("010109", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Req req) throws Exception {
				String identity = req.arg(0) == null ? null : store.wechatIdentity(req.arg(0));
				if (identity == null || identity.isEmpty()) {
					return BackendServer.result("401");
				}
				Store.User user = wechatUser(store, identity, req.arg(3));
				if (user != null) {
					return loginAnswer(store, user);
				}
				String token = java.util.UUID.randomUUID().toString().replace("-", "");
				synchronized (wechatTokens) {
					wechatTokens.put(token, identity);
				}
				JSONObject data = new JSONObject().put("access_token", token).put("expires_in", "7200")
						.put("refresh_token", java.util.UUID.randomUUID().toString().replace("-", ""))
						.put("openid", identity).put("scope", "snsapi_userinfo").put("unionid", identity);
				return BackendServer.result("301").put("data", data);
			}
		});
		// 010110 bind the WeChat identity to an existing account and log in: authorizationCode, access_token, expires_in,
		// refresh_token, openid, scope, unionid, thirdType, industryId, role, username, md5(pwd)
		// 010111 the same without username/password: a new account for the WeChat user, password "123456"
		BackendServer.Handler wechatBinding = new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Req req) throws Exception {
				String identity;
				synchronized (wechatTokens) {
					identity = req.arg(1) == null ? null : wechatTokens.get(req.arg(1));
				}
				if (identity == null) {
					return BackendServer.result("401");
				}
				Store.User bound = wechatUser(store, identity, req.arg(9));
				Store.User user;
				if (req.path.size() > 10) {
					user = store.byName(req.arg(10));
					if (user == null || !user.role.equals(req.arg(9))) {
						return BackendServer.result("303");
					}
					if (!user.password.equals(req.arg(11))) {
						return BackendServer.result("304");
					}
					if (bound != null && bound != user || user.wechatId != null && !user.wechatId.equals(identity)) {
						return BackendServer.result("300");
					}
				} else if (bound != null) {
					user = bound;
				} else {
					String name;
					synchronized (store) {
						do {
							name = "wx" + store.nextKey() + System.nanoTime() % 10000;
						} while (store.byName(name) != null);
						user = store.addUser(name, md5("123456"), req.arg(9), req.arg(8));
					}
				}
				user.wechatId = identity;
				return loginAnswer(store, user);
			}
		};
		server.onOpen("010110", wechatBinding);
		server.onOpen("010111", wechatBinding);
		// 010113 validate a referrer: userId, QRCodeToken
		server.onOpen("010113", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Req req) throws Exception {
				String check = checkReferee(store, req.arg(0), req.arg(1));
				return BackendServer.result(check == null ? "200" : check);
			}
		});
		// 010114 does registering in this industry need a referrer: industryId
		server.onOpen("010114", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Req req) throws Exception {
				return BackendServer.ok(new JSONObject().put("needRefereeRegister", store.refereeIndustries.contains(req.arg(0)) ? 1 : 0));
			}
		});
		// 020023 refresh the access token: userId, old token (signed with the old token, which may have expired)
		server.onOpen("020023", new BackendServer.Handler() {
			public JSONObject handle(BackendServer.Req req) throws Exception {
				Store.User user = store.byId(req.arg(0));
				if (user == null || user.accessToken == null || !user.accessToken.equals(req.arg(1))) {
					return BackendServer.result("403");
				}
				store.newToken(user);
				return BackendServer.ok(token(store, user));
			}
		});
	}

	/** The user of this role that the WeChat identity is bound to, or null. */
	static Store.User wechatUser(Store store, String identity, String role) {
		synchronized (store) {
			for (Store.User u : store.users.values()) {
				if (identity.equals(u.wechatId) && u.role.equals(role)) {
					return u;
				}
			}
		}
		return null;
	}

	/** MD5 as the app writes it (32 lower-case hex digits). */
	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** null when the referrer may be used, else the refusal code: 310 no such referrer (or a customer), 312 wrong token. */
	static String checkReferee(Store store, String userId, String codeToken) {
		Store.User referee = store.byId(userId);
		if (referee == null || "1".equals(referee.role)) {
			return "310";
		}
		return referee.codeToken.equals(codeToken) ? null : "312";
	}

	static JSONObject token(Store store, Store.User user) throws Exception {
		return new JSONObject().put("accessToken", user.accessToken).put("createDate", user.tokenDate).put("expires", store.tokenLifetime);
	}

	/** The answer of a successful login: the user, the XMPP password, the access token. */
	static JSONObject loginAnswer(Store store, Store.User user) throws Exception {
		store.newToken(user);
		JSONObject data = new JSONObject();
		data.put("userInfo", new JSONObject().put("userId", user.userId).put("username", user.username)
				.put("nickname", user.nickname).put("password", user.xmppPassword));
		data.put("accessToken", token(store, user));
		RelationApi.loginInfo(store, user, data);
		return BackendServer.ok(data);
	}
}
