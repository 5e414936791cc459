// Stand-in for the blog feed server: replaces the remote JSON blog feed in tests.
// Run: java stubs/feed-server/FeedServer.java PORT DATAFILE   (PORT 0 = any free port)
// Listens on 127.0.0.1 only. Answers GET for any path or absolute URL (it may be used
// as an HTTP proxy) with 200 and the JSON read from DATAFILE anew on each request.

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java FeedServer.java PORT DATAFILE");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                byte[] body;
                try {
                    body = Files.readAllBytes(data);
                } catch (Exception e) {
                    body = ("cannot read " + data + ": " + e).getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                    exchange.sendResponseHeaders(500, body.length);
                    exchange.getResponseBody().write(body);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.out.println("feed server listening on " + server.getAddress().getPort());
        System.out.flush();
    }
}
