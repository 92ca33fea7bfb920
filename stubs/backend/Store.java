// Part of the backend replacement: its in-memory store. Holds only what the app itself has put in through requests
// (or what a test or the start command puts in for data that no request of the app creates).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
		/** The store holding this user (for the relation lookups of Users.userVO). */
		public Store store;
		public int sex;
		public String tag, signature, realName, city, contactAddress;
		public double longitude, latitude;
		public Image bImage;
		/** Star level shown on the profile (the evaluation request types keep it). */
		public float level;
		/** Salesman's promo code (role "2"), handed out on first use. */
		public String extendCode;
		/** Third-party identities bound to the account (010112 binds WeChat). */
		public String wechatId, qqId, weiboId, facebookId;
		/** Positions by kind (manageTeamPosition, platformPosition, currentTeamPosition): {organizeName, positionName}. */
		public final Map<String, String[]> positions = new LinkedHashMap<String, String[]>();
		/** Audit mark set by a team manager (020031). */
		public String markId;
		public long markDate;
		/** Privacy and push switches (020008/020009/020016/020017), 1 = on. */
		public int setLocation = 1, setOpenHeadline = 1, setPush = 1, setShopLocation = 1;
		public int setChatPush = 1, setAddFriendsPush = 1, setHeadlinePush = 1, chatPush = 1, systeamPush = 1;
		/** The team this user currently works in (020310). */
		public String currentTeamId;
		/** Open chat (020025): status 1 front, 2 background, 3 left; chat type 1 person, 2 group. */
		public int chatStatus = 3;
		public String currentChatType, currentChatId;
		/** Device registration (010106) and terms consent (020033). */
		public String deviceToken, deviceNo;
		public int consentAgreement;
		/** A phone or e-mail waiting for its bind code (020014/020015), by binding type "1"/"2". */
		public final Map<String, String> pendingBinding = new HashMap<String, String>();
	}

	public static class Image {
		public String path;
		public double width, height;

		public Image(String path, double width, double height) {
			this.path = path;
			this.width = width;
			this.height = height;
		}
	}

	/** A friend, team or group application (020101, 020303, 030113), seen by whoever decides it. */
	public static class Verify {
		public int id;
		/** 1 friend, 2 team, 3 group, 4 group invitation. */
		public int type;
		public String applyUserId, toUserId, teamId, groupId, inviteUserId, remark;
		/** 0 waiting, 1 passed, 2 refused. */
		public int status;
		public long applyDate, handleDate;
		/** Users who deleted the message from their list (020002). */
		public final Set<String> hiddenFor = new HashSet<String>();
	}

	public static class Friend {
		public String a, b;
		public long date;
	}

	/** Salesman-customer link; a customer has at most one current salesman. */
	public static class Business {
		public String salesId, customerId;
		public long date;
		public boolean current;
	}

	public static class Team {
		public String teamId, teamName, createUserId;
		public long createDate;
		/** Creation audit: 0 waiting, 1 passed, 2 refused (approveTeam). */
		public int status;
	}

	/** A user who joined a team (the creator is not listed here). */
	public static class TeamMember {
		public String teamId, userId;
		public long joinDate;
	}

	public static class Group {
		public String groupId, name, description, createUserId;
		public int maxUsers;
		public long creationDate, modificationDate;
		public Image gImage, bImage;
	}

	public static class GroupMember {
		public String groupId, userId, nickname;
		/** 0 member, 1 manager, 2 creator. */
		public int role;
		public long joinDate;
		/** Show member nicknames in the chat (030115). */
		public int display = 1;
	}

	public static class Company {
		public String recordId, userId, name, position, business;
	}

	/** A predefined custom-info name of an industry (020026). */
	public static class InfoName {
		public String id, industryId, name;
	}

	/** A user's custom profile entry (020027-020029). */
	public static class DefineInfo {
		public String infoId, userId, infoTag, infoNameId, infoName, infoValue, infoType;
		public int infoOpen;
		public final List<String> openUsers = new ArrayList<String>();
	}

	/** An audit mark of an industry (020030). */
	public static class AuditMark {
		public String markId, industryId, name;
	}

	/** A chat message as the XMPP side stamped it: a 1:1 message has `to`, a group one `groupId`. */
	public static class Message {
		public int id;
		public String from, to, groupId, body, messageType, packageId, imageWidth, imageHeight;
		/** A cloud file's card (message-media-*), as the sender sent it. */
		public String mediaType, mediaTitle, mediaDescription, mediaThumb;
		public long time;
		public int length;
	}

	/** A relationship change to push to `toUserId` as an XMPP synchData subject. */
	public static class Sync {
		public String toUserId, dataId, targetId;
		/** 1 add, 2 delete, 3 update. */
		public int operationType;
		/** 1 friend, 2 business, 3 colleague, 4 group, 5 user state. */
		public int dataType;
		public long time;
	}

	public interface SyncListener {
		void onSync(Sync sync);
	}

	public static class AppVersion {
		public String version, downloadLink;
		public int versionCode;
	}

	public static class Mall {
		public int mallId;
		public String industryId, displayName, entranceUrl;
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
	public final List<Verify> verifies = new ArrayList<Verify>();
	public final List<Friend> friends = new ArrayList<Friend>();
	public final List<Business> business = new ArrayList<Business>();
	public final List<Team> teams = new ArrayList<Team>();
	public final List<TeamMember> teamMembers = new ArrayList<TeamMember>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	public final List<GroupMember> groupMembers = new ArrayList<GroupMember>();
	public final List<Company> companies = new ArrayList<Company>();
	public final List<InfoName> infoNames = new ArrayList<InfoName>();
	public final List<DefineInfo> defineInfos = new ArrayList<DefineInfo>();
	public final List<AuditMark> auditMarks = new ArrayList<AuditMark>();
	public final List<Message> messages = new ArrayList<Message>();
	/** Relationship changes not yet taken by the XMPP side (see syncListener). */
	public final List<Sync> syncs = new ArrayList<Sync>();
	/** Set by the XMPP side to push each change as it happens; while null, changes wait in `syncs`. */
	public SyncListener syncListener;
	/** "owner>viewer": owner hides his headlines from viewer (020010 openHeadline). */
	public final Set<String> headlineClosed = new HashSet<String>();
	/** "viewer>owner": viewer does not want owner's headlines (020010 queryHeadline). */
	public final Set<String> headlineIgnored = new HashSet<String>();
	/** Latest app versions by "industryId/deviceId/appType" (020024). */
	public final Map<String, AppVersion> appVersions = new HashMap<String, AppVersion>();
	/** Mall of each industry (090101). */
	public final Map<String, Mall> malls = new HashMap<String, Mall>();
	/** Mall tokens handed out by the mall's user interface, by userId. */
	public final Map<String, String> mallTokens = new HashMap<String, String>();
	private int nextId = 10001;
	private int nextKey = 1;
	private int nextMessageId = 1;

	public synchronized User addUser(String username, String password, String role, String industryId) {
		User user = new User();
		user.userId = Integer.toString(nextId++);
		user.username = username;
		user.password = password;
		user.role = role;
		user.industryId = industryId;
		user.nickname = username;
		user.xmppPassword = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		user.store = this;
		users.put(user.userId, user);
		return user;
	}

	/** A new id for any other table (groups, teams, companies, ...). */
	public synchronized String nextKey() {
		return Integer.toString(nextKey++);
	}

	/** Stores a chat message (called by the XMPP side), stamping its server id (the server-messageId). */
	public synchronized Message addMessage(Message message) {
		message.id = nextMessageId++;
		if (message.time == 0) {
			message.time = System.currentTimeMillis();
		}
		messages.add(message);
		return message;
	}

	/** The 1:1 messages between a and b, oldest first. */
	public synchronized List<Message> chat(String a, String b) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.groupId == null && ((a.equals(m.from) && b.equals(m.to)) || (b.equals(m.from) && a.equals(m.to)))) {
				list.add(m);
			}
		}
		return list;
	}

	/** The messages of a group, oldest first. */
	public synchronized List<Message> groupChat(String groupId) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : messages) {
			if (groupId.equals(m.groupId)) {
				list.add(m);
			}
		}
		return list;
	}

	/** Queues a relationship change for `toUserId` (pushed by the XMPP side). */
	public synchronized void sync(String toUserId, int operationType, int dataType, String dataId, String targetId) {
		Sync sync = new Sync();
		sync.toUserId = toUserId;
		sync.operationType = operationType;
		sync.dataType = dataType;
		sync.dataId = dataId == null ? "" : dataId;
		sync.targetId = targetId == null ? "" : targetId;
		sync.time = System.currentTimeMillis();
		if (syncListener != null) {
			syncListener.onSync(sync);
		} else {
			syncs.add(sync);
		}
	}

	/** Whether viewer must not see owner's headlines (either side closed them with 020010). */
	public synchronized boolean headlineHidden(String ownerId, String viewerId) {
		return headlineClosed.contains(ownerId + ">" + viewerId) || headlineIgnored.contains(viewerId + ">" + ownerId);
	}

	/** The user's friends (a friend request accepted, 020101), in the order the friendships were made. */
	public synchronized List<User> friendsOf(String userId) {
		List<User> list = new ArrayList<User>();
		for (Friend f : friends) {
			String other = f.a.equals(userId) ? f.b : f.b.equals(userId) ? f.a : null;
			if (other != null && byId(other) != null) {
				list.add(byId(other));
			}
		}
		return list;
	}

	public synchronized boolean areFriends(String a, String b) {
		return friend(a, b) != null;
	}

	public synchronized Friend friend(String a, String b) {
		for (Friend f : friends) {
			if ((f.a.equals(a) && f.b.equals(b)) || (f.a.equals(b) && f.b.equals(a))) {
				return f;
			}
		}
		return null;
	}

	public synchronized Business businessLink(String salesId, String customerId) {
		for (Business link : business) {
			if (link.salesId.equals(salesId) && link.customerId.equals(customerId)) {
				return link;
			}
		}
		return null;
	}

	/** The customer's current salesman link, or null. */
	public synchronized Business currentSales(String customerId) {
		for (Business link : business) {
			if (link.current && link.customerId.equals(customerId)) {
				return link;
			}
		}
		return null;
	}

	public synchronized Team team(String teamId) {
		for (Team team : teams) {
			if (team.teamId.equals(teamId)) {
				return team;
			}
		}
		return null;
	}

	/** The approved team the user created (a manager's own team), or null. */
	public synchronized Team ownTeam(String userId) {
		for (Team team : teams) {
			if (team.status == 1 && team.createUserId.equals(userId)) {
				return team;
			}
		}
		return null;
	}

	public synchronized TeamMember teamMember(String teamId, String userId) {
		for (TeamMember m : teamMembers) {
			if (m.teamId.equals(teamId) && m.userId.equals(userId)) {
				return m;
			}
		}
		return null;
	}

	/** The teams the user joined (not created), in joining order. */
	public synchronized List<Team> joinedTeams(String userId) {
		List<Team> list = new ArrayList<Team>();
		for (TeamMember m : teamMembers) {
			if (m.userId.equals(userId) && team(m.teamId) != null) {
				list.add(team(m.teamId));
			}
		}
		return list;
	}

	/** Everyone in an approved team: the creator first, then the members. */
	public synchronized List<String> teamPeople(String teamId) {
		List<String> ids = new ArrayList<String>();
		Team team = team(teamId);
		if (team != null) {
			ids.add(team.createUserId);
			for (TeamMember m : teamMembers) {
				if (m.teamId.equals(teamId)) {
					ids.add(m.userId);
				}
			}
		}
		return ids;
	}

	public synchronized GroupMember groupMember(String groupId, String userId) {
		for (GroupMember m : groupMembers) {
			if (m.groupId.equals(groupId) && m.userId.equals(userId)) {
				return m;
			}
		}
		return null;
	}

	/** The members of a group in joining order (the creator first). */
	public synchronized List<GroupMember> groupMembers(String groupId) {
		List<GroupMember> list = new ArrayList<GroupMember>();
		for (GroupMember m : groupMembers) {
			if (m.groupId.equals(groupId)) {
				list.add(m);
			}
		}
		return list;
	}

	/** The groups the user belongs to. */
	public synchronized List<Group> groupsOf(String userId) {
		List<Group> list = new ArrayList<Group>();
		for (GroupMember m : groupMembers) {
			if (m.userId.equals(userId) && groups.containsKey(m.groupId)) {
				list.add(groups.get(m.groupId));
			}
		}
		return list;
	}

	public synchronized Verify verify(String verifyId) {
		for (Verify v : verifies) {
			if (Integer.toString(v.id).equals(verifyId)) {
				return v;
			}
		}
		return null;
	}

	/** The identity behind a WeChat authorization code (the WeChat stand-in hands out the identity as the code). */
	public String wechatIdentity(String authorizationCode) {
		return authorizationCode;
	}

	// Data that no request of the app creates: a test or the start command puts it in through these.

	/** A team that passed the platform's creation audit, led by `creator`. */
	public synchronized Team addTeam(User creator, String teamName) {
		Team team = new Team();
		team.teamId = nextKey();
		team.teamName = teamName;
		team.createUserId = creator.userId;
		team.createDate = System.currentTimeMillis();
		team.status = 1;
		teams.add(team);
		return team;
	}

	/** The platform's decision on a team-creation application (020301): 1 passed, 2 refused. */
	public synchronized void auditTeam(String teamId, int status) {
		team(teamId).status = status;
	}

	public synchronized InfoName addInfoName(String industryId, String name) {
		InfoName info = new InfoName();
		info.id = nextKey();
		info.industryId = industryId;
		info.name = name;
		infoNames.add(info);
		return info;
	}

	public synchronized AuditMark addAuditMark(String industryId, String name) {
		AuditMark mark = new AuditMark();
		mark.markId = nextKey();
		mark.industryId = industryId;
		mark.name = name;
		auditMarks.add(mark);
		return mark;
	}

	/** The user's position of a kind: manageTeamPosition, platformPosition or currentTeamPosition. */
	public synchronized void setPosition(User user, String kind, String organizeName, String positionName) {
		user.positions.put(kind, new String[] { organizeName, positionName });
	}

	/** The latest app version for an industry, device type ("2" Android) and app type ("1" C, "2" S, "3" M). */
	public synchronized void setAppVersion(String industryId, String deviceId, String appType, String version, int versionCode, String downloadLink) {
		AppVersion v = new AppVersion();
		v.version = version;
		v.versionCode = versionCode;
		v.downloadLink = downloadLink;
		appVersions.put(industryId + "/" + deviceId + "/" + appType, v);
	}

	/** The mall of an industry; its user interface is served by this replacement (UserApi). */
	public synchronized void setMall(String industryId, int mallId, String displayName, String entranceUrl) {
		Mall mall = new Mall();
		mall.industryId = industryId;
		mall.mallId = mallId;
		mall.displayName = displayName;
		mall.entranceUrl = entranceUrl;
		malls.put(industryId, mall);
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
