/*
 * Stand-in for the game's server (not the real one): answers the store-list query that the
 * splash screen and the other-games screen send, GET /highscore/?ctrl=listgamestore, with the
 * catalogue file as it stands, one game a line: name|description|link. Anything else is 404.
 * Usage: java stubs.StoreServer PORT CATALOGUE (it listens on 127.0.0.1 only).
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class StoreServer {
	public static HttpServer start(int port, final String catalogue) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/highscore/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			boolean list = query != null && query.contains("ctrl=listgamestore");
			byte[] body = list ? Files.readAllBytes(Paths.get(catalogue)) : new byte[0];
			exchange.sendResponseHeaders(list ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("store stand-in on http://127.0.0.1:" + args[0] + "/highscore/?ctrl=listgamestore");
	}
}
