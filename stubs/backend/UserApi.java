// Part of the backend replacement: profile, password, phone/e-mail/WeChat binding, companies, custom info, switches, app version, mall.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserApi {

	/** Where the app's mall tab posts its sign-in (NavMall); served by this replacement. */
	public static final String MALL_USER_INTF = "http://api.server.example:" + BackendServer.PORT + "/mall/userIntf";

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 020005 own profile: userId
		server.on("020005", req -> Api.ok(Users.userVO(req.user, req.user)));
		// 020003 (another user's profile) is in RelationApi.
		// 020006 set own profile: userId; body nickname, sex, tag, signature, realName, phoneNumber, email, city,
		// contactAddress, addressLongitude, addressLatitude[, bImagePath]
		server.on("020006", req -> {
			Store.User u = req.user;
			String phone = req.form("phoneNumber"), email = req.form("email");
			for (Store.User other : store.users.values()) {
				if (other != u && phone != null && !phone.isEmpty() && (phone.equals(other.phone) || phone.equals(other.username))) {
					return Api.code("307");
				}
				if (other != u && email != null && !email.isEmpty() && (email.equals(other.email) || email.equals(other.username))) {
					return Api.code("305");
				}
			}
			Map<String, String> f = req.form;
			if (f.containsKey("nickname")) u.nickname = f.get("nickname");
			if (f.containsKey("sex")) u.sex = Api.num(f.get("sex"), u.sex);
			if (f.containsKey("tag")) u.tag = f.get("tag");
			if (f.containsKey("signature")) u.signature = f.get("signature");
			if (f.containsKey("realName")) u.realName = f.get("realName");
			if (f.containsKey("phoneNumber")) u.phone = phone.isEmpty() ? null : phone;
			if (f.containsKey("email")) u.email = email.isEmpty() ? null : email;
			if (f.containsKey("city")) u.city = f.get("city");
			if (f.containsKey("contactAddress")) u.contactAddress = f.get("contactAddress");
			if (f.containsKey("addressLongitude")) u.longitude = Api.dbl(f.get("addressLongitude"));
			if (f.containsKey("addressLatitude")) u.latitude = Api.dbl(f.get("addressLatitude"));
			if (f.containsKey("bImagePath")) u.bImage = new Store.Image(f.get("bImagePath"), 0, 0);
			return Api.ok();
		});
		// 010107 change password: userId, md5(old), md5(new)
		server.on("010107", req -> {
			if (req.arg(2) == null) {
				return Api.code("400");
			}
			if (!req.user.password.equals(req.arg(1))) {
				return Api.code("304");
			}
			req.user.password = req.arg(2);
			return Api.ok();
		});
		// 020014 send a bind code to a new phone (type 1) or e-mail (2): content, userId, industryId, type
		server.on("020014", req -> {
			String content = req.arg(0), type = req.arg(3);
			if (content == null || !("1".equals(type) || "2".equals(type))) {
				return Api.code("400");
			}
			for (Store.User other : store.users.values()) {
				if (other != req.user && (content.equals(other.phone) || content.equals(other.email) || content.equals(other.username))) {
					return Api.code("1".equals(type) ? "307" : "305");
				}
			}
			req.user.pendingBinding.put(type, content);
			store.sendCode(content);
			return Api.ok();
		});
		// 020015 bind with the code: userId, industryId, type, code
		server.on("020015", req -> {
			String type = req.arg(2), content = req.user.pendingBinding.get(type);
			String check = checkCode(store, content, req.arg(3));
			if (check != null) {
				return Api.code(check);
			}
			req.user.pendingBinding.remove(type);
			if ("1".equals(type)) {
				req.user.phone = content;
			} else {
				req.user.email = content;
			}
			return Api.ok();
		});
		// 020012 send an unbind code to the bound phone (1) or e-mail (2): userId, type
		server.on("020012", req -> {
			String bound = "1".equals(req.arg(1)) ? req.user.phone : "2".equals(req.arg(1)) ? req.user.email : null;
			if (bound == null) {
				return Api.code("300");
			}
			store.sendCode(bound);
			return Api.ok();
		});
		// 020013 unbind with the code: userId, industryId, type, code
		server.on("020013", req -> {
			boolean phone = "1".equals(req.arg(2));
			String check = checkCode(store, phone ? req.user.phone : req.user.email, req.arg(3));
			if (check != null) {
				return Api.code(check);
			}
			if (phone) {
				req.user.phone = null;
			} else {
				req.user.email = null;
			}
			return Api.ok();
		});
		// 010112 bind WeChat (unsigned): authorizationCode, "2", industryId, role, userId
		server.onOpen("010112", req -> {
			Store.User u = store.byId(req.arg(4));
			String identity = req.arg(0) == null ? null : store.wechatIdentity(req.arg(0));
			if (u == null || identity == null) {
				return Api.code("300");
			}
			for (Store.User other : store.users.values()) {
				if (other != u && identity.equals(other.wechatId)) {
					return Api.code("300");
				}
			}
			u.wechatId = identity;
			return Api.ok();
		});
		// 020021 a user's companies: userId
		server.on("020021", req -> {
			JSONArray list = new JSONArray();
			for (Store.Company c : store.companies) {
				if (c.userId.equals(req.arg(0))) {
					list.put(new JSONObject().put("recordId", c.recordId).put("companyName", c.name)
							.put("companyPosition", c.position).put("companyBusiness", c.business));
				}
			}
			return Api.list(list);
		});
		// 020022 replace own companies: userId; body companyNameList, companyPositionList, comPanyBusinessList (parallel)
		server.on("020022", req -> {
			List<String> names = split(req.form("companyNameList")), positions = split(req.form("companyPositionList")),
					businesses = split(req.form("comPanyBusinessList"));
			if (names.isEmpty()) {
				return Api.code("400");
			}
			List<Store.Company> keep = new ArrayList<Store.Company>();
			for (Store.Company c : store.companies) {
				if (!c.userId.equals(req.user.userId)) {
					keep.add(c);
				}
			}
			for (int i = 0; i < names.size(); i++) {
				Store.Company c = new Store.Company();
				c.recordId = store.nextKey();
				c.userId = req.user.userId;
				c.name = names.get(i);
				c.position = i < positions.size() ? positions.get(i) : "";
				c.business = i < businesses.size() ? businesses.get(i) : "";
				keep.add(c);
			}
			store.companies.clear();
			store.companies.addAll(keep);
			return Api.ok();
		});
		// 020032 delete a company: recordId
		server.on("020032", req -> {
			for (Store.Company c : store.companies) {
				if (c.recordId.equals(req.arg(0)) && c.userId.equals(req.user.userId)) {
					store.companies.remove(c);
					return Api.ok();
				}
			}
			return Api.code("300");
		});
		// 020026 the industry's info names: industryId, page, pageSize; body searchContent
		server.on("020026", req -> {
			String search = req.form("searchContent");
			List<Store.InfoName> found = new ArrayList<Store.InfoName>();
			for (Store.InfoName n : store.infoNames) {
				if (n.industryId.equals(req.arg(0)) && (search == null || n.name.contains(search))) {
					found.add(n);
				}
			}
			JSONArray list = new JSONArray();
			for (Store.InfoName n : Api.page(found, req.arg(1), req.arg(2))) {
				list.put(new JSONObject().put("infoNameId", Api.num(n.id, 0)).put("infoName", n.name));
			}
			return Api.list(list);
		});
		// 020027 add a custom info entry: userId, infoOpen; body infoTag, infoNameId, infoOpenUser, infoType, infoName, infoValue
		server.on("020027", req -> {
			Store.DefineInfo info = new Store.DefineInfo();
			info.infoId = store.nextKey();
			info.userId = req.user.userId;
			fill(info, req);
			store.defineInfos.add(info);
			return Api.ok(new JSONObject().put("infoId", Api.num(info.infoId, 0)));
		});
		// 020028 update an entry: infoId, infoOpen; same body
		server.on("020028", req -> {
			Store.DefineInfo info = defineInfo(store, req);
			if (info == null) {
				return Api.code("300");
			}
			fill(info, req);
			return Api.ok();
		});
		// 020029 delete an entry: infoId
		server.on("020029", req -> {
			Store.DefineInfo info = defineInfo(store, req);
			if (info == null) {
				return Api.code("300");
			}
			store.defineInfos.remove(info);
			return Api.ok();
		});
		// 020009 privacy and push settings: userId
		server.on("020009", req -> {
			Store.User u = req.user;
			return Api.ok(new JSONObject().put("userId", Api.num(u.userId, 0)).put("setLocation", u.setLocation)
					.put("setOpenHeadline", u.setOpenHeadline).put("setPush", u.setPush).put("setShopLocation", u.setShopLocation)
					.put("setChatPush", u.setChatPush).put("setAddFriendsPush", u.setAddFriendsPush)
					.put("setHeadlinePush", u.setHeadlinePush));
		});
		// 020008 save privacy: userId; body setLocation, setOpenHeadline, setShopLocation
		server.on("020008", req -> {
			Store.User u = req.user;
			u.setLocation = Api.num(req.form("setLocation"), u.setLocation);
			u.setOpenHeadline = Api.num(req.form("setOpenHeadline"), u.setOpenHeadline);
			u.setShopLocation = Api.num(req.form("setShopLocation"), u.setShopLocation);
			return Api.ok();
		});
		// 020017 push switches: userId
		server.on("020017", req -> Api.ok(new JSONObject().put("userId", Api.num(req.user.userId, 0))
				.put("chatPush", req.user.chatPush).put("systeamPush", req.user.systeamPush)));
		// 020016 save push switches: userId; body chatPush, systeamPush
		server.on("020016", req -> {
			req.user.chatPush = Api.num(req.form("chatPush"), req.user.chatPush);
			req.user.systeamPush = Api.num(req.form("systeamPush"), req.user.systeamPush);
			return Api.ok();
		});
		// 020024 latest app version: industryId, deviceId, appType (no data while none is set)
		server.on("020024", req -> {
			Store.AppVersion v = store.appVersions.get(req.arg(0) + "/" + req.arg(1) + "/" + req.arg(2));
			return Api.ok(v == null ? null : new JSONObject().put("version", v.version).put("versionCode", v.versionCode)
					.put("downloadLink", v.downloadLink));
		});
		// 090101 the industry's mall: industryId
		server.on("090101", req -> {
			Store.Mall mall = store.malls.get(req.arg(0));
			if (mall == null) {
				return Api.code("202");
			}
			return Api.ok(new JSONObject().put("mallId", mall.mallId).put("displayName", mall.displayName)
					.put("industryId", Api.num(mall.industryId, 0)).put("entranceUrl", mall.entranceUrl)
					.put("userIntfUrl", MALL_USER_INTF));
		});
		server.http().createContext("/mall/userIntf", exchange -> mallUserIntf(store, exchange));
		// web 020020 a user's business-card page (GET, unsigned): userId, categoryId, newVersion, appType
		server.http().createContext("/csmapi/020020", exchange -> businessCard(store, exchange));
	}

	/** The business-card page of the user `userId`: name, company and contact details as HTML. */
	private static void businessCard(Store store, HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		BackendServer.decodeForm(exchange.getRequestURI().getRawQuery(), query);
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>");
		int status = 200;
		synchronized (store) {
			Store.User u = store.byId(query.get("userId"));
			if (u == null) {
				status = 404;
			} else {
				page.append("<h1>").append(html(u.nickname)).append("</h1>");
				String[][] rows = { { "realName", u.realName }, { "company", Users.companyName(store, u.userId) },
						{ "signature", u.signature }, { "phone", u.phone }, { "email", u.email }, { "city", u.city },
						{ "address", u.contactAddress } };
				for (String[] row : rows) {
					if (row[1] != null && !row[1].isEmpty()) {
						page.append("<p class=\"").append(row[0]).append("\">").append(html(row[1])).append("</p>");
					}
				}
			}
		}
		page.append("</body></html>");
		BackendServer.send(exchange, status, page.toString().getBytes("UTF-8"), "text/html;charset=UTF-8");
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The mall's sign-in (form client, username = userId, password, useremail, usermobile): {url, token, status}. */
	private static void mallUserIntf(Store store, HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		BackendServer.decodeForm(exchange.getRequestURI().getRawQuery(), form);
		BackendServer.decodeForm(new String(BackendServer.readAll(exchange.getRequestBody()), "UTF-8"), form);
		JSONObject answer = new JSONObject();
		try {
			synchronized (store) {
				Store.User user = store.byId(form.get("username"));
				Store.Mall mall = user == null ? null : store.malls.get(user.industryId);
				if (mall == null || form.get("password") == null) {
					answer.put("status", 0);
				} else {
					String token = UUID.randomUUID().toString().replace("-", "");
					store.mallTokens.put(user.userId, token);
					answer.put("url", mall.entranceUrl).put("token", token).put("status", 1);
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		BackendServer.send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json;charset=UTF-8");
	}

	/** null when `code` is the valid code last sent to `to`, else 207 none, 206 expired, 205 wrong. */
	private static String checkCode(Store store, String to, String code) {
		Store.SentCode sent = to == null ? null : store.lastCode(to);
		if (sent == null) {
			return "207";
		}
		if (System.currentTimeMillis() - sent.sentAt > store.codeLifetime) {
			return "206";
		}
		if (!sent.code.equals(code)) {
			return "205";
		}
		store.outbox.remove(sent);
		return null;
	}

	private static List<String> split(String commaList) {
		List<String> list = new ArrayList<String>();
		if (commaList != null && !commaList.isEmpty()) {
			for (String s : commaList.split(",", -1)) {
				list.add(s);
			}
		}
		return list;
	}

	private static Store.DefineInfo defineInfo(Store store, BackendServer.Req req) {
		for (Store.DefineInfo info : store.defineInfos) {
			if (info.infoId.equals(req.arg(0)) && info.userId.equals(req.user.userId)) {
				return info;
			}
		}
		return null;
	}

	private static void fill(Store.DefineInfo info, BackendServer.Req req) {
		info.infoOpen = Api.num(req.arg(1), 0);
		info.infoTag = req.form("infoTag");
		info.infoNameId = req.form("infoNameId");
		info.infoType = req.form("infoType");
		info.infoName = req.form("infoName");
		info.infoValue = req.form("infoValue");
		info.openUsers.clear();
		info.openUsers.addAll(Api.ids(req.form("infoOpenUser")));
	}
}
