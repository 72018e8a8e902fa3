package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's server, on 127.0.0.1 at the port of one of the app's addresses
 * (WEB_URL or WEB_URL_TWO). /gameurl answers the game page's URL on this server, carrying the
 * channel it was asked for; /order answers {"id":...}, a new order id each time;
 * /index_android.html is the page; anything else is 404. It keeps each request it got.
 */
public class GameServer {
    private static final AtomicInteger orders = new AtomicInteger();

    private final HttpServer server;
    private final String base;
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    public GameServer(String appAddress) throws IOException {
        int port = URI.create(appAddress).getPort();
        base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String channel = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("channel=")) {
                channel = pair.substring("channel=".length());
            }
        }
        int status = 200;
        String body;
        switch (uri.getPath()) {
            case "/gameurl":
                body = base + "/index_android.html?channel=" + channel;
                break;
            case "/order":
                body = "{\"id\":\"order-" + orders.incrementAndGet() + "\"}";
                break;
            case "/index_android.html":
                body = "<!DOCTYPE html><html><body>game page, channel " + channel + "</body></html>";
                break;
            default:
                status = 404;
                body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public String url(String pathAndQuery) {
        return base + pathAndQuery;
    }

    public void stop() {
        server.stop(0);
    }
}
