/*
 * Serves on a free loopback port that the system picks. Every request needs Basic credentials that
 * match an account added through account, or it gets 401, and a method and path pair it does not
 * know gets 404. A spin picks one wheel value at random, adds it to the user's balance and counts
 * it per user and UTC date. Once that count reaches dailyLimit, it answers FAILED with the message
 * LIMIT. Replies are JSON with status, message and body, and handle is synchronized, so requests
 * are served one at a time.
 */
package bonusserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the bonus server that the app's HttpServices calls, which these machines lack. It
 * serves the three calls of HttpServicesApi on loopback, for the accounts it is given: the wheel's
 * values, a spin that credits one of them at random up to a daily limit, and the balance.
 */
public class StubBonusServer {
    private static final String BASE_PATH = "/pinngleServices/";

    private final List<Integer> wheelValues;
    private final int dailyLimit;
    private final String currencyCode;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Double> balances = new HashMap<>();
    private final Map<String, Integer> spinsByUserAndDay = new HashMap<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();

    public StubBonusServer(List<Integer> wheelValues, int dailyLimit, String currencyCode) {
        this.wheelValues = wheelValues;
        this.dailyLimit = dailyLimit;
        this.currencyCode = currencyCode;
    }

    /** Adds the account of user "pn" + number. */
    public synchronized StubBonusServer account(String number, String password, double balance) {
        passwords.put("pn" + number, password);
        balances.put("pn" + number, balance);
        return this;
    }

    /** Starts serving on a free loopback port and returns the base URL for the app. */
    public String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String user = authorizedUser(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            reply(exchange, 401, null);
            return;
        }
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        switch (call) {
            case "GET v2/getWheelOfFortuneBonusesByUserCountry":
                reply(exchange, 200, result("SUCCESS", "", wheelValues));
                break;
            case "POST v2/rotateWheelOfFortune":
                reply(exchange, 200, rotate(user));
                break;
            case "POST v2/getUserBonus2Pn":
                Map<String, Object> bonus = new LinkedHashMap<>();
                bonus.put("balance", balances.get(user));
                bonus.put("currencyCode", currencyCode);
                Map<String, Object> appBonus = new LinkedHashMap<>();
                appBonus.put("bonus", bonus);
                appBonus.put("dayBonus", new HashMap<Integer, Integer>());
                reply(exchange, 200, result("SUCCESS", "", appBonus));
                break;
            default:
                reply(exchange, 404, null);
        }
    }

    private Map<String, Object> rotate(String user) {
        String today = user + " " + LocalDate.now(ZoneOffset.UTC);
        int spins = spinsByUserAndDay.getOrDefault(today, 0);
        if (spins >= dailyLimit) {
            return result("FAILED", "LIMIT", null);
        }
        int win = wheelValues.get(random.nextInt(wheelValues.size()));
        spinsByUserAndDay.put(today, spins + 1);
        balances.put(user, balances.get(user) + win);
        return result("SUCCESS", "", String.valueOf(win));
    }

    /** The user whose "Basic" credentials, base64 of "pn<number>:<password>", match an account. */
    private String authorizedUser(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String user = credentials.substring(0, colon);
        String password = passwords.get(user);
        return password != null && password.equals(credentials.substring(colon + 1)) ? user : null;
    }

    private static Map<String, Object> result(String status, String message, Object body) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        result.put("message", message);
        result.put("body", body);
        return result;
    }

    private void reply(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
