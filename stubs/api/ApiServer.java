// Stand-in for the app's web API (the /api/* endpoints listed in com.fenmetec.utilities.Constants).
// JDK only. Run: java stubs/api/ApiServer.java [port]   (default 8090, bound to 127.0.0.1)
// Requests: form-encoded POST bodies; answers: JSON objects. Users and orders live in memory.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

    static class User { long id; String first, last, mobile, email, hash; }
    static class Order { long id, userId; String raw; Map<String, Object> fields; }

    private final Map<String, User> byEmail = new HashMap<>();   // key: lower-cased e-mail
    private final Map<Long, User> byId = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private long nextUserId = 1, nextOrderId = 1;
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        ApiServer api = new ApiServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/api/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String body;
            switch (path.endsWith("/") ? path.substring(0, path.length() - 1) : path) {
                case "/api/login": body = login(p); break;
                case "/api/signup": body = signup(p); break;
                case "/api/update_details": body = updateDetails(p); break;
                case "/api/order": body = order(p); break;
                case "/api/order_history": body = orderHistory(p); break;
                case "/api/send_code": body = sendCode(p); break;
                case "/api/new_password": body = newPassword(p); break;
                default: send(ex, 404, "{\"success\":0,\"error\":\"not found\"}"); return;
            }
            send(ex, 200, body);
        } catch (RuntimeException e) {
            send(ex, 500, "{\"success\":0,\"error\":" + q(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    synchronized String signup(Map<String, String> p) {
        String email = p.get("email"), pw = p.get("password");
        if (blank(email) || pw == null || pw.isEmpty()) return fail();
        User known = byEmail.get(key(email));
        if (known != null) return "{\"success\":2,\"user_id\":" + known.id + "}";
        User u = new User();
        u.id = nextUserId++;
        u.email = email.trim();
        u.first = nz(p.get("first_name"));
        u.last = nz(p.get("last_name"));
        u.mobile = nz(p.get("mobile_no"));
        u.hash = md5hex(pw);
        byEmail.put(key(email), u);
        byId.put(u.id, u);
        return "{\"success\":1,\"user_id\":" + u.id + "}";
    }

    synchronized String login(Map<String, String> p) {
        User u = blank(p.get("email")) ? null : byEmail.get(key(p.get("email")));
        String pw = p.get("password");
        if (u == null || pw == null || !md5hex(pw).equals(u.hash)) return fail();
        return "{\"success\":1,\"user_id\":" + u.id + ",\"first_name\":" + q(u.first) + ",\"last_name\":" + q(u.last)
                + ",\"email\":" + q(u.email) + ",\"mobile_no\":" + q(u.mobile) + "}";
    }

    synchronized String updateDetails(Map<String, String> p) {
        Long id = toLong(p.get("user_id"));
        User u = id == null ? null : byId.get(id);
        if (u == null) return fail();
        if (p.containsKey("first_name")) u.first = p.get("first_name");
        if (p.containsKey("last_name")) u.last = p.get("last_name");
        if (p.containsKey("mobile_no")) u.mobile = p.get("mobile_no");
        String pw = p.get("password");   // already md5 hex from the app: stored as is
        if (pw != null && !pw.isEmpty()) u.hash = pw.trim().toLowerCase(Locale.ROOT);
        return "{\"success\":1}";
    }

    synchronized String order(Map<String, String> p) {
        String raw = p.get("order_data");
        Map<String, Object> f = raw == null ? null : topLevel(raw);
        Long userId = f == null ? null : toLong(f.get("user_id"));
        if (userId == null) return fail();
        Order o = new Order();
        o.id = nextOrderId++;
        o.userId = userId;
        o.raw = raw;
        o.fields = f;
        orders.add(o);
        return "{\"success\":1,\"order_id\":" + o.id + "}";
    }

    synchronized String orderHistory(Map<String, String> p) {
        Long id = toLong(p.get("user_id"));
        if (id == null) return fail();
        StringBuilder sb = new StringBuilder("{\"success\":1,\"history\":[");
        boolean first = true;
        for (Order o : orders) {
            if (o.userId != id) continue;
            if (!first) sb.append(',');
            first = false;
            sb.append("{\"order_id\":").append(o.id)
              .append(",\"is_pichabook\":").append(json(o.fields.get("is_pichabook")))
              .append(",\"quantity\":").append(json(o.fields.get("quantity")))
              .append(",\"amount\":").append(json(o.fields.get("amount")))
              .append(",\"status\":1")
              .append(",\"payment_code\":").append(json(o.fields.get("payment_code"))).append('}');
        }
        return sb.append("]}").toString();
    }

    synchronized String sendCode(Map<String, String> p) {
        if (blank(p.get("email")) || !byEmail.containsKey(key(p.get("email")))) return fail();
        return "{\"success\":1,\"securityCode\":" + q(String.format("%06d", random.nextInt(1000000))) + "}";
    }

    synchronized String newPassword(Map<String, String> p) {
        User u = blank(p.get("email")) ? null : byEmail.get(key(p.get("email")));
        String pw = p.get("new_password");
        if (u == null || pw == null || pw.isEmpty()) return fail();
        u.hash = md5hex(pw);
        return "{\"success\":1}";
    }

    // ---- helpers ----

    static String fail() { return "{\"success\":0}"; }
    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
    static String nz(String s) { return s == null ? "" : s; }
    static String key(String email) { return email.trim().toLowerCase(Locale.ROOT); }

    static Long toLong(Object v) {
        try {
            if (v instanceof BigDecimal) return ((BigDecimal) v).longValueExact();
            if (v instanceof String) return Long.parseLong(((String) v).trim());
        } catch (ArithmeticException | NumberFormatException ignored) { }
        return null;
    }

    static String md5hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** JSON text for a value pulled by topLevel(): strings quoted, numbers/booleans as is, else null. */
    static String json(Object v) { return v instanceof String ? q((String) v) : v == null ? "null" : v.toString(); }

    /** Quotes and escapes a string for JSON. */
    static String q(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Tolerant scanner for the top level of a JSON object: returns key -> String / BigDecimal / Boolean
     * (null for JSON null; nested objects and arrays are skipped), or null when the text is not an object.
     */
    static Map<String, Object> topLevel(String s) {
        Map<String, Object> m = new LinkedHashMap<>();
        int[] i = {0};
        ws(s, i);
        if (i[0] >= s.length() || s.charAt(i[0]) != '{') return null;
        i[0]++;
        while (true) {
            ws(s, i);
            if (i[0] >= s.length()) return null;
            char c = s.charAt(i[0]);
            if (c == '}') return m;
            if (c == ',') { i[0]++; continue; }
            if (c != '"') return null;
            String k = str(s, i);
            ws(s, i);
            if (k == null || i[0] >= s.length() || s.charAt(i[0]) != ':') return null;
            i[0]++;
            ws(s, i);
            if (i[0] >= s.length()) return null;
            c = s.charAt(i[0]);
            if (c == '"') {
                String v = str(s, i);
                if (v == null) return null;
                m.put(k, v);
            } else if (c == '{' || c == '[') {
                if (!skipNested(s, i)) return null;
            } else {
                int st = i[0];
                while (i[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
                String tok = s.substring(st, i[0]);
                if (tok.equals("true") || tok.equals("false")) m.put(k, Boolean.valueOf(tok));
                else if (tok.equals("null")) m.put(k, null);
                else {
                    try { m.put(k, new BigDecimal(tok)); } catch (NumberFormatException e) { m.put(k, tok); }
                }
            }
        }
    }

    static void ws(String s, int[] i) { while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++; }

    /** Reads a JSON string starting at the opening quote; null if unterminated. */
    static String str(String s, int[] i) {
        StringBuilder sb = new StringBuilder();
        for (int j = i[0] + 1; j < s.length(); j++) {
            char c = s.charAt(j);
            if (c == '"') { i[0] = j + 1; return sb.toString(); }
            if (c != '\\') { sb.append(c); continue; }
            if (++j >= s.length()) return null;
            char e = s.charAt(j);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (j + 4 >= s.length()) return null;
                    try { sb.append((char) Integer.parseInt(s.substring(j + 1, j + 5), 16)); }
                    catch (NumberFormatException x) { return null; }
                    j += 4;
                    break;
                default: sb.append(e);   // \" \\ \/ and anything else taken literally
            }
        }
        return null;
    }

    /** Skips a nested object/array (strings respected); false if unbalanced. */
    static boolean skipNested(String s, int[] i) {
        int depth = 0;
        while (i[0] < s.length()) {
            char c = s.charAt(i[0]);
            if (c == '"') { if (str(s, i) == null) return false; continue; }
            if (c == '{' || c == '[') depth++;
            else if (c == '}' || c == ']') depth--;
            i[0]++;
            if (depth == 0) return true;
        }
        return false;
    }

    static void parseForm(String body, Map<String, String> into) {
        if (body == null || body.isEmpty()) return;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (Exception ignored) { }   // malformed escape: skip the pair
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}
