// Replacement for the app's backend server (which can't be had here): a small HTTP program answering the request
// types the app sends to http://<host>:8080/csmapi/<requestType>/<v2>/...?userId=..&sign=.. with JSON
// {"result":..,"data":..}, doing the work on its own in-memory store (see Store). Started by the tests and the start
// command; each area's request types are registered by the *Api classes beside it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

	/** One request as the handlers see it: the path values after the request type, the query and the form body. */
	public static class Req {
		public final List<String> path = new ArrayList<String>();
		public final Map<String, String> query = new HashMap<String, String>();
		public final Map<String, String> form = new HashMap<String, String>();
		/** The signed-in user (signed requests only), else null. */
		public Store.User user;

		/** Path value i (0 = the first value after the request type); null when absent or "null". */
		public String arg(int i) {
			if (i >= path.size() || "null".equals(path.get(i))) {
				return null;
			}
			return path.get(i);
		}

		public String form(String key) {
			return form.get(key);
		}
	}

	/** A request type's work: returns the whole answer object. */
	public interface Handler {
		JSONObject handle(Req req) throws Exception;
	}

	public static final int PORT = 8080;
	private static BackendServer running;

	public final Store store = new Store();
	public final FileStore files = new FileStore();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	/** Request types answered without a signed-in user (login, register, password reset, ...). */
	private final List<String> open = new ArrayList<String>();
	private HttpServer http;

	/** Starts the server on PORT once per JVM; later calls return the running one. */
	public static synchronized BackendServer start() throws IOException {
		if (running == null) {
			BackendServer server = new BackendServer();
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			server.http.setExecutor(Executors.newFixedThreadPool(8));
			LoginApi.register(server);
			UserApi.register(server);
			RelationApi.register(server);
			ChatApi.register(server);
			HeadlineApi.register(server);
			InformationApi.register(server);
			ComplaintApi.register(server);
			EvaluationApi.register(server);
			MeetingApi.register(server);
			MapApi.register(server);
			server.http.createContext("/csmapi/", server::serveApi);
			server.http.createContext("/", server.files::serve);
			server.http.start();
			XmppServer.start(server);
			running = server;
		}
		return running;
	}

	public void on(String requestType, Handler handler) {
		handlers.put(requestType, handler);
	}

	public void onOpen(String requestType, Handler handler) {
		handlers.put(requestType, handler);
		open.add(requestType);
	}

	public HttpServer http() {
		return http;
	}

	public static JSONObject result(String code) throws Exception {
		return new JSONObject().put("result", code);
	}

	public static JSONObject ok(Object data) throws Exception {
		JSONObject answer = result("200");
		if (data != null) {
			answer.put("data", data);
		}
		return answer;
	}

	public static JSONArray array(List<?> items) {
		JSONArray array = new JSONArray();
		for (Object item : items) {
			array.put(item);
		}
		return array;
	}

	private void serveApi(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			Req req = new Req();
			String[] parts = exchange.getRequestURI().getRawPath().substring("/csmapi/".length()).split("/", -1);
			for (String part : parts) {
				req.path.add(URLDecoder.decode(part, "UTF-8"));
			}
			decodeForm(exchange.getRequestURI().getRawQuery(), req.query);
			decodeForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), req.form);
			String type = req.path.remove(0);
			Handler handler = handlers.get(type);
			if (handler == null) {
				answer = result("404");
			} else if (!open.contains(type) && (req.user = store.signedUser(req.query.get("userId"), req.query.get("sign"))) == null) {
				answer = result("403");
			} else {
				synchronized (store) {
					answer = handler.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = new JSONObject();
			try {
				answer.put("result", "400");
			} catch (Exception ignored) {
			}
		}
		send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json;charset=UTF-8");
	}

	static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	static void decodeForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
