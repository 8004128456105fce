/*
 * Stand-in for the horoscope site that the app reads (iphone.horoscope.example), which can't be
 * had here: an HTTP server on 127.0.0.1 that serves <name>.html from a folder of pages and
 * answers 404 for a page it lacks. start() points the JVM's HTTP proxy at it, so that
 * ShadowBrowser's requests for that site reach it and nothing leaves the machine.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class HoroscopeServer {

    private HoroscopeServer() {
    }

    public static HttpServer start(Path pages) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
            Path page = pages.resolve(name);
            boolean found = name.endsWith(".html") && Files.isRegularFile(page);
            byte[] body = found ? Files.readAllBytes(page) : ("No page " + name).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
