// Part of the backend replacement: the file store behind the Aliyun OSS replacement (stubs/com/alibaba). Objects are
// addressed as http://<bucket>.oss-cn-shenzhen.aliyuncs.com:8080/<key> (PUT stores the bytes, GET gives them back);
// the image host <bucket>.img-cn-shenzhen.aliyuncs.com serves the same object for <key>@<thumbnail spec>.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileStore {
	private final Map<String, byte[]> objects = new HashMap<String, byte[]>();

	void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String bucket = host == null ? "" : host.split("\\.")[0];
		String key = exchange.getRequestURI().getPath().substring(1);
		if (key.contains("@")) {
			key = key.substring(0, key.indexOf('@'));
		}
		String name = bucket + "/" + key;
		if ("PUT".equals(exchange.getRequestMethod())) {
			byte[] body = BackendServer.readAll(exchange.getRequestBody());
			synchronized (objects) {
				objects.put(name, body);
			}
			BackendServer.send(exchange, 200, new byte[0], "text/plain");
			return;
		}
		// Every method but PUT is answered as a GET here, DELETE included, unlike OSS, which
		// removes the object on DELETE.
		byte[] body;
		synchronized (objects) {
			body = objects.get(name);
		}
		if (body == null) {
			BackendServer.send(exchange, 404, new byte[0], "text/plain");
		} else {
			BackendServer.send(exchange, 200, body, "application/octet-stream");
		}
	}
}
