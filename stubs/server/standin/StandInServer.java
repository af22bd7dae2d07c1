/*
 * Stand-in for SGift's servers, which can't be had here: the API at api.example and
 * account.example over HTTPS (port 443) and the push server at push.example over HTTP (port 80).
 * It answers from the JSON data file it is given and from the requests it has handled, and logs
 * one line per request: path and parameters. The keystore named by javax.net.ssl.trustStore is
 * its key. Run: java standin.StandInServer stubs/server/sample-data.json
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
    static final int OK = 0, WRONG_LOGIN = 1, ALREADY_REPORTED = 2, NOT_FOUND = 404;
    static final int UNKNOWN_SESSION = 300, NOT_ENOUGH = 401, SOLD_OUT = 402, EXCHANGED = 403, EXPIRED = 998;

    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public final JSONObject data;
    private final byte[] image;
    private final Map<String, String> sessionUser = new HashMap<String, String>();
    private final Map<String, Long> sessionStart = new HashMap<String, Long>();
    private final Set<String> installReports = new HashSet<String>();
    private final Map<String, JSONArray> exchanges = new HashMap<String, JSONArray>();
    private final Map<String, JSONArray> pointHistories = new HashMap<String, JSONArray>();
    public final Map<String, Map<String, String>> pushRegistrations = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    private HttpsServer https;
    private HttpServer http;

    StandInServer(JSONObject data, File dir) throws IOException {
        this.data = data;
        this.image = Files.readAllBytes(new File(dir, "image.png").toPath());
    }

    public static StandInServer start(File dataFile) throws Exception {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        return start(new JSONObject(json), dataFile.getAbsoluteFile().getParentFile());
    }

    /** Serves data, with the image file in dir, until stop. */
    public static StandInServer start(JSONObject data, File dir) throws Exception {
        StandInServer server = new StandInServer(data, dir);
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.https.createContext("/", server);
        server.https.start();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.http.createContext("/", server);
        server.http.start();
        return server;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
        System.out.println("stand-in serving " + args[0]);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new TreeMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path + " " + params;
        log.add(line);
        System.out.println("stand-in: " + line);
        int status = 200;
        byte[] body;
        String type = "application/json";
        if (path.startsWith("/img/")) {
            body = image;
            // not image/png: on the JVM that plays the phone, URLConnection.getContent() turns an
            // image type into an AWT image producer, where Android hands back the stream
            type = "application/octet-stream";
        } else {
            String reply;
            try {
                reply = answer(path, params);
            } catch (JSONException e) {
                reply = null;
            }
            if (reply == null) {
                status = 404;
                reply = "{\"err_code\":404}";
            }
            body = reply.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized String answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/register":
                pushRegistrations.put(params.get("regId"), params);
                return "{\"err_code\":0}";
            case "/unregister":
                return pushRegistrations.remove(params.get("regId")) != null ? "{\"err_code\":0}" : null;
            case "/login":
                return login(params.get("username"), params.get("password"));
        }
        String session = params.get("session");
        String user = sessionUser.get(session);
        if (user == null)
            return reply(UNKNOWN_SESSION).toString();
        if (System.currentTimeMillis() - sessionStart.get(session) >= data.optDouble("session_lifetime_seconds", 3600) * 1000) {
            sessionUser.remove(session);
            return reply(EXPIRED).put("session", newSession(user)).toString();
        }
        String id = params.get("id");
        switch (path) {
            case "/game":
                return gameList();
            case "/game/install":
                return install(user, id);
            case "/game/detail":
                JSONObject game = find(data.getJSONArray("games"), id);
                return game == null ? reply(NOT_FOUND).toString() : reply(OK).put("game", game).toString();
            case "/giftcode/by_game":
                return gamesWithCodes();
            case "/giftcode/of_game":
                return codesOfGame(id);
            case "/giftcode/detail":
                return giftDetail(id);
            case "/giftcode/exchange":
                return exchange(user, id);
            case "/user/history_exchange":
                return reply(OK).put("histories", history(exchanges, user)).toString();
            case "/user/history_sgpoint":
                return reply(OK).put("histories", history(pointHistories, user)).toString();
        }
        return null;
    }

    private static JSONObject reply(int code) throws JSONException {
        return new JSONObject().put("err_code", code);
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id))
                return items.getJSONObject(i);
        }
        return null;
    }

    private JSONObject user(String name) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(name))
                return users.getJSONObject(i);
        }
        return null;
    }

    private String newSession(String user) {
        String session = UUID.randomUUID().toString();
        sessionUser.put(session, user);
        sessionStart.put(session, System.currentTimeMillis());
        return session;
    }

    private String login(String name, String password) throws JSONException {
        JSONObject user = user(name);
        if (user == null || !user.getString("password").equals(password))
            return reply(WRONG_LOGIN).toString();
        return reply(OK).put("session", newSession(name)).put("name", user.getString("name")).toString();
    }

    public synchronized int points(String name) throws JSONException {
        return user(name).getInt("points");
    }

    private static JSONArray history(Map<String, JSONArray> histories, String user) {
        if (!histories.containsKey(user))
            histories.put(user, new JSONArray());
        return histories.get(user);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void addPoints(String name, JSONObject game, int points, String reason) throws JSONException {
        JSONObject user = user(name);
        user.put("points", user.getInt("points") + points);
        history(pointHistories, name).put(new JSONObject().put("num_sg", points)
                .put("game", game.getString("name")).put("reason", reason).put("ts", now()));
    }

    private String gameList() throws JSONException {
        JSONArray games = data.getJSONArray("games");
        JSONArray list = new JSONArray();
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            list.put(new JSONObject().put("id", game.getString("id")).put("name", game.getString("name"))
                    .put("photo", game.getString("photo"))
                    .put("download_link_android", game.getString("download_link_android"))
                    .put("download_number", game.getInt("download_number"))
                    .put("spoint_received", game.getInt("spoint_received")));
        }
        return reply(OK).put("games", list).toString();
    }

    private String install(String user, String id) throws JSONException {
        JSONObject game = find(data.getJSONArray("games"), id);
        if (game == null)
            return reply(NOT_FOUND).toString();
        if (!installReports.add(user + "/" + id))
            return reply(ALREADY_REPORTED).toString();
        addPoints(user, game, game.getInt("spoint_received"), "install");
        return reply(OK).put("sg", game.getInt("spoint_received")).toString();
    }

    private String gamesWithCodes() throws JSONException {
        JSONArray games = data.getJSONArray("games");
        JSONArray list = new JSONArray();
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            JSONArray codes = game.optJSONArray("giftcodes");
            if (codes != null && codes.length() > 0)
                list.put(new JSONObject().put("id", game.getString("id")).put("name", game.getString("name"))
                        .put("num_of_code", codes.length()).put("photo", game.getString("photo")));
        }
        return reply(OK).put("games", list).toString();
    }

    private String codesOfGame(String id) throws JSONException {
        JSONObject game = find(data.getJSONArray("games"), id);
        if (game == null)
            return reply(NOT_FOUND).toString();
        JSONArray codes = game.optJSONArray("giftcodes");
        JSONArray list = new JSONArray();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject code = codes.getJSONObject(i);
            list.put(new JSONObject().put("id", code.getString("id")).put("name", code.getString("name"))
                    .put("sgpoint_price", code.getInt("sgpoint_price")));
        }
        return reply(OK).put("giftcodes", list).toString();
    }

    /** The gift code with this id and the game it belongs to, or null. */
    private JSONObject[] gift(String id) throws JSONException {
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject gift = find(games.getJSONObject(i).optJSONArray("giftcodes"), id);
            if (gift != null)
                return new JSONObject[] {gift, games.getJSONObject(i)};
        }
        return null;
    }

    private String giftDetail(String id) throws JSONException {
        JSONObject[] found = gift(id);
        if (found == null)
            return reply(NOT_FOUND).toString();
        JSONObject gift = found[0];
        return reply(OK).put("giftcode", new JSONObject().put("id", id).put("name", gift.getString("name"))
                .put("detail", gift.getString("detail")).put("photo", gift.getString("photo"))
                .put("sgpoint_price", gift.getInt("sgpoint_price"))
                .put("available", gift.getJSONArray("codes").length())).toString();
    }

    private String exchange(String user, String id) throws JSONException {
        JSONObject[] found = gift(id);
        if (found == null)
            return reply(NOT_FOUND).toString();
        JSONObject gift = found[0];
        JSONArray done = history(exchanges, user);
        for (int i = 0; i < done.length(); i++) {
            if (done.getJSONObject(i).getString("giftcode_id").equals(id))
                return reply(EXCHANGED).put("giftcode", done.getJSONObject(i).getString("giftcode")).toString();
        }
        JSONArray stock = gift.getJSONArray("codes");
        if (stock.length() == 0)
            return reply(SOLD_OUT).toString();
        int price = gift.getInt("sgpoint_price");
        if (points(user) < price)
            return reply(NOT_ENOUGH).toString();
        String code = (String) stock.remove(0);
        addPoints(user, found[1], -price, "exchange");
        done.put(new JSONObject().put("giftcode_id", id).put("giftcode", code).put("giftcode_name", gift.getString("name"))
                .put("game_name", found[1].getString("name")).put("num_sg", price).put("ts", now()));
        return reply(OK).put("giftcode", code).toString();
    }
}
