/*
 * A small stand-in for the CloudPush push server (ANC REST server + WebSocket access node), written from the
 * SDK's client code (HTTPPersistentConnection, WebSocketConnection, CloudPushService, CloudPushMessage,
 * AckMessage, RegInfo, AliasMessage, OfflineMessageResp, EncryptUtil/PBECoder). State lives in memory.
 * Listens on 127.0.0.1 only. REST routing matches the end of the path, so any base ("/CloudPushANC/") works.
 */
package com.talvano.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.imageio.ImageIO;

public final class PushServer {

    public static final String BASE_PATH = "/CloudPushANC/";
    /** The cipher the client decrypts with (PBECoder): PBEWithMD5AndDES, 100 iterations, 8 byte salt. */
    public static final String PBE = "PBEWithMD5AndDES";
    public static final int PBE_ITERATIONS = 100;
    public static final String HEARTBEAT = "{ok:1}";
    public static final int OK = 2000, BAD_REQUEST = 4000, UNKNOWN_APPKEY = 4001, UNKNOWN_DEVICE = 4004;

    /** One registered device (appKey + udid), found by its device token DT. */
    public static final class Device {
        public final String dt, appKey;
        public volatile String udid, pkg, alias, mail, phone, manufacturer, vc;
        public volatile String pwd, salt, oldPwd, oldSalt;
        volatile WebSocket socket;
        /** Queued for the next login reply, until confirmed with rest/anc/offlinemsg. */
        final Map<Long, JsonObject> offline = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Sent over the socket and not yet acked; back to offline if the socket closes first. */
        final Map<Long, JsonObject> unacked = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Every message built for the device, for redeliver. */
        final Map<Long, JsonObject> sent = new ConcurrentHashMap<>();
        final List<Long> acks = new CopyOnWriteArrayList<>();
        final List<Long> confirmed = new CopyOnWriteArrayList<>();
        volatile int pings, logins;

        Device(String dt, String appKey) {
            this.dt = dt;
            this.appKey = appKey;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextMsgId = new AtomicLong(1000);
    private final Set<String> appKeys = ConcurrentHashMap.newKeySet();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final Ws ws;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "push-heartbeat");
        t.setDaemon(true);
        return t;
    });

    private PushServer(int httpPort, int wsPort) throws IOException, InterruptedException {
        appKeys.add("hcm_appkey");
        files.put("thumb.png", png(64, 64, new Color(0x1E88E5), "T"));
        files.put("image.png", png(320, 240, new Color(0x43A047), "IMG"));
        files.put("page.html", "<html><body><h1>CloudPush</h1><p>Test page</p></body></html>"
                .getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ws = new Ws(new InetSocketAddress("127.0.0.1", wsPort));
        ws.setReuseAddr(true);
        ws.start();
        if (!ws.started.await(10, TimeUnit.SECONDS)) {
            http.stop(0);
            throw new IOException("websocket server did not start");
        }
    }

    public static PushServer start(int httpPort, int wsPort) {
        try {
            return new PushServer(httpPort, wsPort);
        } catch (Exception e) {
            throw new IllegalStateException("push server start failed", e);
        }
    }

    public void stop() {
        timer.shutdownNow();
        http.stop(0);
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- accessors for tests

    public int getHttpPort() { return http.getAddress().getPort(); }
    public int getWsPort() { return ws.getPort(); }
    /** The value for config/config.xml server_url (ends with '/'). */
    public String getBaseUrl() { return "http://127.0.0.1:" + getHttpPort() + BASE_PATH; }
    /** ANE of the login reply; the client makes ws://127.0.0.1:wsPort/CloudPushANC/websocket/DT/VC of it. */
    public String getAccessNodeUrl() { return "http://127.0.0.1:" + getWsPort() + BASE_PATH + "reg"; }
    public String fileUrl(String name) { return getBaseUrl() + "files/" + name; }
    public void addAppKey(String appKey) { appKeys.add(appKey); }
    public void putFile(String name, byte[] data) { files.put(name, data); }
    /** "METHOD path body" of every request, in order. */
    public List<String> getRequests() { return new ArrayList<>(requests); }
    public Device device(String target) { return find(target, null); }
    public boolean isOnline(String target) {
        Device d = device(target);
        return d != null && d.socket != null && d.socket.isOpen();
    }
    public List<Long> getAcks(String target) { Device d = device(target); return d == null ? List.of() : new ArrayList<>(d.acks); }
    public List<Long> getConfirmed(String target) { Device d = device(target); return d == null ? List.of() : new ArrayList<>(d.confirmed); }
    public List<Long> getOfflineIds(String target) {
        Device d = device(target);
        if (d == null) return List.of();
        synchronized (d.offline) { return new ArrayList<>(d.offline.keySet()); }
    }
    public int getPings(String target) { Device d = device(target); return d == null ? 0 : d.pings; }

    /** Sends the heartbeat text now; the client answers with a ping. */
    public boolean heartbeat(String target) {
        Device d = device(target);
        WebSocket s = d == null ? null : d.socket;
        if (s == null || !s.isOpen()) return false;
        s.send(HEARTBEAT);
        return true;
    }

    /** Sends {ok:1} to every open socket every {@code seconds} (0 or less: never). */
    public void setHeartbeatSeconds(int seconds) {
        if (seconds > 0) {
            timer.scheduleAtFixedRate(() -> devices.values().forEach(d -> heartbeat(d.dt)), seconds, seconds, TimeUnit.SECONDS);
        }
    }

    /** Closes the device's socket with the given close code (1000 = normal, others make the client reconnect). */
    public void disconnect(String target, int code) {
        Device d = device(target);
        if (d != null && d.socket != null) d.socket.close(code, "server close");
    }

    /** New key for the device; rest/anc/passwd then answers "new:old" so older messages still decrypt. */
    public void rotateKey(String target) {
        Device d = device(target);
        if (d == null) return;
        synchronized (d) {
            d.oldPwd = d.pwd;
            d.oldSalt = d.salt;
            newKey(d);
        }
    }

    // ---------------------------------------------------------------- sending

    public long send(String target, int type, String title, String content) {
        return send(target, type, title, content, null, null, false);
    }

    /**
     * Builds a CloudPushMessage and delivers it over the open socket, or queues it for the next login reply.
     * The target is a device token, udid or alias; an unknown udid gets a device record (first app key) so
     * the message waits for its first login. With encrypt, TI/CNTT/EXT/AND are Base64(PBE(text)) with
     * the device's key and ENC is 1. Returns the message id.
     */
    public long send(String target, int type, String title, String content, String extras,
                     String androidExtras, boolean encrypt) {
        Device d = find(target, null);
        if (d == null) {
            d = newDevice(appKeys.iterator().next());
            d.udid = target;
        }
        long id = nextMsgId.incrementAndGet();
        JsonObject m = new JsonObject();
        m.addProperty("MsgId", id); // first key: the client acks the text between {"MsgId": and the first comma
        m.addProperty("AID", d.appKey);
        m.addProperty("DT", d.dt);
        m.addProperty("TP", type);
        putText(m, "TI", title, encrypt, d);
        putText(m, "CNTT", content, encrypt, d);
        putText(m, "EXT", extras, encrypt, d);
        putText(m, "AND", androidExtras, encrypt, d);
        m.addProperty("ENC", encrypt ? 1 : 0);
        m.addProperty("ACK", 1);
        m.addProperty("TS", System.currentTimeMillis());
        deliver(d, id, m);
        return id;
    }

    /**
     * A weblink (65), image (66) or video (68) message: CNTT is {"GP":..,"DTL":[{"THN","LNK","TXT"}]} with
     * THN a thumbnail this server serves; LNK is page.html, image.png or video.mp4 (put one with putFile).
     */
    public long sendMedia(String target, int type, String title, String text, boolean encrypt) {
        String link = type == 65 ? "page.html" : type == 68 ? "video.mp4" : "image.png";
        JsonObject item = new JsonObject();
        item.addProperty("THN", fileUrl("thumb.png"));
        item.addProperty("LNK", fileUrl(link));
        item.addProperty("TXT", text);
        JsonArray dtl = new JsonArray();
        dtl.add(item);
        JsonObject cntt = new JsonObject();
        cntt.addProperty("GP", "default");
        cntt.add("DTL", dtl);
        return send(target, type, title, GSON.toJson(cntt), null, null, encrypt);
    }

    private void putText(JsonObject m, String key, String value, boolean encrypt, Device d) {
        if (value != null) m.addProperty(key, encrypt ? encrypt(value, d.pwd, d.salt) : value);
    }

    /** Delivers a message again with its id, as a server does when an ack was lost; the client must drop it. */
    public void redeliver(String target, long id) {
        Device d = device(target);
        JsonObject m = d == null ? null : d.sent.get(id);
        if (m != null) deliver(d, id, m);
    }

    private void deliver(Device d, long id, JsonObject m) {
        d.sent.put(id, m);
        WebSocket s = d.socket;
        if (s != null && s.isOpen()) {
            d.unacked.put(id, m);
            try {
                s.send(GSON.toJson(m));
                return;
            } catch (RuntimeException e) {
                d.unacked.remove(id);
            }
        }
        d.offline.put(id, m);
    }

    /** Base64(PBEWithMD5AndDES(text, password, Base64-decoded salt, 100 iterations)), as PBECoder reverses. */
    public static String encrypt(String text, String password, String saltB64) {
        try {
            Cipher c = Cipher.getInstance(PBE);
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(PBE).generateSecret(new PBEKeySpec(password.toCharArray())),
                    new PBEParameterSpec(Base64.getDecoder().decode(saltB64), PBE_ITERATIONS));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String b64, String password, String saltB64) {
        try {
            Cipher c = Cipher.getInstance(PBE);
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(PBE).generateSecret(new PBEKeySpec(password.toCharArray())),
                    new PBEParameterSpec(Base64.getDecoder().decode(saltB64), PBE_ITERATIONS));
            return new String(c.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- devices

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private void newKey(Device d) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        d.pwd = token(8);
        d.salt = Base64.getEncoder().encodeToString(salt);
    }

    private Device newDevice(String appKey) {
        Device d = new Device(token(16), appKey);
        newKey(d);
        devices.put(d.dt, d);
        return d;
    }

    /** By device token, then udid, then alias; appKey (when given) must match too. */
    private Device find(String idOrToken, String appKey) {
        if (idOrToken == null || idOrToken.isEmpty()) return null;
        Device d = devices.get(idOrToken);
        if (d != null && (appKey == null || appKey.equals(d.appKey))) return d;
        for (Device x : devices.values()) {
            if (idOrToken.equals(x.udid) && (appKey == null || appKey.equals(x.appKey))) return x;
        }
        for (Device x : devices.values()) {
            if (idOrToken.equals(x.alias) && (appKey == null || appKey.equals(x.appKey))) return x;
        }
        return null;
    }

    /** A known app key, or "tenant_appKey" of one. */
    private boolean knownAppKey(String aid) {
        if (aid == null) return false;
        for (String k : appKeys) {
            if (aid.equals(k) || aid.endsWith("_" + k)) return true;
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private Device deviceOf(JsonObject req) {
        String aid = str(req, "AID");
        Device d = find(str(req, "DT"), aid);
        return d != null ? d : find(str(req, "IMEI"), aid);
    }

    // ---------------------------------------------------------------- REST

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(ex.getRequestMethod() + " " + path + " " + body);
        try {
            int f = path.indexOf("/files/");
            if (f >= 0) {
                byte[] data = files.get(path.substring(f + 7));
                String name = path.substring(f + 7);
                String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
                        : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
                reply(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "text/plain", new byte[0]);
                return;
            }
            JsonObject req;
            try {
                req = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                replyJson(ex, code(BAD_REQUEST, "body is not a JSON object"));
                return;
            }
            JsonObject out;
            if (path.endsWith("/rest/anc/login")) out = login(req);
            else if (path.endsWith("/rest/anc/passwd")) out = passwd(req);
            else if (path.endsWith("/rest/anc/deregister")) out = deregister(req);
            else if (path.endsWith("/rest/anc/offlinemsg")) out = offlineConfirm(req);
            else if (path.endsWith("/rest/aliasbind")) out = alias(req);
            else {
                reply(ex, 404, "text/plain", new byte[0]);
                return;
            }
            replyJson(ex, out);
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject code(int cod, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("COD", cod);
        if (msg != null) o.addProperty("MSG", msg);
        return o;
    }

    /** RegInfo: AID, DT, IMEI, PKG, ANM, MAIL, PHONE, MF. Answers COD, DT, VC, ANE, AID, TS and msgs. */
    private JsonObject login(JsonObject req) {
        String aid = str(req, "AID");
        if (!knownAppKey(aid)) return code(UNKNOWN_APPKEY, "unknown appkey: " + aid);
        String udid = str(req, "IMEI");
        Device d = deviceOf(req);
        if (d == null) {
            if ((udid == null || udid.isEmpty()) && str(req, "DT") == null) return code(BAD_REQUEST, "no IMEI or DT");
            d = newDevice(aid);
        }
        if (udid != null && !udid.isEmpty()) d.udid = udid;
        if (str(req, "PKG") != null) d.pkg = str(req, "PKG");
        if (str(req, "ANM") != null) d.alias = str(req, "ANM");
        d.mail = str(req, "MAIL");
        d.phone = str(req, "PHONE");
        d.manufacturer = str(req, "MF");
        d.vc = token(8);
        d.logins++;
        JsonObject o = code(OK, null);
        o.addProperty("DT", d.dt);
        o.addProperty("VC", d.vc);
        o.addProperty("AID", d.appKey);
        o.addProperty("ANE", getAccessNodeUrl());
        o.addProperty("TS", System.currentTimeMillis());
        JsonArray msgs = new JsonArray();
        synchronized (d.offline) {
            d.offline.values().forEach(msgs::add);
        }
        if (msgs.size() > 0) o.add("msgs", msgs);
        return o;
    }

    /** RegInfo as login. Answers PWD "new[:old]" and SALT "newB64[:oldB64]" of the device's key. */
    private JsonObject passwd(JsonObject req) {
        Device d = deviceOf(req);
        if (d == null) return code(UNKNOWN_DEVICE, "unknown device");
        JsonObject o = code(OK, null);
        o.addProperty("DT", d.dt);
        o.addProperty("AID", d.appKey);
        synchronized (d) {
            o.addProperty("PWD", d.oldPwd == null ? d.pwd : d.pwd + ":" + d.oldPwd);
            o.addProperty("SALT", d.oldSalt == null ? d.salt : d.salt + ":" + d.oldSalt);
        }
        return o;
    }

    /** RegInfo as login. Forgets the device and closes its socket normally. */
    private JsonObject deregister(JsonObject req) {
        Device d = deviceOf(req);
        if (d == null) return code(UNKNOWN_DEVICE, "unknown device");
        devices.remove(d.dt);
        WebSocket s = d.socket;
        d.socket = null;
        if (s != null) s.close(CloseFrame.NORMAL, "deregistered");
        return code(OK, null);
    }

    /** {"DT"?, "AID"?, "MIDs":[..]}: the listed offline messages are delivered and forgotten. */
    private JsonObject offlineConfirm(JsonObject req) {
        JsonElement mids = req.get("MIDs");
        if (mids == null || !mids.isJsonArray()) return code(BAD_REQUEST, "no MIDs");
        Device only = deviceOf(req);
        int n = 0;
        for (JsonElement e : mids.getAsJsonArray()) {
            long id = e.getAsLong();
            for (Device d : only != null ? List.of(only) : new ArrayList<>(devices.values())) {
                if (d.offline.remove(id) != null) {
                    d.confirmed.add(id);
                    n++;
                }
            }
        }
        JsonObject o = code(OK, null);
        o.addProperty("CNT", n);
        return o;
    }

    /** AliasMessage {appid, token, action "set"/"remove", alias}; the token is a device token or udid. */
    private JsonObject alias(JsonObject req) {
        String appid = str(req, "appid");
        if (!knownAppKey(appid)) return code(UNKNOWN_APPKEY, "unknown appkey: " + appid);
        Device d = find(str(req, "token"), appid);
        if (d == null) return code(UNKNOWN_DEVICE, "unknown device");
        String action = str(req, "action");
        if ("set".equals(action) && str(req, "alias") != null && !str(req, "alias").isEmpty()) d.alias = str(req, "alias");
        else if ("remove".equals(action)) d.alias = null;
        else return code(BAD_REQUEST, "bad action");
        JsonObject o = code(OK, null);
        o.addProperty("appid", appid);
        o.addProperty("token", d.dt);
        o.addProperty("action", action);
        if (d.alias != null) o.addProperty("alias", d.alias);
        return o;
    }

    private static void replyJson(HttpExchange ex, JsonObject o) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    private static byte[] png(int w, int h, Color bg, String label) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(bg);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.drawRect(2, 2, w - 5, h - 5);
            g.drawString(label, 8, h / 2 + 5);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- WebSocket access node

    /** Path .../websocket/<DT>/<VC>; the VC must be the one of the device's latest login. */
    private final class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Ws(InetSocketAddress address) {
            super(address);
        }

        private Device deviceFor(String resource) {
            String p = resource == null ? "" : resource.split("\\?")[0];
            String[] parts = p.split("/");
            int n = parts.length;
            if (n < 3 || !"websocket".equals(parts[n - 3])) return null;
            Device d = devices.get(parts[n - 2]);
            return d != null && parts[n - 1].equals(d.vc) ? d : null;
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            if (deviceFor(request.getResourceDescriptor()) == null) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown device token or verify code");
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Device d = deviceFor(handshake.getResourceDescriptor());
            if (d == null) {
                conn.close(CloseFrame.POLICY_VALIDATION, "unknown device");
                return;
            }
            conn.setAttachment(d);
            WebSocket old = d.socket;
            d.socket = conn;
            if (old != null && old != conn) old.close(CloseFrame.NORMAL, "replaced");
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Device d = conn.getAttachment();
            if (d == null) return;
            if (d.socket == conn) d.socket = null;
            synchronized (d.unacked) {
                d.offline.putAll(d.unacked); // not acked: comes back in the next login reply
                d.unacked.clear();
            }
        }

        /** The client's only text: "msgid:<id>" acks. */
        @Override
        public void onMessage(WebSocket conn, String message) {
            Device d = conn.getAttachment();
            if (d == null || message == null || !message.startsWith("msgid:")) return;
            try {
                long id = Long.parseLong(message.substring(6).replace("\"", "").trim());
                d.unacked.remove(id);
                d.acks.add(id);
            } catch (NumberFormatException ignored) {
                // not an id of this server
            }
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
            super.onWebsocketPing(conn, f); // answers with a pong
            Device d = conn.getAttachment();
            if (d != null) d.pings++;
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /** java ... com.talvano.stub.PushServer [httpPort=8090] [wsPort=8091] [appKey...] */
    public static void main(String[] args) throws Exception {
        PushServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        for (int i = 2; i < args.length; i++) s.addAppKey(args[i]);
        s.setHeartbeatSeconds(30);
        System.out.println("push server: REST " + s.getBaseUrl() + " access node " + s.getAccessNodeUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
