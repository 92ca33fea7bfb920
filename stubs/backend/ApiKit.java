// Part of the backend replacement: small helpers shared by the headline, information, complaint, evaluation, meeting
// and map request types (per-server state, names, list answers); the plain ones come from Api.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ApiKit {

	/** The users related to one user (MapApi.friends). */
	public interface UserList {
		Collection<Store.User> of(BackendServer server, Store.User user);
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

	/** A list answer: the items as data, or "202" (no data) when there are none, as the app's list screens expect. */
	static JSONObject list(List<JSONObject> items) throws Exception {
		return Api.list(BackendServer.array(items));
	}

	static JSONObject fail() throws Exception {
		return BackendServer.result("300");
	}

	static JSONObject array(JSONObject answer, String key, List<JSONObject> items) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject item : items) {
			array.put(item);
		}
		return answer.put(key, array);
	}

	/** Distance in metres between two points given in degrees. */
	static double metres(double lng1, double lat1, double lng2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
