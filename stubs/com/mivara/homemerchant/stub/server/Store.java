// Stand-in for the app's API server (which cannot be had here): its data. In-memory collections of JSON objects
// loaded from seed.json (first from the class path, next to this class; else from the file
// stubs/com/mivara/homemerchant/stub/server/seed.json under the working directory; the system property
// homemerchant.stub.seed may name another file), the SMS codes handed out, and the uploaded files.
package com.mivara.homemerchant.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mivara.homemerchant.stub.server.ApiServer.ApiError;
import com.mivara.homemerchant.stub.server.ApiServer.Req;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

class Store {

    static final String SEED_RESOURCE = "/com/mivara/homemerchant/stub/server/seed.json";
    static final String SEED_FILE = "stubs/com/mivara/homemerchant/stub/server/seed.json";

    final JsonObject data;
    private final Map<String, String[]> codes = new HashMap<>();   // mobile -> {code, purpose}
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    private Store(JsonObject data) {
        this.data = data;
    }

    static Store load() throws IOException {
        String file = System.getProperty("homemerchant.stub.seed");
        InputStream in = file == null ? Store.class.getResourceAsStream(SEED_RESOURCE) : null;
        if (in == null) in = Files.newInputStream(Path.of(file != null ? file : SEED_FILE));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(new JsonParser().parse(reader).getAsJsonObject());
        }
    }

    /** The collection name (created empty when the seed has none), as its objects. */
    List<JsonObject> list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) result.add(e.getAsJsonObject());
        return result;
    }

    List<JsonObject> find(String name, Predicate<JsonObject> test) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject o : list(name)) if (test.test(o)) result.add(o);
        return result;
    }

    JsonObject first(String name, Predicate<JsonObject> test) {
        for (JsonObject o : list(name)) if (test.test(o)) return o;
        return null;
    }

    JsonObject byId(String name, String id) {
        return first(name, o -> s(o, "id").equals(id));
    }

    JsonObject need(String name, String id, String message) throws ApiError {
        JsonObject o = id == null ? null : byId(name, id);
        if (o == null) throw new ApiError(404, message);
        return o;
    }

    /** Adds object to the collection, giving it a new id (and create_time) unless it has them. */
    JsonObject add(String name, JsonObject object) {
        if (!object.has("id")) object.addProperty("id", newId(name));
        if (!object.has("create_time")) object.addProperty("create_time", now());
        list(name);
        data.getAsJsonArray(name).add(object);
        return object;
    }

    void remove(String name, JsonObject object) {
        data.getAsJsonArray(name).remove(object);
    }

    /** A fresh id above every id the collection holds. */
    String newId(String name) {
        for (JsonObject o : list(name)) {
            try {
                nextId = Math.max(nextId, Long.parseLong(s(o, "id")) + 1);
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(nextId++);
    }

    // ---- accounts

    JsonObject account(String uid, String roleid) throws ApiError {
        JsonObject a = first("accounts", o -> s(o, "uid").equals(uid) && (roleid == null || roleid.isEmpty() || s(o, "roleid").equals(roleid)));
        if (a == null) throw new ApiError(404, "用户不存在");
        return a;
    }

    JsonObject accountOrNull(String uid, String roleid) {
        return first("accounts", o -> s(o, "uid").equals(uid) && (roleid == null || roleid.isEmpty() || s(o, "roleid").equals(roleid)));
    }

    /** The account named by the request's uid / roleid fields (the names differ per endpoint). */
    JsonObject account(Req req, String uidField, String roleField) throws ApiError {
        return account(req.need(uidField, "缺少用户参数"), req.get(roleField));
    }

    JsonObject accountByMobile(String mobile) {
        return first("accounts", o -> s(o, "mobile").equals(mobile));
    }

    // ---- SMS codes

    /** Makes a random 6-digit code for mobile, remembers it for purpose, and writes it to the log. */
    void makeCode(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new String[]{code, purpose});
        System.out.println("[api] SMS code for " + mobile + " (" + purpose + "): " + code);
    }

    /** Checks the code last sent to mobile for purpose, and uses it up. */
    void useCode(String mobile, String code, String purpose) throws ApiError {
        String[] sent = codes.get(mobile);
        if (sent == null || !sent[1].equals(purpose)) throw new ApiError(400, "请先获取验证码");
        if (!sent[0].equals(code)) throw new ApiError(400, "验证码错误");
        codes.remove(mobile);
    }

    // ---- uploads

    String saveUpload(byte[] bytes, String fileName) {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = newId("uploads") + ext;
        uploads.put(name, bytes);
        list("uploads");
        JsonObject record = new JsonObject();
        record.addProperty("id", name.substring(0, name.indexOf('.')));
        record.addProperty("name", name);
        data.getAsJsonArray("uploads").add(record);
        return name;
    }

    byte[] upload(String name) {
        return uploads.get(name);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp3") || n.endsWith(".amr")) return "audio/" + n.substring(n.lastIndexOf('.') + 1);
        return "image/jpeg";
    }

    // ---- helpers

    static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** A string field, "" when absent or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        return num(s(o, key));
    }

    /** The number in text (other characters dropped), 0 when there is none. */
    static double num(String text) {
        try {
            return Double.parseDouble(text == null ? "" : text.replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    /** {"total_nums":N,"data":[...one page...]} for the request's page / rpp. */
    static JsonObject page(List<JsonObject> items, Req req, int defaultRpp) {
        int rpp = req.rpp(defaultRpp);
        int from = Math.min(items.size(), (req.page() - 1) * rpp);
        JsonObject result = new JsonObject();
        result.addProperty("total_nums", items.size());
        result.add("data", array(items.subList(from, Math.min(items.size(), from + rpp))));
        return result;
    }

    /** {"total_nums":N,"data":[...all...]}. */
    static JsonObject all(List<JsonObject> items) {
        JsonObject result = new JsonObject();
        result.addProperty("total_nums", items.size());
        result.add("data", array(items));
        return result;
    }
}
