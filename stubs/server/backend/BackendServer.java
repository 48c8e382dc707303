// Stand-in for the app's API server (api.service.example) and upload server (upload.example),
// which can't be had here. Start: java stubs/server/backend/BackendServer.java PORT [VERSION_SN
// DOWNLOAD_URL FORCE_CHECK], from the project's folder; the app reaches it through its proxy
// setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT). It serves by path, whatever the host,
// and keeps its data in memory; the departments come from stubs/server/offices.txt.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

	private final int versionSn;
	private final String downloadUrl;
	private final int forceCheck;
	private final List<String> questions = new ArrayList<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private HttpServer server;

	public BackendServer(int versionSn, String downloadUrl, int forceCheck) {
		this.versionSn = versionSn;
		this.downloadUrl = downloadUrl;
		this.forceCheck = forceCheck;
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = new BackendServer(args.length > 1 ? Integer.parseInt(args[1]) : 1,
				args.length > 2 ? args[2] : "http://upload.example/baiwen.apk", args.length > 3 ? Integer.parseInt(args[3]) : 0);
		System.out.println("backend on port " + backend.start(Integer.parseInt(args[0])));
	}

	/** Starts serving on the port (0: any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				serve(exchange);
			} catch (RuntimeException e) {
				reply(exchange, 500, json("code", 500, "msg", e.toString()));
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			reply(exchange, 200, images.get(path.substring(8)));
			return;
		}
		String answer;
		switch (path) {
		case "/restbaiwen/system/version":
			answer = json("code", 200, "version_sn", versionSn, "download_url", downloadUrl, "force_check", forceCheck);
			break;
		case "/restbaiwen/question/list":
			answer = "{\"code\":200,\"list\":[" + String.join(",", questions) + "]}";
			break;
		case "/restbaiwen/question/add":
			answer = addQuestion(form(body));
			break;
		case "/restbaiwen/office/list":
			answer = "{\"code\":200,\"list\":[" + offices() + "]}";
			break;
		case "/restbaiwen/user/login":
			answer = login(form(body));
			break;
		case "/rest/user/upload_image":
			answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			break;
		default:
			reply(exchange, 404, json("code", 404, "msg", "no such path: " + path));
			return;
		}
		reply(exchange, 200, answer);
	}

	private String addQuestion(Map<String, String> form) {
		String title = form.getOrDefault("title", "").trim();
		if (title.isEmpty()) {
			return json("code", 400, "msg", "请输入问题");
		}
		int id = questions.size() + 1;
		questions.add(0, json("id", id, "title", title, "img", form.getOrDefault("img", "")));
		return json("code", 200, "id", id);
	}

	private String offices() throws IOException {
		List<String> list = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/offices.txt"))) {
			String[] fields = line.split("\t", 2);
			if (fields.length == 2) {
				list.add(json("name", fields[0], "intro", fields[1]));
			}
		}
		return String.join(",", list);
	}

	/** A new name registers; a known one must give its password. */
	private String login(Map<String, String> form) {
		String name = form.getOrDefault("username", "").trim();
		String password = form.getOrDefault("password", "");
		if (name.isEmpty() || password.isEmpty()) {
			return json("code", 400, "msg", "请输入用户名和密码");
		}
		if (!passwords.computeIfAbsent(name, key -> password).equals(password)) {
			return json("code", 401, "msg", "密码错误");
		}
		return json("code", 200, "uid", name, "cookies", "sid=" + Integer.toHexString((name + password).hashCode()));
	}

	/** Keeps the first part of a multipart body under a new name. */
	private String upload(String contentType, byte[] body) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return json("code", 400, "msg", "not multipart");
		}
		byte[] end = ("\r\n--" + contentType.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
		int stop = indexOf(body, end, start);
		if (start < 4 || stop < 0) {
			return json("code", 400, "msg", "no file");
		}
		String name = (images.size() + 1) + ".png";
		images.put(name, Arrays.copyOfRange(body, start, stop));
		return json("code", 200, "image_path", "http://upload.example/images/" + name);
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Map<String, String> form(byte[] body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** A JSON object of the given names and values; numbers stay numbers. */
	private static String json(Object... pairs) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			out.append(i == 0 ? "" : ",").append(quote(pairs[i].toString())).append(':');
			out.append(pairs[i + 1] instanceof Number ? pairs[i + 1].toString() : quote(pairs[i + 1].toString()));
		}
		return out.append('}').toString();
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		reply(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] data) throws IOException {
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
