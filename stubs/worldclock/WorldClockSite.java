// Stand-in for the world-clock web site and the plug-in site's update server, which can't be reached
// here. It serves the towns and versions of site.txt on a loopback port and points the JVM's http
// proxy setting at itself, so that the addresses fixed in the plug-in reach it.
package worldclock;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WorldClockSite {

	/**
	 * Lines as in site.txt: "update;id;version", or "town;time zone;sunrise;sunset;weather" with
	 * the times as "HH:MM".
	 */
	public static HttpServer start(List<String> lines) throws IOException {
		List<String[]> towns = new ArrayList<String[]>();
		Map<String, String> versions = new HashMap<String, String>();
		for (String line : lines) {
			String[] fields = line.split(";");
			if (line.startsWith("update;"))
				versions.put(fields[1], fields[2]);
			else if (fields.length == 5)
				towns.add(fields);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/worldclock/custom.html", exchange -> {
			StringBuilder page = new StringBuilder("<html><body>\n");
			for (int n = 0; n < towns.size(); n++)
				page.append("<a href=\"/worldclock/city.html?n=" + n + "\">" + towns.get(n)[0] + "</a><br>\n");
			send(exchange, 200, page + "</body></html>");
		});
		server.createContext("/worldclock/city.html", exchange -> {
			String[] town = towns.get(Integer.parseInt(exchange.getRequestURI().getQuery().substring(2)));
			String time = LocalTime.now(ZoneId.of(town[1])).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
			send(exchange, 200, "<html><body><h1>" + town[0] + "</h1>\n<span id=\"ct\">" + time
					+ "</span>\n<span id=\"sunrise\">" + town[2] + "</span>\n<span id=\"sunset\">" + town[3]
					+ "</span>\n<span id=\"weather\">" + town[4] + "</span>\n</body></html>");
		});
		server.createContext("/updates/", exchange -> {
			String version = versions.get(exchange.getRequestURI().getPath().substring("/updates/".length()));
			send(exchange, version == null ? 404 : 200, version == null ? "" : version);
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
