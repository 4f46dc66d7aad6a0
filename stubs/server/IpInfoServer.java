// Stand-in for the IP-info service that TgszGoogleActivity.GetNetIp asks: answers any GET with code "0" and the
// caller's address as this server sees it; it has no data for the other fields, so they are empty.
// Start: java stubs/server/IpInfoServer.java [port]   (8090 by default)
package server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IpInfoServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8090), 0);
		server.createContext("/", exchange -> {
			String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
			byte[] body = ("{\"code\":\"0\",\"data\":{\"ip\":\"" + ip
					+ "\",\"country\":\"\",\"region\":\"\",\"city\":\"\",\"area\":\"\",\"isp\":\"\"}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
