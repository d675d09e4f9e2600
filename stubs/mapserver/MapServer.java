/*
 * Stand-in for the app's map server (offlinemaps.example:9001), which can't be had here.
 * It listens on 127.0.0.1:9001 and serves the zips in one folder:
 *   GET /zips/<name>  sends <folder>/<name>, or HTTP 404 when there is none;
 *   GET /New_Download.php?Request=3&Device=<id>&Download_Slot=<n>  clears that device's request
 *       for that slot, removing <id>_<n>.zip and <id>_<n>_db.zip from the folder.
 * By hand: java stubs/mapserver/MapServer.java <folder>
 */
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class MapServer {

	public static HttpServer start(File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9001), 0);
		server.createContext("/zips/", exchange -> {
			File zip = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (zip.isFile())
				send(exchange, 200, Files.readAllBytes(zip.toPath()));
			else
				send(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/New_Download.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			if (!"3".equals(query.get("Request"))) {
				send(exchange, 404, "unknown request".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String request = query.get("Device") + "_" + query.get("Download_Slot");
			new File(folder, request + ".zip").delete();
			new File(folder, request + "_db.zip").delete();
			send(exchange, 200, "cleared".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]));
		System.out.println("map server stand-in on 127.0.0.1:9001, serving " + args[0]);
	}
}
