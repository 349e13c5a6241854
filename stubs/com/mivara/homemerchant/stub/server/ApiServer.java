// Stand-in for the app's API server (the /apiv1/... service and the map web service's place search), which cannot be
// had here. A small in-memory server on the JDK's HttpServer: state is loaded from seed.json at start and changed by
// the requests. Routing is on the path only (the app writes its URLs under many host names); the app reaches it when
// the system property homemerchant.api.base names this server's base URL. Failures answer a 4xx status with
// {"error":{"message":"..."}}.
package com.mivara.homemerchant.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A route: reads the request, changes the store, returns the answer (a JsonElement, or a String sent as is). */
    interface Route {
        Object handle(Req req) throws ApiError;
    }

    /** A refused request: answered with status and {"error":{"message":...}}. */
    static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request's fields: query and form (urlencoded or multipart) values by name, files of a multipart body. */
    static class Req {
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String baseUrl;

        Req(String path) {
            this.path = path;
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        /** The last value sent under name, or null. */
        String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
        }

        String get(String name, String def) {
            String value = get(name);
            return value == null || value.isEmpty() ? def : value;
        }

        List<String> all(String name) {
            return params.getOrDefault(name, List.of());
        }

        /** A value that must be present and non-empty. */
        String need(String name, String message) throws ApiError {
            String value = get(name);
            if (value == null || value.trim().isEmpty()) throw new ApiError(400, message);
            return value.trim();
        }

        /** Values sent as name[0], name[1], ... (or name[]), in index order. */
        List<String> indexed(String name) {
            TreeMap<Integer, String> byIndex = new TreeMap<>();
            List<String> result = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                String key = e.getKey();
                if (key.equals(name + "[]")) result.addAll(e.getValue());
                else if (key.startsWith(name + "[") && key.endsWith("]")) {
                    try {
                        byIndex.put(Integer.parseInt(key.substring(name.length() + 1, key.length() - 1)), e.getValue().get(0));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            result.addAll(0, byIndex.values());
            return result;
        }

        int page() {
            return (int) Math.max(1, Double.parseDouble(get("page", "1")));
        }

        int rpp(int def) {
            return (int) Math.max(1, Double.parseDouble(get("rpp", String.valueOf(def))));
        }
    }

    private final HttpServer server;
    final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private ApiServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        AccountRoutes.register(this, store);
        OrderRoutes.register(this, store);
        SocialRoutes.register(this, store);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the state of the seed file. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer api = new ApiServer(http, Store.load());
        http.start();
        System.out.println("[api] listening on http://127.0.0.1:" + api.port());
        return api;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                byte[] data = store.upload(path.substring("/uploads/".length()));
                if (data == null) send(exchange, 404, "{\"error\":{\"message\":\"文件不存在\"}}", "application/json; charset=utf-8");
                else send(exchange, 200, data, Store.contentType(path));
                return;
            }
            Req req = read(exchange, path);
            Route route = routes.get(path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path);
            Object answer;
            int status = 200;
            try {
                if (route == null) throw new ApiError(404, "接口不存在: " + path);
                synchronized (store) {
                    answer = route.handle(req);
                }
            } catch (ApiError e) {
                status = e.status;
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("message", e.getMessage());
                answer = GSON.toJsonTree(Map.of("error", error));
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = GSON.toJsonTree(Map.of("error", Map.of("message", "服务器错误: " + e)));
            }
            String body = answer instanceof JsonElement ? GSON.toJson((JsonElement) answer) : String.valueOf(answer);
            System.out.println("[api] " + exchange.getRequestMethod() + " " + path + " " + req.params.keySet() + " -> " + status);
            send(exchange, status, body, "application/json; charset=utf-8");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "{\"error\":{\"message\":\"" + e.getClass().getSimpleName() + "\"}}", "application/json; charset=utf-8");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Reads the query and the body: application/x-www-form-urlencoded, multipart/form-data, or raw bytes (kept as a file). */
    private static Req read(HttpExchange exchange, String path) throws IOException {
        Req req = new Req(path);
        String host = exchange.getRequestHeaders().getFirst("Host");
        req.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        parseForm(req, exchange.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        } else if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded") || type.startsWith("text/"))) {
            parseForm(req, new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            req.files.put("file", body);
        }
        return req;
    }

    private static void parseForm(Req req, String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            req.add(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Req req, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, Math.max(0, next - 2 - (headerEnd + 4)));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, content.toByteArray());
                    req.fileNames.put(name, fileName);
                } else {
                    req.add(name, content.toString(StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
