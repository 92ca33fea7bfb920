// Part of the backend replacement: friends, applications, salesmen, teams, groups, search, contacts lookup, audit marks, user state.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelationApi {
	static final int ADD = 1, DELETE = 2, UPDATE = 3;
	static final int FRIEND = 1, BUSINESS = 2, COLLEAGUE = 3, GROUP = 4;

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 020003 another user's profile with his relation to me: loginId, toUserId
		server.on("020003", req -> {
			Store.User u = store.byId(req.arg(1));
			return u == null ? Api.code("202") : Api.ok(Users.userVO(req.user, u));
		});
		// 020010 headline visibility towards a user: loginId, targetUserId; body openHeadline or queryHeadline (1 = closed)
		server.on("020010", req -> {
			String pair = req.user.userId + ">" + req.arg(1);
			if (req.form("openHeadline") != null) {
				toggle(store.headlineClosed, pair, "1".equals(req.form("openHeadline")));
			}
			if (req.form("queryHeadline") != null) {
				toggle(store.headlineIgnored, pair, "1".equals(req.form("queryHeadline")));
			}
			return Api.ok(new JSONObject().put("openHeadline", store.headlineClosed.contains(pair) ? 1 : 0)
					.put("queryHeadline", store.headlineIgnored.contains(pair) ? 1 : 0));
		});
		// 020007 search users and groups: role, userId; body seachContent
		server.on("020007", req -> {
			String key = req.form("seachContent") == null ? "" : req.form("seachContent").trim().toLowerCase();
			JSONArray users = new JSONArray(), groups = new JSONArray();
			if (!key.isEmpty()) {
				for (Store.User u : store.users.values()) {
					if (u != req.user && matches(key, u.username, u.nickname, u.realName, u.phone, u.email)) {
						users.put(new JSONObject().put("userId", u.userId).put("username", u.username)
								.put("signature", u.signature).put("relationType", Users.relation(req.user, u)));
					}
				}
				for (Store.Group g : store.groups.values()) {
					if (matches(key, g.name, g.description)) {
						JSONObject item = new JSONObject().put("groupId", g.groupId).put("name", g.name)
								.put("description", g.description).put("isMember", store.groupMember(g.groupId, req.user.userId) == null ? 0 : 1);
						if (g.gImage != null) {
							item.put("gImageVO", Users.image(g.gImage));
						}
						groups.put(item);
					}
				}
			}
			return Api.ok(new JSONObject().put("UserList", users).put("GroupList", groups));
		});
		// 020001 applications waiting for me (and decided ones): loginId, pageNum, pageSize
		server.on("020001", req -> {
			List<Store.Verify> mine = new ArrayList<Store.Verify>();
			for (Store.Verify v : store.verifies) {
				if (!v.hiddenFor.contains(req.user.userId) && decides(store, req.user, v)) {
					mine.add(v);
				}
			}
			Collections.reverse(mine);
			JSONArray list = new JSONArray();
			for (Store.Verify v : Api.page(mine, req.arg(1), req.arg(2))) {
				list.put(verifyVO(store, v));
			}
			return Api.ok(list);
		});
		// 020002 delete an application from my list: verifyType, verifyId
		server.on("020002", req -> {
			Store.Verify v = store.verify(req.arg(1));
			if (v == null) {
				return Api.code("300");
			}
			v.hiddenFor.add(req.user.userId);
			return Api.ok();
		});
		// 020004 decide an application: handleResult (1 pass, 2 refuse), verifyType, verifyId, loginId
		server.on("020004", req -> {
			Store.Verify v = store.verify(req.arg(2));
			if (v == null || v.status != 0 || !decides(store, req.user, v)) {
				return Api.code("300");
			}
			if ("1".equals(req.arg(0))) {
				String check = accept(store, v);
				if (check != null) {
					return Api.code(check);
				}
			}
			v.status = "1".equals(req.arg(0)) ? 1 : 2;
			v.handleDate = System.currentTimeMillis();
			return Api.ok();
		});
		// 020030 the industry's audit marks: industryId, page, pageSize
		server.on("020030", req -> {
			List<Store.AuditMark> marks = new ArrayList<Store.AuditMark>();
			for (Store.AuditMark m : store.auditMarks) {
				if (m.industryId.equals(req.arg(0))) {
					marks.add(m);
				}
			}
			JSONArray list = new JSONArray();
			for (Store.AuditMark m : Api.page(marks, req.arg(1), req.arg(2))) {
				list.put(new JSONObject().put("markId", Api.num(m.markId, 0)).put("markName", m.name));
			}
			return Api.ok(list);
		});
		// 020031 set an audit mark on a member of my team: loginId, markId, member userId
		server.on("020031", req -> {
			Store.AuditMark mark = null;
			for (Store.AuditMark m : store.auditMarks) {
				mark = m.markId.equals(req.arg(1)) ? m : mark;
			}
			if (mark == null) {
				return Api.code("300");
			}
			long now = System.currentTimeMillis();
			Store.User member = store.byId(req.arg(2));
			Store.Team own = store.ownTeam(req.user.userId);
			if (member != null) {
				if (own == null || store.teamMember(own.teamId, member.userId) == null) {
					return Api.code("300");
				}
				member.markId = mark.markId;
				member.markDate = now;
			}
			return Api.ok(new JSONObject().put("markId", Api.num(mark.markId, 0)).put("markName", mark.name).put("verifyDate", now));
		});

		// friends
		// 020105 my friends: loginId
		server.on("020105", req -> {
			JSONArray list = new JSONArray();
			for (Store.User friend : store.friendsOf(req.user.userId)) {
				list.put(Users.userVO(req.user, friend));
			}
			return Api.list(list);
		});
		// 020101 ask to be friends: loginId, toUserId; body remark
		server.on("020101", req -> {
			Store.User to = store.byId(req.arg(1));
			if (to == null || to == req.user) {
				return Api.code("300");
			}
			if (!store.areFriends(req.user.userId, to.userId)) {
				Store.Verify v = pending(store, 1, req.user.userId, to.userId, null, null);
				v.remark = req.form("remark");
			}
			return Api.ok();
		});
		// 020102 end a friendship: loginId, toUserId
		server.on("020102", req -> {
			Store.Friend f = store.friend(req.user.userId, req.arg(1));
			if (f == null) {
				return Api.code("300");
			}
			store.friends.remove(f);
			store.sync(req.arg(1), DELETE, FRIEND, req.user.userId, null);
			return Api.ok();
		});

		// salesmen and customers
		// 020205 my salesmen (customer app): customerId
		server.on("020205", req -> {
			JSONArray list = new JSONArray();
			for (Store.Business b : store.business) {
				if (b.customerId.equals(req.user.userId) && store.byId(b.salesId) != null) {
					list.put(Users.userVO(req.user, store.byId(b.salesId)));
				}
			}
			return Api.list(list);
		});
		// 020204 my customers (salesman app): salesId
		server.on("020204", req -> {
			JSONArray list = new JSONArray();
			for (Store.Business b : store.business) {
				if (b.salesId.equals(req.user.userId) && store.byId(b.customerId) != null) {
					list.put(Users.userVO(req.user, store.byId(b.customerId)));
				}
			}
			return Api.list(list);
		});
		// 020202 bind my salesman by his promo code (he becomes my current one): salesExtendCode, customerId
		server.on("020202", req -> {
			Store.User sales = Users.byExtendCode(store, req.arg(0));
			if (sales == null || !"2".equals(sales.role) || sales == req.user) {
				return Api.code("300");
			}
			Store.Business link = store.businessLink(sales.userId, req.user.userId);
			if (link == null) {
				link = new Store.Business();
				link.salesId = sales.userId;
				link.customerId = req.user.userId;
				link.date = System.currentTimeMillis();
				store.business.add(link);
				store.sync(sales.userId, ADD, BUSINESS, req.user.userId, null);
			}
			makeCurrent(store, link);
			return Api.ok(new JSONObject().put("salesId", sales.userId));
		});
		// 020206 make one of my salesmen the current one: salesId, customerId
		server.on("020206", req -> {
			Store.Business link = store.businessLink(req.arg(0), req.user.userId);
			if (link == null) {
				return Api.code("300");
			}
			makeCurrent(store, link);
			return Api.ok();
		});
		// 020203 end a salesman-customer link: salesId, customerId, operationType
		server.on("020203", req -> {
			Store.Business link = store.businessLink(req.arg(0), req.arg(1));
			if (link == null || !(req.user.userId.equals(link.salesId) || req.user.userId.equals(link.customerId))) {
				return Api.code("300");
			}
			store.business.remove(link);
			boolean bySales = req.user.userId.equals(link.salesId);
			store.sync(bySales ? link.customerId : link.salesId, DELETE, BUSINESS, req.user.userId, null);
			return Api.ok();
		});

		// teams
		// 020312 my colleagues in a team (everyone in it but me): loginId, teamId
		server.on("020312", req -> {
			List<String> people = store.teamPeople(req.arg(1));
			JSONArray list = new JSONArray();
			if (people.contains(req.user.userId)) {
				for (Store.User u : Users.all(store, people)) {
					if (u != req.user) {
						list.put(Users.userVO(req.user, u));
					}
				}
			}
			return Api.list(list);
		});
		// 020311 the members of my own team: "0", loginId
		server.on("020311", req -> {
			Store.Team own = store.ownTeam(req.user.userId);
			JSONArray list = new JSONArray();
			if (own != null) {
				for (Store.User u : Users.all(store, store.teamPeople(own.teamId))) {
					if (u != req.user) {
						list.put(Users.userVO(req.user, u));
					}
				}
			}
			return Api.list(list);
		});
		// 020309 remove a member from my team: myTeamId, userId
		server.on("020309", req -> {
			Store.Team team = store.team(req.arg(0));
			Store.TeamMember m = store.teamMember(req.arg(0), req.arg(1));
			if (team == null || m == null || !team.createUserId.equals(req.user.userId)) {
				return Api.code("300");
			}
			leaveTeam(store, m, req.user.userId);
			store.sync(m.userId, DELETE, COLLEAGUE, "", team.teamId);
			return Api.ok();
		});
		// 020301 apply to create a team (the platform decides: Store.auditTeam): loginId; body teamName
		server.on("020301", req -> {
			String name = req.form("teamName");
			if (name == null || name.trim().isEmpty()) {
				return Api.code("400");
			}
			for (Store.Team t : store.teams) {
				if (t.status != 2 && (t.createUserId.equals(req.user.userId) || t.teamName.equals(name))) {
					return Api.code("300");
				}
			}
			Store.Team team = new Store.Team();
			team.teamId = store.nextKey();
			team.teamName = name;
			team.createUserId = req.user.userId;
			team.createDate = System.currentTimeMillis();
			store.teams.add(team);
			return Api.ok();
		});
		// 020306 the teams I joined ("0" marks my current one): loginId
		server.on("020306", req -> {
			JSONArray list = new JSONArray();
			for (Store.Team t : store.joinedTeams(req.user.userId)) {
				Store.User creator = store.byId(t.createUserId);
				list.put(new JSONObject().put("isCurrentTeam", t.teamId.equals(req.user.currentTeamId) ? "0" : "1")
						.put("teamInfoVO", new JSONObject().put("teamId", t.teamId).put("teamName", t.teamName)
								.put("createUser", creator == null ? null : Users.brief(creator))));
			}
			return Api.list(list);
		});
		// 020303 apply to join a team by its name: loginId; body teamName, remark
		server.on("020303", req -> {
			Store.Team team = null;
			for (Store.Team t : store.teams) {
				team = t.status == 1 && t.teamName.equals(req.form("teamName")) ? t : team;
			}
			if (team == null) {
				return Api.code("202");
			}
			if (store.teamPeople(team.teamId).contains(req.user.userId)) {
				return Api.code("300");
			}
			pending(store, 2, req.user.userId, null, team.teamId, null).remark = req.form("remark");
			return Api.ok();
		});
		// 020308 leave a team: teamId, loginId
		server.on("020308", req -> {
			Store.TeamMember m = store.teamMember(req.arg(0), req.user.userId);
			if (m == null) {
				return Api.code("300");
			}
			leaveTeam(store, m, req.user.userId);
			return Api.ok();
		});
		// 020310 switch my current team: teamId, loginId
		server.on("020310", req -> {
			if (store.teamMember(req.arg(0), req.user.userId) == null) {
				return Api.code("300");
			}
			req.user.currentTeamId = req.arg(0);
			return Api.ok();
		});
		// 020314 my team-creation applications by audit state: loginId
		server.on("020314", req -> {
			JSONArray[] byStatus = { new JSONArray(), new JSONArray(), new JSONArray() };
			for (Store.Team t : store.teams) {
				if (t.createUserId.equals(req.user.userId)) {
					byStatus[t.status].put(new JSONObject().put("createDate", t.createDate).put("createUserId", t.createUserId)
							.put("status", Integer.toString(t.status)).put("teamName", t.teamName).put("teamId", t.teamId));
				}
			}
			return Api.ok(new JSONObject().put("verifyWait", byStatus[0]).put("verifySuccess", byStatus[1]).put("verifyFail", byStatus[2]));
		});

		// groups
		// 030104 a group with its members: groupId, loginId
		server.on("030104", req -> {
			Store.Group g = store.groups.get(req.arg(0));
			return g == null ? Api.code("202") : Api.ok(groupVO(store, req.user, g));
		});
		// 030106 my groups with their members: loginId
		server.on("030106", req -> {
			JSONArray list = new JSONArray();
			for (Store.Group g : store.groupsOf(req.user.userId)) {
				list.put(groupVO(store, req.user, g));
			}
			return Api.list(list);
		});
		// 030107 a group's members: groupId
		server.on("030107", req -> {
			JSONArray list = new JSONArray();
			for (Store.GroupMember m : store.groupMembers(req.arg(0))) {
				list.put(memberVO(store, req.user, m));
			}
			return Api.ok(list);
		});
		// 030101 create a group with members: loginId, maxUsers; body name, description, [gImage*], [bImage*], memberIds
		server.on("030101", req -> {
			String name = req.form("name");
			int max = Api.num(req.arg(1), 0);
			if (name == null || name.trim().isEmpty() || max < 2) {
				return Api.code("400");
			}
			for (Store.Group g : store.groups.values()) {
				if (g.name.equals(name)) {
					return Api.code("300");
				}
			}
			List<String> members = new ArrayList<String>();
			for (Store.User u : Users.all(store, Api.ids(req.form("memberIds")))) {
				if (u != req.user && !members.contains(u.userId)) {
					members.add(u.userId);
				}
			}
			if (members.size() + 1 > max) {
				return Api.code("310");
			}
			Store.Group g = new Store.Group();
			// group ids stay clear of the app's reserved chat ids ("4" opens the verification messages)
			g.groupId = Integer.toString(30000 + Api.num(store.nextKey(), 0));
			g.name = name;
			g.description = req.form("description");
			g.maxUsers = max;
			g.createUserId = req.user.userId;
			g.creationDate = g.modificationDate = System.currentTimeMillis();
			g.gImage = image(req, "g", "Height");
			g.bImage = image(req, "b", "Height");
			store.groups.put(g.groupId, g);
			addMember(store, g, req.user, 2);
			// the creator's devices hear of the group as well, and fetch it with its members
			store.sync(req.user.userId, ADD, GROUP, req.user.userId, g.groupId);
			for (String id : members) {
				addMember(store, g, store.byId(id), 0);
				store.sync(id, ADD, GROUP, id, g.groupId);
			}
			return Api.ok(new JSONObject().put("groupId", g.groupId));
		});
		// 030102 change a group (creator or manager): groupId, maxUsers; body description, [b|gImagePath, b|gImageHeigth, b|gImageWidth]
		server.on("030102", req -> {
			Store.Group g = store.groups.get(req.arg(0));
			if (g == null || role(store, g, req.user) < 1) {
				return Api.code("300");
			}
			int max = Api.num(req.arg(1), g.maxUsers);
			if (max < Math.max(2, store.groupMembers(g.groupId).size())) {
				return Api.code("310");
			}
			g.maxUsers = max;
			if (req.form("description") != null) {
				g.description = req.form("description");
			}
			Store.Image gi = image(req, "g", "Heigth"), bi = image(req, "b", "Heigth");
			g.gImage = gi == null ? g.gImage : gi;
			g.bImage = bi == null ? g.bImage : bi;
			g.modificationDate = System.currentTimeMillis();
			for (Store.GroupMember m : store.groupMembers(g.groupId)) {
				if (!m.userId.equals(req.user.userId)) {
					store.sync(m.userId, UPDATE, GROUP, "", g.groupId);
				}
			}
			return Api.ok();
		});
		// 030103 dismiss a group (creator): groupId
		server.on("030103", req -> {
			Store.Group g = store.groups.get(req.arg(0));
			if (g == null || role(store, g, req.user) != 2) {
				return Api.code("300");
			}
			for (Store.GroupMember m : store.groupMembers(g.groupId)) {
				store.groupMembers.remove(m);
				if (!m.userId.equals(req.user.userId)) {
					store.sync(m.userId, DELETE, GROUP, "", g.groupId);
				}
			}
			store.groups.remove(g.groupId);
			return Api.ok();
		});
		// 030114 add members (any member may): toUserIds, groupId, loginId
		server.on("030114", req -> {
			Store.Group g = store.groups.get(req.arg(1));
			if (g == null || role(store, g, req.user) < 0) {
				return Api.code("300");
			}
			List<Store.User> add = new ArrayList<Store.User>();
			for (Store.User u : Users.all(store, Api.ids(req.arg(0)))) {
				if (store.groupMember(g.groupId, u.userId) == null && !add.contains(u)) {
					add.add(u);
				}
			}
			if (store.groupMembers(g.groupId).size() + add.size() > g.maxUsers) {
				return Api.code("310");
			}
			for (Store.User u : add) {
				joinGroup(store, g, u, req.user.userId);
			}
			return Api.ok();
		});
		// 030110 remove members (creator, or a manager removing plain members): groupId, loginId, toUserIds
		server.on("030110", req -> {
			Store.Group g = store.groups.get(req.arg(0));
			int mine = g == null ? -1 : role(store, g, req.user);
			if (mine < 1) {
				return Api.code("300");
			}
			for (String id : Api.ids(req.arg(2))) {
				Store.GroupMember m = store.groupMember(g.groupId, id);
				if (m != null && m.role < mine) {
					leaveGroup(store, m, req.user.userId);
					store.sync(id, DELETE, GROUP, id, g.groupId);
				}
			}
			return Api.ok();
		});
		// 030111 / 030112 grant / revoke manager (creator): groupId, loginId, toUserIds
		for (final String type : new String[] { "030111", "030112" }) {
			server.on(type, req -> {
				Store.Group g = store.groups.get(req.arg(0));
				if (g == null || role(store, g, req.user) != 2) {
					return Api.code("300");
				}
				for (String id : Api.ids(req.arg(2))) {
					Store.GroupMember m = store.groupMember(g.groupId, id);
					if (m != null && m.role < 2) {
						m.role = "030111".equals(type) ? 1 : 0;
					}
				}
				return Api.ok();
			});
		}
		// 030108 my nickname in a group: groupId, loginId; body nickName
		server.on("030108", req -> {
			Store.GroupMember m = store.groupMember(req.arg(0), req.user.userId);
			if (m == null) {
				return Api.code("300");
			}
			m.nickname = req.form("nickName");
			return Api.ok();
		});
		// 030115 show member nicknames: groupId, loginId, display
		server.on("030115", req -> {
			Store.GroupMember m = store.groupMember(req.arg(0), req.user.userId);
			if (m == null) {
				return Api.code("300");
			}
			m.display = Api.num(req.arg(2), m.display);
			return Api.ok();
		});
		// 030109 leave a group (the creator dismisses it instead): groupId, loginId
		server.on("030109", req -> {
			Store.GroupMember m = store.groupMember(req.arg(0), req.user.userId);
			if (m == null || m.role == 2) {
				return Api.code("300");
			}
			leaveGroup(store, m, req.user.userId);
			return Api.ok();
		});
		// 030113 apply to join a group: groupId, loginId; body remark
		server.on("030113", req -> {
			Store.Group g = store.groups.get(req.arg(0));
			if (g == null) {
				return Api.code("202");
			}
			if (store.groupMember(g.groupId, req.user.userId) != null) {
				return Api.code("300");
			}
			if (store.groupMembers(g.groupId).size() >= g.maxUsers) {
				return Api.code("310");
			}
			pending(store, 3, req.user.userId, null, null, g.groupId).remark = req.form("remark");
			return Api.ok();
		});
		// 030118 a member's nickname in a group: groupId, userId
		server.on("030118", req -> {
			Store.GroupMember m = store.groupMember(req.arg(0), req.arg(1));
			return m == null ? Api.code("202") : Api.ok(new JSONObject().put("nickname", nickname(store, m)));
		});

		// phone contacts, device and chat state
		// 020108 which of my phone contacts use the app: loginId; body phones (comma list)
		server.on("020108", req -> {
			JSONArray list = new JSONArray();
			List<String> seen = new ArrayList<String>();
			for (String phone : Api.ids(req.form("phones"))) {
				String p = phone.replaceAll("[\\s-]", "").replaceFirst("^(\\+|00)86", "");
				for (Store.User u : store.users.values()) {
					if (u != req.user && !seen.contains(u.userId) && (p.equals(u.phone) || p.equals(u.username))) {
						seen.add(u.userId);
						list.put(new JSONObject().put("userId", u.userId).put("userName", u.username).put("phoneNumber", phone)
								.put("relationType", Users.relation(req.user, u)));
					}
				}
			}
			return Api.ok(list);
		});
		// 010106 register the push token and device: loginId, "2", deviceToken, deviceNo, industryId, locale
		server.on("010106", req -> {
			Store.User u = req.user;
			boolean changed = u.deviceNo != null && req.arg(3) != null && !u.deviceNo.equals(req.arg(3));
			u.deviceToken = req.arg(2);
			u.deviceNo = req.arg(3);
			return Api.ok(new JSONObject().put("changeDevice", changed).put("consentAgreement", u.consentAgreement));
		});
		// 020033 the user accepted the terms: loginId
		server.on("020033", req -> {
			req.user.consentAgreement = 1;
			return Api.ok();
		});
		// 020025 which chat is open: loginId; body status (1 front, 2 background, 3 left)[, currentChatType, currentChatId]
		server.on("020025", req -> {
			Store.User u = req.user;
			u.chatStatus = Api.num(req.form("status"), u.chatStatus);
			if (req.form("currentChatType") != null || u.chatStatus == 3) {
				u.currentChatType = req.form("currentChatType");
				u.currentChatId = req.form("currentChatId");
			}
			return Api.ok();
		});
	}

	/** What login hands out besides the user: teamInfo (own team), currentTeamInfo, currentSales {userId, extendCode}. */
	public static void loginInfo(Store store, Store.User user, JSONObject data) throws Exception {
		synchronized (store) {
			Store.Team own = store.ownTeam(user.userId);
			if (own != null) {
				data.put("teamInfo", new JSONObject().put("teamId", own.teamId).put("teamName", own.teamName));
			}
			Store.Team current = user.currentTeamId == null ? null : store.team(user.currentTeamId);
			if (current != null) {
				data.put("currentTeamInfo", new JSONObject().put("teamId", current.teamId).put("teamName", current.teamName));
			}
			Store.Business sales = store.currentSales(user.userId);
			if (sales != null && store.byId(sales.salesId) != null) {
				data.put("currentSales", new JSONObject().put("userId", sales.salesId)
						.put("extendCode", Users.extendCode(store, store.byId(sales.salesId))));
			}
		}
	}

	/** Whether `user` decides application v: the friend asked, the team's creator, the group's creator or managers. */
	private static boolean decides(Store store, Store.User user, Store.Verify v) {
		if (v.type == 1) {
			return user.userId.equals(v.toUserId);
		}
		if (v.type == 2) {
			Store.Team t = store.team(v.teamId);
			return t != null && t.createUserId.equals(user.userId);
		}
		Store.Group g = store.groups.get(v.groupId);
		return g != null && role(store, g, user) >= 1;
	}

	/** Carries out a passed application; null, or the refusal code (310 group full). */
	private static String accept(Store store, Store.Verify v) {
		Store.User applicant = store.byId(v.applyUserId);
		if (applicant == null) {
			return "300";
		}
		if (v.type == 1) {
			if (!store.areFriends(v.applyUserId, v.toUserId)) {
				Store.Friend f = new Store.Friend();
				f.a = v.applyUserId;
				f.b = v.toUserId;
				f.date = System.currentTimeMillis();
				store.friends.add(f);
			}
			store.sync(v.applyUserId, ADD, FRIEND, v.toUserId, null);
		} else if (v.type == 2) {
			Store.Team t = store.team(v.teamId);
			if (t == null) {
				return "300";
			}
			if (store.teamMember(t.teamId, applicant.userId) == null) {
				for (String id : store.teamPeople(t.teamId)) {
					if (!id.equals(t.createUserId)) {
						store.sync(id, ADD, COLLEAGUE, applicant.userId, t.teamId);
					}
				}
				Store.TeamMember m = new Store.TeamMember();
				m.teamId = t.teamId;
				m.userId = applicant.userId;
				m.joinDate = System.currentTimeMillis();
				store.teamMembers.add(m);
				applicant.currentTeamId = t.teamId;
				store.sync(applicant.userId, ADD, COLLEAGUE, "", t.teamId);
			}
		} else {
			Store.Group g = store.groups.get(v.groupId);
			if (g == null) {
				return "300";
			}
			if (store.groupMember(g.groupId, applicant.userId) == null) {
				if (store.groupMembers(g.groupId).size() >= g.maxUsers) {
					return "310";
				}
				joinGroup(store, g, applicant, null);
			}
		}
		return null;
	}

	/** The waiting application of this kind, made anew or brought back to the top of the lists. */
	private static Store.Verify pending(Store store, int type, String applyUserId, String toUserId, String teamId, String groupId) {
		for (Store.Verify v : store.verifies) {
			if (v.status == 0 && v.type == type && v.applyUserId.equals(applyUserId) && eq(toUserId, v.toUserId)
					&& eq(teamId, v.teamId) && eq(groupId, v.groupId)) {
				store.verifies.remove(v);
				v.hiddenFor.clear();
				v.applyDate = System.currentTimeMillis();
				store.verifies.add(v);
				return v;
			}
		}
		Store.Verify v = new Store.Verify();
		v.id = Api.num(store.nextKey(), 0);
		v.type = type;
		v.applyUserId = applyUserId;
		v.toUserId = toUserId;
		v.teamId = teamId;
		v.groupId = groupId;
		v.applyDate = System.currentTimeMillis();
		store.verifies.add(v);
		return v;
	}

	private static JSONObject verifyVO(Store store, Store.Verify v) throws Exception {
		Store.User applicant = store.byId(v.applyUserId), inviter = store.byId(v.inviteUserId);
		Store.Group g = v.groupId == null ? null : store.groups.get(v.groupId);
		JSONObject item = new JSONObject().put("verifyId", v.id).put("verifyType", v.type).put("remark", v.remark)
				.put("status", v.status).put("applyDate", v.applyDate).put("handleDate", v.handleDate)
				.put("applyUserId", v.applyUserId).put("applyUsername", applicant == null ? null : applicant.username)
				.put("groupId", v.groupId).put("groupName", g == null ? null : g.name)
				.put("inviteUserId", v.inviteUserId).put("inviteUsername", inviter == null ? null : inviter.username);
		if (g != null && g.gImage != null) {
			item.put("groupHeadImg", Users.image(g.gImage));
		}
		return item;
	}

	/** The link becomes the customer's only current one. */
	private static void makeCurrent(Store store, Store.Business link) {
		for (Store.Business b : store.business) {
			if (b.customerId.equals(link.customerId)) {
				b.current = b == link;
			}
		}
	}

	/** A member leaves a team; the others in it hear of it (except `by`, whose app updates itself). */
	private static void leaveTeam(Store store, Store.TeamMember m, String by) {
		store.teamMembers.remove(m);
		Store.User u = store.byId(m.userId);
		if (u != null && m.teamId.equals(u.currentTeamId)) {
			List<Store.Team> left = store.joinedTeams(u.userId);
			u.currentTeamId = left.isEmpty() ? null : left.get(0).teamId;
		}
		for (String id : store.teamPeople(m.teamId)) {
			if (!id.equals(by)) {
				store.sync(id, DELETE, COLLEAGUE, m.userId, m.teamId);
			}
		}
	}

	/** -1 not a member, 0 member, 1 manager, 2 creator. */
	private static int role(Store store, Store.Group g, Store.User user) {
		Store.GroupMember m = store.groupMember(g.groupId, user.userId);
		return m == null ? -1 : m.role;
	}

	private static Store.GroupMember addMember(Store store, Store.Group g, Store.User u, int role) {
		Store.GroupMember m = new Store.GroupMember();
		m.groupId = g.groupId;
		m.userId = u.userId;
		m.role = role;
		m.joinDate = System.currentTimeMillis();
		store.groupMembers.add(m);
		return m;
	}

	/** u joins g; he and the members (except `by`) hear of it. */
	private static void joinGroup(Store store, Store.Group g, Store.User u, String by) {
		for (Store.GroupMember other : store.groupMembers(g.groupId)) {
			if (!other.userId.equals(by)) {
				store.sync(other.userId, ADD, GROUP, u.userId, g.groupId);
			}
		}
		addMember(store, g, u, 0);
		store.sync(u.userId, ADD, GROUP, u.userId, g.groupId);
	}

	/** m leaves; the other members (except `by`) hear of it. */
	private static void leaveGroup(Store store, Store.GroupMember m, String by) {
		store.groupMembers.remove(m);
		for (Store.GroupMember other : store.groupMembers(m.groupId)) {
			if (!other.userId.equals(by)) {
				store.sync(other.userId, DELETE, GROUP, m.userId, m.groupId);
			}
		}
	}

	private static String nickname(Store store, Store.GroupMember m) {
		Store.User u = store.byId(m.userId);
		return m.nickname != null ? m.nickname : u == null ? null : u.nickname;
	}

	private static JSONObject memberVO(Store store, Store.User viewer, Store.GroupMember m) throws Exception {
		Store.User u = store.byId(m.userId);
		return new JSONObject().put("userVO", u == null ? new JSONObject().put("userId", m.userId) : Users.userVO(viewer, u))
				.put("role", m.role).put("joinDate", m.joinDate).put("nickname", nickname(store, m)).put("display", m.display);
	}

	static JSONObject groupVO(Store store, Store.User viewer, Store.Group g) throws Exception {
		JSONArray members = new JSONArray();
		for (Store.GroupMember m : store.groupMembers(g.groupId)) {
			members.put(memberVO(store, viewer, m));
		}
		Store.User creator = store.byId(g.createUserId);
		JSONObject vo = new JSONObject().put("groupId", g.groupId).put("name", g.name).put("description", g.description)
				.put("maxUsers", g.maxUsers).put("creationDate", g.creationDate).put("modificationDate", g.modificationDate)
				.put("createUserVO", creator == null ? new JSONObject().put("userId", g.createUserId) : Users.brief(creator))
				.put("groupMemberList", members);
		if (g.gImage != null) {
			vo.put("gImageVO", groupImage(g, g.gImage, "g"));
		}
		if (g.bImage != null) {
			vo.put("bImageVO", groupImage(g, g.bImage, "b"));
		}
		return vo;
	}

	private static JSONObject groupImage(Store.Group g, Store.Image image, String kind) throws Exception {
		return Users.image(image).put("relatedType", kind).put("id", g.groupId + kind);
	}

	/** The g/b image of a group form, whose height key is spelt `heightKey` ("Height" on create, "Heigth" on update). */
	private static Store.Image image(BackendServer.Req req, String kind, String heightKey) {
		String path = req.form(kind + "ImagePath");
		if (path == null) {
			return null;
		}
		String height = req.form(kind + "Image" + heightKey) != null ? req.form(kind + "Image" + heightKey) : req.form(kind + "ImageHeight");
		return new Store.Image(path, Api.dbl(req.form(kind + "ImageWidth")), Api.dbl(height));
	}

	private static boolean matches(String key, String... values) {
		for (String v : values) {
			if (v != null && v.toLowerCase().contains(key)) {
				return true;
			}
		}
		return false;
	}

	private static void toggle(java.util.Set<String> set, String key, boolean on) {
		if (on) {
			set.add(key);
		} else {
			set.remove(key);
		}
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
