// Part of the backend replacement: small helpers shared by its request types (answers, numbers, paging, per-server
// state, names, distances).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Api {

	static JSONObject ok() throws Exception {
		return BackendServer.result("200");
	}

	static JSONObject ok(Object data) throws Exception {
		return BackendServer.ok(data);
	}

	static JSONObject code(String code) throws Exception {
		return BackendServer.result(code);
	}

	/** A list answer: "202" (none) when empty, as the app's list parsers expect. */
	static JSONObject list(JSONArray items) throws Exception {
		return items.length() == 0 ? code("202") : ok(items);
	}

	static int num(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/** Page `page` (from 1) of `size` items. */
	static <T> List<T> page(List<T> items, String page, String size) {
		int p = Math.max(1, num(page, 1)), s = Math.max(1, num(size, 10));
		int from = Math.min(items.size(), (p - 1) * s);
		return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + s)));
	}

	/** The non-empty values of a comma list. */
	static List<String> ids(String commaList) {
		List<String> ids = new ArrayList<String>();
		if (commaList != null) {
			for (String id : Arrays.asList(commaList.split(","))) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	static double dbl(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A point on the map with the time it was stored. */
	public static class Position {
		public double longitude;
		public double latitude;
		public long time;

		public Position(double longitude, double latitude, long time) {
			this.longitude = longitude;
			this.latitude = latitude;
			this.time = time;
		}
	}

	interface Maker<T> {
		T make(BackendServer server);
	}

	private static final Map<BackendServer, Map<Class<?>, Object>> states = new WeakHashMap<BackendServer, Map<Class<?>, Object>>();

	/** The one state object of that type for that server. */
	static synchronized <T> T state(BackendServer server, Class<T> type, Maker<T> maker) {
		Map<Class<?>, Object> map = states.get(server);
		if (map == null) {
			states.put(server, map = new HashMap<Class<?>, Object>());
		}
		Object state = map.get(type);
		if (state == null) {
			map.put(type, state = maker.make(server));
		}
		return type.cast(state);
	}

	static String name(Store.User user) {
		return user == null ? null : user.nickname != null && !user.nickname.isEmpty() ? user.nickname : user.username;
	}

	static JSONObject userVO(Store.User viewer, Store.User user) throws Exception {
		return user == null ? null : Users.userVO(viewer, user);
	}

	static JSONObject list(List<JSONObject> items) throws Exception {
		return list(BackendServer.array(items));
	}

	static JSONObject fail() throws Exception {
		return code("300");
	}

	static JSONObject array(JSONObject answer, String key, List<JSONObject> items) throws Exception {
		return answer.put(key, BackendServer.array(items));
	}

	/** Distance in metres between two points given in degrees. */
	static double metres(double lng1, double lat1, double lng2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
