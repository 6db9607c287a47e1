// Stand-in for the school's platform server (not available here): a small real HTTP server on
// 127.0.0.1 serving the endpoints AppService calls, in the {"code","msg","data"} envelope. State is
// in memory, loaded from a JSON seed; every answer is computed from it and from what the app sent.
// Run: PlatformServer <seed.json> [port]
package com.welnoto.gate.platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {

    private static final Gson GSON = new Gson();
    private static final List<String> DIRECTS = Arrays.asList("bypass", "entry", "duplex", "exit", "close", "timebased");
    private static final String[] PEOPLE = {"students", "teachers", "guards", "residents"};
    private static final String[] ROLES = {"student", "teacher", "guard", "visitor"};
    private static final String[] ROLE_NAMES = {"学生", "教师", "保安", "访客"};

    private final HttpServer server;
    private final JsonObject state;
    private final Map<String, byte[]> files = new HashMap<>();

    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    public PlatformServer(String seedPath, int port) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String a : new String[]{"residents", "actions", "gateOpens", "visitors", "leaves", "guards"}) {
            if (!state.has(a)) state.add(a, new JsonArray());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = new PlatformServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        s.start();
        System.out.println("platform server on " + s.base());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** the live state (seed plus what the app sent: actions, gateOpens, visitors, residents) */
    public JsonObject state() {
        return state;
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            if (path.startsWith("/upload/") && files.containsKey(path)) {
                out = files.get(path);
                type = "image/jpeg";
            } else {
                JsonObject r = new JsonObject();
                try {
                    JsonElement data = answer(path, params(ex), ex);
                    r.addProperty("code", 0);
                    r.addProperty("msg", "ok");
                    r.add("data", data);
                } catch (Fail f) {
                    r.addProperty("code", 1);
                    r.addProperty("msg", f.getMessage());
                } catch (RuntimeException e) {
                    status = e instanceof UnsupportedOperationException ? 404 : 400;
                    r.addProperty("code", status);
                    r.addProperty("msg", status == 404 ? "no such endpoint: " + path : "bad request: " + e);
                }
                out = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement answer(String path, Map<String, Object> p, HttpExchange ex) throws Fail {
        String sid = (String) (p.containsKey("sid") ? p.get("sid") : p.get("schoolcode"));
        if (sid != null && !sid.equals(state.getAsJsonObject("school").get("sid").getAsString())) {
            throw new Fail("学校不存在：" + sid);
        }
        switch (path) {
            case "/cdn/user/securityCardnum": {
                JsonObject card = find("cards", "cardnum", str(p, "cardnum"), "卡号");
                return obj("cardnum", card.get("cardnum"), "security", role(card.get("uid").getAsLong()) == 2);
            }
            case "/cdn/user/searchCardnum": {
                JsonObject card = find("cards", "cardnum", str(p, "cardnum"), "卡号");
                return obj("cardnum", card.get("cardnum"), "uid", card.get("uid"));
            }
            case "/cdn/user/get": {
                long uid = num(p, "uid");
                JsonObject u = user(uid);
                int role = role(uid);
                String group = "";
                if (u.has("classId")) group = find("classes", "id", u.get("classId").getAsString(), "班级").get("name").getAsString();
                JsonArray track = track(uid);
                String contact = u.has("contact") ? u.get("contact").getAsString() : "";
                return obj("userid", uid, "username", u.get("username"), "avatar", u.get("avatar"), "image", u.get("avatar"),
                        "role", ROLES[role], "role_name", ROLE_NAMES[role], "group", group, "contact", contact,
                        "ts", System.currentTimeMillis() / 1000, "is_resident_student", u.has("resident") && u.get("resident").getAsBoolean(),
                        "message", track.size() > 0 ? track.get(0).getAsJsonObject().get("mtext") : JsonNull.INSTANCE,
                        "info", obj("status", true, "message", group, "contact", contact, "self", ROLE_NAMES[role]));
            }
            case "/cdn/user/track":
                user(num(p, "uid"));
                return obj("list", track(num(p, "uid")));
            case "/cdn/user/leave": {
                long uid = num(p, "uid");
                user(uid);
                JsonArray list = new JsonArray();
                long now = System.currentTimeMillis() / 1000;
                int isLeaveTime = 0;
                for (JsonElement e : state.getAsJsonArray("leaves")) {
                    JsonObject l = e.getAsJsonObject();
                    if (l.get("uid").getAsLong() != uid) continue;
                    list.add(l);
                    if (l.get("status").getAsInt() == 2 && l.get("start").getAsLong() <= now && now <= l.get("stop").getAsLong()) isLeaveTime = 1;
                }
                return obj("isLeaveTime", isLeaveTime, "list", list);
            }
            case "/campusng/tunnel": {
                JsonObject t = find("tunnels", "tunnel_id", str(p, "tunnelId"), "通道");
                String userId = str(p, "user_id");
                long uid = userId != null ? Long.parseLong(userId) : find("cards", "cardnum", str(p, "cardnum"), "卡号").get("uid").getAsLong();
                JsonObject u = user(uid);
                String image = p.get("camera_image") instanceof byte[] ? store((byte[]) p.get("camera_image")) : u.get("avatar").getAsString();
                String mtext = t.get("name").getAsString() + ("exit".equals(str(p, "direct")) ? " 出校" : " 进校");
                return action(uid, image, mtext, System.currentTimeMillis() / 1000);
            }
            case "/ischoolsrv/addActionAsym": {
                long uid = num(p, "usercode");
                user(uid);
                long ts;
                try {
                    ts = new SimpleDateFormat("yyyyMMddHHmmss").parse(str(p, "pictime")).getTime() / 1000;
                } catch (Exception e) {
                    throw new Fail("pictime 格式错误");
                }
                String image = p.get("pic") instanceof byte[] ? store((byte[]) p.get("pic")) : user(uid).get("avatar").getAsString();
                return action(uid, image, str(p, "msgtxt"), ts);
            }
            case "/sgrid/cmdb/consoleGetTunnels":
                return obj("ip", ex.getRemoteAddress().getAddress().getHostAddress(), "list", state.getAsJsonArray("tunnels"));
            case "/sgrid/cmdb/openGate": {
                JsonObject t = find("tunnels", "tunnel_id", str(p, "tunnel_id"), "通道");
                if (!t.get("hasGate").getAsBoolean()) throw new Fail("通道未关联闸机：" + t.get("name").getAsString());
                if (!"entry".equals(str(p, "direct")) && !"exit".equals(str(p, "direct"))) throw new Fail("方向错误：" + str(p, "direct"));
                JsonObject open = obj("tunnel_id", t.get("tunnel_id"), "direct", str(p, "direct"), "ts", System.currentTimeMillis() / 1000);
                state.getAsJsonArray("gateOpens").add(open);
                return open;
            }
            case "/sgrid/cmdb/changeTunnelDirect": {
                JsonObject t = find("tunnels", "tunnel_id", str(p, "tunnel_id"), "通道");
                if (!DIRECTS.contains(str(p, "direct"))) throw new Fail("方向错误：" + str(p, "direct"));
                t.addProperty("direct", str(p, "direct"));
                return t;
            }
            case "/api_group/getSchoolClassList":
                return obj("list", state.getAsJsonArray("classes"));
            case "/mapi_user/getClassChildInfoList": {
                String gid = find("classes", "id", str(p, "groupId"), "班级").get("id").getAsString();
                JsonArray list = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("students")) {
                    if (e.getAsJsonObject().get("classId").getAsString().equals(gid)) list.add(e);
                }
                return obj("list", list);
            }
            case "/api_group_member/getSchoolUserList":
                return obj("list", page(state.getAsJsonArray("teachers"), p, false));
            case "/api_guard/getSchoolVisitorList":
                return obj("list", page(state.getAsJsonArray("visitors"), p, true));
            case "/api_guard/getGuardVisitorPermit": {
                JsonElement permit = state.getAsJsonObject("school").get("visitorPermit");
                if (permit == null || !permit.getAsBoolean()) throw new Fail("没有访客权限");
                return obj("permit", true);
            }
            case "/api_guard/getVisitorData":
                return visitor(p);
            case "/api_guard/setVisitorData": {
                JsonObject t = find("teachers", "uid", str(p, "tid"), "受访人");
                if (str(p, "idNumber") == null || str(p, "name") == null || str(p, "start") == null || str(p, "stop") == null) {
                    throw new Fail("访客信息不完整");
                }
                JsonArray vs = state.getAsJsonArray("visitors");
                long id = 1;
                for (JsonElement e : vs) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
                String start = str(p, "start");
                JsonObject v = obj("id", id, "name", str(p, "name"), "mobile", str(p, "mobile"), "idNumber", str(p, "idNumber"),
                        "avatar", str(p, "avatar"), "tid", t.get("uid"), "tName", t.get("username"), "tMobile", t.get("contact"),
                        "visitDate", start.split(" ")[0], "start", start, "stop", str(p, "stop"),
                        "amount", str(p, "amount") == null ? 1 : Integer.parseInt(str(p, "amount")), "status", 1, "desc", str(p, "desc"));
                vs.add(v);
                return v;
            }
            case "/api_guard/uploadVisitorAvatar":
                if (!(p.get("Filedata") instanceof byte[])) throw new Fail("没有图片");
                return obj("avatar", store((byte[]) p.get("Filedata")));
            case "/cdn/user/addResidentIdentificationCard": {
                if (str(p, "id") == null || str(p, "name") == null) throw new Fail("身份证信息不完整");
                JsonArray rs = state.getAsJsonArray("residents");
                for (JsonElement e : rs) {
                    if (e.getAsJsonObject().get("idNumber").getAsString().equals(str(p, "id"))) return obj("uid", e.getAsJsonObject().get("uid"));
                }
                long uid = 900001 + rs.size();
                String avatar = p.get("image") instanceof byte[] ? store((byte[]) p.get("image")) : "";
                rs.add(obj("uid", uid, "username", str(p, "name"), "idNumber", str(p, "id"), "avatar", avatar));
                return obj("uid", uid);
            }
            case "/api_guard/allowVisitorDone": {
                JsonObject v = visitor(p);
                int s = v.get("status").getAsInt();
                if (s < 1 || s > 3) throw new Fail("当前状态不能通过：" + s);
                v.addProperty("status", s + 1);
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                if (s == 1) v.addProperty("enterTime", now);
                if (s == 2) v.addProperty("leaveTime", now);
                return v;
            }
            case "/api_guard/refuseVisitorApply": {
                JsonObject v = visitor(p);
                if (v.get("status").getAsInt() != 1 && v.get("status").getAsInt() != 2) throw new Fail("当前状态不能拒绝：" + v.get("status"));
                v.addProperty("status", -2);
                return v;
            }
            case "/platform/campusng/equipment/getCameraList":
                return obj("list", state.getAsJsonArray("cameras"));
            default:
                throw new UnsupportedOperationException(path);
        }
    }

    // ---- state helpers

    private JsonObject find(String array, String key, String value, String what) throws Fail {
        for (JsonElement e : state.getAsJsonArray(array)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        throw new Fail(what + "不存在：" + value);
    }

    private JsonObject person(long uid) {
        int r = role(uid);
        if (r < 0) return null;
        for (JsonElement e : state.getAsJsonArray(PEOPLE[r])) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) return e.getAsJsonObject();
        }
        return null;
    }

    private int role(long uid) {
        for (int i = 0; i < PEOPLE.length; i++) {
            for (JsonElement e : state.getAsJsonArray(PEOPLE[i])) {
                if (e.getAsJsonObject().get("uid").getAsLong() == uid) return i;
            }
        }
        return -1;
    }

    private JsonObject user(long uid) throws Fail {
        JsonObject u = person(uid);
        if (u == null) throw new Fail("用户不存在：" + uid);
        return u;
    }

    /** the user's actions, newest first */
    private JsonArray track(long uid) {
        JsonArray list = new JsonArray();
        JsonArray all = state.getAsJsonArray("actions");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getAsJsonObject().get("uid").getAsLong() == uid) list.add(all.get(i));
        }
        return list;
    }

    private JsonObject action(long uid, String image, String mtext, long ts) {
        JsonObject a = obj("uid", uid, "image", image, "mtext", mtext, "ts", ts);
        state.getAsJsonArray("actions").add(a);
        return a;
    }

    private JsonObject visitor(Map<String, Object> p) throws Fail {
        if (p.containsKey("id")) return find("visitors", "id", str(p, "id"), "访客");
        JsonArray vs = state.getAsJsonArray("visitors");
        for (int i = vs.size() - 1; i >= 0; i--) {
            JsonElement n = vs.get(i).getAsJsonObject().get("idNumber");
            if (n != null && n.getAsString().equals(str(p, "idNumber"))) return vs.get(i).getAsJsonObject();
        }
        throw new Fail("访客不存在：" + str(p, "idNumber"));
    }

    /** page (from 1) of size; newestFirst walks the array from its end */
    private JsonArray page(JsonArray all, Map<String, Object> p, boolean newestFirst) {
        long from = (Math.max(1, num0(p, "page")) - 1) * num0(p, "size");
        long size = num0(p, "size");
        JsonArray list = new JsonArray();
        for (long i = from; i < all.size() && i < from + size; i++) {
            list.add(all.get(newestFirst ? all.size() - 1 - (int) i : (int) i));
        }
        return list;
    }

    private String store(byte[] bytes) {
        String name = "/upload/" + (files.size() + 1) + ".jpg";
        files.put(name, bytes);
        return base() + name;
    }

    // ---- request helpers

    private static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v instanceof String && !((String) v).isEmpty() ? (String) v : null;
    }

    private static long num(Map<String, Object> p, String k) throws Fail {
        try {
            return Long.parseLong(str(p, k));
        } catch (NumberFormatException e) {
            throw new Fail(k + " 错误：" + str(p, k));
        }
    }

    private static long num0(Map<String, Object> p, String k) {
        return str(p, k) == null ? 0 : Long.parseLong(str(p, k));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** query, url-encoded form and multipart fields (files as byte[]) */
    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return p;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/") || !b.find()) {
            form(new String(body, StandardCharsets.UTF_8), p);
            return p;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            byte[] content = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            p.put(name.group(1), head.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void form(String s, Map<String, Object> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }
}
