/*
 * Stand-in for the licence server, which cannot be had here. It answers every licence code check
 * with a refusal (HTTP 403, "refused"), so no code ever passes the app's gate.
 * Run: java stubs/licence/LicenceServer.java [port]   (default 8089, loopback only)
 * and set AppSettings.noticeUrl to http://localhost:PORT/check
 */
package licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenceServer implements HttpHandler {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new LicenceServer());
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = "refused\n".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(403, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("licence server stand-in on http://localhost:" + server.getAddress().getPort() + "/check");
    }
}
