// Part of the backend replacement: its in-memory store. Holds only what the app itself has put in through requests
// (or what a test or the start command puts in for data that no request of the app creates).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	public static class User {
		public String userId;
		public String username;
		/** MD5 of the password, as the app sends it. */
		public String password;
		public String role;
		public String industryId;
		public String nickname;
		public String phone;
		public String email;
		/** The XMPP password that login hands out. */
		public String xmppPassword;
		public String refereeUserId;
		/** The token that this user's QR card carries, checked when someone registers with this user as referrer. */
		public String codeToken = UUID.randomUUID().toString().replace("-", "");
		public String accessToken;
		public long tokenDate;
	}

	/** A verification code sent by SMS or e-mail: kept here, where a test reads it as a user reads the message. */
	public static class SentCode {
		public final String to;
		public final String code;
		public final long sentAt;

		SentCode(String to, String code, long sentAt) {
			this.to = to;
			this.code = code;
			this.sentAt = sentAt;
		}
	}

	/** How long an access token lives, in milliseconds (the app compares it with its clock). */
	public long tokenLifetime = 2 * 60 * 60 * 1000;
	/** How long a sent verification code stays valid, in milliseconds. */
	public long codeLifetime = 10 * 60 * 1000;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Industries whose registration needs a referrer (010114). */
	public final List<String> refereeIndustries = new ArrayList<String>();
	public final List<SentCode> outbox = new ArrayList<SentCode>();
	private int nextId = 10001;

	public synchronized User addUser(String username, String password, String role, String industryId) {
		User user = new User();
		user.userId = Integer.toString(nextId++);
		user.username = username;
		user.password = password;
		user.role = role;
		user.industryId = industryId;
		user.nickname = username;
		user.xmppPassword = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		users.put(user.userId, user);
		return user;
	}

	public synchronized User byName(String username) {
		for (User user : users.values()) {
			if (user.username.equals(username)) {
				return user;
			}
		}
		return null;
	}

	public synchronized User byId(String userId) {
		return userId == null ? null : users.get(userId);
	}

	public synchronized void newToken(User user) {
		user.accessToken = UUID.randomUUID().toString().replace("-", "");
		user.tokenDate = System.currentTimeMillis();
	}

	/** The user a signed request comes from: the token must be that user's and not expired. */
	public synchronized User signedUser(String userId, String sign) {
		User user = byId(userId);
		if (user == null || sign == null || !sign.equals(user.accessToken)
				|| System.currentTimeMillis() - user.tokenDate > tokenLifetime) {
			return null;
		}
		return user;
	}

	public synchronized String sendCode(String to) {
		String code = Integer.toString(100000 + (int) (Math.random() * 900000));
		outbox.add(new SentCode(to, code, System.currentTimeMillis()));
		return code;
	}

	/** The newest code sent to that address, or null. */
	public synchronized SentCode lastCode(String to) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i).to.equals(to)) {
				return outbox.get(i);
			}
		}
		return null;
	}
}
