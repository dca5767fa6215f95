// Stand-in for the app's web API (the /api/* addresses in com.fenmetec.utilities.Constants).
// Run: java -cp gson.jar stubs/api/ApiServer.java [port]   (default 8090, bound to 127.0.0.1;
// stubs/start.sh does this). Requests are form-encoded POST bodies, answers JSON objects.
// Users and orders live in memory. Passwords are kept as one MD5 hash: sign-up, login and new
// password send them as typed, update_details sends the hash itself (Encryption.crypt). Login leaves out mobile_no for a user
// who has none.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer {

    static class User {
        int id;
        String firstName, lastName, mobile, email, hash;
    }

    static class Order {
        int id, userId;
        JsonObject data;
    }

    private final Map<String, User> users = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        ApiServer api = new ApiServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", api::handle);
        server.start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/api/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonObject answer;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/api/signup": answer = signUp(p); break;
                case "/api/login": answer = login(p); break;
                case "/api/update_details": answer = updateDetails(p); break;
                case "/api/order": answer = order(p); break;
                case "/api/order_history": answer = orderHistory(p); break;
                case "/api/send_code": answer = sendCode(p); break;
                case "/api/new_password": answer = newPassword(p); break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (RuntimeException e) {
            answer = result(0);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized JsonObject signUp(Map<String, String> p) {
        User known = user(p.get("email"));
        if (known != null) {
            JsonObject answer = result(2);
            answer.addProperty("user_id", known.id);
            return answer;
        }
        User u = new User();
        u.id = users.size() + 1;
        u.email = p.get("email").trim();
        u.firstName = p.get("first_name");
        u.lastName = p.get("last_name");
        u.mobile = p.get("mobile_no");
        u.hash = md5(p.get("password"));
        users.put(u.email.toLowerCase(Locale.ROOT), u);
        JsonObject answer = result(1);
        answer.addProperty("user_id", u.id);
        return answer;
    }

    synchronized JsonObject login(Map<String, String> p) {
        User u = user(p.get("email"));
        if (u == null || !u.hash.equals(md5(p.get("password"))))
            return result(0);
        JsonObject answer = result(1);
        answer.addProperty("user_id", u.id);
        answer.addProperty("first_name", u.firstName);
        answer.addProperty("last_name", u.lastName);
        answer.addProperty("email", u.email);
        if (u.mobile != null)
            answer.addProperty("mobile_no", u.mobile);
        return answer;
    }

    synchronized JsonObject updateDetails(Map<String, String> p) {
        int id = Integer.parseInt(p.get("user_id"));
        for (User u : users.values()) {
            if (u.id == id) {
                u.firstName = p.get("first_name");
                u.lastName = p.get("last_name");
                u.mobile = p.get("mobile_no");
                u.hash = p.get("password");
                return result(1);
            }
        }
        return result(0);
    }

    synchronized JsonObject order(Map<String, String> p) {
        Order o = new Order();
        o.data = JsonParser.parseString(p.get("order_data")).getAsJsonObject();
        o.userId = o.data.get("user_id").getAsInt();
        o.id = orders.size() + 1;
        orders.add(o);
        JsonObject answer = result(1);
        answer.addProperty("order_id", o.id);
        return answer;
    }

    synchronized JsonObject orderHistory(Map<String, String> p) {
        int userId = Integer.parseInt(p.get("user_id"));
        JsonArray history = new JsonArray();
        for (Order o : orders) {
            if (o.userId != userId)
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("order_id", o.id);
            for (String key : new String[]{"is_pichabook", "quantity", "amount", "payment_code"})
                row.add(key, o.data.get(key));
            row.addProperty("status", 1);
            history.add(row);
        }
        JsonObject answer = result(1);
        answer.add("history", history);
        return answer;
    }

    synchronized JsonObject sendCode(Map<String, String> p) {
        if (user(p.get("email")) == null)
            return result(0);
        JsonObject answer = result(1);
        answer.addProperty("securityCode", String.format("%06d", random.nextInt(1000000)));
        return answer;
    }

    synchronized JsonObject newPassword(Map<String, String> p) {
        User u = user(p.get("email"));
        if (u == null)
            return result(0);
        u.hash = md5(p.get("new_password"));
        return result(1);
    }

    private User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    private static JsonObject result(int success) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        return answer;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
