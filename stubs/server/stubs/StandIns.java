/*
 * Stand-in for the outside servers that the app calls, for tests and the start command (test class
 * path only): updates.example (the app's releases), api.themoviedb.org and image.tmdb.org (TMDB),
 * ip-api.com (where the caller is) and api.open-meteo.com (the weather). Surefire's argLine points
 * those names at this machine (stubs/hosts) and trusts the certificate that generate.sh makes.
 * Each answer is worked out from the request and the tables in stubs/data, or in the folder that
 * the system property stubs.dir names.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns implements HttpHandler {
    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * Starts the servers on ports 80 and 443 once per JVM. The flag is a system property because
     * Robolectric loads this class again for each of its sandboxes.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stubs.started") != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream("target/stubs.p12")) {
            keys.load(input, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", new StandIns());
            server.start();
        }
        System.setProperty("stubs.started", "true");
    }

    @Override
    public void handle(HttpExchange exchange) {
        int status = 200;
        byte[] body;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            Object answer = answer(host, exchange.getRequestURI().getPath(), query,
                    exchange.getRemoteAddress().getAddress().getHostAddress());
            if (answer == null) {
                status = 404;
                // TMDB's own not-found body also has success false and a status_code; this one
                // carries only status_message.
                body = "{\"status_message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                body = answer instanceof byte[] ? (byte[]) answer : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream output = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(status, body.length);
            output.write(body);
        } catch (Exception ignored) {
        }
    }

    /**
     * A map becomes JSON, bytes are sent as they are, null is a 404.
     */
    private static Object answer(String host, String path, Map<String, String> query, String caller) throws Exception {
        if (host.equals("updates.example") && path.equals("/api/v1/update.php")) {
            return update(query.get("package"));
        }
        if (host.equals("updates.example") && path.startsWith("/releases/")) {
            return file("releases", path.substring("/releases/".length()));
        }
        if (host.equals("image.tmdb.org") && path.startsWith("/t/p/w780/")) {
            // Only the w780 size is served here; image.tmdb.org also serves other sizes, such as
            // original.
            return file("images", path.substring("/t/p/w780/".length()));
        }
        if (host.equals("api.themoviedb.org") && path.startsWith("/3/search/")) {
            List<Map<String, Object>> results = new ArrayList<>();
            for (String[] row : table("tmdb.tsv")) {
                // Matches a case-insensitive substring of the tabled name and ignores api_key.
                // TMDB's real search answer also carries page, total_pages and total_results.
                if (path.equals("/3/search/" + row[0]) && row[2].toLowerCase().contains(query.get("query").toLowerCase())) {
                    results.add(title(row));
                }
            }
            Map<String, Object> search = new LinkedHashMap<>();
            search.put("results", results);
            return search;
        }
        if (host.equals("api.themoviedb.org")) {
            for (String[] row : table("tmdb.tsv")) {
                if (path.equals("/3/" + row[0] + "/" + row[1])) {
                    return title(row);
                }
            }
            return null;
        }
        if (host.equals("ip-api.com") && path.equals("/json/")) {
            Map<String, Object> location = new LinkedHashMap<>();
            // Every caller missing from ip-api.tsv gets this reserved-range failure; ip-api.com
            // gives that message only for private or reserved addresses.
            location.put("status", "fail");
            location.put("message", "reserved range");
            for (String[] row : table("ip-api.tsv")) {
                if (row[0].equals(caller)) {
                    location.put("status", "success");
                    location.remove("message");
                    location.put("city", row[1]);
                    location.put("countryCode", row[2]);
                    location.put("lat", Double.parseDouble(row[3]));
                    location.put("lon", Double.parseDouble(row[4]));
                }
            }
            location.put("query", caller);
            return location;
        }
        if (host.equals("api.open-meteo.com") && path.equals("/v1/forecast")) {
            // Open-Meteo works out the weather for the asked point. This code takes the tabled
            // point nearest in squared degrees and ignores other parameters, so current_weather
            // comes even when it is not asked for.
            return weather(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")));
        }
        return null;
    }

    /**
     * The newest release of the package in updates.tsv, with the SHA-256 of the file it serves.
     */
    private static Map<String, Object> update(String packageName) throws Exception {
        String[] newest = null;
        for (String[] row : table("updates.tsv")) {
            if (row[0].equals(packageName) && (newest == null || Long.parseLong(row[1]) > Long.parseLong(newest[1]))) {
                newest = row;
            }
        }
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("success", newest != null);
        if (newest == null) {
            release.put("message", "No release of " + packageName);
            return release;
        }
        StringBuilder sha256 = new StringBuilder();
        for (byte value : MessageDigest.getInstance("SHA-256").digest(file("releases", newest[3]))) {
            sha256.append(String.format("%02x", value & 0xff));
        }
        release.put("package", newest[0]);
        release.put("version_code", Long.parseLong(newest[1]));
        release.put("version_name", newest[2]);
        release.put("apk_url", "https://updates.example/releases/" + newest[3]);
        release.put("sha256", sha256.toString());
        release.put("mandatory", Boolean.parseBoolean(newest[4]));
        release.put("release_notes", newest[5]);
        return release;
    }

    private static Map<String, Object> title(String[] row) {
        Map<String, Object> title = new LinkedHashMap<>();
        title.put("id", Long.parseLong(row[1]));
        // TMDB titles carry many more fields, such as overview and poster_path; this one has only
        // id, title or name, and backdrop_path.
        title.put(row[0].equals("tv") ? "name" : "title", row[2]);
        title.put("backdrop_path", row[3]);
        return title;
    }

    /**
     * The current weather of the point in weather.tsv nearest to the asked one.
     */
    private static Map<String, Object> weather(double latitude, double longitude) throws Exception {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] row : table("weather.tsv")) {
            double distance = Math.pow(Double.parseDouble(row[0]) - latitude, 2) + Math.pow(Double.parseDouble(row[1]) - longitude, 2);
            if (distance < best) {
                best = distance;
                nearest = row;
            }
        }
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("temperature", Double.parseDouble(nearest[2]));
        // Open-Meteo's current_weather also has windspeed, winddirection and time; here it has
        // only temperature and weathercode.
        current.put("weathercode", Integer.parseInt(nearest[3]));
        Map<String, Object> forecast = new LinkedHashMap<>();
        forecast.put("latitude", Double.parseDouble(nearest[0]));
        forecast.put("longitude", Double.parseDouble(nearest[1]));
        forecast.put("current_weather", current);
        return forecast;
    }

    private static Path data() {
        return Paths.get(System.getProperty("stubs.dir", "stubs/data"));
    }

    /**
     * The rows of a tab-separated table, without its # comment lines.
     */
    private static List<String[]> table(String name) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data().resolve(name))) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static byte[] file(String folder, String name) throws Exception {
        Path path = data().resolve(folder).resolve(name);
        return Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
    }
}
