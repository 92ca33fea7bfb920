// Part of the backend replacement: the evaluation request types 040201, 040203, 040205 and 040206 (keeping each user's
// star level, Store.User.level, as the average of the evaluations he received).
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EvaluationApi {

	public static class Evaluation {
		public int appraisalId;
		public String userId, toUserId, content;
		public int level, anonymous;
		public long creationDate;
	}

	private final Store store;
	/** Newest last. */
	public final List<Evaluation> evaluations = new ArrayList<Evaluation>();
	private int nextId = 1;

	EvaluationApi(BackendServer server) {
		this.store = server.store;
	}

	public static EvaluationApi of(BackendServer server) {
		return Api.state(server, EvaluationApi.class, EvaluationApi::new);
	}

	static void register(BackendServer server) {
		EvaluationApi api = of(server);
		server.on("040201", api::create);
		server.on("040203", req -> api.list(req.user, req.arg(1), false, req.arg(2), req.arg(3)));
		server.on("040205", req -> api.list(req.user, req.user.userId, true, req.arg(1), req.arg(2)));
		server.on("040206", api::teamCounts);
	}

	// 040201 userId, toUserId, level (0-5 stars), anonymous; body content
	JSONObject create(BackendServer.Req req) throws Exception {
		int level = Api.num(req.arg(2), -1);
		if (store.byId(req.arg(1)) == null || req.arg(1).equals(req.user.userId) || level < 0 || level > 5) {
			return Api.fail();
		}
		Evaluation e = new Evaluation();
		e.appraisalId = nextId++;
		e.userId = req.user.userId;
		e.toUserId = req.arg(1);
		e.level = level;
		e.anonymous = Api.num(req.arg(3), 0);
		e.content = req.form("content");
		e.creationDate = System.currentTimeMillis();
		evaluations.add(e);
		Store.User to = store.byId(e.toUserId);
		int sum = 0, n = 0;
		for (Evaluation each : evaluations) {
			if (each.toUserId.equals(to.userId)) {
				sum += each.level;
				n++;
			}
		}
		to.level = (float) sum / n;
		return Api.ok();
	}

	// 040203 userId, toUserId, page, 10: received by toUserId (userVO = the writer);
	// 040205 userId, page, 10: written by me (targetUserVO = the one evaluated). Newest first.
	JSONObject list(Store.User viewer, String userId, boolean sent, String page, String size) throws Exception {
		List<Evaluation> shown = new ArrayList<Evaluation>();
		for (int i = evaluations.size() - 1; i >= 0; i--) {
			Evaluation e = evaluations.get(i);
			if ((sent ? e.userId : e.toUserId).equals(userId)) {
				shown.add(e);
			}
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Evaluation e : Api.page(shown, page, size)) {
			items.add(new JSONObject().put("appraisalId", e.appraisalId).put("level", e.level).put("content", e.content)
					.put("anonymous", e.anonymous).put("creationDate", e.creationDate)
					.put(sent ? "targetUserVO" : "userVO", Api.userVO(viewer, store.byId(sent ? e.toUserId : e.userId))));
		}
		return Api.list(items);
	}

	// 040206 userId, page, 10: per member of my team, the evaluations he received
	JSONObject teamCounts(BackendServer.Req req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Store.User member : ComplaintApi.team(store, req.user)) {
			int count = 0;
			for (Evaluation e : evaluations) {
				if (e.toUserId.equals(member.userId)) {
					count++;
				}
			}
			if (count > 0) {
				rows.add(new JSONObject().put("userId", member.userId).put("username", Api.name(member)).put("count", count));
			}
		}
		return Api.list(Api.page(rows, req.arg(1), req.arg(2)));
	}
}
