/*
 * Stand-in for the promo feed server, which can't be had here: it serves the files of a folder
 * (stubs/promo: feed.txt and the image it lists) over HTTP on loopback. Images go out as
 * application/octet-stream, so that the app's URL.getContent() hands back a stream.
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public final class PromoServer {
    private PromoServer() {
    }

    /** Serves dir under /promo/ at the port of feedUrl (the app's textString); stop it when done. */
    public static HttpServer serve(final File dir, String feedUrl) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(feedUrl).getPort());
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/promo/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(dir, exchange.getRequestURI().getPath().substring("/promo/".length()));
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type",
                        file.getName().endsWith(".txt") ? "text/plain" : "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
