// Stand-in for the Firebase backend (REST messages/photos/users, Cloud Storage, Remote Config) and OpenWeatherMap 2.5 (current, daily forecast): one local JDK HTTP server that keeps records in memory, files on disk and computes config and weather per request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Local stand-in server for the app. Start from the repository root: {@code java stubs/server/StubServer.java}
 * with {@code -Dmoon.stub.url=...} (default http://localhost:8085) and {@code -Dmoon.stub.data=...}
 * (default target/stub-data).
 */
public class StubServer {

    static final String CONFIG_FILE = "stubs/server/remote-config.json";
    static final String DEFAULTS_FILE = "src/main/res/xml/default_config.xml";
    static final String SUN_URL = "gs://app-bucket.example/moons/mp_sun.png";
    static final Pattern GS_URL = Pattern.compile("gs://[A-Za-z0-9._-]+/[^\"'<>\\s,\\]\\\\]+");
    static final String JSON = "application/json; charset=UTF-8";
    static final String TEXT = "text/plain; charset=UTF-8";

    static String baseUrl;
    static String defaultHost;
    static Path storageDir;

    /** Request failure with an HTTP status and a JSON body. */
    static class HttpError extends RuntimeException {
        final int status;
        final String body;

        HttpError(int status, String message) {
            this(status, message, Json.write(obj("error", message)));
        }

        HttpError(int status, String message, String body) {
            super(message);
            this.status = status;
            this.body = body;
        }
    }

    // ------------------------------------------------------------------ store

    static class Item {
        final long id;
        Map<String, Object> json;
        boolean disabled;

        Item(long id, Map<String, Object> json) {
            this.id = id;
            this.json = json;
        }
    }

    static class Collection {
        final Map<Long, Item> items = new LinkedHashMap<>();
        long nextId = 1;
    }

    static final Object LOCK = new Object();
    static final Map<String, Collection> STORE = new LinkedHashMap<>();

    static Collection collection(String name) {
        return STORE.computeIfAbsent(name, k -> new Collection());
    }

    static void reset() {
        synchronized (LOCK) {
            STORE.clear();
        }
    }

    // ------------------------------------------------------------------ main

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        baseUrl = System.getProperty("moon.stub.url", "http://localhost:8085").trim();
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        String data = System.getProperty("moon.stub.data", "target/stub-data");
        URI uri = URI.create(baseUrl);
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
        defaultHost = uri.getHost() + ":" + port;
        storageDir = Paths.get(data, "storage");
        Files.createDirectories(storageDir);
        seedPlaceholders();

        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", StubServer::handle);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            pool.shutdownNow();
        }));
        System.out.println("StubServer listening on " + baseUrl + " (data " + data + ")");
    }

    static void handle(HttpExchange ex) {
        int status;
        try {
            try {
                status = route(ex);
            } catch (HttpError e) {
                status = e.status;
                send(ex, e.status, JSON, e.body.getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                status = 500;
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                send(ex, 500, JSON, Json.write(obj("error", msg)).getBytes(StandardCharsets.UTF_8));
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        } catch (IOException e) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> I/O error: " + e);
        } finally {
            ex.close();
        }
    }

    static int route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        List<String> seg = pathSegments(ex.getRequestURI().getRawPath());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int n = seg.size();
        String path = String.join("/", seg);

        if (path.equals("health") || path.equals("admin/reset")) {
            need(method, n == 1 ? "GET" : "POST");
            if (n == 2) {
                reset();
            }
            return text(ex, "ok");
        }
        if (path.equals("remoteconfig")) {
            need(method, "GET");
            return json(ex, remoteConfig(ex.getRequestHeaders().getFirst("Host")));
        }
        if (n >= 2 && seg.get(0).equals("api") && (seg.get(1).equals("messages") || seg.get(1).equals("photos"))) {
            return json(ex, records(method, seg.get(1), seg.subList(2, n), q, ex));
        }
        if (n >= 2 && seg.get(0).equals("api") && seg.get(1).equals("users")) {
            return users(method, seg.subList(2, n), ex);
        }
        if (n >= 3 && seg.get(0).equals("storage")) {
            return storage(method, seg.subList(1, n), ex);
        }
        if (path.equals("data/2.5/weather") || path.equals("data/2.5/forecast/daily")) {
            need(method, "GET");
            return json(ex, n == 3 ? Weather.current(q) : Weather.forecast(q));
        }
        throw new HttpError(404, "no route for " + method + " " + ex.getRequestURI().getRawPath());
    }

    static void need(String method, String allowed) {
        if (!method.equals(allowed)) {
            throw new HttpError(405, "method " + method + " not allowed, use " + allowed);
        }
    }

    // ------------------------------------------------------------------ remote config

    static Map<String, Object> remoteConfig(String host) throws IOException {
        Map<String, Object> entries = new LinkedHashMap<>();
        Path file = Paths.get(CONFIG_FILE);
        if (Files.exists(file)) {
            Object parsed;
            try {
                parsed = Json.parse(Files.readString(file, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new HttpError(500, CONFIG_FILE + ": " + e.getMessage());
            }
            if (!(parsed instanceof Map)) {
                throw new HttpError(500, CONFIG_FILE + ": not a JSON object");
            }
            for (Map.Entry<String, Object> e : asMap(parsed).entrySet()) {
                Object v = e.getValue();
                entries.put(e.getKey(), v instanceof String ? v : Json.write(v));
            }
        }
        String h = host == null || host.isBlank() ? defaultHost : host.trim();
        entries.put("service_api_message", "http://" + h + "/api/messages");
        entries.put("service_api_photo", "http://" + h + "/api/photos");
        entries.put("service_api_user", "http://" + h + "/api/users");
        // The state is always UPDATE here, whereas the Firebase Remote Config REST fetch can also
        // answer NO_CHANGE, EMPTY_CONFIG or NO_TEMPLATE.
        return obj("entries", entries, "state", "UPDATE");
    }

    // ------------------------------------------------------------------ messages and photos

    static Object records(String method, String c, List<String> rest, Map<String, String> q, HttpExchange ex)
            throws IOException {
        if (rest.isEmpty()) {
            need(method, "POST");
            return post(c, readObject(ex));
        }
        if (rest.get(0).equals("channel") && (rest.size() == 1 || rest.size() == 2 && rest.get(1).equals("size"))) {
            need(method, "GET");
            String channel = q.get("optChannel");
            if (channel == null) {
                throw new HttpError(400, "optChannel is required");
            }
            int page;
            try {
                page = Integer.parseInt(q.getOrDefault("optPage", "0").trim());
            } catch (NumberFormatException e) {
                page = -1;
            }
            if (page < 0) {
                throw new HttpError(400, "optPage must be a number >= 0: " + q.get("optPage"));
            }
            int limit;
            try {
                limit = Integer.parseInt(q.getOrDefault("optPageLimit", "").trim());
            } catch (NumberFormatException e) {
                limit = 0;
            }
            limit = limit <= 0 ? 50 : limit;
            synchronized (LOCK) {
                List<Item> all = inChannel(c, channel);
                if (rest.size() == 2) {
                    return integer(all.size());
                }
                if (!"true".equalsIgnoreCase(q.getOrDefault("optAscending", "false").trim())) {
                    java.util.Collections.reverse(all);
                }
                List<Object> content = new ArrayList<>();
                for (long i = (long) page * limit; i < all.size() && i < (long) (page + 1) * limit; i++) {
                    Item it = all.get((int) i);
                    Map<String, Object> out = new LinkedHashMap<>(it.json);
                    if (c.equals("photos")) {
                        String key = text(out.get("channel")) + "_" + it.id + "_" + text(out.get("title"));
                        out.put("comments", integer(inChannel("messages", key).size()));
                    }
                    content.add(out);
                }
                return obj("content", content, "number", integer(page), "size", integer(limit),
                        "totalElements", integer(all.size()));
            }
        }
        if (rest.size() == 2 && rest.get(1).equals("disable")) {
            need(method, "PUT");
            return disable(c, rest.get(0));
        }
        throw new HttpError(404, "no route for /api/" + c + "/" + String.join("/", rest));
    }

    /** Enabled items of a collection whose channel is the given one, by id (ascending). Caller holds LOCK. */
    static List<Item> inChannel(String c, String channel) {
        List<Item> out = new ArrayList<>();
        for (Item it : collection(c).items.values()) {
            if (!it.disabled && it.json.get("channel") instanceof String && channel.equals(it.json.get("channel"))) {
                out.add(it);
            }
        }
        return out;
    }

    static Map<String, Object> post(String c, Map<String, Object> body) {
        synchronized (LOCK) {
            Collection col = collection(c);
            long id = col.nextId++;
            Map<String, Object> json = withId(body, id);
            col.items.put(id, new Item(id, json));
            return json;
        }
    }

    static Map<String, Object> withId(Map<String, Object> body, long id) {
        Map<String, Object> json = new LinkedHashMap<>();
        if (!body.containsKey("id")) {
            json.put("id", null);
        }
        json.putAll(body);
        json.put("id", integer(id));
        return json;
    }

    static Item find(String c, String id) {
        try {
            Item it = collection(c).items.get(Long.parseLong(id));
            if (it != null) {
                return it;
            }
        } catch (NumberFormatException e) {
            // unknown
        }
        throw new HttpError(404, "no " + c + " item with id " + id);
    }

    static Map<String, Object> disable(String c, String id) {
        synchronized (LOCK) {
            Item it = find(c, id);
            it.disabled = true;
            return it.json;
        }
    }

    // ------------------------------------------------------------------ users

    static int users(String method, List<String> rest, HttpExchange ex) throws IOException {
        if (rest.isEmpty()) {
            need(method, "POST");
            return json(ex, post("users", readObject(ex)));
        }
        if (rest.size() == 2 && rest.get(0).equals("firebase")) {
            need(method, "GET");
            String fid = rest.get(1);
            Map<String, Object> found = null;
            synchronized (LOCK) {
                for (Item it : collection("users").items.values()) {
                    if (!it.disabled && fid.equals(it.json.get("fireBaseId"))) {
                        found = it.json;
                    }
                }
            }
            if (found == null) {
                send(ex, 200, JSON, new byte[0]);
                return 200;
            }
            return json(ex, found);
        }
        if (rest.size() == 1) {
            need(method, "PUT");
            Map<String, Object> body = readObject(ex);
            synchronized (LOCK) {
                Item it = find("users", rest.get(0));
                it.json = withId(body, it.id);
                return json(ex, it.json);
            }
        }
        if (rest.size() == 2 && rest.get(1).equals("disable")) {
            need(method, "PUT");
            return json(ex, disable("users", rest.get(0)));
        }
        throw new HttpError(404, "no route for /api/users/" + String.join("/", rest));
    }

    // ------------------------------------------------------------------ storage

    static int storage(String method, List<String> parts, HttpExchange ex) throws IOException {
        Path file = storageFile(parts);
        String name = String.join("/", parts.subList(1, parts.size()));
        if (method.equals("GET")) {
            if (!Files.isRegularFile(file)) {
                throw new HttpError(404, "no file gs://" + parts.get(0) + "/" + name);
            }
            byte[] bytes = Files.readAllBytes(file);
            // Downloads here need no authorization, and the content type is guessed from the first
            // bytes, whereas Cloud Storage serves an object with the content type stored in its
            // metadata at upload.
            send(ex, 200, contentType(bytes), bytes);
            return 200;
        }
        need(method, "PUT");
        byte[] bytes;
        try (InputStream in = ex.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        return json(ex, obj("bucket", parts.get(0), "name", name, "size", integer(bytes.length)));
    }

    static Path storageFile(List<String> parts) {
        Path file = storageDir;
        for (String p : parts) {
            if (p.isEmpty() || p.equals(".") || p.equals("..") || p.contains("/") || p.contains("\\")
                    || p.indexOf('\0') >= 0) {
                throw new HttpError(400, "bad storage path segment '" + p + "'");
            }
            file = file.resolve(p);
        }
        return file;
    }

    static String contentType(byte[] b) {
        String head = new String(b, 0, Math.min(b.length, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) {
            return "image/png";
        } else if (head.startsWith("\u00FF\u00D8\u00FF")) {
            return "image/jpeg";
        } else if (head.startsWith("GIF8")) {
            return "image/gif";
        } else if (head.startsWith("RIFF") && head.startsWith("WEBP", 8)) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    /** Writes a placeholder PNG for each gs:// URL named in the defaults or the override file, when absent. */
    static void seedPlaceholders() throws IOException {
        List<String> urls = new ArrayList<>();
        for (String source : new String[] {DEFAULTS_FILE, CONFIG_FILE}) {
            Path p = Paths.get(source);
            if (Files.isRegularFile(p)) {
                Matcher m = GS_URL.matcher(Files.readString(p, StandardCharsets.UTF_8));
                while (m.find()) {
                    urls.add(m.group());
                }
            }
        }
        urls.add(SUN_URL);
        for (String url : urls) {
            String rest = url.substring("gs://".length());
            while (rest.endsWith("/")) {
                rest = rest.substring(0, rest.length() - 1);
            }
            Path file;
            try {
                file = storageFile(List.of(rest.split("/", -1)));
            } catch (HttpError e) {
                System.out.println("skipping " + url + ": " + e.getMessage());
                continue;
            }
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.write(file, placeholder(url));
            }
        }
    }

    static byte[] placeholder(String url) throws IOException {
        int h = url.hashCode();
        Color bg = new Color(40 + ((h >>> 16) & 0xff) % 140, 40 + ((h >>> 8) & 0xff) % 140, 40 + (h & 0xff) % 140);
        Color disc = new Color((bg.getRed() + 3 * 255) / 4, (bg.getGreen() + 3 * 255) / 4, (bg.getBlue() + 3 * 255) / 4);
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, 256, 256);
        g.setColor(disc);
        g.fillOval(48, 48, 160, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ weather

    static class Weather {
        static final double TWO_PI = 2 * Math.PI;
        static final Map<Integer, String[]> CONDITIONS = Map.of(
                800, new String[] {"Clear", "clear sky", "01"}, 801, new String[] {"Clouds", "few clouds", "02"},
                802, new String[] {"Clouds", "scattered clouds", "03"}, 804, new String[] {"Clouds", "overcast clouds", "04"},
                600, new String[] {"Snow", "light snow", "13"}, 500, new String[] {"Rain", "light rain", "10"});

        final double lat;
        final double lon;
        final boolean imperial;
        final LocalDate today;

        Weather(Map<String, String> q) {
            // City lookups by q or id get a 400 here, though OpenWeatherMap answers them; only lat
            // and lon are read.
            if (q.containsKey("q") || q.containsKey("id")) {
                throw owmError("city requests are not supported, use lat and lon");
            }
            lat = coordinate(q.get("lat"), 90);
            lon = coordinate(q.get("lon"), 180);
            // Any units value other than imperial gives Celsius and metres per second here, so a
            // request without units gets Celsius, while OpenWeatherMap defaults to Kelvin.
            imperial = "imperial".equals(q.get("units"));
            today = LocalDate.ofInstant(Instant.now().plusSeconds(Math.round(lon / 15) * 3600), ZoneOffset.UTC);
        }

        static HttpError owmError(String message) {
            return new HttpError(400, message, Json.write(obj("cod", "400", "message", message)));
        }

        static double coordinate(String s, double limit) {
            double v;
            try {
                v = Double.parseDouble(s == null ? "" : s.trim());
            } catch (NumberFormatException e) {
                throw owmError("wrong latitude");
            }
            if (Double.isNaN(v) || Math.abs(v) > limit) {
                throw owmError("wrong latitude");
            }
            return v;
        }

        /** Values of one local day (offset from today). */
        class Day {
            final long d;
            final double tmean;
            final int humidity;
            final double pressure;
            final double speed;
            final double deg;
            final int clouds;
            final long noon;
            final long sunrise;
            final long sunset;

            Day(int offset) {
                // Every value is computed from the date and the coordinates, so the same place and
                // day always give the same numbers, unlike OpenWeatherMap's measured and forecast
                // data.
                LocalDate date = today.plusDays(offset);
                d = date.toEpochDay();
                int doy = date.getDayOfYear();
                double s = Math.cos(TWO_PI * (doy - 196) / 365.25);
                tmean = 30 - 0.5 * Math.abs(lat) + 0.2 * lat * s + 3 * Math.sin(0.9 * d + 0.05 * lat + 0.1 * lon);
                humidity = (int) Math.round(65 + 25 * Math.sin(0.7 * d + 0.1 * lat));
                pressure = Math.round((1013 + 12 * Math.sin(0.5 * d + 0.05 * lon)) * 10) / 10.0;
                speed = 1 + 6 * Math.abs(Math.sin(1.3 * d + 0.1 * lat + 0.1 * lon));
                deg = ((37.0 * d + 3 * Math.abs(lat) + 2 * Math.abs(lon)) % 360 + 360) % 360;
                clouds = (int) Math.round(50 + 50 * Math.sin(0.6 * d + 0.02 * lat + 0.03 * lon));
                double decl = Math.toRadians(-23.44 * Math.cos(TWO_PI * (doy + 10) / 365));
                double phi = Math.toRadians(Math.max(-89.9, Math.min(89.9, lat)));
                double x = Math.max(-1, Math.min(1, -Math.tan(phi) * Math.tan(decl)));
                double hours = Math.toDegrees(Math.acos(x)) / 15;
                noon = Math.round(d * 86400 + (12 - lon / 15) * 3600);
                sunrise = Math.round(noon - hours * 3600);
                sunset = Math.round(noon + hours * 3600);
            }

            /** OpenWeatherMap condition id. */
            int id() {
                // Only six condition ids can occur here, out of the many that OpenWeatherMap
                // defines.
                return clouds < 20 ? 800 : clouds < 45 ? 801 : clouds < 70 ? 802
                        : clouds < 88 || humidity < 75 ? 804 : tmean <= 1 ? 600 : 500;
            }

            Map<String, Object> condition(boolean daytime) {
                String[] c = CONDITIONS.get(id());
                return obj("id", integer(id()), "main", c[0], "description", c[1], "icon", c[2] + (daytime ? "d" : "n"));
            }
        }

        Raw temp(double c) {
            return num(imperial ? c * 9 / 5 + 32 : c);
        }

        Raw speed(double ms) {
            return num(imperial ? ms * 2.23694 : ms);
        }

        static Raw num(double v) {
            return new Raw(BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        }

        Map<String, Object> coord() {
            return obj("lat", new Raw(BigDecimal.valueOf(lat).toPlainString()),
                    "lon", new Raw(BigDecimal.valueOf(lon).toPlainString()));
        }

        String name() {
            // The place name is the coordinates formatted to two decimals, where OpenWeatherMap
            // gives the name of a city.
            return String.format(Locale.ROOT, "%.2f, %.2f", lat, lon);
        }

        static Map<String, Object> current(Map<String, String> q) {
            Weather w = new Weather(q);
            Day day = w.new Day(0);
            long now = Instant.now().getEpochSecond();
            double h = ((now % 86400) / 3600.0 + w.lon / 15) % 24;
            if (h < 0) {
                h += 24;
            }
            double temp = day.tmean + 5 * Math.sin(TWO_PI * (h - 9) / 24);
            Map<String, Object> condition = day.condition(now >= day.sunrise && now < day.sunset);
            // Country is always ZZ here, and the base, visibility, dt, timezone, id and cod fields
            // of OpenWeatherMap's current-weather response are not written.
            Map<String, Object> out = obj(
                    "coord", w.coord(),
                    "sys", obj("country", "ZZ", "sunrise", integer(day.sunrise), "sunset", integer(day.sunset)),
                    "name", w.name(),
                    "weather", List.of(condition),
                    "main", obj("temp", w.temp(temp), "temp_min", w.temp(day.tmean - 5),
                            "temp_max", w.temp(day.tmean + 5), "pressure", num(day.pressure),
                            "humidity", integer(day.humidity), "sea_level", num(day.pressure),
                            "grnd_level", num(day.pressure - 5)),
                    "wind", obj("speed", w.speed(day.speed), "deg", num(day.deg), "gust", w.speed(1.5 * day.speed)),
                    "clouds", obj("all", integer(day.clouds)));
            if (day.id() == 500) {
                out.put("rain", obj("1h", num(0.5 + day.clouds / 100.0)));
            } else if (day.id() == 600) {
                out.put("snow", obj("3h", num(1 + day.clouds / 100.0)));
            }
            return out;
        }

        static Map<String, Object> forecast(Map<String, String> q) {
            Weather w = new Weather(q);
            int cnt = 7;
            if (q.get("cnt") != null) {
                try {
                    cnt = Math.max(1, Math.min(16, Integer.parseInt(q.get("cnt").trim())));
                } catch (NumberFormatException e) {
                    throw owmError("cnt is not a number");
                }
            }
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < cnt; i++) {
                Day day = w.new Day(i);
                list.add(obj("dt", integer(day.noon),
                        "temp", obj("day", w.temp(day.tmean + 4), "min", w.temp(day.tmean - 5),
                                "max", w.temp(day.tmean + 5), "night", w.temp(day.tmean - 4),
                                "eve", w.temp(day.tmean + 1), "morn", w.temp(day.tmean - 2)),
                        "pressure", num(day.pressure), "humidity", integer(day.humidity),
                        "weather", List.of(day.condition(true)),
                        "speed", w.speed(day.speed), "deg", num(day.deg), "clouds", integer(day.clouds)));
            }
            // The city block always has population 0 and country ZZ, not the values of a looked-up
            // city.
            return obj("city", obj("name", w.name(), "coord", w.coord(), "country", "ZZ", "population", integer(0)),
                    "cnt", integer(cnt), "list", list);
        }
    }

    // ------------------------------------------------------------------ HTTP helpers

    static List<String> pathSegments(String rawPath) {
        List<String> out = new ArrayList<>();
        String p = rawPath == null ? "" : rawPath;
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.isEmpty()) {
            return out;
        }
        for (String s : p.split("/", -1)) {
            try {
                out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                out.add(s);
            }
        }
        return out;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.putIfAbsent(decode(k), decode(v));
        }
        return out;
    }

    /** URL-decodes as UTF-8; text that is not valid percent-encoding is taken as it is. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Map<String, Object> readObject(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "bad JSON: " + e.getMessage());
        }
        if (!(parsed instanceof Map)) {
            throw new HttpError(400, "bad JSON: expected an object");
        }
        return asMap(parsed);
    }

    static int text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, TEXT, body.getBytes(StandardCharsets.UTF_8));
        return 200;
    }

    static int json(HttpExchange ex, Object value) throws IOException {
        boolean bare = value instanceof Raw;
        send(ex, 200, bare ? TEXT : JSON, Json.write(value).getBytes(StandardCharsets.UTF_8));
        return 200;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static Raw integer(long v) {
        return new Raw(Long.toString(v));
    }

    static String text(Object v) {
        return v instanceof String ? (String) v : Json.write(v);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // ------------------------------------------------------------------ JSON

    /** A JSON number kept as its text (written verbatim). */
    record Raw(String text) {
        @Override
        public String toString() {
            return text;
        }
    }

    /** Minimal JSON: objects → LinkedHashMap, arrays → ArrayList, numbers → Raw, strings, booleans, null. */
    static final class Json {
        private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) {
                throw p.error("trailing characters");
            }
            return v;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at offset " + i);
        }

        private void ws() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
        }

        private boolean next(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private Object value() {
            ws();
            if (next('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (next('}')) {
                    return m;
                }
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') {
                        throw error("expected a key");
                    }
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (next(','));
                expect('}');
                return m;
            }
            if (next('[')) {
                List<Object> l = new ArrayList<>();
                if (next(']')) {
                    return l;
                }
                do {
                    l.add(value());
                } while (next(','));
                expect(']');
                return l;
            }
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            if (i < s.length() && s.charAt(i) == '"') {
                return string();
            }
            Matcher m = NUMBER.matcher(s).region(i, s.length());
            if (!m.lookingAt()) {
                throw error(i < s.length() ? "unexpected character" : "unexpected end");
            }
            i = m.end();
            return new Raw(m.group());
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                } else if (c < 0x20) {
                    throw error("control character in string");
                } else if (c != '\\') {
                    b.append(c);
                } else if (i < s.length() && "\"\\/bfnrt".indexOf(s.charAt(i)) >= 0) {
                    b.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(s.charAt(i++))));
                } else if (i < s.length() && s.charAt(i) == 'u' && i + 5 <= s.length()
                        && s.substring(i + 1, i + 5).matches("[0-9A-Fa-f]{4}")) {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 5;
                } else {
                    throw error("bad escape");
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof String) {
                quote(b, (String) v);
            } else if (v instanceof Map) {
                String sep = "{";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    quote(b, (String) e.getKey());
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append(sep.equals("{") ? "{}" : "}");
            } else if (v instanceof List) {
                String sep = "[";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(b, o);
                    sep = ",";
                }
                b.append(sep.equals("[") ? "[]" : "]");
            } else {
                b.append(v);
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
