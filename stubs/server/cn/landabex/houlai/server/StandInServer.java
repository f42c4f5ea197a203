// Stand-in for the app's backend (stubs/server), on the JDK's own HTTP server. HTTPS on port P answers
// the API (every https://api.*.example/v1/... path, in the {code,status,msg,data} envelope, signed
// requests only); plain HTTP on P+1 serves the uploaded files (/files/<key>), takes the Qiniu SDK's form
// upload (POST /) and relays chat messages and pushes (/relay/...). The state lives in ServerState.
package cn.landabex.houlai.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import cn.landabex.houlai.server.ServerState.Refusal;
import cn.landabex.houlai.server.ServerState.Session;
import cn.landabex.houlai.server.ServerState.User;

public class StandInServer {

    /** The server's own key store (key and certificate for CN=service.example). */
    public static final String KEY_STORE = "stubs/server/server.p12";
    static final char[] KEY_STORE_PASSWORD = "houlai-server".toCharArray();

    public final ServerState state = new ServerState();
    private HttpsServer api;
    private ServerSocket plain;
    private ExecutorService executor;

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("[stand-in server] API https://localhost:" + server.port() + "/v1/..., files and relays http://localhost:"
                + (server.port() + 1) + "; run the app with -Dhoulai.server=localhost:" + server.port());
        Thread.sleep(Long.MAX_VALUE);
    }

    private static StandInServer shared;

    /**
     * One server for the whole test run, on free ports; sets houlai.server to it. Call it before config.AppConfig is first loaded.
     */
    public static synchronized StandInServer shared() throws Exception {
        if (shared == null) {
            shared = new StandInServer().start(0);
            System.setProperty("houlai.server", "localhost:" + shared.port());
        }
        return shared;
    }

    /** Starts HTTPS on httpsPort and HTTP on httpsPort + 1; 0 picks a free pair. */
    public synchronized StandInServer start(int httpsPort) throws Exception {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        for (int attempt = 0; ; attempt++) {
            api = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
            try {
                plain = new ServerSocket(api.getAddress().getPort() + 1);
                break;
            } catch (BindException e) {
                api.stop(0);
                if (httpsPort != 0 || attempt > 20) {
                    throw e;
                }
            }
        }
        api.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        api.createContext("/", new HttpHandler() {
            @Override
            public void handle(final HttpExchange http) throws IOException {
                Exchange ex = new Exchange() {
                    @Override
                    void send(int code, byte[] body) throws IOException {
                        for (Map.Entry<String, String> h : responseHeaders.entrySet()) {
                            http.getResponseHeaders().set(h.getKey(), h.getValue());
                        }
                        http.sendResponseHeaders(code, body.length);
                        http.getResponseBody().write(body);
                    }
                };
                ex.method = http.getRequestMethod();
                ex.path = http.getRequestURI().getPath();
                ex.query = http.getRequestURI().getRawQuery();
                for (Map.Entry<String, java.util.List<String>> h : http.getRequestHeaders().entrySet()) {
                    ex.requestHeaders.put(h.getKey().toLowerCase(), h.getValue().get(0));
                }
                ex.body = readAll(http.getRequestBody());
                serve(ex, true);
                http.close();
            }
        });
        api.setExecutor(executor);
        api.start();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!plain.isClosed()) {
                    try {
                        final Socket socket = plain.accept();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                servePlain(socket);
                            }
                        });
                    } catch (IOException e) {
                        // a failed accept: keep listening
                    }
                }
            }
        });
        return this;
    }

    public int port() {
        return api.getAddress().getPort();
    }

    static SSLContext sslContext() throws Exception {
        File file = new File(System.getProperty("houlai.server.keystore", KEY_STORE));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file.getAbsoluteFile());
        try {
            ks.load(in, KEY_STORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_STORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ------------------------------------------------------------------ the API (HTTPS)

    static final java.util.Set<String> PUBLIC = new java.util.HashSet<String>(Arrays.asList(
            "/v1/app/init", "/v1/phone/validate", "/v1/account/sms-login", "/v1/app/upgrade", "/v1/account/logout"));

    void api(Exchange ex, Map<String, String> p) throws IOException {
        String path = ex.path;
        boolean post = "POST".equals(ex.method);
        Object data;
        try {
            User me = authorize(ex, path);
            synchronized (state) {
                state.requests.add(ex.method + " " + path + " " + (me == null ? "-" : me.id));
            }
            data = route(path, post, me, p, ex);
        } catch (Refusal r) {
            reply(ex, r.getMessage().startsWith("SIGNATURE") ? 401 : 200, envelope(1, r.status, r.getMessage(), null));
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 400, envelope(1, 1001, "BAD_REQUEST " + e, null));
            return;
        }
        if (data == null) {
            reply(ex, 404, envelope(1, 1001, "NO_SUCH_API " + path, null));
        } else {
            reply(ex, 200, envelope(0, 0, "", data));
        }
    }

    static byte[] envelope(int code, int status, String msg, Object data) {
        JSONObject o = new JSONObject(true).fluentPut("code", code).fluentPut("status", status)
                .fluentPut("msg", msg).fluentPut("data", data);
        return utf8(o.toJSONString());
    }

    /**
     * Authorization "Bearer <token>", Signature md5Upper("key:token:seconds") + ":seconds". A session the
     * server knows must sign with its key; an unknown one may only reach the public requests (2005
     * elsewhere, so the app logs out).
     */
    User authorize(Exchange ex, String path) throws Refusal {
        String auth = ex.header("Authorization");
        String sig = ex.header("Signature");
        int colon = sig == null ? -1 : sig.lastIndexOf(':');
        if (auth == null || !auth.startsWith("Bearer ") || colon < 0 || !sig.substring(colon + 1).matches("\\d+")) {
            throw new Refusal(1002, "SIGNATURE_REQUIRED");
        }
        String token = auth.substring("Bearer ".length());
        Session session;
        synchronized (state) {
            session = state.sessions.get(token);
        }
        if (session == null) {
            if (PUBLIC.contains(path)) {
                return null;
            }
            throw new Refusal(2005, "SESSION_UNKNOWN");
        }
        String seconds = sig.substring(colon + 1);
        if (!ServerState.md5Upper(session.key + ":" + token + ":" + seconds).equals(sig.substring(0, colon))) {
            throw new Refusal(1002, "SIGNATURE_MISMATCH");
        }
        synchronized (state) {
            return state.users.get(session.uid);
        }
    }

    /** The reply's data for the request, or null for a path the API doesn't have. */
    Object route(String path, boolean post, User me, Map<String, String> p, Exchange ex) throws Refusal {
        if (path.equals("/v1/app/init")) {
            return state.init(p.get("device_id"), p.get("device_type"), p.get("device_version"), p.get("app_version"), p.get("encrypt"));
        } else if (path.equals("/v1/phone/validate")) {
            return state.validatePhone(p.get("device_id"), p.get("phone"), p.get("action"), p.get("encrypt"));
        } else if (path.equals("/v1/account/sms-login")) {
            return state.smsLogin(p.get("validate_key"), p.get("device_id"), p.get("code"));
        } else if (path.equals("/v1/app/upgrade")) {
            synchronized (state) {
                return new JSONObject().fluentPut("version", state.latestVersion).fluentPut("forceUpdate", state.forceUpdate);
            }
        } else if (path.equals("/v1/account/logout")) {
            // An ended session has nothing left to refuse: the logout ends it if it still exists.
            state.logout(ex.header("Authorization").substring("Bearer ".length()));
        } else if (me == null) {
            throw new Refusal(2005, "SESSION_UNKNOWN");
        } else if (path.equals("/v1/account/username")) {
            return state.username(p.get("uid"));
        } else if (path.equals("/v1/account/profile")) {
            return state.profile(me, p.get("username"), p.get("gender"), p.get("personality"), p.get("birthday"));
        } else if (path.equals("/v1/app/report")) {
            state.report(me, p.get("type"), p.get("entity_id"));
        } else if (path.equals("/v1/app/feedback")) {
            state.feedback(me, p.get("content"), p.get("contact"));
        } else if (path.equals("/v1/file/upload")) {
            return state.issueUpload(me, p.get("extension"));
        } else if (path.equals("/v1/emotion/post")) {
            return state.postEmotion(me, p);
        } else if (path.equals("/v1/emotion/exchange")) {
            return state.exchange(me, p.get("id"));
        } else if (path.equals("/v1/emotion/read")) {
            state.readEmotion(me, p.get("id"));
        } else if (path.equals("/v1/emotion/delete")) {
            state.deleteEmotion(me, p.get("id"));
        } else if (path.equals("/v1/emotion/search")) {
            return state.search(p);
        } else if (path.equals("/v1/emotion/top-keywords")) {
            return state.topKeywords(p);
        } else if (path.equals("/v1/emotion/search-keywords")) {
            return state.searchKeywords(p);
        } else if (path.equals("/v1/dialog")) {
            return state.dialog(me, p.get("id"), post);
        } else if (path.equals("/v1/friend/request")) {
            return state.requestFriend(me, p.get("uid"), p.get("eid"));
        } else if (path.equals("/v1/friend/confirm")) {
            return state.confirmFriend(me, p.get("feedId"), p.get("action"));
        } else if (path.equals("/v1/friend/latest")) {
            return state.latestFriends(me);
        } else if (path.equals("/v1/friend/delete")) {
            state.deleteFriend(me, p.get("uid"));
        } else if (path.equals("/v1/feed/latest")) {
            return state.latestFeeds(me, p);
        } else if (path.equals("/v1/feed/read") || path.equals("/v1/feed/delete")) {
            state.feed(me, p.get("id"), path.endsWith("delete"));
        } else {
            return null;
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------------ files, upload, relays (HTTP)

    void plain(Exchange ex, Map<String, String> p) throws IOException {
        String path = ex.path;
        if (path.startsWith("/files/")) {
            ServerState.StoredFile f;
            synchronized (state) {
                f = state.files.get(path.substring("/files/".length()));
            }
            if (f == null) {
                reply(ex, 404, utf8("no such file"));
            } else {
                // The type is picked from the key's ending (png, jpg or jpeg, else octet-stream),
                // and the upload's own part type is never read; Qiniu serves a stored file with
                // the MIME type it recorded at upload.
                ex.responseHeaders.put("Content-Type", path.endsWith(".png") ? "image/png"
                        : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
                reply(ex, 200, f.bytes);
            }
        } else if ((path.isEmpty() || path.equals("/")) && "POST".equals(ex.method)) {
            upload(ex);
        } else if (path.startsWith("/relay/")) {
            relay(ex, path, p);
        } else {
            reply(ex, 404, utf8("{}"));
        }
    }

    /** Qiniu's form upload: multipart fields token, key, file (and crc32). */
    void upload(Exchange ex) throws IOException {
        ex.responseHeaders.put("X-Reqid", Long.toHexString(System.nanoTime()));
        Map<String, byte[]> parts = multipart(ex);
        byte[] file = parts.get("file");
        String crc = text(parts, "crc32");
        if (file == null) {
            reply(ex, 400, utf8("{\"error\":\"file is empty\"}"));
            return;
        }
        CRC32 crc32 = new CRC32();
        crc32.update(file);
        if (crc != null && !crc.equals(String.valueOf(crc32.getValue()))) {
            reply(ex, 406, utf8("{\"error\":\"crc32 not match\"}"));
            return;
        }
        try {
            ServerState.StoredFile f = state.store(text(parts, "token"), text(parts, "key"), file);
            // The answer is always key and hash; Qiniu's upload host gives key and hash only by
            // default, and shapes the answer by the upload policy's returnBody when the token sets
            // one.
            reply(ex, 200, utf8(new JSONObject().fluentPut("key", f.key).fluentPut("hash", etag(file)).toJSONString()));
        } catch (Refusal r) {
            reply(ex, r.status, utf8(new JSONObject().fluentPut("error", r.getMessage()).toJSONString()));
        }
    }

    static String text(Map<String, byte[]> parts, String name) throws IOException {
        return parts.containsKey(name) ? new String(parts.get(name), "UTF-8") : null;
    }

    /** Qiniu's etag: 0x16 + sha1 of a file up to 4 MB, else 0x96 + sha1 of the 4 MB blocks' sha1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            byte[] out;
            if (data.length <= block) {
                out = concat(new byte[] {0x16}, MessageDigest.getInstance("SHA-1").digest(data));
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int i = 0; i < data.length; i += block) {
                    all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
                }
                out = concat(new byte[] {(byte) 0x96}, all.digest());
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    void relay(Exchange ex, String path, Map<String, String> p) throws IOException {
        String body = "POST".equals(ex.method) ? p.get("") : null;
        if (path.equals("/relay/chat/login")) {
            boolean ok = p.get("user") != null && p.get("user").matches("\\d+")
                    && state.chatPasswordMatches(Long.parseLong(p.get("user")), p.get("password"));
            reply(ex, ok ? 200 : 403, utf8("{\"ok\":" + ok + "}"));
        } else if (path.equals("/relay/chat/send")) {
            boolean ok = state.sendChat(JSON.parseObject(body));
            reply(ex, ok ? 200 : 404, utf8("{\"ok\":" + ok + "}"));
        } else if (path.equals("/relay/chat/ack")) {
            state.ack(JSON.parseObject(body));
            reply(ex, 200, utf8("{\"ok\":true}"));
        } else if (path.equals("/relay/chat/poll")) {
            synchronized (state) {
                reply(ex, 200, utf8(ServerState.drain(state.chatQueues, p.get("user")).toJSONString()));
            }
        } else if (path.equals("/relay/push/register")) {
            reply(ex, 200, utf8(new JSONObject().fluentPut("registrationId", state.register(p.get("device"))).toJSONString()));
        } else if (path.equals("/relay/push/poll")) {
            synchronized (state) {
                reply(ex, 200, utf8(ServerState.drain(state.pushQueues, p.get("registrationId")).toJSONString()));
            }
        } else {
            reply(ex, 404, utf8("{}"));
        }
    }

    // ------------------------------------------------------------------ second-user hooks for tests

    /** A user with a device of their own (pushes queue under its registration id); state.newSession(u) logs them in. */
    public User addUser(String phone, String username) {
        synchronized (state) {
            User u = state.newUser(phone, username);
            u.deviceId = state.register("device-" + phone);
            return u;
        }
    }

    /** The user posts an emotion and asks for an exchange. */
    public JSONObject postEmotion(User u, String keyword, String content, int type, String image) throws Refusal {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("keyword", keyword);
        p.put("content", content);
        p.put("type", String.valueOf(type));
        p.put("image", image);
        JSONObject e = state.postEmotion(u, p);
        return state.exchange(u, e.getString("id"));
    }

    public JSONObject requestFriend(User u, long ownerUid, long emotionId) throws Refusal {
        return state.requestFriend(u, String.valueOf(ownerUid), String.valueOf(emotionId));
    }

    public JSONObject confirmFriend(User u, long feedId) throws Refusal {
        return state.confirmFriend(u, String.valueOf(feedId), "1");
    }

    /** A text message from one user to another, through the chat relay. */
    public boolean sendChat(long from, long to, String text) {
        return state.sendChat(new JSONObject().fluentPut("msgId", "srv-" + state.nextId()).fluentPut("from", String.valueOf(from))
                .fluentPut("to", String.valueOf(to)).fluentPut("type", "TXT").fluentPut("body", text)
                .fluentPut("attrs", new JSONObject()).fluentPut("time", System.currentTimeMillis()));
    }

    public String smsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One request and its reply, over the JDK's HTTPS server or the plain HTTP socket. */
    abstract static class Exchange {
        String method, path, query;
        byte[] body;
        final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
        /** Sent with the names as written (Qiniu's SDK looks for "X-Reqid" exactly). */
        final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();

        String header(String name) {
            return requestHeaders.get(name.toLowerCase());
        }

        abstract void send(int code, byte[] body) throws IOException;
    }

    void serve(Exchange ex, boolean isApi) {
        try {
            Map<String, String> p = new LinkedHashMap<String, String>();
            decode(ex.query, p);
            String type = ex.header("Content-Type");
            if ("POST".equals(ex.method) && (type == null || !type.startsWith("multipart/"))) {
                String body = new String(ex.body, "UTF-8");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    decode(body, p);
                }
                p.put("", body);
            }
            if (isApi) {
                api(ex, p);
            } else {
                plain(ex, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, utf8("{}"));
            } catch (IOException ignored) {
            }
        }
    }

    /** A minimal HTTP/1.1 exchange on a socket: one request (Content-Length or chunked body), one reply, close. */
    void servePlain(final Socket socket) {
        try {
            final InputStream in = new java.io.BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                socket.close();
                return;
            }
            Exchange ex = new Exchange() {
                @Override
                void send(int code, byte[] body) throws IOException {
                    // Any code of 300 or more goes out with the phrase Error, and every reply
                    // closes the socket after one request, where an HTTP/1.1 server keeps a
                    // connection open unless told to close.
                    StringBuilder head = new StringBuilder("HTTP/1.1 " + code + (code < 300 ? " OK" : " Error") + "\r\n");
                    for (Map.Entry<String, String> h : responseHeaders.entrySet()) {
                        head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                    }
                    head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
                    OutputStream out = socket.getOutputStream();
                    out.write(utf8(head.toString()));
                    out.write(body);
                    out.flush();
                }
            };
            String[] request = line.split(" ");
            ex.method = request[0];
            java.net.URI target = new java.net.URI(request.length > 1 ? request[1] : "/");
            ex.path = target.getPath() == null ? "/" : target.getPath();
            ex.query = target.getRawQuery();
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                ex.requestHeaders.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (ex.header("Content-Length") != null) {
                body.write(readN(in, Integer.parseInt(ex.header("Content-Length"))));
            } else if ("chunked".equalsIgnoreCase(ex.header("Transfer-Encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    body.write(readN(in, n));
                }
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
            }
            ex.body = body.toByteArray();
            serve(ex, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(b, off, n - off)) < 0) {
                throw new IOException("body cut short");
            }
        }
        return b;
    }

    static void decode(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static Map<String, byte[]> multipart(Exchange ex) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String type = ex.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] body = ex.body;
        byte[] delimiter = utf8("--" + type.substring(b + 9).replace("\"", "").trim());
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, utf8("\r\n\r\n"), start);
            String headers = new String(body, start, headersEnd - start, "UTF-8");
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void reply(Exchange ex, int code, byte[] body) throws IOException {
        if (!ex.responseHeaders.containsKey("Content-Type")) {
            ex.responseHeaders.put("Content-Type", body.length > 0 && (body[0] == '{' || body[0] == '[')
                    ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        }
        ex.send(code, body);
    }
}
