/*
 * Stand-in for the content server www.content-server.example, which can't be had here: it serves the
 * files under its root folder (stubs/content-server/www) by the request's path, and answers 404 for a
 * file it lacks. Point the app's fixed host at it with the JVM's http.proxyHost and http.proxyPort.
 * Start: java stubs/content-server/contentserver/ContentServer.java [port]
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new File("stubs/content-server/www"));
        System.out.println("Content server stand-in on 127.0.0.1:" + port);
    }
}
