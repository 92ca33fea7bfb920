// Part of the backend replacement: the user JSON object the app parses (UserInfoBean/UserInfoUtil) and user-to-user relation codes.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Users {

	/** The full user object of `user` as `viewer` sees it (viewer may be null or the user himself). */
	public static JSONObject userVO(Store.User viewer, Store.User user) {
		try {
			return build(viewer, user);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject build(Store.User viewer, Store.User user) throws Exception {
		Store store = user.store;
		int relation = relation(viewer, user);
		JSONObject vo = new JSONObject();
		vo.put("userId", user.userId).put("username", user.username).put("userName", user.username)
				.put("nickname", user.nickname).put("realName", user.realName).put("name", user.realName)
				.put("phoneNumber", user.phone).put("telephone", user.phone).put("email", user.email)
				.put("sex", user.sex).put("tag", user.tag).put("role", Api.num(user.role, 1)).put("city", user.city)
				.put("signature", user.signature).put("level", user.level).put("contactAddress", user.contactAddress)
				.put("relationtype", relation).put("relationType", relation).put("companyName", companyName(store, user.userId));
		if (user.bImage != null) {
			vo.put("bImageVO", image(user.bImage));
		}
		vo.put("thirdAuthorizationInfo", new JSONObject().put("wechat", user.wechatId == null ? 0 : 1)
				.put("qq", user.qqId == null ? 0 : 1).put("weibo", user.weiboId == null ? 0 : 1)
				.put("facebook", user.facebookId == null ? 0 : 1));
		JSONObject positions = new JSONObject();
		for (Map.Entry<String, String[]> p : user.positions.entrySet()) {
			positions.put(p.getKey(), new JSONObject().put("organizeName", p.getValue()[0]).put("positionName", p.getValue()[1]));
		}
		vo.put("userPosition", positions);
		vo.put("userDefineInfo", defineInfo(store, viewer, user));
		if (user.markId != null) {
			for (Store.AuditMark mark : store.auditMarks) {
				if (mark.markId.equals(user.markId)) {
					vo.put("infoVerify", new JSONObject().put("markId", Api.num(mark.markId, 0)).put("markName", mark.name)
							.put("verifyDate", user.markDate));
				}
			}
		}
		vo.put("userExtendVO", new JSONObject().put("addressLongitude", user.longitude).put("addressLatitude", user.latitude));
		if ("2".equals(user.role)) {
			vo.put("extendCode", extendCode(store, user));
		}
		if (viewer == user) {
			Store.Team applied = null;
			for (Store.Team team : store.teams) {
				if (team.createUserId.equals(user.userId)) {
					applied = team;
				}
			}
			if (applied != null) {
				vo.put("teamCreateStatus", new JSONObject().put("status", applied.status).put("teamName", applied.teamName));
			}
		}
		return vo;
	}

	/** The user's custom info grouped by tag; others see only open entries or those opened to them. */
	private static JSONArray defineInfo(Store store, Store.User viewer, Store.User user) throws Exception {
		Map<String, JSONArray> byTag = new LinkedHashMap<String, JSONArray>();
		for (Store.DefineInfo info : store.defineInfos) {
			if (!info.userId.equals(user.userId)
					|| (viewer != user && info.infoOpen != 1 && (viewer == null || !info.openUsers.contains(viewer.userId)))) {
				continue;
			}
			JSONArray open = new JSONArray();
			for (String id : info.openUsers) {
				Store.User u = store.byId(id);
				if (u != null) {
					open.put(new JSONObject().put("userId", Api.num(u.userId, 0)).put("username", u.username));
				}
			}
			String tag = info.infoTag == null ? "" : info.infoTag;
			if (!byTag.containsKey(tag)) {
				byTag.put(tag, new JSONArray());
			}
			byTag.get(tag).put(new JSONObject().put("infoId", Api.num(info.infoId, 0)).put("infoName", info.infoName)
					.put("infoOpen", info.infoOpen).put("infoValue", info.infoValue).put("infoTag", info.infoTag)
					.put("infoType", info.infoType).put("infoNameId", info.infoNameId).put("openUser", open));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byTag.entrySet()) {
			list.put(new JSONObject().put("tagName", e.getKey()).put("defineInfoList", e.getValue()));
		}
		return list;
	}

	/** The first (displayed) company of the user, or null. */
	static String companyName(Store store, String userId) {
		for (Store.Company c : store.companies) {
			if (c.userId.equals(userId)) {
				return c.name;
			}
		}
		return null;
	}

	/**
	 * UserShipType code of `user` for `viewer`: 0 stranger, 1 friend, 2 his salesman, 3 his customer, then the team
	 * relations 4 colleague (both joined one team), 5 boss (user leads a team viewer joined), 6 member (user joined
	 * viewer's team) and their combinations 7 colleague+boss, 8 colleague+member, 9 boss+member, 10 all three.
	 */
	public static int relation(Store.User viewer, Store.User user) {
		if (viewer == null || user == null || viewer.userId.equals(user.userId)) {
			return 0;
		}
		Store store = user.store;
		synchronized (store) {
			if (store.areFriends(viewer.userId, user.userId)) {
				return 1;
			}
			if (store.businessLink(user.userId, viewer.userId) != null) {
				return 2;
			}
			if (store.businessLink(viewer.userId, user.userId) != null) {
				return 3;
			}
			boolean colleague = false, boss = false, member = false;
			for (Store.Team team : store.teams) {
				if (team.status != 1) {
					continue;
				}
				boolean viewerIn = store.teamMember(team.teamId, viewer.userId) != null;
				boolean userIn = store.teamMember(team.teamId, user.userId) != null;
				colleague |= viewerIn && userIn;
				boss |= viewerIn && team.createUserId.equals(user.userId);
				member |= userIn && team.createUserId.equals(viewer.userId);
			}
			if (colleague && boss && member) {
				return 10;
			}
			if (boss && member) {
				return 9;
			}
			if (colleague && member) {
				return 8;
			}
			if (colleague && boss) {
				return 7;
			}
			return member ? 6 : boss ? 5 : colleague ? 4 : 0;
		}
	}

	/** The salesman's 6-character promo code, made on first use. */
	public static String extendCode(Store store, Store.User user) {
		synchronized (store) {
			while (user.extendCode == null) {
				String code = Integer.toString((int) (Math.random() * Integer.MAX_VALUE), 36).toUpperCase();
				code = (code + "000000").substring(0, 6);
				if (byExtendCode(store, code) == null) {
					user.extendCode = code;
				}
			}
			return user.extendCode;
		}
	}

	static Store.User byExtendCode(Store store, String code) {
		for (Store.User u : store.users.values()) {
			if (code != null && code.equalsIgnoreCase(u.extendCode)) {
				return u;
			}
		}
		return null;
	}

	/** {userId, username}. */
	static JSONObject brief(Store.User user) throws Exception {
		return new JSONObject().put("userId", user.userId).put("username", user.username);
	}

	static JSONObject image(Store.Image image) throws Exception {
		return new JSONObject().put("imagePath", image.path).put("imageWidth", image.width).put("imageHeight", image.height);
	}

	/** The users with these ids that exist, in order. */
	static List<Store.User> all(Store store, List<String> ids) {
		List<Store.User> list = new ArrayList<Store.User>();
		for (String id : ids) {
			if (store.byId(id) != null) {
				list.add(store.byId(id));
			}
		}
		return list;
	}
}
