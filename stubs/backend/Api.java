// Part of the backend replacement: small helpers shared by UserApi, RelationApi and ChatApi.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Api {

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
}
