/*
 * A small stand-in for the app's backend (HCM mobile server, SSO portal, notice, training and sign services),
 * written from the app's client code (IdeaApiService, RetrofitHelper, the .do callers, the web views and the
 * camera screens). Users, menus, notices and the app version come from data.json; state lives in memory.
 * Routing matches the end of the path, so any prefix ("/sso/", "/mobile/", "/8083/"...) works.
 */
package com.talvano.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {

    static final class User {
        String account, password, phone, name, idCard, empId, userId, url;
        boolean defaultPassword;
        List<String> inactiveApps = new ArrayList<>(), deniedApps = new ArrayList<>();
    }

    static final class Session {
        final User user;
        String sso, prevSso, access, refresh, deviceToken;
        long issued = System.currentTimeMillis();
        Session(User user) { this.user = user; }
    }

    /** One stored upload: id, original name, content type and where the bytes are. */
    public static final class StoredFile {
        public final String id, name, contentType, account;
        public final Path path;
        StoredFile(String id, String name, String contentType, String account, Path path) {
            this.id = id; this.name = name; this.contentType = contentType; this.account = account; this.path = path;
        }
    }

    private static final String JSON = "application/json;charset=UTF-8";
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path uploadDir;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<JsonObject> menus = new ArrayList<>();
    private final List<JsonObject> notices = new CopyOnWriteArrayList<>();
    private final Map<String, String> trainClasses = new LinkedHashMap<>();
    private final Map<String, JsonObject> cloudSigns = new LinkedHashMap<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();  // phone -> {code, expiry millis}
    private final Map<String, String> appCodes = new ConcurrentHashMap<>();    // getCode code -> account:appId
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Set<String> signIns = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final String ruleText;
    private final Pattern ruleRegex;
    private final long smsMillis;
    private final JsonObject theme;
    private volatile String appVersion, appInfo;
    private volatile long rotateMillis;

    private BackendServer(int port, Path data) throws IOException {
        JsonObject d = JsonParser.parseString(Files.readString(data, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : d.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            users.put(u.account, u);
        }
        d.getAsJsonArray("menus").forEach(e -> menus.add(e.getAsJsonObject()));
        d.getAsJsonArray("notices").forEach(e -> notices.add(e.getAsJsonObject()));
        d.getAsJsonArray("trainClasses").forEach(e -> trainClasses.put(str(e, "id"), str(e, "activityName")));
        d.getAsJsonArray("cloudSigns").forEach(e -> cloudSigns.put(str(e, "id"), e.getAsJsonObject()));
        appVersion = str(d.get("app"), "version");
        appInfo = str(d.get("app"), "info");
        ruleText = str(d.get("passwordRule"), "text");
        ruleRegex = Pattern.compile(str(d.get("passwordRule"), "regex"));
        smsMillis = d.get("smsCodeSeconds").getAsLong() * 1000;
        rotateMillis = d.get("tokenRotateSeconds").getAsLong() * 1000;
        theme = d.getAsJsonObject("theme");
        uploadDir = Files.createTempDirectory("hcm-backend-uploads");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with stubs/server/data.json (or -Dbackend.data). */
    public static BackendServer start(int port) {
        String p = System.getProperty("backend.data");
        Path data = p != null ? Paths.get(p) : Paths.get("stubs/server/data.json");
        if (!Files.exists(data)) data = Paths.get("data.json");
        return start(port, data);
    }

    public static BackendServer start(int port, Path data) {
        try {
            BackendServer s = new BackendServer(port, data);
            s.http.start();
            System.out.println("[backend] listening on http://127.0.0.1:" + s.port() + " (data " + data + ", uploads " + s.uploadDir + ")");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    // ---- accessors for tests ----
    /** The last SMS code generated for this phone, or null. */
    public String lastSmsCode(String phone) { String[] c = smsCodes.get(phone); return c == null ? null : c[0]; }
    /** The stored uploads (camera photos included), by id. */
    public Map<String, StoredFile> uploads() { return files; }
    /** The current password of an account (after changes), or null. */
    public synchronized String password(String account) { User u = users.get(account); return u == null ? null : u.password; }
    /** Adds a notice to api/windows/list (linkType 1 = web link, 2 = detail). */
    public void addNotice(String title, String content, int linkType, String linkUrl) {
        JsonObject n = new JsonObject();
        n.addProperty("id", "N" + (notices.size() + 1) + "-" + randomDigits(4));
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("cover", "/upload/notice/" + n.get("id").getAsString() + ".png");
        n.addProperty("linkType", linkType);
        n.addProperty("linkUrl", linkUrl == null ? "" : linkUrl);
        n.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        n.addProperty("imgText", "<p>" + content + "</p>");
        notices.add(n);
    }
    public void clearNotices() { notices.clear(); }
    /** Sets the version the server offers (getVersion.do, getAndroidVersion.do, checkVersion). */
    public void setAppVersion(String version) { appVersion = version; }
    /** Sets after how many seconds the heartbeat hands out a new token (0 = on every heartbeat). */
    public void setTokenRotateSeconds(long seconds) { rotateMillis = seconds * 1000; }
    /** Every request seen, oldest first, as "METHOD path {params}" (query, form or JSON fields). */
    public List<String> requests() { return requests; }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8083;
        if (args.length > 1) start(port, Paths.get(args[1])); else start(port);
    }

    // ---- dispatch ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String ctype = header(ex, "Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            JsonObject json = null;
            List<Part> parts = new ArrayList<>();
            if (ctype.startsWith("multipart/")) {
                parts = parseMultipart(body, ctype);
                for (Part pt : parts) if (pt.filename == null) p.put(pt.name, new String(pt.data, StandardCharsets.UTF_8));
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (text.trim().startsWith("{")) {
                    json = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet())
                        if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
                } else {
                    parseForm(text, p);
                }
            }
            System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI());
            requests.add(ex.getRequestMethod() + " " + path + " " + p);
            route(ex, path, p, json, parts);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, basic(500, "服务器内部错误: " + e.getMessage(), null));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p, JsonObject json, List<Part> parts) throws IOException {
        if (ends(path, "loginByPasswordApp")) login(ex, p);
        else if (ends(path, "auth0/index")) withSession(ex, p, s -> send(ex, 200, JSON, basic(0, "成功", menusFor(ex, s.user))));
        else if (ends(path, "heartbeat")) withSession(ex, p, s -> heartbeat(ex, s));
        else if (ends(path, "subApplicationEnterPurview")) withSession(ex, p, s -> purview(ex, s, p.get("appId")));
        else if (ends(path, "checkVersion")) checkVersion(ex, p.get("version"));
        else if (ends(path, "getCode")) withSession(ex, p, s -> getCode(ex, s, p.get("appId")));
        else if (ends(path, "uploadFiles")) withSession(ex, p, s -> upload(ex, s, parts, true));
        else if (ends(path, "uploadFile")) withSession(ex, p, s -> upload(ex, s, parts, false));
        else if (ends(path, "windows/list")) noticeList(ex, json);
        else if (ends(path, "windows/detail")) noticeDetail(ex, p.get("id"));
        else if (ends(path, "faceSign")) faceSign(ex, p);
        else if (ends(path, "sigin.do")) cloudSign(ex, p);
        else if (ends(path, "newGetPhone.do")) getPhone(ex, p.get("userName"));
        else if (ends(path, "newSendCodeMessage.do")) sendCode(ex, p.get("userName"), p.get("phone"));
        else if (ends(path, "newSetUserPwd.do")) setPassword(ex, p.get("userName"), p.get("messageCode"), p.get("password"));
        else if (ends(path, "newGetPasswordRule.do")) send(ex, 200, JSON, result(true, ruleText, ""));
        else if (ends(path, "newMobile.do")) legacyMobile(ex, p);
        else if (ends(path, "getVersion.do")) getVersionDo(ex);
        else if (ends(path, "getAndroidVersion.do")) getAndroidVersion(ex);
        else if (ends(path, "restServiceConfigForApp.do")) restService(ex, p);
        else if (ends(path, "register/index.html")) send(ex, 200, "text/html;charset=UTF-8", registerPage());
        else if (ends(path, "password/index.html")) send(ex, 200, "text/html;charset=UTF-8", passwordPage());
        else if (ends(path, "privacy.html") || ends(path, "agreement.html")) send(ex, 200, "text/html;charset=UTF-8", agreementPage());
        else if (path.matches(".*/apk/hcm-[^/]+\\.apk")) sendApk(ex);
        else if (path.matches(".*/upload/notice/[^/]+\\.png")) sendCover(ex);
        else if (path.matches(".*/download/[^/]+")) download(ex, path.substring(path.lastIndexOf('/') + 1));
        else if (path.matches(".*/apps/[^/]+/index\\.html")) appPage(ex, path, p);
        else send(ex, 404, JSON, basic(404, "未找到: " + path, null));
    }

    private static boolean ends(String path, String suffix) { return path.equals("/" + suffix) || path.endsWith("/" + suffix); }

    interface SessionAction { void run(Session s) throws IOException; }

    /** The SSO token comes in header x-access-token (or a token field); a missing or unknown one is refused. */
    private void withSession(HttpExchange ex, Map<String, String> p, SessionAction a) throws IOException {
        Session s = session(ex, p);
        if (s == null) send(ex, 200, JSON, basic(401, "登录已失效，请重新登录", null));
        else a.run(s);
    }

    private Session session(HttpExchange ex, Map<String, String> p) {
        String t = header(ex, "x-access-token");
        if (t.isEmpty()) t = p.getOrDefault("token", "");
        return bySessionToken(t);
    }

    /** The SSO token (or the one before the last heartbeat change) or the access token; never the refresh token. */
    private Session bySessionToken(String t) {
        Session s = t == null || t.isEmpty() ? null : tokens.get(t);
        return s == null || t.equals(s.refresh) ? null : s;
    }

    // ---- SSO ----
    private void login(HttpExchange ex, Map<String, String> p) throws IOException {
        User u = findUser(p.get("userName"));
        String msg = null;
        synchronized (this) {
            if (u == null) msg = "用户不存在";
            else if (p.containsKey("password")) { if (!u.password.equals(p.get("password"))) msg = "用户名或密码错误"; }
            else if (!takeSmsCode(u.phone, p.get("messageCode"))) msg = "验证码错误或已过期";
        }
        if (msg != null) { send(ex, 200, JSON, basic(1, msg, null)); return; }
        Session s = new Session(u);
        s.sso = token(); s.access = token(); s.refresh = token();
        s.deviceToken = p.getOrDefault("deviceToken", "");
        tokens.put(s.sso, s); tokens.put(s.access, s); tokens.put(s.refresh, s);
        JsonObject user = new JsonObject();
        user.addProperty("success", "true");
        user.addProperty("msg", "登录成功");
        user.addProperty("aCCESSTOKEN", s.access);
        user.addProperty("rEFRESHTOKEN", s.refresh);
        user.addProperty("eMPNAME", u.name);
        user.addProperty("eMPID", u.empId);
        user.addProperty("userId", u.userId);
        user.addProperty("idcard", u.idCard);
        user.addProperty("url", u.url == null ? "" : u.url);
        user.addProperty("colorCode", str(theme, "colorCode"));
        user.addProperty("backColorCode", str(theme, "backColorCode"));
        user.addProperty("titleTextColorCode", theme.get("titleTextColorCode").getAsInt());
        user.addProperty("isDefaultPassWord", u.defaultPassword ? "1" : "0");
        JsonObject data = new JsonObject();
        data.addProperty("token", s.sso);
        data.add("user", user);
        System.out.println("[backend] login " + u.account + " sso token " + s.sso);
        send(ex, 200, JSON, basic(0, "登录成功", data));
    }

    private JsonArray menusFor(HttpExchange ex, User u) {
        JsonArray list = new JsonArray();
        for (JsonObject m : menus) {
            JsonObject item = m.deepCopy();
            String url = str(m, "url");
            item.addProperty("url", url.startsWith("/") ? base(ex) + url : url);
            item.addProperty("hasAuth", u.inactiveApps.contains(str(m, "appId")) ? "0" : "1");
            list.add(item);
        }
        return list;
    }

    private void heartbeat(HttpExchange ex, Session s) throws IOException {
        JsonObject d = new JsonObject();
        String fresh = "";
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (now - s.issued >= rotateMillis) {
                if (s.prevSso != null) tokens.remove(s.prevSso);   // the one before stays valid for a late call
                s.prevSso = s.sso;
                s.sso = fresh = token();
                s.issued = now;
                tokens.put(s.sso, s);
            }
            d.addProperty("needChangeToken", !fresh.isEmpty());
            d.addProperty("newToken", fresh);
            d.addProperty("nextChanceTimestamp", s.issued + rotateMillis);
        }
        send(ex, 200, JSON, basic(0, "成功", d));
    }

    private void purview(HttpExchange ex, Session s, String appId) throws IOException {
        boolean enter = appId != null && !s.user.deniedApps.contains(appId);
        JsonObject d = new JsonObject();
        d.addProperty("isEnter", enter);
        send(ex, 200, JSON, basic(0, enter ? "成功" : "您没有进入该应用的权限", d));
    }

    private void checkVersion(HttpExchange ex, String clientVersion) throws IOException {
        JsonObject d = new JsonObject();
        boolean newer = clientVersion != null && compareVersions(appVersion, clientVersion) > 0;
        d.addProperty("title", newer ? "发现新版本 " + appVersion : "");
        d.addProperty("url", newer ? apkUrl(ex) : "");
        d.addProperty("info", newer ? appInfo : "当前已是最新版本");
        d.addProperty("version", appVersion);
        send(ex, 200, JSON, basic(0, "成功", d));
    }

    private void getCode(HttpExchange ex, Session s, String appId) throws IOException {
        String code = token();
        appCodes.put(code, s.user.account + ":" + appId);
        System.out.println("[backend] app code for " + s.user.account + "/" + appId + ": " + code);
        send(ex, 200, JSON, basic(0, "成功", gson.toJsonTree(code)));
    }

    private void upload(HttpExchange ex, Session s, List<Part> parts, boolean many) throws IOException {
        JsonArray list = new JsonArray();
        for (Part pt : parts) {
            if (pt.filename == null) continue;
            StoredFile f = store(pt.filename, pt.contentType, pt.data, s.user.account);
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("fileId", f.id);
            o.addProperty("fileName", f.name);
            o.addProperty("fileSize", pt.data.length);
            o.addProperty("contentType", f.contentType);
            o.addProperty("url", base(ex) + "/api/file/download/" + f.id);
            list.add(o);
        }
        if (list.size() == 0) send(ex, 200, JSON, basic(1, "未收到文件", null));
        else send(ex, 200, JSON, basic(0, "上传成功", many ? list : list.get(0)));
    }

    // ---- notices ----
    private void noticeList(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject page = req != null && req.has("pageData") && req.get("pageData").isJsonObject() ? req.getAsJsonObject("pageData") : new JsonObject();
        List<String> vals = new ArrayList<>();
        page.entrySet().forEach(e -> vals.add(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : ""));
        int num = Math.max(1, intOr(vals.size() > 0 ? vals.get(0) : null, 1));
        int size = Math.max(1, intOr(vals.size() > 1 ? vals.get(1) : null, 20));
        JsonArray list = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(notices.size(), num * size); i++) list.add(notices.get(i));
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("total", notices.size());
        d.addProperty("pageNum", num);
        d.addProperty("pageSize", size);
        send(ex, 200, JSON, basic(0, "成功", d));
    }

    private void noticeDetail(HttpExchange ex, String id) throws IOException {
        for (JsonObject n : notices)
            if (str(n, "id").equals(id)) { send(ex, 200, JSON, result(true, n.toString(), "")); return; }
        send(ex, 200, JSON, result(false, "", "公告不存在"));
    }

    // ---- QR sign-ins ----
    private void faceSign(HttpExchange ex, Map<String, String> p) throws IOException {
        Session s = session(ex, p);
        String id = p.getOrDefault("id", "");
        if (s == null) { send(ex, 200, JSON, basic(401, "登录已失效，请重新登录", null)); return; }
        String name = trainClasses.get(id);
        if (name == null) { send(ex, 200, JSON, basic(1, "未找到培训活动", null)); return; }
        boolean first = signIns.add("train:" + id + ":" + s.user.account);
        JsonObject d = new JsonObject();
        d.addProperty("activityName", name);
        d.addProperty("message", first ? s.user.name + "，签到成功" : s.user.name + "，您已签到，无需重复签到");
        send(ex, 200, JSON, basic(0, "成功", d));
    }

    private void cloudSign(HttpExchange ex, Map<String, String> p) throws IOException {
        Session s = session(ex, p);
        JsonObject r = new JsonObject();
        JsonObject sign = cloudSigns.get(p.getOrDefault("id", ""));
        if (s == null) { r.addProperty("code", 401); r.addProperty("success", false); r.addProperty("msg", "登录已失效，请重新登录"); }
        else if (sign == null || !str(sign, "type").equals(p.getOrDefault("type", ""))) {
            r.addProperty("code", 1); r.addProperty("success", false); r.addProperty("msg", "签到信息不存在");
        } else {
            boolean first = signIns.add("cloud:" + str(sign, "id") + ":" + s.user.account);
            r.addProperty("code", 0); r.addProperty("success", true);
            r.addProperty("msg", str(sign, "name") + (first ? " 签到成功" : " 已签到，无需重复签到"));
        }
        send(ex, 200, JSON, r.toString());
    }

    // ---- legacy .do endpoints (BaseResultBean {success, result, reason}) ----
    private void getPhone(HttpExchange ex, String userName) throws IOException {
        User u = findUser(userName);
        send(ex, 200, JSON, u == null ? result(false, "", "用户不存在") : result(true, u.phone, ""));
    }

    /** The code goes to the phone of the user userName names (a phone sent along must be that user's), or, for an account not registered yet, to the phone sent. */
    private void sendCode(HttpExchange ex, String userName, String phone) throws IOException {
        User u = findUser(userName);
        boolean phoneGiven = phone != null && !phone.isEmpty();
        String target = u != null ? (!phoneGiven || phone.equals(u.phone) ? u.phone : null)
                : (phoneGiven && phone.matches("1\\d{10}") ? phone : null);
        if (target == null) { send(ex, 200, JSON, result(false, "", u == null ? "用户不存在" : "手机号与账号不符")); return; }
        String code = randomDigits(6);
        smsCodes.put(target, new String[]{code, String.valueOf(System.currentTimeMillis() + smsMillis)});
        // The code is only printed here and kept in smsCodes for lastSmsCode; no text message is
        // sent. An SMS service would deliver the code to the phone.
        System.out.println("[backend] SMS to " + target + ": 验证码 " + code);
        send(ex, 200, JSON, result(true, "", ""));
    }

    private void setPassword(HttpExchange ex, String userName, String code, String password) throws IOException {
        String reason = null;
        synchronized (this) {
            User u = findUser(userName);
            if (u == null) reason = "用户不存在";
            else if (password == null || !ruleRegex.matcher(password).matches()) reason = "密码不符合规则：" + ruleText;
            else if (!takeSmsCode(u.phone, code)) reason = "验证码错误或已过期";
            else { u.password = password; u.defaultPassword = false; System.out.println("[backend] password changed for " + u.account); }
        }
        send(ex, 200, JSON, reason == null ? result(true, "", "") : result(false, "", reason));
    }

    /** newMobile.do: method=updateAccessToken with the refresh token replaces the access token. */
    private void legacyMobile(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!"updateAccessToken".equals(p.get("method"))) { send(ex, 200, JSON, result(false, "", "不支持的方法: " + p.get("method"))); return; }
        Session s = tokens.get(p.getOrDefault("token", ""));
        if (s == null || !p.get("token").equals(s.refresh)) { send(ex, 200, JSON, result(false, "", "刷新令牌无效")); return; }
        synchronized (this) {
            tokens.remove(s.access);
            s.access = token();
            tokens.put(s.access, s);
        }
        JsonObject r = gson.toJsonTree(Map.of("success", "true", "result", s.access, "reason", "")).getAsJsonObject();
        r.addProperty("aCCESSTOKEN", s.access);
        send(ex, 200, JSON, r.toString());
    }

    private void getVersionDo(HttpExchange ex) throws IOException {
        String[] v = appVersion.split("\\.");
        JsonObject r = new JsonObject();
        r.addProperty("version", v[0] + "." + (v.length > 1 ? v[1] : "0"));   // read as a Double by the client
        send(ex, 200, JSON, r.toString());
    }

    private void getAndroidVersion(HttpExchange ex) throws IOException {
        JsonObject d = new JsonObject();
        d.addProperty("version", appVersion);
        d.addProperty("description", appInfo);
        d.addProperty("url", apkUrl(ex));
        JsonObject r = new JsonObject();
        r.addProperty("success", "true");
        r.add("data", d);
        send(ex, 200, JSON, r.toString());
    }

    /** Camera check-ins: form restId, longitude, latitude, id, address, token, photo (bytes as ISO-8859-1 text). */
    private void restService(HttpExchange ex, Map<String, String> p) throws IOException {
        Session s = bySessionToken(p.get("token"));
        String restId = p.getOrDefault("restId", "");
        String photo = p.getOrDefault("photo", "");
        if (s == null) { send(ex, 200, JSON, result(false, "", "登录已失效，请重新登录")); return; }
        if (!restId.equals("saveSignInPosition") && !restId.equals("saveTakePicture")) {
            send(ex, 200, JSON, result(false, "", "未知的服务: " + restId)); return;
        }
        if (photo.isEmpty()) { send(ex, 200, JSON, result(false, "", "未收到照片")); return; }
        StoredFile f = store(restId + ".jpg", "image/jpeg", photo.getBytes(StandardCharsets.ISO_8859_1), s.user.account);
        System.out.println("[backend] " + restId + " by " + s.user.account + " id=" + p.get("id") + " at " + p.get("longitude") + ","
                + p.get("latitude") + " " + p.get("address") + " -> file " + f.id);
        send(ex, 200, JSON, result(true, f.id, ""));
    }

    // ---- files and pages ----
    private StoredFile store(String name, String contentType, byte[] data, String account) throws IOException {
        String id = token().substring(0, 16);
        String safe = Paths.get(name).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
        Path path = uploadDir.resolve(id + "_" + safe);
        Files.write(path, data);
        StoredFile f = new StoredFile(id, Paths.get(name).getFileName().toString(), contentType == null ? "application/octet-stream" : contentType, account, path);
        files.put(id, f);
        return f;
    }

    private void download(HttpExchange ex, String id) throws IOException {
        StoredFile f = files.get(id);
        if (f == null) { send(ex, 404, JSON, basic(404, "文件不存在", null)); return; }
        byte[] all = Files.readAllBytes(f.path);
        java.util.regex.Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(header(ex, "Range"));
        if (!r.matches()) { send(ex, 200, f.contentType, all); return; }      // a Range request gets its part (multi-thread downloads)
        int from = Integer.parseInt(r.group(1));
        int to = r.group(2).isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(r.group(2)));
        if (from > to) { send(ex, 416, JSON, basic(416, "范围无效", null)); return; }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        send(ex, 206, f.contentType, java.util.Arrays.copyOfRange(all, from, to + 1));
    }

    private void sendApk(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The body is a ZIP with a single README.txt entry, served under the Android package
        // content type. It has no manifest or code, so an Android installer given this download
        // cannot parse it as an app.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in package for HCM " + appVersion + " served by the backend stand-in.\n" + appInfo).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** A notice cover: a plain 320x180 PNG in the theme colour. */
    private void sendCover(HttpExchange ex) throws IOException {
        // Every cover path gets the same solid 320x180 image in the theme colour, whatever notice
        // id it names; nothing uploaded for a notice is read.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(str(theme, "colorCode"), 16);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        send(ex, 200, "image/png", bytes.toByteArray());
    }

    private void appPage(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String appId = path.replaceAll(".*/apps/([^/]+)/index\\.html", "$1");
        String name = menus.stream().filter(m -> str(m, "appId").equals(appId)).map(m -> str(m, "systemName")).findFirst().orElse(appId);
        Session s = bySessionToken(p.getOrDefault("ssoToken", p.get("token")));
        send(ex, 200, "text/html;charset=UTF-8", page(name, s == null ? "<p>未登录</p>"
                : "<p>欢迎，" + esc(s.user.name) + "</p><p>工号 " + esc(s.user.empId) + "</p>"));
    }

    private String registerPage() {
        return page("用户注册", "<p>新员工账号由本单位人力部门统一开通。</p><p>开通后可使用工号和初始密码登录，首次登录需修改密码。</p>");
    }

    private String passwordPage() {
        return page("找回密码", "<form method='get' action='../newSendCodeMessage.do'><p>账号 <input name='userName'></p>"
                + "<p><button type='submit'>发送验证码</button></p></form>"
                + "<form method='post' action='../newSetUserPwd.do'><p>账号 <input name='userName'></p>"
                + "<p>验证码 <input name='messageCode'></p><p>新密码 <input type='password' name='password'></p>"
                + "<p>密码设置规则：" + esc(ruleText) + "</p><p><button type='submit'>提交</button></p></form>");
    }

    private String agreementPage() {
        return page("服务协议与隐私政策", "<p>本应用为员工门户，仅收集登录与签到所需的账号、手机号、位置和照片信息，"
                + "用于身份验证和考勤，不向第三方提供。</p><p>继续使用即表示您同意本协议。</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    // ---- helpers ----
    private synchronized User findUser(String key) {
        if (key == null || key.isEmpty()) return null;
        User u = users.get(key);
        if (u != null) return u;
        for (User x : users.values()) if (key.equals(x.phone)) return x;
        return null;
    }

    /** Checks and consumes the SMS code of a phone. */
    private boolean takeSmsCode(String phone, String code) {
        String[] c = smsCodes.get(phone);
        if (c == null || code == null || !c[0].equals(code) || System.currentTimeMillis() > Long.parseLong(c[1])) return false;
        smsCodes.remove(phone);
        return true;
    }

    private String basic(int code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("success", code == 0);
        r.addProperty("msg", msg);
        if (data != null) r.add("data", data);
        return r.toString();
    }

    private static String result(boolean success, String result, String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success ? "true" : "false");
        r.addProperty("result", result);
        r.addProperty("reason", reason);
        return r.toString();
    }

    private String apkUrl(HttpExchange ex) { return base(ex) + "/apk/hcm-" + appVersion + ".apk"; }

    private String base(HttpExchange ex) {
        String host = header(ex, "Host");
        return "http://" + (host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? intOr(x[i], 0) : 0, i < y.length ? intOr(y[i], 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int intOr(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    // ---- multipart/form-data ----
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        String b = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;  // closing delimiter
            start += 2;                                                                    // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) { pos = next; continue; }
            Part part = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int dataEnd = next - 2;                                                         // CRLF before the delimiter
            part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            if (part.name != null) parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attr(String header, String key) {
        java.util.regex.Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
