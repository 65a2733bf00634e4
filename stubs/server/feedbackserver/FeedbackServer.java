/*
 * A small working stand-in for the feedback (customer-service) server that the app talks to,
 * for local runs and tests; the real server isn't available.
 *
 * Run:  java stubs/server/feedbackserver/FeedbackServer.java [port] [faq.json path]
 * The app side uses /feedback/...; a human agent answers with curl on /agent/...
 * Everything is kept in memory. Plain JDK only.
 */
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedbackServer {

    public static class Message {
        public final String id;
        public final boolean fromUser;
        public final String text;
        public final String createTime;
        public final byte[] image;     // null for a text message
        public final String imageUrl;  // null for a text message

        Message(String id, boolean fromUser, String text, String createTime, byte[] image, String imageUrl) {
            this.id = id;
            this.fromUser = fromUser;
            this.text = text;
            this.createTime = createTime;
            this.image = image;
            this.imageUrl = imageUrl;
        }
    }

    private static class Device {
        final List<Message> messages = new ArrayList<>();
        final List<String> reports = new ArrayList<>();
        boolean wantsDiagnosis;
    }

    private static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> APP_PATHS =
            Set.of("/feedback/faq", "/feedback/send", "/feedback/upload", "/feedback/poll", "/feedback/diagnosis");

    private final String faqJson;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Message> byId = new HashMap<>();
    private long lastId = 0;
    private int online = -1;
    private String lastDevice;

    public FeedbackServer(int port, String faqJson) {
        String trimmed = faqJson.trim();
        if (!trimmed.startsWith("{")) {
            throw new IllegalArgumentException("FAQ text must be a JSON object");
        }
        this.faqJson = trimmed;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    // ---- Java API (the agent endpoints call these) ----

    public String reply(String deviceId, String text) {
        return add(deviceId, false, text, null, null).id;
    }

    public String replyPicture(String deviceId, String text, byte[] image) {
        return add(deviceId, false, text == null ? "" : text, image, "127.0.0.1:" + getPort()).id;
    }

    public synchronized void setOnline(int value) {
        online = value;
    }

    public synchronized void wantDiagnosis(String deviceId) {
        device(deviceId).wantsDiagnosis = true;
    }

    public synchronized List<Message> conversation(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? List.of() : List.copyOf(d.messages);
    }

    public synchronized List<String> reports(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? List.of() : List.copyOf(d.reports);
    }

    // ---- shared state helpers ----

    private synchronized Device device(String deviceId) {
        return devices.computeIfAbsent(deviceId, k -> new Device());
    }

    /** Stores a message; a picture message gets the URL http://host/feedback/image/id. */
    private synchronized Message add(String deviceId, boolean fromUser, String text, byte[] image, String host) {
        String id = String.valueOf(++lastId);
        String url = image == null ? null : "http://" + host + "/feedback/image/" + id;
        Message m = new Message(id, fromUser, text, LocalDateTime.now().format(TIME), image, url);
        device(deviceId).messages.add(m);
        byId.put(id, m);
        return m;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/feedback/")) {
                handleApp(ex, path);
            } else if (path.startsWith("/agent/")) {
                handleAgent(ex, path);
            } else {
                send(ex, 404, "text/plain", "unknown path: " + path);
            }
        } catch (BadRequest e) {
            send(ex, 400, "text/plain", e.getMessage());
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void handleApp(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/feedback/image/")) {
            Message m;
            synchronized (this) {
                m = byId.get(path.substring("/feedback/image/".length()));
            }
            if (m == null || m.image == null) {
                send(ex, 404, "text/plain", "unknown image: " + path);
            } else {
                send(ex, 200, "application/octet-stream", m.image);
            }
            return;
        }
        if (!APP_PATHS.contains(path)) {
            send(ex, 404, "text/plain", "unknown path: " + path);
            return;
        }
        Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] image = null;
        if (path.equals("/feedback/upload")) {
            // Latin-1 maps each byte to one char, so the index is a byte offset.
            int at = new String(body, StandardCharsets.ISO_8859_1).indexOf("&image=");
            if (at < 0) {
                throw new BadRequest("upload body has no &image= part");
            }
            image = Arrays.copyOfRange(body, at + "&image=".length(), body.length);
            body = Arrays.copyOf(body, at);
        }
        p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        String deviceId = required(p, "deviceId");
        required(p, "product");
        String answer;
        synchronized (this) {
            lastDevice = deviceId;
            Device d = device(deviceId);
            switch (path) {
                case "/feedback/faq":
                    String rest = faqJson.substring(1).trim();
                    answer = "{\"ifOnline\":" + online + (rest.startsWith("}") ? "" : ",") + rest;
                    break;
                case "/feedback/send":
                    answer = "1|" + add(deviceId, true, required(p, "content"), null, null).id + (d.wantsDiagnosis ? "|1" : "");
                    d.wantsDiagnosis = false;
                    break;
                case "/feedback/upload":
                    answer = "1|" + add(deviceId, true, "", image, host(ex)).id;
                    break;
                case "/feedback/poll":
                    answer = pollJson(d, p.get("lastId"), host(ex));
                    break;
                default: // "/feedback/diagnosis"
                    d.reports.add(required(p, "report"));
                    answer = "1";
            }
        }
        boolean json = path.equals("/feedback/faq") || path.equals("/feedback/poll");
        send(ex, 200, json ? "application/json" : "text/plain", answer);
    }

    private void handleAgent(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String answer = "1";
        switch (path) {
            case "/agent/reply":
                if (body.length == 0) {
                    throw new BadRequest("empty reply");
                }
                answer = "1|" + reply(agentDevice(q), new String(body, StandardCharsets.UTF_8));
                break;
            case "/agent/picture":
                if (body.length == 0) {
                    throw new BadRequest("empty picture");
                }
                answer = "1|" + replyPicture(agentDevice(q), q.get("text"), body);
                break;
            case "/agent/online":
                if (!"1".equals(q.get("value")) && !"0".equals(q.get("value"))) {
                    throw new BadRequest("value must be 1 or 0");
                }
                setOnline(Integer.parseInt(q.get("value")));
                break;
            case "/agent/diagnose":
                wantDiagnosis(agentDevice(q));
                break;
            case "/agent/conversations":
                answer = dump();
                break;
            default:
                send(ex, 404, "text/plain", "unknown path: " + path);
                return;
        }
        send(ex, 200, "text/plain", answer);
    }

    /** The agent's deviceId, or the device that most recently sent a request. */
    private synchronized String agentDevice(Map<String, String> q) {
        String id = q.get("deviceId");
        if (id != null && !id.isEmpty()) {
            return id;
        }
        if (lastDevice == null) {
            throw new BadRequest("no deviceId given and no device has talked yet");
        }
        return lastDevice;
    }

    private static String pollJson(Device d, String lastIdText, String host) {
        long after = 0;
        if (lastIdText != null && !lastIdText.isEmpty()) {
            try {
                after = Long.parseLong(lastIdText.trim());
            } catch (NumberFormatException e) {
                throw new BadRequest("lastId is not a number: " + lastIdText);
            }
        }
        StringBuilder sb = new StringBuilder("[");
        for (Message m : d.messages) {
            if (m.fromUser || Long.parseLong(m.id) <= after) {
                continue;
            }
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append("{\"msgId\":").append(quote(m.id))
                    .append(",\"message\":").append(quote(m.text))
                    .append(",\"createTime\":").append(quote(m.createTime));
            if (m.image != null) {
                sb.append(",\"imageUrl\":").append(quote("http://" + host + "/feedback/image/" + m.id));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("online flag: ").append(online).append('\n');
        for (Map.Entry<String, Device> e : devices.entrySet()) {
            sb.append("device ").append(e.getKey()).append('\n');
            for (Message m : e.getValue().messages) {
                sb.append("  #").append(m.id).append(' ').append(m.createTime)
                        .append(m.fromUser ? " user:  " : " agent: ")
                        .append(m.text.replace("\n", "\n         "));
                if (m.imageUrl != null) {
                    sb.append(" [image ").append(m.imageUrl).append(", ").append(m.image.length).append(" bytes]");
                }
                sb.append('\n');
            }
            for (String r : e.getValue().reports) {
                sb.append("  diagnosis report:\n    ").append(r.replace("\n", "\n    ")).append('\n');
            }
        }
        return sb.toString();
    }

    // ---- small helpers ----

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host;
    }

    private static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new BadRequest("missing " + name);
        }
        return v;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                if (!key.isEmpty()) {
                    map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        } catch (IllegalArgumentException e) {
            throw new BadRequest("badly encoded form or query: " + e.getMessage());
        }
        return map;
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("application/octet") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8470;
        String faqPath = args.length > 1 ? args[1] : "stubs/server/faq.json";
        FeedbackServer server = new FeedbackServer(port, Files.readString(Path.of(faqPath), StandardCharsets.UTF_8));
        server.start();
        System.out.println("Feedback stand-in listening on http://127.0.0.1:" + server.getPort() + "/ (FAQ from " + faqPath + ")");
    }
}
