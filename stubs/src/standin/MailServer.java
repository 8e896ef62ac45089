package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the post's server and the directions service, which can't be had here: the JDK's
 * own HTTP server on this machine, answering from stubs/data.txt and the query it is given.
 * stubs/hosts maps the names that the app calls to 127.0.0.1 (through -Djdk.net.hosts.file).
 * <ul>
 * <li>/iphone/banneri.aspx?vrsta=uredi, mjestaRH, kovcezici: the whole list as XML;</li>
 * <li>vrsta=update&amp;datum=yyyy-MM-dd HH:mm: how many records changed after that date;</li>
 * <li>vrsta=banner&amp;lng=xx: the banner rows ('|' between fields, ';' between rows);</li>
 * <li>/UserDocsImages/hp/iphoneslike/NAME: a banner image from stubs/banners;</li>
 * <li>/maps/api/directions/json?origin=lat,lng&amp;destination=lat,lng&amp;language=xx: a walking
 * route of two straight steps, first along the meridian, then along the parallel.</li>
 * </ul>
 */
public class MailServer {
	private static final double WALKING_KM_PER_HOUR = 5.0;
	private static HttpServer server;

	/** kind to its records; each record is {key, fields}. */
	private final Map<String, List<String[]>> records = new HashMap<String, List<String[]>>();
	private final Path stubs;

	MailServer(Path stubs) throws IOException {
		this.stubs = stubs;
		for (String line : Files.readAllLines(stubs.resolve("data.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] parts = line.split("\t", 3);
			records.computeIfAbsent(parts[0], k -> new ArrayList<String[]>()).add(new String[] {parts[1], parts[2]});
		}
	}

	/**
	 * Starts the server on port once for this process; a port that is already taken is taken to
	 * be this server, started before.
	 */
	public static synchronized void start(int port, String stubsDir) throws IOException {
		if (server != null) return;
		final MailServer data = new MailServer(Paths.get(stubsDir));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", exchange -> {
			try {
				data.handle(exchange);
			} catch (RuntimeException e) {
				data.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		// The names in stubs/hosts are looked up once here, on a thread that nothing interrupts, and
		// stay resolved (stubs/java.security): Volley's RequestQueue.start() interrupts its own
		// dispatchers, and an interrupted thread can't read the hosts file.
		for (String line : Files.readAllLines(Paths.get(stubsDir, "hosts"))) {
			for (String name : line.trim().split("\\s+")) InetAddress.getAllByName(name);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : "stubs");
		System.out.println("stand-in server on port " + server.getAddress().getPort());
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/UserDocsImages/hp/iphoneslike/")) {
			Path image = stubs.resolve("banners").resolve(Paths.get(path).getFileName().toString());
			if (Files.isRegularFile(image)) {
				send(exchange, 200, "image/png", Files.readAllBytes(image));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} else if (path.equals("/maps/api/directions/json")) {
			sendText(exchange, "application/json", directions(query));
		} else if (path.equals("/iphone/banneri.aspx")) {
			String vrsta = String.valueOf(query.get("vrsta"));
			switch (vrsta) {
			case "uredi": sendText(exchange, "text/xml", xml("uredi", "ured")); break;
			case "mjestaRH": sendText(exchange, "text/xml", xml("mjesta", "mjesto")); break;
			case "kovcezici": sendText(exchange, "text/xml", xml("kovcezici", "kovceg")); break;
			case "update": sendText(exchange, "text/plain", String.valueOf(changedAfter(query.get("datum")))); break;
			case "banner": sendText(exchange, "text/plain", banners(query.get("lng"))); break;
			default: send(exchange, 400, "text/plain", ("unknown vrsta " + vrsta).getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private String xml(String root, String kind) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">\n");
		for (String[] record : records.get(kind)) {
			sb.append('<').append(kind).append('>');
			for (String field : record[1].split("\\|")) {
				String[] nameValue = field.split("=", 2);
				sb.append('<').append(nameValue[0]).append('>').append(escape(nameValue[1]))
						.append("</").append(nameValue[0]).append('>');
			}
			sb.append("</").append(kind).append(">\n");
		}
		return sb.append("</").append(root).append(">\n").toString();
	}

	/** Counts the offices, places and boxes whose change date is after datum (same format). */
	int changedAfter(String datum) {
		int count = 0;
		for (String kind : new String[] {"ured", "mjesto", "kovceg"}) {
			for (String[] record : records.get(kind)) {
				if (datum == null || record[0].compareTo(datum) > 0) count++;
			}
		}
		return count;
	}

	private String banners(String lng) {
		StringBuilder sb = new StringBuilder();
		for (String[] record : records.get("banner")) {
			if (record[0].equals(lng)) sb.append(sb.length() > 0 ? ";" : "").append(record[1]);
		}
		return sb.length() > 0 || "en".equals(lng) ? sb.toString() : banners("en");
	}

	/** Two straight steps: along the meridian to the destination's latitude, then along that parallel. */
	String directions(Map<String, String> query) {
		String[] from = query.get("origin").split(",");
		String[] to = query.get("destination").split(",");
		double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
		double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
		boolean hr = "hr".equals(query.get("language"));
		StringBuilder steps = new StringBuilder();
		double[][] legs = {{lat1, lng1, lat2, lng1}, {lat2, lng1, lat2, lng2}};
		for (double[] s : legs) {
			double km = km(s[0], s[1], s[2], s[3]);
			if (km < 0.001) continue;
			String way = s[0] != s[2] ? (s[2] > s[0] ? (hr ? "sjever" : "north") : (hr ? "jug" : "south"))
					: (s[3] > s[1] ? (hr ? "istok" : "east") : (hr ? "zapad" : "west"));
			long minutes = Math.max(1, Math.round(km / WALKING_KM_PER_HOUR * 60));
			steps.append(steps.length() > 0 ? "," : "")
					.append("{\"html_instructions\":\"").append(hr ? "Idite na " : "Head ").append("<b>").append(way).append("</b>\",")
					.append("\"distance\":{\"text\":\"").append(km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", km)).append("\"},")
					.append("\"duration\":{\"text\":\"").append(minutes).append(hr ? " min" : " mins").append("\"},")
					.append("\"polyline\":{\"points\":\"").append(encode(s).replace("\\", "\\\\")).append("\"}}");
		}
		return "{\"routes\":[{\"legs\":[{\"steps\":[" + steps + "]}]}],\"status\":\"OK\"}";
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The encoded polyline format: each coordinate at 5 decimals as a zig-zag delta in 5-bit chunks. */
	static String encode(double[] latLngs) {
		StringBuilder sb = new StringBuilder();
		long[] previous = {0, 0};
		for (int i = 0; i < latLngs.length; i++) {
			long value = Math.round(latLngs[i] * 1e5);
			long delta = value - previous[i % 2];
			previous[i % 2] = value;
			delta = delta < 0 ? ~(delta << 1) : delta << 1;
			while (delta >= 0x20) {
				sb.append((char) ((0x20 | (delta & 0x1f)) + 63));
				delta >>= 5;
			}
			sb.append((char) (delta + 63));
		}
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	private void sendText(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
