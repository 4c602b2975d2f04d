/*
 * Stand-in for the game's ad server (adserver.example), which is not part of this project: a small
 * HTTP server on 127.0.0.1 that answers a GET of /path with the file path of the folder it serves,
 * whatever the query, and keeps the requests it had. The JVM's hosts file (stubs/hosts) points
 * adserver.example here. Run: java stubs/java/adserver/AdServer.java stubs/ads
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    /** The requests had, path and query. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public AdServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AdServer(new File(args[0]), 80);
        System.out.println("ad server stand-in serving " + args[0] + " on 127.0.0.1:80");
    }
}
