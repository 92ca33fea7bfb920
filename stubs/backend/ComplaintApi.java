// Part of the backend replacement: the complaint request types 040301-040309, with the values the screens send
// (status 0 awaiting designation, 1 not handled, 2 in progress, 3 cannot solve, 4 solved).
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ComplaintApi {

	public static class Complaint {
		public int complaintId;
		public String fromUserId, toUserId, handleUserId, content, handleCount;
		public int anonymous, status;
		public long createDateTime, handleDateTime, endDateTime;
	}

	private final Store store;
	/** Newest last. */
	public final List<Complaint> complaints = new ArrayList<Complaint>();
	private int nextId = 1;

	ComplaintApi(BackendServer server) {
		this.store = server.store;
	}

	public static ComplaintApi of(BackendServer server) {
		return Api.state(server, ComplaintApi.class, ComplaintApi::new);
	}

	static void register(BackendServer server) {
		ComplaintApi api = of(server);
		server.on("040301", api::create);
		server.on("040302", api::designate);
		server.on("040303", api::start);
		server.on("040304", api::complete);
		server.on("040305", api::details);
		server.on("040306", req -> api.list(req.user, c -> c.fromUserId.equals(req.user.userId) && (c.status < 3 ? "1" : "2").equals(req.arg(1)), req.arg(2), req.arg(3)));
		server.on("040307", api::against);
		server.on("040308", req -> api.list(req.user, c -> req.user.userId.equals(c.handleUserId) && inType(c, req.arg(1)), req.arg(2), req.arg(3)));
		server.on("040309", api::teamCounts);
	}

	interface Filter {
		boolean test(Complaint complaint);
	}

	/** type 4 all, 3 awaiting designation, 1 to handle (designated, not handled or in progress), 2 handled. 040306 (the
	 * complainant's view) has only 1 pending and 2 handled. */
	static boolean inType(Complaint c, String type) {
		switch (Api.num(type, -1)) {
		case 4:
			return true;
		case 3:
			return c.status == 0;
		case 1:
			return c.status == 1 || c.status == 2;
		case 2:
			return c.status == 3 || c.status == 4;
		default:
			return false;
		}
	}

	/** The members of the team the manager created (040309, 040206, 040302). */
	static List<Store.User> team(Store store, Store.User manager) {
		List<Store.User> members = new ArrayList<Store.User>();
		Store.Team team = store.ownTeam(manager.userId);
		for (String userId : team == null ? new ArrayList<String>() : store.teamPeople(team.teamId)) {
			if (!userId.equals(manager.userId) && store.byId(userId) != null) {
				members.add(store.byId(userId));
			}
		}
		return members;
	}

	boolean manages(Store.User manager, String userId) {
		return team(store, manager).contains(store.byId(userId));
	}

	Complaint find(String id) {
		for (Complaint c : complaints) {
			if (String.valueOf(c.complaintId).equals(id)) {
				return c;
			}
		}
		return null;
	}

	JSONObject json(Store.User viewer, Complaint c) throws Exception {
		JSONObject item = new JSONObject().put("complaintId", c.complaintId).put("content", c.content)
				.put("anonymous", c.anonymous).put("status", c.status).put("createDateTime", c.createDateTime)
				.put("fromUserVO", Api.userVO(viewer, store.byId(c.fromUserId)))
				.put("toUserVO", Api.userVO(viewer, store.byId(c.toUserId)));
		if (c.handleUserId != null) {
			item.put("handleUserVO", Api.userVO(viewer, store.byId(c.handleUserId)));
		}
		if (c.handleDateTime != 0) {
			item.put("handleDateTime", c.handleDateTime);
		}
		if (c.endDateTime != 0) {
			item.put("handleCount", c.handleCount).put("endDateTime", c.endDateTime);
		}
		return item;
	}

	JSONObject list(Store.User viewer, Filter filter, String page, String size) throws Exception {
		List<Complaint> shown = new ArrayList<Complaint>();
		for (int i = complaints.size() - 1; i >= 0; i--) {
			if (filter.test(complaints.get(i))) {
				shown.add(complaints.get(i));
			}
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Complaint c : Api.page(shown, page, size)) {
			items.add(json(viewer, c));
		}
		return Api.list(items);
	}

	// 040301 userId, toUserId, anonymous; body content
	JSONObject create(BackendServer.Req req) throws Exception {
		if (store.byId(req.arg(1)) == null || req.form("content") == null) {
			return Api.fail();
		}
		Complaint c = new Complaint();
		c.complaintId = nextId++;
		c.fromUserId = req.user.userId;
		c.toUserId = req.arg(1);
		c.anonymous = Api.num(req.arg(2), 0);
		c.content = req.form("content");
		c.createDateTime = System.currentTimeMillis();
		complaints.add(c);
		return Api.ok();
	}

	// 040302 userId, handleUserId, complaintId: the manager of the user complained about names a handler from his team
	JSONObject designate(BackendServer.Req req) throws Exception {
		Complaint c = find(req.arg(2));
		if (c == null || c.status != 0 || !manages(req.user, c.toUserId) || !manages(req.user, req.arg(1))) {
			return Api.fail();
		}
		c.handleUserId = req.arg(1);
		c.status = 1;
		return Api.ok();
	}

	// 040303 userId, complaintId: the handler accepts
	JSONObject start(BackendServer.Req req) throws Exception {
		Complaint c = find(req.arg(1));
		if (c == null || c.status != 1 || !req.user.userId.equals(c.handleUserId)) {
			return Api.fail();
		}
		c.status = 2;
		c.handleDateTime = System.currentTimeMillis();
		return Api.ok();
	}

	// 040304 userId, complaintId, status (4 solved, 3 cannot solve); body handleCount
	JSONObject complete(BackendServer.Req req) throws Exception {
		Complaint c = find(req.arg(1));
		int status = Api.num(req.arg(2), -1);
		if (c == null || c.status != 2 || !req.user.userId.equals(c.handleUserId) || (status != 3 && status != 4)) {
			return Api.fail();
		}
		c.status = status;
		c.handleCount = req.form("handleCount");
		c.endDateTime = System.currentTimeMillis();
		return Api.ok();
	}

	boolean mayRead(Store.User viewer, Complaint c) {
		String me = viewer.userId;
		return me.equals(c.fromUserId) || me.equals(c.toUserId) || me.equals(c.handleUserId) || manages(viewer, c.toUserId);
	}

	// 040305 userId, complaintId
	JSONObject details(BackendServer.Req req) throws Exception {
		Complaint c = find(req.arg(1));
		if (c == null || !mayRead(req.user, c)) {
			return BackendServer.result("202");
		}
		return BackendServer.ok(json(req.user, c));
	}

	// 040307 userId, toUserId, type, page, 10: complaints against toUserId; others than he and his manager see only their own
	JSONObject against(BackendServer.Req req) throws Exception {
		String toUserId = req.arg(1);
		boolean all = req.user.userId.equals(toUserId) || manages(req.user, toUserId);
		return list(req.user, c -> c.toUserId.equals(toUserId) && inType(c, req.arg(2))
				&& (all || c.fromUserId.equals(req.user.userId)), req.arg(3), req.arg(4));
	}

	// 040309 userId, type, page, 10: per member of my team, the complaints against him of that type
	JSONObject teamCounts(BackendServer.Req req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Store.User member : team(store, req.user)) {
			int count = 0;
			for (Complaint c : complaints) {
				if (c.toUserId.equals(member.userId) && inType(c, req.arg(1))) {
					count++;
				}
			}
			if (count > 0) {
				rows.add(new JSONObject().put("userId", member.userId).put("username", Api.name(member)).put("count", count));
			}
		}
		return Api.list(Api.page(rows, req.arg(2), req.arg(3)));
	}
}
