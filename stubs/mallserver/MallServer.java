// Stand-in for the mall's server, which can't be had: a small working replacement on the JDK's
// HTTP server. It serves the paths that NetWorkConfig.updateUrls() builds under /b2bmobile/, reads
// the form parameters from the POST body and the query string, and answers from an in-memory store
// (Store) loaded from seed.json. Replies are UTF-8 JSON in the two shapes the app reads:
// {"status":..,"desc":..,"data":..} and the older {"Result":..}. Pictures named by the data are
// plain solid-colour PNGs made here; the few web pages the app opens are plain HTML.
// Start it for a person with: main [port] (default 8080); tests call start(0), port(), stop().
package mallserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Each request reaches serve on a pool of daemon threads, where Request gathers the query-string
 * and body parameters. The path after /b2bmobile/ picks a Handler from routes, which route fills,
 * and send writes that handler's Reply. Handlers run while holding the Store's lock, which
 * lastSmsCode also takes, so no two handler calls overlap, and a handler call never overlaps
 * lastSmsCode. A path with no route that lies under img/ and ends in .png gets a generated
 * picture; any other unrouted path gets a 404, and any exception gets a 500 carrying its text.
 */
public class MallServer {

    public static final String PREFIX = "/b2bmobile/";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** One endpoint: computes the reply for a request. */
    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private MallServer(Store store) {
        this.store = store;
        AccountApi.register(this);
        CatalogApi.register(this);
        ShopApi.register(this);
        CartOrderApi.register(this);
        MessageApi.register(this);
    }

    /** Starts a server with a fresh store from the seed; port 0 takes a free port. */
    public static MallServer start(int port) throws IOException {
        MallServer mall = new MallServer(Store.load());
        mall.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mall.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mall.serve(exchange);
            }
        });
        mall.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "mallserver");
                t.setDaemon(true);
                return t;
            }
        });
        mall.server.setExecutor(mall.executor);
        mall.server.start();
        return mall;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    /** The last SMS code sent to a mobile number, or null (no real SMS gateway can be had here). */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        MallServer mall = start(port);
        System.out.println("Mall server stand-in on http://127.0.0.1:" + mall.port() + PREFIX
                + " (set the app's server address to 127.0.0.1:" + mall.port() + ")");
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            String path = exchange.getRequestURI().getPath();
            Handler handler = null;
            if (path.startsWith(PREFIX)) {
                String rest = path.substring(PREFIX.length());
                handler = routes.get(rest);
                if (handler == null && rest.startsWith("img/") && rest.endsWith(".png")) {
                    reply = new Reply(200, "image/png", png(rest.substring(4, rest.length() - 4)));
                    send(exchange, reply);
                    return;
                }
            }
            if (handler == null) {
                reply = new Reply(404, "text/plain;charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (store) {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** A reply: HTTP code, content type and body. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** A request: its parameters (query string and form body), its raw body and this server's base URL. */
    static class Request {
        final String method;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        final String contentType;
        /** http://host:port/b2bmobile/ as the client reached us. */
        final String base;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            base = "http://" + host + PREFIX;
            contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            if (!contentType.startsWith("multipart/")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            }
        }

        /** The parameter, trimmed, or "" when it was not sent. */
        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The bytes of one part of a multipart/form-data body, or null. */
        byte[] part(String name) {
            int b = contentType.indexOf("boundary=");
            if (b < 0) return null;
            String boundary = contentType.substring(b + 9).replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int headStart = pos + delimiter.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(body, delimiter, headStart);
                if (headEnd < 0 || next < 0) return null;
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
                if (head.contains("name=\"" + name + "\"")) {
                    int start = headEnd + 4;
                    int end = next - 2;
                    byte[] out = new byte[Math.max(0, end - start)];
                    System.arraycopy(body, start, out, 0, out.length);
                    return out;
                }
                pos = next;
            }
            return null;
        }

        String url(String rest) {
            return base + rest;
        }

        String img(String name) {
            return base + "img/" + name + ".png";
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- reply helpers ----

    static final String JSON = "application/json;charset=UTF-8";

    static Reply json(JsonElement body) {
        return new Reply(200, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** {"status":200,"desc":"","data":data} */
    static Reply ok(Object data) {
        return status(200, "", data);
    }

    static Reply ok(String desc, Object data) {
        return status(200, desc, data);
    }

    /** A refusal (202) or another status, with its desc and an empty data. */
    static Reply refuse(String desc) {
        return status(202, desc, "");
    }

    static Reply status(int status, String desc, Object data) {
        return json(obj("status", status, "desc", desc, "data", data));
    }

    /** The older shape: {"Result":result} */
    static Reply result(Object result) {
        return json(obj("Result", result));
    }

    static Reply html(String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3>" + bodyHtml + "</body></html>";
        return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from key, value pairs; values may be JSON elements, strings, numbers, booleans or null. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], el(keysAndValues[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return GSON.toJsonTree(v);
    }

    static JsonArray arr() {
        return new JsonArray();
    }

    /** A page (pageIndex from 1) of a list; pageSize 0 or missing gives the whole list. */
    static <T> java.util.List<T> page(java.util.List<T> list, Request r) {
        int size = r.getInt("pageSize", 0);
        if (size <= 0) return list;
        int index = Math.max(1, r.getInt("pageIndex", 1));
        int from = Math.min(list.size(), (index - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** Splits a comma list, dropping empty items ("a,b," gives a, b). */
    static java.util.List<String> list(String commaList) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String s : commaList.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    // ---- placeholder pictures ----

    /** A plain 64x64 PNG of one colour, the colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        byte r = (byte) (96 + ((h >> 16) & 0x7f)), g = (byte) (96 + ((h >> 8) & 0x7f)), b = (byte) (96 + (h & 0x7f));
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, size);
        writeInt(ihdr, size);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
