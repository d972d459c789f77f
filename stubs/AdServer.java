// Stands in for the game's ad service (GetADV.asp), which these machines can't reach.
// Run: java stubs/AdServer.java PORT. It answers GET /GetADV.asp?id=... with a short ad that names the id.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/GetADV.asp", ex -> {
			String id = "";
			String query = ex.getRequestURI().getQuery();
			for (String p : query == null ? new String[0] : query.split("&")) {
				if (p.startsWith("id=")) {
					id = p.substring(3);
				}
			}
			byte[] body = ("Welcome back, player " + id + ": today every spin is a chance!").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}
}
