package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's account server and report server: one small HTTP server on a free
 * loopback port with its state in memory. The account routes ({@link AccountRoutes}), the order
 * and payment routes ({@link PayRoutes}) and the report routes ({@link ReportRoutes}) register
 * their paths here. {@link #start()} also points the app's server setting at it.
 */
public class StubServer {
    private final HttpServer server;
    public final AccountRoutes accounts = new AccountRoutes();
    public final PayRoutes pay = new PayRoutes(accounts);
    public final ReportRoutes reports = new ReportRoutes();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        accounts.register(this);
        pay.register(this);
        reports.register(this);
    }

    /** Starts a server on a free loopback port and sets the app's server address to it. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.start();
        System.setProperty(settings.GameSettings.SERVER_URL_PROPERTY, stub.url());
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A route's answer from its request. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** One request: path, query and form parameters, and the raw body. */
    public static class Request {
        public final String path;
        public final String query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            body = readAll(exchange.getRequestBody());
            parse(query);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON, or an empty object for none. */
        public JSONObject json() throws Exception {
            String text = bodyText().trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    /** Registers a route: its answer (a JSONObject, String or byte[]) is sent with status 200. */
    public void route(String path, Route route) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] out;
                try {
                    Object answer;
                    synchronized (StubServer.this) {
                        answer = route.answer(new Request(exchange));
                    }
                    out = answer instanceof byte[] ? (byte[]) answer
                            : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    out = result(500, String.valueOf(e.getMessage()), null).toString().getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(out);
                }
            }
        });
    }

    /** The server's answer shape: {"code": code, "msg": msg, "data": data}. */
    public static JSONObject result(int code, String msg, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            if (data != null) json.put("data", data);
        } catch (Exception ignored) {
        }
        return json;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
