/*
 * Stand-in for the app's backend (the server at R.string.server_url, which can't be had) and for the
 * AMap web service (reverse geocode and weather). A JDK HttpServer on 127.0.0.1: it decrypts the
 * APIDATA form that InterceptorUtil.tokenInterceptor sends (same cipher as FH_CipherUtilWithPHP),
 * keeps users and suggestions in memory, reads the rest from data.json and serves files/.
 * Start from the repo root (or give -Dstubserver.dir=DIR):
 *   java -cp <classes>:<gson.jar> server.StubServer [port]   (default 8866)
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.green.mainlibrary.aes.FH_CipherUtilWithPHP;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    static final int SUCCESS = 200, BAD_TOKEN = 401, FAILED = 400;
    private static final Pattern LINK = Pattern.compile("https?://[A-Za-z0-9._~:/?#@!$&'*+,;=%-]+");

    private final File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, JsonObject> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> usersByMobile = new ConcurrentHashMap<>();
    private final JsonArray suggestions = new JsonArray();
    private final AtomicInteger ids = new AtomicInteger(10000);

    private StubServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        System.out.println("StubServer at " + server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(new File(dir, "files"), path.substring(7));
                if (!file.isFile() || !file.getParentFile().getName().equals("files")) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String name = file.getName();
                    String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                            : name.endsWith(".html") ? "text/html;charset=utf-8"
                            : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
                    send(ex, 200, type, Files.readAllBytes(file.toPath()));
                }
            } else if (path.startsWith("/v3/")) {
                json(ex, amap(path, form(String.valueOf(ex.getRequestURI().getRawQuery()))));
            } else if (path.startsWith("/api/")) {
                String apiData = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("APIDATA");
                JsonObject params;
                try {
                    params = decrypt(apiData);
                } catch (Exception e) {
                    json(ex, entity(FAILED, "APIDATA 无法解密", null));
                    return;
                }
                json(ex, api(path.substring(5), params));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(String call, JsonObject p) {
        String token = str(p, "token");
        JsonObject user = token.isEmpty() ? null : usersByToken.get(token);
        switch (call) {
            case "user/appStart":
                // 已知 token 返回原用户，否则新建游客
                return ok(user != null ? user : newUser(0, ""));
            case "user/login": {
                String mobile = str(p, "mobile");
                if (!mobile.matches("1\\d{10}")) return entity(FAILED, "手机号格式不正确", null);
                JsonObject u = usersByMobile.computeIfAbsent(mobile, m -> newUser(1, m));
                usersByToken.remove(str(u, "token"));
                u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                usersByToken.put(str(u, "token"), u);
                return ok(u);
            }
            case "user/getUserInfo":
                return user == null ? invalidToken() : ok(user);
            case "user/quitLogin":
                if (user == null) return invalidToken();
                usersByToken.remove(token);
                return ok(newUser(0, ""));
            case "user/cancelAccount":
                if (user == null) return invalidToken();
                usersByToken.remove(token);
                usersByMobile.remove(str(user, "mobile"));
                return ok(newUser(0, ""));
            case "suggest/add": {
                if (user == null) return invalidToken();
                if (str(p, "message").isEmpty()) return entity(FAILED, "内容不能为空", null);
                JsonObject s = new JsonObject();
                s.addProperty("id", ids.incrementAndGet());
                s.addProperty("message", str(p, "message"));
                s.addProperty("mobile", str(p, "mobile"));
                synchronized (suggestions) {
                    suggestions.add(s);
                }
                return ok(s);
            }
            case "config/packageUpdate": {
                JsonObject update = data.getAsJsonObject("update").deepCopy();
                String apk = update.remove("apk").getAsString();
                update.addProperty("appUrl", "{base}files/" + apk);
                update.addProperty("md5", md5(new File(new File(dir, "files"), apk)));
                return ok(update);
            }
            case "config/serverQQ": {
                JsonObject qq = new JsonObject();
                qq.add("qq", data.get("serviceQQ"));
                JsonArray list = new JsonArray();
                list.add(qq);
                return ok(list);
            }
            case "config/share":
                return ok(data.get("share"));
            case "advert/list":
                return ok(data.get("adverts"));
            case "template/typeList":
                return ok(data.get("templateTypes"));
            case "template/hotList":
                return ok(templates(-1, p));
            case "template/list":
                return ok(templates(p.has("typeId") ? p.get("typeId").getAsInt() : 0, p));
            case "video/resolveShareLink": {
                Matcher m = LINK.matcher(str(p, "text"));
                if (!m.find()) return entity(FAILED, "未找到分享链接", null);
                JsonElement file = data.getAsJsonObject("shareLinks").get(m.group());
                if (file == null) return entity(FAILED, "无法解析该链接", null);
                return ok(new JsonPrimitive("{base}files/" + file.getAsString()));
            }
            default:
                return entity(FAILED, "未知接口 " + call, null);
        }
    }

    private static JsonObject invalidToken() {
        return entity(BAD_TOKEN, "token 无效，请重新登录", null);
    }

    /** typeId -1 或热门标签的分类取热门模版，其余按分类；pageIndex 从 0 开始 */
    private JsonObject templates(int typeId, JsonObject p) {
        boolean hot = typeId == -1;
        for (JsonElement t : data.getAsJsonArray("templateTypes")) {
            JsonObject type = t.getAsJsonObject();
            if (type.get("id").getAsInt() == typeId && type.get("hotLabel").getAsBoolean()) hot = true;
        }
        int size = p.has("pageSize") ? p.get("pageSize").getAsInt() : 20;
        int from = (p.has("pageIndex") ? p.get("pageIndex").getAsInt() : 0) * size;
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement t : data.getAsJsonArray("templates")) {
            JsonObject tpl = t.getAsJsonObject();
            if (hot ? tpl.get("hot").getAsBoolean() : tpl.get("typeId").getAsInt() == typeId) {
                if (index >= from && list.size() < size) list.add(tpl);
                index++;
            }
        }
        JsonObject page = new JsonObject();
        page.add("data", list);
        return page;
    }

    private JsonObject newUser(int userType, String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("id", ids.incrementAndGet());
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("nickname", "");
        u.addProperty("mobile", mobile);
        u.addProperty("avatar", "");
        u.addProperty("userType", userType);
        u.addProperty("vip", 0);
        u.addProperty("vipExpireDate", "");
        u.add("videoFreeSaveTimes", data.getAsJsonObject("settings").get("videoFreeSaveTimes"));
        usersByToken.put(str(u, "token"), u);
        return u;
    }

    /** AMap's web service: regeo answers the place nearest to "location" (lng,lat), weatherInfo the lives of "city" (adcode). */
    private JsonObject amap(String path, Map<String, String> query) {
        // No key parameter is checked and no infocode is returned, whereas the AMap web service
        // needs a key and answers with an infocode beside status and info.
        JsonObject r = new JsonObject();
        r.addProperty("status", "1");
        r.addProperty("info", "OK");
        JsonArray places = data.getAsJsonArray("amap");
        if (path.startsWith("/v3/geocode/regeo")) {
            String[] lngLat = query.getOrDefault("location", "").split(",");
            if (lngLat.length != 2) {
                r.addProperty("status", "0");
                r.addProperty("info", "INVALID_PARAMS");
                return r;
            }
            double lng = Double.parseDouble(lngLat[0]), lat = Double.parseDouble(lngLat[1]);
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement e : places) {
                String[] c = str(e.getAsJsonObject(), "center").split(",");
                // The answer is the entry with the smallest squared difference in degrees, so
                // coordinates far from every entry still get that entry's address, whereas AMap
                // gives the address at the point itself.
                double d = Math.pow(Double.parseDouble(c[0]) - lng, 2) + Math.pow(Double.parseDouble(c[1]) - lat, 2);
                if (d < best) {
                    best = d;
                    nearest = e.getAsJsonObject();
                }
            }
            r.add("regeocode", nearest.get("regeocode"));
        } else if (path.startsWith("/v3/weather/weatherInfo")) {
            // Only live weather is built, matched by adcode; the AMap service answers
            // extensions=all with forecasts, which this code never returns.
            JsonArray lives = new JsonArray();
            for (JsonElement e : places) {
                for (JsonElement live : e.getAsJsonObject().getAsJsonArray("lives")) {
                    if (str(live.getAsJsonObject(), "adcode").equals(query.get("city"))) lives.add(live);
                }
            }
            r.addProperty("count", String.valueOf(lives.size()));
            r.add("lives", lives);
        } else {
            r.addProperty("status", "0");
            r.addProperty("info", "UNKNOWN_API");
        }
        return r;
    }

    static JsonObject decrypt(String apiData) throws Exception {
        byte[] raw = Base64.getDecoder().decode(apiData);
        Cipher cipher = Cipher.getInstance(FH_CipherUtilWithPHP.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(FH_CipherUtilWithPHP.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(raw, 0, 16));
        return JsonParser.parseString(new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String md5(File file) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        return entity(SUCCESS, "success", data);
    }

    private static JsonObject entity(int status, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        r.add("data", data);
        return r;
    }

    private void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json;charset=utf-8",
                new Gson().toJson(body).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
