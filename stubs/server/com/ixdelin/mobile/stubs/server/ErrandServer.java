package com.ixdelin.mobile.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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

    private record Upload(String contentType, byte[] bytes) { }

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
        synchronized (orders) {
            orders.clear();
            readArray("orders.json").forEach(e -> orders.add(e.getAsJsonObject()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "errand-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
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

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        ErrandServer s = new ErrandServer(dir).start(port);
        System.out.println("Errand stand-in server at http://127.0.0.1:" + s.getPort() + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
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
            if (o == null || (type != 0 && l(o, "type") != type)) {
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
            Upload u = files.get(m.group(1));
            if (u == null) {
                throw new ApiError(404, 404, "文件不存在");
            }
            send(ex, 200, u.contentType(), u.bytes());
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

    // ---- data helpers ----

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

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static long l(JsonObject o, String k) {
        return Math.round(d(o, k));
    }

    private static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject page(JsonArray results) {
        JsonObject r = new JsonObject();
        r.add("results", results);
        r.addProperty("count", results.size());
        return r;
    }

    // ---- fees ----

    /** Great-circle distance in km between two lat/lng points, rounded to 2 decimals. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(a))) * 100) / 100.0;
    }

    /** Distance from the "from" point to the receiver, both named by field prefix; 400 without coordinates. */
    private static double distance(JsonObject req, String from, String what) {
        double lat = d(req, from + "Latitude"), lng = d(req, from + "Longitude");
        double rLat = d(req, "receiverLatitude"), rLng = d(req, "receiverLongitude");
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
        long base = l(r, "base" + unit), fee = l(r, "base" + unit + "Fee");
        long moreThan = l(r, "moreThan" + unit);
        double upper = moreThan > 0 ? Math.max(moreThan, base) : Double.MAX_VALUE;
        fee += steps(Math.min(v, upper) - base, l(r, "add" + unit)) * l(r, "add" + unit + "Fee");
        fee += steps(v - upper, l(r, "moreThanAdd" + unit)) * l(r, "moreThanAdd" + unit + "Fee");
        return fee;
    }

    /** Fee of the first special period holding the time of day of epochMillis (inclusive, may wrap midnight). */
    private static long specialHoursFee(JsonObject rule, long epochMillis) {
        long sec = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay();
        JsonElement list = rule.get("specialHoursList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                long start = l(p, "start"), end = l(p, "end");
                boolean in = start <= end ? sec >= start && sec <= end : sec >= start || sec <= end;
                if (in) {
                    return l(p, "specialHoursFee");
                }
            }
        }
        return 0;
    }

    private JsonObject quoteSend(JsonObject req) throws IOException {
        JsonObject set = setting(), rules = obj(set, "chargingRule4Send"), arrival = obj(set, "arrivalTime4Send");
        JsonObject base = obj(rules, "errandFeeRule"), mileage = obj(rules, "mileageFeeRule");
        JsonObject weight = obj(rules, "weightFeeRule"), special = obj(rules, "specialHoursFeeRule");
        double dist = distance(req, "sendPickUp", "取件");
        long pickUp = l(req, "sendPickUpTime") > 0 ? l(req, "sendPickUpTime") : System.currentTimeMillis();
        long baseFee = b(base, "errandFeeSwitch") ? l(base, "errandFee") : 0;
        long mileageFee = b(mileage, "mileageFeeSwitch") ? band(dist, mileage, "Mileage") : 0;
        long weightFee = b(weight, "weightFeeSwitch") ? band(d(req, "sendGoodsMaxWeight"), weight, "Weight") : 0;
        long specialFee = b(special, "specialHoursFeeSwitch") ? specialHoursFee(special, pickUp) : 0;
        long minutes = l(arrival, "baseMileageMin")
                + steps(dist - l(arrival, "baseMileage"), l(arrival, "addMileage")) * l(arrival, "addMileageMin");
        long errandTotal = baseFee + mileageFee + weightFee + specialFee, tip = l(req, "tip");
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

    private JsonObject quoteBuy(JsonObject req) throws IOException {
        JsonObject set = setting();
        double dist;
        if (l(req, "buyAddressType") == 1 && d(req, "buyLatitude") == 0 && d(req, "buyLongitude") == 0) {
            String max = s(obj(set, "buyAddress4Buy"), "nearbyBuyMaxMileage").trim();
            dist = max.isEmpty() ? 0 : Double.parseDouble(max);
        } else {
            dist = distance(req, "buy", "购买");
        }
        long errandTotal = band(dist, obj(set, "errandFeeRule4Buy"), "Mileage"), tip = l(req, "tip");
        long earliest = System.currentTimeMillis() + l(set, "arrivalTime4Buy") * MINUTE;
        JsonObject r = new JsonObject();
        r.addProperty("errandTotalFee", errandTotal);
        r.addProperty("totalFee", errandTotal + tip);
        r.addProperty("estimatedArrivalTime", Math.max(l(req, "deliveryTime"), earliest));
        r.addProperty("distance", dist);
        r.addProperty("tip", tip);
        return r;
    }

    // ---- orders ----

    /** Stores a new order built from the request; fees left out of the request are filled in from a quote. */
    private JsonObject createOrder(JsonObject req, int type) throws IOException {
        if (s(req, "receiverAddress").isBlank()) {
            throw new ApiError(400, 400, "请选择收货地址");
        }
        JsonObject o = req.deepCopy();
        if (l(o, "totalFee") <= 0) {
            JsonObject quote = type == 1 ? quoteSend(req) : quoteBuy(req);
            o.addProperty("errandFee", l(quote, "errandTotalFee") + l(quote, "tip"));
            o.addProperty("totalFee", l(quote, "totalFee"));
        }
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

    private JsonObject listOrders(Map<String, String> q) {
        int skip = Math.max(0, Integer.parseInt(q.getOrDefault("skip", "0")));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        String where = q.getOrDefault("where", "").trim();
        JsonObject filter = where.isEmpty() ? new JsonObject() : JsonParser.parseString(where).getAsJsonObject();
        String order = q.getOrDefault("order", "-createdAt");
        String field = order.startsWith("-") ? order.substring(1) : order;
        Comparator<JsonObject> cmp = Comparator.comparingDouble(o -> d(o, field));
        List<JsonObject> hits = new ArrayList<>();
        synchronized (orders) {
            for (JsonObject o : orders) {
                if (!filter.has("status") || l(o, "status") == l(filter, "status")) {
                    hits.add(o.deepCopy());
                }
            }
        }
        hits.sort(order.startsWith("-") ? cmp.reversed() : cmp);
        JsonArray results = new JsonArray();
        hits.stream().skip(skip).limit(limit < 0 ? Long.MAX_VALUE : limit).forEach(results::add);
        JsonObject r = page(results);
        r.addProperty("count", hits.size());
        return r;
    }

    private JsonObject find(String billNum) {
        synchronized (orders) {
            for (JsonObject o : orders) {
                if (s(o, "billNum").equals(billNum)) {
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
                if (s(o, "billNum").equals(billNum)) {
                    long status = l(o, "status");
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
                if (s(o, "billNum").equals(billNum)) {
                    long status = l(o, "status");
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

    // ---- common module ----

    private JsonObject searchPlaces(String keyword) {
        JsonArray hits = new JsonArray();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            String text = String.join("\n", s(p, "name"), s(p, "buildingAndStreetNum"),
                    s(p, "detailAddress"), s(p, "zoneAddress"));
            if (text.toLowerCase().contains(keyword.trim().toLowerCase())) {
                hits.add(p);
            }
        }
        return page(hits);
    }

    private JsonObject reverseGeo(Map<String, String> q) {
        if (!q.containsKey("latitude") || !q.containsKey("longitude")) {
            throw new ApiError(400, 400, "缺少经纬度");
        }
        double lat = Double.parseDouble(q.get("latitude")), lng = Double.parseDouble(q.get("longitude"));
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        JsonArray all = new JsonArray();
        all.addAll(places);
        all.addAll(addresses);
        for (JsonElement e : all) {
            JsonObject p = e.getAsJsonObject();
            double km = distanceKm(lat, lng, d(p, "latitude"), d(p, "longitude"));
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

    private JsonObject upload(HttpExchange ex, String name) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        if (bytes.length == 0) {
            throw new ApiError(400, 400, "文件为空");
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null || type.isBlank() ? "application/octet-stream" : type;
        String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.'))
                : type.startsWith("image/jpeg") ? ".jpg"
                : type.startsWith("image/png") ? ".png"
                : type.startsWith("image/gif") ? ".gif"
                : type.startsWith("image/webp") ? ".webp" : "";
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext.replaceAll("[^.\\w]", "");
        files.put(id, new Upload(type, bytes));
        JsonObject r = new JsonObject();
        r.addProperty("url", "http://127.0.0.1:" + getPort() + "/files/" + id);
        return r;
    }
}
