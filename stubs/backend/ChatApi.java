// Part of the backend replacement: chat history and unread counts (020011, 030116, 030119) from the messages the XMPP side stores.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatApi {

	static void register(final BackendServer server) {
		final Store store = server.store;
		// 020011 1:1 history: userId, toUserId, messageId, type (1 newer than messageId, 2 older), page, pageSize
		server.on("020011", req -> {
			JSONArray list = new JSONArray();
			for (Store.Message m : window(store.chat(req.user.userId, req.arg(1) == null ? "" : req.arg(1)), req.arg(2), req.arg(3), req.arg(4), req.arg(5))) {
				list.put(common(m).put("messageId", m.id).put("fromUserId", m.from).put("toUserId", m.to).put("packageId", m.packageId));
			}
			return Api.ok(list);
		});
		// 030116 group history: groupId, maxMessageId, findType (1 newer, 2 older), page, pageSize
		server.on("030116", req -> {
			if (req.arg(0) == null || store.groupMember(req.arg(0), req.user.userId) == null) {
				return Api.code("300");
			}
			JSONArray list = new JSONArray();
			for (Store.Message m : window(store.groupChat(req.arg(0)), req.arg(1), req.arg(2), req.arg(3), req.arg(4))) {
				list.put(common(m).put("groupMessageId", m.id).put("userId", m.from).put("groupId", m.groupId));
			}
			return Api.ok(list);
		});
		// 030119 unread counts of my groups: userId; body groupInfoJson [{"groupId":..,"maxId":..}]
		server.on("030119", req -> {
			JSONArray asked = new JSONArray(req.form("groupInfoJson") == null ? "[]" : req.form("groupInfoJson"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < asked.length(); i++) {
				String groupId = asked.getJSONObject(i).optString("groupId");
				int maxId = asked.getJSONObject(i).optInt("maxId");
				if (store.groupMember(groupId, req.user.userId) == null) {
					continue;
				}
				List<Store.Message> messages = store.groupChat(groupId);
				if (messages.isEmpty()) {
					continue;
				}
				int unread = 0;
				for (Store.Message m : messages) {
					unread += m.id > maxId && !req.user.userId.equals(m.from) ? 1 : 0;
				}
				Store.Message last = messages.get(messages.size() - 1);
				list.put(new JSONObject().put("groupId", Api.num(groupId, 0)).put("messageContent", last.body).put("maxId", last.id)
						.put("sendDate", Long.toString(last.time)).put("unreadNum", unread));
			}
			return Api.ok(list);
		});
	}

	/** Newest first: type 1 the messages after `messageId` (all for 0), type 2 those before it; then the page. */
	private static List<Store.Message> window(List<Store.Message> oldestFirst, String messageId, String type, String page, String size) {
		int id = Api.num(messageId, 0);
		boolean older = "2".equals(type);
		List<Store.Message> picked = new ArrayList<Store.Message>();
		for (Store.Message m : oldestFirst) {
			if (older ? m.id < id : m.id > id) {
				picked.add(m);
			}
		}
		Collections.reverse(picked);
		return Api.page(picked, page, size);
	}

	private static JSONObject common(Store.Message m) throws Exception {
		return new JSONObject().put("sendDate", Long.toString(m.time)).put("body", m.body).put("messageType", m.messageType)
				.put("imageWidth", m.imageWidth).put("imageHeight", m.imageHeight).put("voiceLength", m.length)
				.put("mediaType", m.mediaType).put("mediaTitle", m.mediaTitle).put("mediaDescription", m.mediaDescription).put("mediaThumb", m.mediaThumb);
	}
}
