/*
 * Stand-in for the app's backend (not served): one HTTP server on 127.0.0.1 for the API server
 * (/app/...), the upload server (/upload, /files/...) and the H5 pages (/App/...). Answers are
 * computed from the request and BackendState, in the envelope {"err":0,"msg":"","items":...};
 * a failure is a negative err with a Chinese msg. To add an endpoint, register it in the
 * constructor: route("app/" + path, (form, request) -> items), throwing Failure to refuse; items of
 * type Html are sent as the page itself. page(name, body) gives an H5 page a body of its own.
 */
package com.ixnolix.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** One endpoint: gets the form fields (query and url-encoded body) and returns the items. */
    public interface Route {
        Object handle(Map<String, String> form, Request request) throws IOException;
    }

    /** A success answer with a message for the user. */
    public static class Done {
        final String msg;
        final Object items;

        public Done(String msg, Object items) {
            this.msg = msg;
            this.items = items;
        }
    }

    /** Thrown by a route to answer a failure. */
    public static class Failure extends RuntimeException {
        public final int err;

        public Failure(int err, String msg) {
            super(msg);
            this.err = err;
        }
    }

    /** The request as a route may read it besides its form fields. */
    public static class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final byte[] body;

        Request(String method, String path, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The part of a multipart/form-data body with this name, or null. */
        public Part part(String name) {
            String type = header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0 && pos + boundary.length + 2 <= body.length && body[pos + boundary.length] != '-') {
                int headStart = pos + boundary.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int end = indexOf(body, next, headEnd + 4);
                if (headEnd < 0 || end < 0) {
                    return null;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                if (head.contains("; name=\"" + name + "\"")) {
                    Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    return new Part(file.find() ? file.group(1) : null, Arrays.copyOfRange(body, headEnd + 4, end));
                }
                pos = end + 2;
            }
            return null;
        }
    }

    /** A route's answer sent as it is, as an HTML page, instead of in the envelope. */
    public static class Html {
        public final String text;

        public Html(String text) {
            this.text = text;
        }
    }

    public static class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    /** H5 pages with a body of their own (a String), besides the title page of state.pages. */
    private final Map<String, Route> pages = new HashMap<>();
    private HttpServer server;
    private BackendState state;
    private Path filesDir;
    private int fileCount = 0;

    public BackendServer() {
        route("app/configs/android_logo", (form, request) -> {
            JSONObject logos = state.config.getJSONObject("logos");
            String channel = form.get("channel_name");
            JSONObject items = new JSONObject();
            items.put("logo", url() + "files/" + logos.getString(logos.containsKey(channel) ? channel : "default"));
            return items;
        });
        route("app/configs/system_switch", (form, request) -> {
            JSONObject items = new JSONObject();
            items.put("sign_key", state.config.getString("sign_key"));
            items.put("encrypt_key", state.config.getString("encrypt_key"));
            items.put("version", state.config.getString("version"));
            return items;
        });
        route("upload", this::upload);
        LoginApi.register(this);
        HomeApi.register(this);
        TrendApi.register(this);
        PersonApi.register(this);
        PayApi.register(this);
    }

    public void route(String path, Route handler) {
        routes.put(path, handler);
    }

    /** Gives the H5 page App/name a body (with the query's fields as form); served even if state.pages lacks it. */
    public void page(String name, Route body) {
        pages.put(name, body);
    }

    public BackendState state() {
        return state;
    }

    /** Starts on 127.0.0.1 (port 0: a free one) and points the app's three addresses at it. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        filesDir = Files.createTempDirectory("backend-files");
        state = new BackendState(url());
        server.start();
        System.setProperty("api.server", url() + "app/");
        System.setProperty("api.h5", url() + "App/");
        System.setProperty("api.upload", url());
    }

    public void stop() {
        server.stop(0);
        for (File file : filesDir.toFile().listFiles()) {
            file.delete();
        }
        filesDir.toFile().delete();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static JSONObject envelope(int err, String msg, Object items) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("err", err);
        envelope.put("msg", msg);
        envelope.put("items", items);
        return envelope;
    }

    /** The rows of the request's page (page, count; 1 and 10 when not given). */
    static <T> List<T> slice(Map<String, String> form, List<T> list) {
        int page = form.containsKey("page") ? Integer.parseInt(form.get("page")) : 1;
        int count = form.containsKey("count") ? Integer.parseInt(form.get("count")) : 10;
        return list.subList(Math.min((page - 1) * count, list.size()), Math.min(page * count, list.size()));
    }

    private Object upload(Map<String, String> form, Request request) throws IOException {
        if (request.header("channel") == null) {
            throw new Failure(-1, "缺少渠道信息");
        }
        Part image = request.part("image");
        if (image == null || image.data.length == 0) {
            throw new Failure(-2, "没有收到图片");
        }
        String name = image.fileName;
        String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        name = (++fileCount) + "_" + System.currentTimeMillis() + ext;
        Files.write(filesDir.resolve(name), image.data);
        JSONArray items = new JSONArray();
        items.add(url() + "files/" + name);
        return items;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                serveFile(exchange, path.substring(6));
            } else if (path.startsWith("App/")) {
                String title = state.pages.getString(path.substring(4));
                Route page = pages.get(path.substring(4));
                if (title == null && page == null) {
                    send(exchange, 404, "text/plain", "没有这个页面".getBytes(StandardCharsets.UTF_8));
                } else {
                    Object body = "";
                    if (page != null) {
                        synchronized (state) {
                            body = page.handle(parseForm(exchange.getRequestURI().getRawQuery()), null);
                        }
                    }
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (title == null ? "" : title)
                            + "</title></head><body>" + (title == null ? "" : "<h1>" + title + "</h1>") + body + "</body></html>";
                    send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else if (!routes.containsKey(path)) {
                send(exchange, 404, "text/plain", "没有这个接口".getBytes(StandardCharsets.UTF_8));
            } else {
                Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(),
                        readAll(exchange.getRequestBody()));
                Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
                String type = request.header("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    form.putAll(parseForm(new String(request.body, StandardCharsets.UTF_8)));
                }
                Object items = null;
                JSONObject answer;
                try {
                    synchronized (state) {
                        items = routes.get(path).handle(form, request);
                    }
                    answer = items instanceof Done ? envelope(0, ((Done) items).msg, ((Done) items).items)
                            : envelope(0, "", items);
                } catch (Failure failure) {
                    answer = envelope(failure.err, failure.getMessage(), null);
                }
                System.out.println("[backend] " + path + " -> " + answer.getIntValue("err"));
                if (items instanceof Html) {
                    send(exchange, 200, "text/html; charset=utf-8", ((Html) items).text.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8",
                            JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] data = null;
        if (!name.contains("/") && Files.isRegularFile(filesDir.resolve(name))) {
            data = Files.readAllBytes(filesDir.resolve(name));
        } else if (!name.contains("/")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/files/" + name)) {
                data = in == null ? null : readAll(in);
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "没有这个文件".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(exchange, 200, type == null ? "application/octet-stream" : type, data);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            int j = 0;
            while (j < target.length && data[i + j] == target[j]) {
                j++;
            }
            if (j == target.length) {
                return i;
            }
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + backend.url());
        Thread.currentThread().join();
    }
}
