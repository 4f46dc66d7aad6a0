// Stand-in for the game server that TgszGoogleActivity.updateModel writes to: prints each model it receives.
// Start: java stubs/server/GameServer.java [port]   (7001 by default)
package server;

import java.net.ServerSocket;
import java.net.Socket;

public class GameServer {
	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 7001)) {
			while (true) {
				try (Socket client = server.accept()) {
					System.out.println(new String(client.getInputStream().readAllBytes()));
				}
			}
		}
	}
}
