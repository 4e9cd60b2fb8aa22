// Stand-in for the game's server (gateway, payment service, Kinesis): a JDK HttpServer on 127.0.0.1 with in-memory
// state. The routes live in the *Routes.java files; answers are computed from the request and that state.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {
    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(HttpExchange ex, String path, String body) throws JSONException {
            this.method = ex.getRequestMethod();
            this.path = path;
            this.body = body;
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            parseForm(ex.getRequestURI().getRawQuery());
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key).toString());
                }
            } else {
                parseForm(body);
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** The parameter's value; a missing or empty one makes the server answer business error 100. */
        public String need(String key) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw new Missing(key);
            }
            return value;
        }
    }

    public static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static final class Missing extends RuntimeException {
        Missing(String key) {
            super("missing parameter " + key);
        }
    }

    public static final int MISSING_PARAMETER = 100;

    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    private GameServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of 127.0.0.1 and points the SDK's gateway and the Kinesis endpoint at it. */
    public static GameServer start() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        GameServer s = new GameServer(http);
        NetworkRoutes.register(s);
        CoreRoutes.register(s);
        EventRoutes.register(s);
        ModuleRoutes.register(s);
        PaymentRoutes.register(s);
        AppRoutes.register(s);
        http.createContext("/", s::serve);
        http.start();
        System.setProperty("syvitia.sdk.gateway", s.root());
        System.setProperty("syvitia.kinesis.endpoint", s.root() + "/kinesis");
        return s;
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("syvitia.sdk.gateway");
        System.clearProperty("syvitia.kinesis.endpoint");
        server.stop(0);
    }

    /** Registers a route; a request is served by the longest registered prefix of its path. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static Reply ok(JSONObject data) throws JSONException {
        return raw(new JSONObject().put("error", new JSONObject().put("code", 0)).put("data", data).toString());
    }

    public static Reply error(int code) throws JSONException {
        return error(new JSONObject().put("code", code));
    }

    public static Reply error(JSONObject errorObject) throws JSONException {
        return raw(new JSONObject().put("error", errorObject).toString());
    }

    public static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page);
    }

    public static Reply status(int httpStatus) {
        return new Reply(httpStatus, "text/plain", "");
    }

    public static Reply raw(String body) {
        return new Reply(200, "application/json; charset=utf-8", body);
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Handler handler = null;
            for (String p = path; handler == null && !p.isEmpty(); p = p.contains("/") ? p.substring(0, p.lastIndexOf('/')) : "") {
                handler = routes.get(p);
            }
            if (handler == null) {
                reply = status(404);
            } else {
                try {
                    reply = handler.handle(new Request(ex, path, out.toString(StandardCharsets.UTF_8)));
                } catch (Missing e) {
                    reply = error(MISSING_PARAMETER);
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
