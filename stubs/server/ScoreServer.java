// Stand-in for the game's score server, for local runs and tests. Keeps users and best scores in
// memory only and answers in the XML the app reads. Run: java stubs/server/ScoreServer.java <port>
// and start the app with -Dmarbles.server=http://127.0.0.1:<port>/

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScoreServer {
	static class User {
		int id;
		String name = "";
		int[] score = new int[3];
	}

	static final Map<Integer, User> users = new TreeMap<>();
	static int nextId = 1;

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: java stubs/server/ScoreServer.java <port>");
			System.exit(2);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", ScoreServer::handle);
		server.start();
		System.out.println("ScoreServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	// Requests run one at a time on the server's dispatcher thread.
	static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String answer;
		try {
			Map<String, String> p = params(ex);
			if (p.containsKey("updatep"))
				answer = update(p);
			else if (p.containsKey("rank"))
				answer = rank(p);
			else
				throw new IllegalArgumentException("unknown request");
		} catch (RuntimeException e) {
			status = 400;
			answer = "bad request: " + e.getMessage() + "\n";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// updatep=1&userID=..&userName=..&userScore1..3: userID -1 makes a new user, another id is
	// created under that id if unknown. Best scores are kept. Answers one row with MAX_USER_ID.
	static String update(Map<String, String> p) {
		int id = Integer.parseInt(p.get("userID"));
		User u = users.get(id);
		if (u == null) {
			u = new User();
			u.id = id == -1 ? nextId : id;
			nextId = Math.max(nextId, u.id + 1);
			users.put(u.id, u);
		}
		u.name = p.getOrDefault("userName", "");
		for (int b = 0; b < 3; b++)
			u.score[b] = Math.max(u.score[b], Integer.parseInt(p.getOrDefault("userScore" + (b + 1), "0")));
		return "<rows><row>" + field("MAX_USER_ID", u.id) + "</row></rows>\n";
	}

	// rank=N&userID=..&userName=..&userScore=..: keeps the known user's best score on board N, then
	// answers the top ten and, when the user is 10th or lower, five rows that Ranking reads into its
	// slots 10..14: from the user at rank 10, from one above at 11, from two above otherwise.
	// RANK in every row is the user's own 0-based rank (-1 when unknown).
	static String rank(Map<String, String> p) {
		int board = Integer.parseInt(p.get("rank"));
		if (board < 1 || board > 3)
			throw new IllegalArgumentException("rank must be 1..3");
		int id = Integer.parseInt(p.get("userID"));
		User me = users.get(id);
		if (me != null)
			me.score[board - 1] = Math.max(me.score[board - 1], Integer.parseInt(p.get("userScore")));
		List<User> order = new ArrayList<>(users.values());
		order.sort((a, b) -> a.score[board - 1] != b.score[board - 1] ? Integer.compare(b.score[board - 1], a.score[board - 1]) : Integer.compare(a.id, b.id));
		int r = me == null ? -1 : order.indexOf(me);
		StringBuilder sb = new StringBuilder("<rows>");
		for (int i = 0; i < order.size() && i < 10; i++)
			sb.append(row(order.get(i), board, r));
		if (r >= 9)
			for (int i = Math.max(9, r - 2); i < order.size() && i < Math.max(9, r - 2) + 5; i++)
				sb.append(row(order.get(i), board, r));
		return sb.append("</rows>\n").toString();
	}

	static String row(User u, int board, int r) {
		return "<row>" + field("USER_NAME", u.name) + field("USER_ID", u.id) + field("USER_SCORE" + board, u.score[board - 1]) + field("RANK", r) + "</row>";
	}

	static String field(String name, Object value) {
		String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + v + "</" + name + ">";
	}

	// Fields from the URL query, a urlencoded body or a multipart/form-data body (file parts skipped).
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		urlencoded(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null)
			return p;
		if (type.startsWith("application/x-www-form-urlencoded"))
			urlencoded(new String(body, StandardCharsets.UTF_8), p);
		else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			// ISO-8859-1 keeps one char per byte, so values can be turned back into UTF-8 bytes.
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0)
					continue;
				String head = part.substring(0, split);
				int n = head.indexOf("name=\"");
				if (n < 0 || head.contains("filename="))
					continue;
				String name = head.substring(n + 6, head.indexOf('"', n + 6));
				String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static void urlencoded(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}
}
