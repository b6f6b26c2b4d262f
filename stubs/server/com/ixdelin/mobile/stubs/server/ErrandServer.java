/*
 * Answers HTTP on the loopback address through one catch-all handler. handleExchange trims slashes
 * from the path, route dispatches on "METHOD path" first by exact key and then by regex, and the
 * result is written as JSON. ApiError and parse failures become error bodies. Orders live in one
 * list guarded by synchronized(orders), and each order handed out is a deep copy, so callers never
 * change the store. Quotes reread setting.json on each call and add up banded fees through band
 * and steps. Uploads are kept in a concurrent in-memory map and served back under files/.
 */
package com.ixdelin.mobile.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the errand module's backend, which can't be had; serves the RxApi endpoints plus
 * what the common module needs (member addresses, place search, reverse geocoding, file upload).
 *
 * <p>Data comes from JSON files in a data directory: setting.json is read on every request,
 * addresses.json and places.json once at start, and orders.json seeds an in-memory order store.
 * Amounts are cents, distances km, weights kg, times epoch milliseconds; special hours are
 * seconds since midnight in the JVM's default time zone. Errors answer a 4xx status with
 * {"errorCode": int, "errorMessage": String}.
 */
public class ErrandServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter BILL_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final long MINUTE = 60_000L;

    private final Path dataDir;
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, Upload> files = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong();
    private JsonArray addresses = new JsonArray();
    private JsonArray places = new JsonArray();
    private HttpServer server;
    private ExecutorService executor;

    /** An uploaded file as it is served back under files/. */
    private static class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An error answered as a JSON error body with the given HTTP status. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public ErrandServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Loads addresses, places and seed orders, then listens on 127.0.0.1 (port 0 = any free). */
    public ErrandServer start(int port) throws IOException {
        addresses = readArray("addresses.json");
        places = readArray("places.json");
        JsonArray seed = readArray("orders.json");
        synchronized (orders) {
            orders.clear();
            for (JsonElement element : seed) {
                orders.add(element.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "errand-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleExchange(exchange);
            }
        });
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Answers one request: the route's JSON, or a JSON error body. */
    private void handleExchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Object result = route(ex.getRequestMethod() + " " + path, query(ex), ex);
            if (result != null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            sendError(ex, e.status, e.code, e.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            sendError(ex, 400, 400, "请求参数错误: " + e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 500, 500, "服务器错误: " + e);
        } finally {
            ex.close();
        }
    }

    /** Dispatches "METHOD path"; returns the JSON answer, or null when the answer was already sent. */
    private Object route(String key, Map<String, String> q, HttpExchange ex) throws IOException {
        Matcher m;
        switch (key) {
            case "GET errand/setting": return setting();
            case "POST errand/order/send/calcFee/client": return quoteSend(body(ex));
            case "POST errand/order/buy/calcFee/client": return quoteBuy(body(ex));
            case "POST errand/order/send/client": return createOrder(body(ex), 1);
            case "POST errand/order/buy/client": return createOrder(body(ex), 2);
            case "GET errand/order/client": return listOrders(q);
            case "GET member/address/client": return page(addresses);
            case "GET place/search/client": return searchPlaces(q.getOrDefault("keyword", ""));
            case "GET geo/reverse/client": return reverseGeo(q);
            case "POST file/upload/client": return upload(ex, q.get("name"));
            default: break;
        }
        if ((m = match("GET errand/order/(?:(send|buy)/)?([^/]+)/client", key)) != null) {
            int type = m.group(1) == null ? 0 : m.group(1).equals("send") ? 1 : 2;
            JsonObject o = find(m.group(2));
            if (o == null || (type != 0 && getLong(o, "type") != type)) {
                throw notFound(m.group(2));
            }
            return o;
        }
        if ((m = match("PUT errand/order/cancel/([^/]+)/client", key)) != null) {
            return cancel(m.group(1));
        }
        if ((m = match("DELETE errand/order/([^/]+)/client", key)) != null) {
            return delete(m.group(1));
        }
        if ((m = match("GET files/([^/]+)", key)) != null) {
            Upload upload = files.get(m.group(1));
            if (upload == null) {
                throw new ApiError(404, 404, "文件不存在");
            }
            send(ex, 200, upload.contentType, upload.bytes);
            return null;
        }
        throw new ApiError(404, 404, "没有这个接口: " + key);
    }

    private static Matcher match(String regex, String key) {
        Matcher m = Pattern.compile(regex).matcher(key);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int i = part.indexOf('=');
                String k = i < 0 ? part : part.substring(0, i);
                String v = i < 0 ? "" : part.substring(i + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) {
            throw new ApiError(400, 400, "请求体为空");
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    private static void sendError(HttpExchange ex, int status, int code, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("errorCode", code);
        e.addProperty("errorMessage", message);
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray readArray(String name) throws IOException {
        Path p = dataDir.resolve(name);
        return Files.exists(p) ? JsonParser.parseString(Files.readString(p)).getAsJsonArray() : new JsonArray();
    }

    private JsonObject setting() throws IOException {
        Path p = dataDir.resolve("setting.json");
        if (!Files.exists(p)) {
            throw new ApiError(404, 204, "跑腿设置不存在");
        }
        return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
    }

    /** The object under key k, or an empty object when there is none. */
    private static JsonObject getObject(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The number under key k, 0 when missing or null. */
    private static double getDouble(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /** The number under key k rounded to a whole number, 0 when missing or null. */
    private static long getLong(JsonObject o, String k) {
        return Math.round(getDouble(o, k));
    }

    /** The flag under key k, false when missing or null. */
    private static boolean getBoolean(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The text under key k, "" when missing or null. */
    private static String getString(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject page(JsonArray results) {
        JsonObject r = new JsonObject();
        r.add("results", results);
        r.addProperty("count", results.size());
        return r;
    }

    /** Great-circle distance in km between two lat/lng points, rounded to 2 decimals. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(a))) * 100) / 100.0;
    }

    /** Distance from the "from" point to the receiver, both named by field prefix; 400 without coordinates. */
    private static double distance(JsonObject req, String from, String what) {
        double lat = getDouble(req, from + "Latitude");
        double lng = getDouble(req, from + "Longitude");
        double rLat = getDouble(req, "receiverLatitude");
        double rLng = getDouble(req, "receiverLongitude");
        if (lat == 0 && lng == 0 || rLat == 0 && rLng == 0) {
            throw new ApiError(400, 400, "缺少" + (rLat == 0 && rLng == 0 ? "收货" : what) + "地址坐标");
        }
        return distanceKm(lat, lng, rLat, rLng);
    }

    /** Steps of size step needed to cover amount (0 for a zero step or nothing to cover). */
    private static long steps(double amount, long step) {
        return step <= 0 || amount <= 0 ? 0 : (long) Math.ceil(amount / step - 1e-9);
    }

    /**
     * Banded fee for value v using rule fields base{Unit}, base{Unit}Fee, add{Unit}, add{Unit}Fee,
     * moreThan{Unit}, moreThanAdd{Unit}, moreThanAdd{Unit}Fee (Unit is "Mileage" or "Weight").
     */
    private static long band(double v, JsonObject r, String unit) {
        long base = getLong(r, "base" + unit);
        long fee = getLong(r, "base" + unit + "Fee");
        long moreThan = getLong(r, "moreThan" + unit);
        double upper = moreThan > 0 ? Math.max(moreThan, base) : Double.MAX_VALUE;
        fee += steps(Math.min(v, upper) - base, getLong(r, "add" + unit)) * getLong(r, "add" + unit + "Fee");
        fee += steps(v - upper, getLong(r, "moreThanAdd" + unit)) * getLong(r, "moreThanAdd" + unit + "Fee");
        return fee;
    }

    /** Fee of the first special period holding the time of day of epochMillis (inclusive, may wrap midnight). */
    private static long specialHoursFee(JsonObject rule, long epochMillis) {
        long sec = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay();
        JsonElement list = rule.get("specialHoursList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                long start = getLong(p, "start");
                long end = getLong(p, "end");
                boolean in = start <= end ? sec >= start && sec <= end : sec >= start || sec <= end;
                if (in) {
                    return getLong(p, "specialHoursFee");
                }
            }
        }
        return 0;
    }

    /** The send quote: base, mileage, weight and special-hours fees from chargingRule4Send, plus the tip. */
    private JsonObject quoteSend(JsonObject req) throws IOException {
        JsonObject set = setting();
        JsonObject rules = getObject(set, "chargingRule4Send");
        JsonObject arrival = getObject(set, "arrivalTime4Send");
        JsonObject base = getObject(rules, "errandFeeRule");
        JsonObject mileage = getObject(rules, "mileageFeeRule");
        JsonObject weight = getObject(rules, "weightFeeRule");
        JsonObject special = getObject(rules, "specialHoursFeeRule");
        double dist = distance(req, "sendPickUp", "取件");
        long pickUp = getLong(req, "sendPickUpTime") > 0 ? getLong(req, "sendPickUpTime") : System.currentTimeMillis();
        long baseFee = getBoolean(base, "errandFeeSwitch") ? getLong(base, "errandFee") : 0;
        long mileageFee = getBoolean(mileage, "mileageFeeSwitch") ? band(dist, mileage, "Mileage") : 0;
        long weightFee = getBoolean(weight, "weightFeeSwitch") ? band(getDouble(req, "sendGoodsMaxWeight"), weight, "Weight") : 0;
        long specialFee = getBoolean(special, "specialHoursFeeSwitch") ? specialHoursFee(special, pickUp) : 0;
        long minutes = getLong(arrival, "baseMileageMin")
                + steps(dist - getLong(arrival, "baseMileage"), getLong(arrival, "addMileage")) * getLong(arrival, "addMileageMin");
        long errandTotal = baseFee + mileageFee + weightFee + specialFee;
        long tip = getLong(req, "tip");
        JsonObject r = new JsonObject();
        r.addProperty("errandTotalFee", errandTotal);
        r.addProperty("errandBaseFee", baseFee);
        r.addProperty("errandMileageFee", mileageFee);
        r.addProperty("errandWeightFee", weightFee);
        r.addProperty("errandSpecialHoursFee", specialFee);
        r.addProperty("totalFee", errandTotal + tip);
        r.addProperty("estimatedArrivalTime", pickUp + minutes * MINUTE);
        r.addProperty("distance", dist);
        r.addProperty("tip", tip);
        return r;
    }

    /** The buy quote: the errandFeeRule4Buy mileage band (nearby buying counts its maximum distance), plus the tip. */
    private JsonObject quoteBuy(JsonObject req) throws IOException {
        JsonObject set = setting();
        double dist;
        if (getLong(req, "buyAddressType") == 1 && getDouble(req, "buyLatitude") == 0 && getDouble(req, "buyLongitude") == 0) {
            String max = getString(getObject(set, "buyAddress4Buy"), "nearbyBuyMaxMileage").trim();
            dist = max.isEmpty() ? 0 : Double.parseDouble(max);
        } else {
            dist = distance(req, "buy", "购买");
        }
        long errandTotal = band(dist, getObject(set, "errandFeeRule4Buy"), "Mileage");
        long tip = getLong(req, "tip");
        long earliest = System.currentTimeMillis() + getLong(set, "arrivalTime4Buy") * MINUTE;
        JsonObject r = new JsonObject();
        r.addProperty("errandTotalFee", errandTotal);
        r.addProperty("totalFee", errandTotal + tip);
        r.addProperty("estimatedArrivalTime", Math.max(getLong(req, "deliveryTime"), earliest));
        r.addProperty("distance", dist);
        r.addProperty("tip", tip);
        return r;
    }

    /** Stores a new order built from the request, which carries the quoted fees, in status 1 (to pay). */
    private JsonObject createOrder(JsonObject req, int type) {
        if (getString(req, "receiverAddress").isBlank()) {
            throw new ApiError(400, 400, "请选择收货地址");
        }
        JsonObject o = req.deepCopy();
        long now = System.currentTimeMillis();
        String time = BILL_TIME.format(Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()));
        o.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        o.addProperty("billNum", String.format("E%s%03d", time, counter.incrementAndGet()));
        o.addProperty("createdAt", now);
        o.addProperty("type", type);
        o.addProperty("status", 1);
        o.addProperty("nonPaymentLastTime", now + 15 * MINUTE);
        synchronized (orders) {
            orders.add(o);
            return o.deepCopy();
        }
    }

    /** One page of orders, newest createdAt first, optionally only those of the "where" filter's status. */
    private JsonObject listOrders(Map<String, String> q) {
        int skip = Math.max(0, Integer.parseInt(q.getOrDefault("skip", "0")));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        String where = q.getOrDefault("where", "").trim();
        JsonObject filter = where.isEmpty() ? new JsonObject() : JsonParser.parseString(where).getAsJsonObject();
        List<JsonObject> hits = new ArrayList<>();
        synchronized (orders) {
            for (JsonObject o : orders) {
                if (!filter.has("status") || getLong(o, "status") == getLong(filter, "status")) {
                    hits.add(o.deepCopy());
                }
            }
        }
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject first, JsonObject second) {
                return Double.compare(getDouble(second, "createdAt"), getDouble(first, "createdAt"));
            }
        });
        JsonArray results = new JsonArray();
        for (int i = skip; i < hits.size() && results.size() < limit; i++) {
            results.add(hits.get(i));
        }
        JsonObject r = page(results);
        r.addProperty("count", hits.size());
        return r;
    }

    private JsonObject find(String billNum) {
        synchronized (orders) {
            for (JsonObject o : orders) {
                if (getString(o, "billNum").equals(billNum)) {
                    return o.deepCopy();
                }
            }
        }
        return null;
    }

    private static ApiError notFound(String billNum) {
        return new ApiError(404, 404, "订单不存在: " + billNum);
    }

    private JsonObject cancel(String billNum) {
        synchronized (orders) {
            for (JsonObject o : orders) {
                if (getString(o, "billNum").equals(billNum)) {
                    long status = getLong(o, "status");
                    if (status != 1 && status != 2) {
                        throw new ApiError(400, 400, "当前状态不能取消");
                    }
                    o.addProperty("status", 3);
                    return o.deepCopy();
                }
            }
        }
        throw notFound(billNum);
    }

    private JsonObject delete(String billNum) {
        synchronized (orders) {
            for (JsonObject o : orders) {
                if (getString(o, "billNum").equals(billNum)) {
                    long status = getLong(o, "status");
                    if (status != 3 && status != 6) {
                        throw new ApiError(400, 400, "只有已取消或已完成的订单可以删除");
                    }
                    orders.remove(o);
                    return new JsonObject();
                }
            }
        }
        throw notFound(billNum);
    }

    /** Places whose name or address texts hold the keyword, ignoring case. */
    private JsonObject searchPlaces(String keyword) {
        JsonArray hits = new JsonArray();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            String text = String.join("\n", getString(p, "name"), getString(p, "buildingAndStreetNum"),
                    getString(p, "detailAddress"), getString(p, "zoneAddress"));
            if (text.toLowerCase().contains(keyword.trim().toLowerCase())) {
                hits.add(p);
            }
        }
        return page(hits);
    }

    /** The known place or member address nearest to the given point. */
    private JsonObject reverseGeo(Map<String, String> q) {
        if (!q.containsKey("latitude") || !q.containsKey("longitude")) {
            throw new ApiError(400, 400, "缺少经纬度");
        }
        double lat = Double.parseDouble(q.get("latitude"));
        double lng = Double.parseDouble(q.get("longitude"));
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        JsonArray all = new JsonArray();
        all.addAll(places);
        all.addAll(addresses);
        for (JsonElement e : all) {
            JsonObject p = e.getAsJsonObject();
            double km = distanceKm(lat, lng, getDouble(p, "latitude"), getDouble(p, "longitude"));
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        if (best == null) {
            throw new ApiError(404, 404, "附近没有已知地点");
        }
        return best;
    }

    /** Keeps the uploaded bytes under a new id that ends in the extension of the given file name. */
    private JsonObject upload(HttpExchange ex, String name) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        if (bytes.length == 0) {
            throw new ApiError(400, 400, "文件为空");
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null || type.isBlank() ? "application/octet-stream" : type;
        String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext.replaceAll("[^.\\w]", "");
        files.put(id, new Upload(type, bytes));
        JsonObject r = new JsonObject();
        r.addProperty("url", "http://127.0.0.1:" + getPort() + "/files/" + id);
        return r;
    }
}
