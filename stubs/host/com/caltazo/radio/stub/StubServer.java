/* Stand-in for the app's server (NetworkHelper's API, the station streams and the logo host),
 * which can't be had here. A JDK HttpServer on 127.0.0.1 with its own data files
 * (stubs/host/data): POST /getdata/ takes the encrypted "TYPE,PARAMS" request in `val`, answers it
 * from the catalogue and the user store, and encrypts the reply the same way; GET /stream/ID is
 * the station's ICY stream with changing StreamTitle blocks; GET /logos/... is a placeholder
 * image. Run alone: StubServer.main (port: -Dstub.port, default 8080); tests start it in-process on a free port. */
package com.caltazo.radio.stub;

import com.caltazo.radio.utils.Encryptor;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {

    /** Audio bytes between two metadata blocks, and the stream's pace in bytes per second. */
    static final int META_INT = 8000;
    private static final int BYTES_PER_SECOND = 16000;
    /** The StreamTitle changes every this many metadata blocks (2 s). */
    private static final int BLOCKS_PER_TITLE = 4;

    private final JsonObject catalogue;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Every decrypted request, the station reports (USS) and the feedback (UAF), in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;

    public StubServer() {
        catalogue = new JsonParser().parse(data("catalogue.json")).getAsJsonObject();
        for (JsonElement user : new JsonParser().parse(data("users.json")).getAsJsonArray()) {
            users.put(user.getAsJsonObject().get("email").getAsString(), user.getAsJsonObject());
        }
    }

    private static InputStreamReader data(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer();
        stub.start(Integer.getInteger("stub.port", 8080));
        System.out.println("Stub server on " + stub.baseUrl());
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        // The server binds to the loopback address only, so only the same machine can reach it,
        // and with port 0 the system picks a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/getdata/", this::handleApi);
        server.createContext("/stream/", this::handleStream);
        server.createContext("/logos/", this::handleLogo);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public String baseUrl() {
        return base;
    }

    // ---- API -------------------------------------------------------------------------------

    private void handleApi(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = "";
        for (String pair : body.split("&")) {
            if (pair.startsWith("val=")) token = URLDecoder.decode(pair.substring(4), "UTF-8");
        }
        String reply;
        int status = 200;
        try {
            String plain = decrypt(token);
            requests.add(plain);
            int comma = plain.indexOf(',');
            String type = comma < 0 ? plain : plain.substring(0, comma);
            String params = comma < 0 ? "" : plain.substring(comma + 1);
            reply = encrypt(answer(type, params).toString());
        } catch (Exception e) {
            status = 400;
            reply = "bad request: " + e;
        }
        send(exchange, status, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
    }

    JsonObject answer(String type, String params) {
        String[] p = params.split(",", -1);
        switch (type) {
            case "UR": return register(p);
            case "GUI": return login(p[1], p[2]);
            case "URP": return resetPassword(p[1]);
            case "UUI": return updateUser(p);
            case "UCP": return changePassword(p);
            case "UMS": return mergeFavorites(p);
            case "AS": return changeFavorite(p, true);
            case "RS": return changeFavorite(p, false);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("rTid", type);
        switch (type) {
            case "1": stationInfo(reply, station(p[0])); break;
            case "2": country(reply, p[0]); break;
            case "4": region(reply, p[0]); break;
            case "8": countries(reply); break;
            case "3": genres(reply, null); break;
            case "13": case "14": case "15": case "16": genres(reply, type); break;
            case "6": genreStations(reply, p[0]); break;
            case "35": stations(reply, null); break;
            case "36": stations(reply, "featured"); break;
            case "UGL": reply.add("userLocation", catalogue.get("userLocation")); break;
            case "GF": favorites(reply, p); break;
            case "USS": reports.add(params); break;
            case "UAF": feedback.add(params); break;
            default: throw new IllegalArgumentException("unknown request type " + type);
        }
        return reply;
    }

    private JsonArray list(String name) {
        return catalogue.getAsJsonArray(name);
    }

    private JsonObject station(String id) {
        for (JsonElement s : list("stations")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) return s.getAsJsonObject();
        }
        throw new IllegalArgumentException("no station " + id);
    }

    /** The country and region of a station, from its region id. */
    private JsonObject[] placeOf(JsonObject station) {
        String regionId = station.get("region").getAsString();
        for (JsonElement c : list("countries")) {
            for (JsonElement r : c.getAsJsonObject().getAsJsonArray("regions")) {
                if (r.getAsJsonObject().get("id").getAsString().equals(regionId)) {
                    return new JsonObject[]{c.getAsJsonObject(), r.getAsJsonObject()};
                }
            }
        }
        throw new IllegalStateException("no region " + regionId);
    }

    private String genreNames(JsonObject station) {
        List<String> names = new ArrayList<>();
        for (JsonElement g : station.getAsJsonArray("genres")) {
            for (JsonElement genre : list("genres")) {
                if (genre.getAsJsonObject().get("id").getAsString().equals(g.getAsString())) {
                    names.add(genre.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return String.join(", ", names);
    }

    private JsonObject stationRow(JsonObject s) {
        JsonObject[] place = placeOf(s);
        JsonObject row = new JsonObject();
        row.addProperty("id", s.get("id").getAsString());
        row.addProperty("title", s.get("title").getAsString());
        row.addProperty("imgLogo", "/logos/100_100/" + s.get("id").getAsString() + ".png");
        row.addProperty("genres", genreNames(s));
        row.addProperty("city", s.get("city").getAsString());
        row.addProperty("region", place[1].get("name").getAsString());
        row.addProperty("regionId", place[1].get("id").getAsString());
        row.addProperty("country", place[0].get("name").getAsString());
        row.addProperty("favCount", String.valueOf(favoriteCount(s.get("id").getAsString())));
        return row;
    }

    private int favoriteCount(String stationId) {
        int count = 0;
        for (JsonObject user : users.values()) {
            if (user.getAsJsonArray("favorites").contains(new Gson().toJsonTree(stationId))) count++;
        }
        return count;
    }

    private void stationInfo(JsonObject reply, JsonObject s) {
        JsonObject[] place = placeOf(s);
        String id = s.get("id").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("title", s.get("title").getAsString());
        info.addProperty("city", s.get("city").getAsString());
        info.addProperty("region", place[1].get("name").getAsString());
        info.addProperty("region_id", place[1].get("id").getAsString());
        info.addProperty("country", place[0].get("name").getAsString());
        info.addProperty("country_id", place[0].get("id").getAsString());
        info.addProperty("genres", genreNames(s));
        info.addProperty("imgLogo50", "/logos/50_50/" + id + ".png");
        info.addProperty("imgLogo100", "/logos/100_100/" + id + ".png");
        info.addProperty("imgLogo500", "/logos/original/" + id + ".png");
        info.addProperty("favCount", String.valueOf(favoriteCount(id)));
        JsonObject stream = new JsonObject();
        stream.addProperty("url", base + "/stream/" + id);
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonObject stationInfo = new JsonObject();
        stationInfo.add("streams", streams);
        stationInfo.add("info", info);
        reply.add("stationInfo", stationInfo);
        // Recommended: the other stations that share a genre with it.
        reply.add("stations", stationsWhere(other -> other != s && sharesGenre(other, s)));
    }

    private static boolean sharesGenre(JsonObject a, JsonObject b) {
        for (JsonElement genre : a.getAsJsonArray("genres")) {
            if (b.getAsJsonArray("genres").contains(genre)) return true;
        }
        return false;
    }

    private JsonObject higherResult(String id, String name, int total, String image) {
        JsonObject hr = new JsonObject();
        hr.addProperty("id", id);
        hr.addProperty("name", name);
        hr.addProperty("total", String.valueOf(total));
        hr.addProperty("image", "/logos/100_100/" + image + ".png");
        return hr;
    }

    private JsonArray stationsWhere(java.util.function.Predicate<JsonObject> filter) {
        JsonArray rows = new JsonArray();
        for (JsonElement s : list("stations")) {
            if (filter.test(s.getAsJsonObject())) rows.add(stationRow(s.getAsJsonObject()));
        }
        return rows;
    }

    private void country(JsonObject reply, String countryId) {
        for (JsonElement c : list("countries")) {
            JsonObject country = c.getAsJsonObject();
            if (!country.get("id").getAsString().equals(countryId)) continue;
            reply.addProperty("title", country.get("name").getAsString() + " Radio Stations");
            reply.addProperty("hrName", "Regions");
            reply.addProperty("nextHRType", "4");
            JsonArray regions = new JsonArray();
            for (JsonElement r : country.getAsJsonArray("regions")) {
                String regionId = r.getAsJsonObject().get("id").getAsString();
                regions.add(higherResult(regionId, r.getAsJsonObject().get("name").getAsString(),
                        stationsWhere(s -> s.get("region").getAsString().equals(regionId)).size(), "r" + regionId));
            }
            reply.add("higherResults", regions);
            reply.add("stations", stationsWhere(s -> placeOf(s)[0] == country));
            return;
        }
        throw new IllegalArgumentException("no country " + countryId);
    }

    private void region(JsonObject reply, String regionId) {
        for (JsonElement c : list("countries")) {
            for (JsonElement r : c.getAsJsonObject().getAsJsonArray("regions")) {
                if (r.getAsJsonObject().get("id").getAsString().equals(regionId)) {
                    reply.addProperty("title", r.getAsJsonObject().get("name").getAsString() + " Radio Stations");
                    reply.addProperty("hrName", "Regions");
                    reply.add("stations", stationsWhere(s -> s.get("region").getAsString().equals(regionId)));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no region " + regionId);
    }

    private void countries(JsonObject reply) {
        reply.addProperty("title", "Countries");
        reply.addProperty("nextHRType", "2");
        JsonArray rows = new JsonArray();
        for (JsonElement c : list("countries")) {
            JsonObject country = c.getAsJsonObject();
            rows.add(higherResult(country.get("id").getAsString(), country.get("name").getAsString(),
                    stationsWhere(s -> placeOf(s)[0] == country).size(), "c" + country.get("id").getAsString()));
        }
        reply.add("higherResults", rows);
    }

    /** All genres, or those of one kind (13 Music .. 16 Talk); a genre opens as type "6". */
    private void genres(JsonObject reply, String kind) {
        reply.addProperty("title", kind == null ? "Genres" : catalogue.getAsJsonObject("genreKinds").get(kind).getAsString() + " Radio Stations");
        reply.addProperty("nextHRType", "6");
        JsonArray rows = new JsonArray();
        for (JsonElement g : list("genres")) {
            JsonObject genre = g.getAsJsonObject();
            if (kind != null && !genre.get("kind").getAsString().equals(kind)) continue;
            String genreId = genre.get("id").getAsString();
            rows.add(higherResult(genreId, genre.get("name").getAsString(),
                    stationsWhere(s -> s.getAsJsonArray("genres").contains(g.getAsJsonObject().get("id"))).size(), "g" + genreId));
        }
        reply.add("higherResults", rows);
    }

    private void genreStations(JsonObject reply, String genreId) {
        for (JsonElement g : list("genres")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(genreId)) {
                reply.addProperty("title", g.getAsJsonObject().get("name").getAsString() + " Radio Stations");
                reply.add("stations", stationsWhere(s -> s.getAsJsonArray("genres").contains(g.getAsJsonObject().get("id"))));
                return;
            }
        }
        throw new IllegalArgumentException("no genre " + genreId);
    }

    private void stations(JsonObject reply, String flag) {
        reply.addProperty("title", flag == null ? "Stations" : "Featured");
        reply.add("stations", stationsWhere(s -> flag == null || s.has(flag)));
    }

    private void favorites(JsonObject reply, String[] p) {
        JsonObject user = authorized(p[1], p[2]);
        JsonArray favorites = user == null ? new JsonArray() : user.getAsJsonArray("favorites");
        reply.add("stations", stationsWhere(s -> favorites.contains(s.get("id"))));
    }

    // ---- users -----------------------------------------------------------------------------

    /** The password the app keeps after logging in: at least 19 characters, never the plain one. */
    static String storedPassword(JsonObject user) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    ("caltazo:" + user.get("password").getAsString()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user when the password is the plain one or the stored one, else null. */
    private JsonObject authorized(String email, String password) {
        JsonObject user = users.get(email);
        if (user == null) return null;
        return password.equals(user.get("password").getAsString()) || password.equals(storedPassword(user)) ? user : null;
    }

    private static JsonObject status(int code, String... messages) {
        JsonObject reply = new JsonObject();
        reply.addProperty("StatusCode", code);
        if (messages.length > 0) {
            JsonArray list = new JsonArray();
            for (String m : messages) list.add(m);
            reply.add("StatusMsgs", list);
        }
        return reply;
    }

    private static JsonObject userReply(JsonObject user) {
        JsonObject reply = status(1);
        reply.addProperty("user_id", String.valueOf(user.get("email").getAsString().hashCode() & 0x7fffffff));
        reply.addProperty("email", user.get("email").getAsString());
        reply.addProperty("name", user.get("name").getAsString());
        reply.addProperty("birthYear", user.get("birthYear").getAsString());
        reply.addProperty("gender", user.get("gender").getAsString());
        reply.addProperty("emails_type", user.get("emailsType").getAsString());
        reply.addProperty("type", user.has("platform") ? user.get("platform").getAsString() : "1");
        reply.addProperty("password", storedPassword(user));
        return reply;
    }

    /** UR: "1,email,pass,name,year,sex,recv", or with a platform (2 Facebook, 3 Google) and its token. */
    private synchronized JsonObject register(String[] p) {
        JsonObject user = new JsonObject();
        if (p.length > 8 && !p[7].isEmpty()) {
            String email = (p[7].equals("2") ? "facebook-" : "google-") + Integer.toHexString(p[8].hashCode()) + "@social.invalid";
            if (users.containsKey(email)) return userReply(users.get(email));
            user.addProperty("email", email);
            user.addProperty("password", p[8]);
            user.addProperty("name", p[7].equals("2") ? "Facebook listener" : "Google listener");
            user.addProperty("birthYear", "");
            user.addProperty("gender", "");
            user.addProperty("emailsType", "0");
            user.addProperty("platform", p[7]);
        } else {
            if (users.containsKey(p[1])) return status(0, "This email is already registered");
            user.addProperty("email", p[1]);
            user.addProperty("password", p[2]);
            user.addProperty("name", p[3].isEmpty() ? p[1] : p[3]);
            user.addProperty("birthYear", p[4]);
            user.addProperty("gender", p[5]);
            user.addProperty("emailsType", p[6]);
        }
        user.add("favorites", new JsonArray());
        users.put(user.get("email").getAsString(), user);
        return userReply(user);
    }

    private JsonObject login(String email, String password) {
        JsonObject user = authorized(email, password);
        return user == null ? status(0, "Wrong email or password") : userReply(user);
    }

    private JsonObject resetPassword(String email) {
        return users.containsKey(email) ? status(1, "A new password was sent to " + email)
                : status(0, "This email is not registered");
    }

    /** UUI: "1,oldEmail,storedPass,name,year,gender,emails[,newEmail]". */
    private synchronized JsonObject updateUser(String[] p) {
        JsonObject user = authorized(p[1], p[2]);
        if (user == null) return status(0, "Wrong email or password");
        user.addProperty("name", p[3]);
        user.addProperty("birthYear", p[4]);
        user.addProperty("gender", p[5]);
        user.addProperty("emailsType", p[6]);
        if (p.length > 7 && !p[7].isEmpty() && !p[7].equals(p[1])) {
            if (users.containsKey(p[7])) return status(0, "This email is already registered");
            users.remove(p[1]);
            user.addProperty("email", p[7]);
            users.put(p[7], user);
        }
        return status(1, "Your details were saved");
    }

    /** UCP: "1,email,old,new,confirm". */
    private synchronized JsonObject changePassword(String[] p) {
        JsonObject user = authorized(p[1], p[2]);
        if (user == null) return status(0, "The old password is wrong");
        if (!p[3].equals(p[4])) return status(0, "The new passwords differ");
        user.addProperty("password", p[3]);
        JsonObject reply = status(1, "Your password was changed");
        reply.addProperty("password", storedPassword(user));
        return reply;
    }

    /** UMS: "1,email,storedPass,id^id^": the device's favourites join the user's. */
    private synchronized JsonObject mergeFavorites(String[] p) {
        JsonObject user = authorized(p[1], p[2]);
        if (user == null) return status(0, "Wrong email or password");
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (JsonElement id : user.getAsJsonArray("favorites")) ids.add(id.getAsString());
        for (String id : p[3].split("\\^")) if (!id.isEmpty()) ids.add(id);
        JsonArray favorites = new JsonArray();
        ids.forEach(favorites::add);
        user.add("favorites", favorites);
        return status(1, "Favorites merged");
    }

    /** AS / RS: "stationId,email,storedPass". */
    private synchronized JsonObject changeFavorite(String[] p, boolean add) {
        JsonObject user = authorized(p[1], p[2]);
        if (user == null) return status(0, "Wrong email or password");
        JsonArray favorites = user.getAsJsonArray("favorites");
        favorites.remove(new Gson().toJsonTree(p[0]));
        if (add) favorites.add(p[0]);
        return status(1, add ? "Added" : "Removed");
    }

    /** The favourites kept for a user on the server, for tests. */
    public List<String> favoritesOf(String email) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : users.get(email).getAsJsonArray("favorites")) ids.add(id.getAsString());
        return ids;
    }

    // ---- crypto (same protocol and key as the app's Encryptor) -------------------------------

    private static SecretKeySpec key() {
        return new SecretKeySpec(Base64.getMimeDecoder().decode(Encryptor.getKey()), "AES");
    }

    static String decrypt(String token) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(token.substring(0, 16).getBytes(StandardCharsets.US_ASCII)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(token.substring(16))), StandardCharsets.UTF_8);
    }

    static String encrypt(String plain) throws Exception {
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 16; i++) iv.append(alphabet.charAt(random.nextInt(alphabet.length())));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv.toString().getBytes(StandardCharsets.US_ASCII)));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return iv + Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(encrypted);
    }

    // ---- streams and logos -----------------------------------------------------------------

    /** The station's stream: silence in META_INT chunks, each followed by a StreamTitle block. */
    private void handleStream(HttpExchange exchange) throws IOException {
        JsonObject station;
        try {
            station = station(exchange.getRequestURI().getPath().substring("/stream/".length()));
        } catch (IllegalArgumentException e) {
            send(exchange, 404, "text/plain", "no such station".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (station.has("offline")) {
            send(exchange, 503, "text/plain", "station offline".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean withMetadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", station.get("title").getAsString());
        if (withMetadata) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        // A length of 0 makes the JDK HttpServer send the body with chunked encoding and no
        // Content-Length, so the stream runs until the loop ends.
        exchange.sendResponseHeaders(200, 0);
        JsonArray titles = station.getAsJsonArray("titles");
        // Unlike a real station's stream, the audio part is all zero bytes rather than encoded
        // MPEG frames, even though the Content-Type says audio/mpeg, so a player gets the ICY
        // framing and titles but no decodable sound.
        byte[] audio = new byte[META_INT];
        try (OutputStream out = exchange.getResponseBody()) {
            for (int block = 0; ; block++) {
                out.write(audio);
                if (withMetadata) {
                    out.write(metadataBlock(titles.get((block / BLOCKS_PER_TITLE) % titles.size()).getAsString()));
                }
                out.flush();
                // Each block is paced by a sleep instead of by an encoder's bitrate: 1000 * 8000 /
                // 16000 gives 500 ms per block. The title therefore changes every 4 blocks, which
                // is 2 s, and the list of titles repeats from the start once it runs out.
                Thread.sleep(1000L * META_INT / BYTES_PER_SECOND);
            }
        } catch (IOException | InterruptedException e) {
            // the player went away or the server stopped
        }
    }

    static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** A solid square whose colour follows the path, so different logos look different. */
    private void handleLogo(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Unlike a logo host serving each station's own picture, any path gives a generated PNG.
        // Paths with /50_50/ give 50 px, paths with /100_100/ give 100 px, and every other path,
        // /original/ included, gives 500 px.
        int size = path.contains("/50_50/") ? 50 : path.contains("/100_100/") ? 100 : 500;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        // The hue is the low 8 bits of the path's hashCode divided by 255. Two different paths can
        // therefore get the same colour, and the same path always gets the same one.
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
