// Stand-in for the app's backend (stubs/server): the state the backend keeps in memory and the rules of
// each request. StandInServer maps the HTTP requests onto these methods; tests call them too, as a
// second user acting through the server.
package cn.landabex.houlai.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerState {

    /** The secret that the app's init request signs its device id with. */
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    /** Exchanged emotions may be talked about for two days after their dialog was last active. */
    public static final long DIALOG_WINDOW_SECONDS = 2 * 24 * 60 * 60;
    static final String CHAT_ACTIVITY = "cn.landabex.houlai.activity.chat.ChatActivity_";

    /** A refused request: the envelope's status and msg. */
    public static class Refusal extends Exception {
        public final int status;

        public Refusal(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public static class Device {
        public String deviceId, deviceKey, deviceType, deviceVersion, appVersion;
    }

    public static class Validation {
        public String validateKey, deviceId, phone, code;
        public int action;
    }

    public static class User {
        public long id;
        public String phone, username, personality = "", birthday = "";
        public int gender, status = 1;
        /** The push registration id that the user's device sent at login; pushes queue under it. */
        public String deviceId;
    }

    public static class Session {
        public String token, key;
        public long uid;
    }

    public static class Emotion {
        public long id, uid, createdAt, dialogAt;
        public int type;
        public String image, keyword, content;
        public boolean locked, deleted, waiting;
        public Long exchange;
        public final Set<Long> readBy = new HashSet<Long>();
    }

    public static class Feed {
        public long id, uid, senderId, dataId, createdAt;
        public int type, status;
        public String content;
        public boolean deleted;
    }

    public static class Upload {
        public String key, token;
        public long uid, deadline;
    }

    public static class StoredFile {
        public String key;
        public byte[] bytes;
        public long uid;
    }

    public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    public final Map<String, Validation> validations = new LinkedHashMap<String, Validation>();
    /** The last SMS code "sent" to each phone. */
    public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    public final Map<Long, Emotion> emotions = new LinkedHashMap<Long, Emotion>();
    public final Map<Long, Feed> feeds = new LinkedHashMap<Long, Feed>();
    /** Friendships, both directions: "a:b". */
    public final Set<String> friends = new HashSet<String>();
    public volatile Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    public final List<JSONObject> reports = new ArrayList<JSONObject>();
    public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    /** Every chat message sent through the relay. */
    public final List<JSONObject> messages = new ArrayList<JSONObject>();
    public final Map<String, List<JSONObject>> chatQueues = new LinkedHashMap<String, List<JSONObject>>();
    /** Push registration ids by device string, and the pushes waiting for each id. */
    public final Map<String, String> registrations = new LinkedHashMap<String, String>();
    public final Map<String, List<JSONObject>> pushQueues = new LinkedHashMap<String, List<JSONObject>>();
    /** "METHOD /path uid" of every API request that passed the signature check. */
    public final List<String> requests = new ArrayList<String>();

    /** What app/upgrade answers. */
    public String latestVersion = "1.2";
    public boolean forceUpdate;

    private long nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    synchronized long nextId() {
        return ++nextId;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Upper(String s) {
        return md5(s).toUpperCase();
    }

    // ------------------------------------------------------------------ device, SMS, login

    public synchronized JSONObject init(String deviceId, String type, String version, String appVersion, String encrypt)
            throws Refusal {
        if (deviceId == null || !md5Upper(deviceId + ":" + APP_SECRET).equals(encrypt)) {
            throw new Refusal(1002, "ENCRYPT_MISMATCH");
        }
        Device device = devices.get(deviceId);
        if (device == null) {
            device = new Device();
            device.deviceId = deviceId;
            device.deviceKey = randomHex(16);
            devices.put(deviceId, device);
        }
        device.deviceType = type;
        device.deviceVersion = version;
        device.appVersion = appVersion;
        return new JSONObject().fluentPut("device_key", device.deviceKey);
    }

    public synchronized JSONObject validatePhone(String deviceId, String phone, String action, String encrypt)
            throws Refusal {
        Device device = deviceId == null ? null : devices.get(deviceId);
        if (device == null) {
            throw new Refusal(1003, "DEVICE_UNKNOWN");
        }
        if (phone == null || phone.isEmpty()
                || !md5Upper(device.deviceKey + ":" + phone + ":" + action).equals(encrypt)) {
            throw new Refusal(1002, "ENCRYPT_MISMATCH");
        }
        Validation v = new Validation();
        v.validateKey = randomHex(16);
        v.deviceId = deviceId;
        v.phone = phone;
        v.action = Integer.parseInt(action);
        v.code = String.format("%04d", random.nextInt(10000));
        validations.put(v.validateKey, v);
        smsCodes.put(phone, v.code);
        System.out.println("[stand-in server] SMS to " + phone + ": " + v.code);
        return new JSONObject().fluentPut("validate_key", v.validateKey);
    }

    public synchronized JSONObject smsLogin(String validateKey, String deviceId, String code) throws Refusal {
        Validation v = validateKey == null ? null : validations.get(validateKey);
        if (v == null || !v.deviceId.equals(deviceId)) {
            throw new Refusal(2002, "VALIDATE_KEY_UNKNOWN");
        }
        if (!v.code.equals(code)) {
            throw new Refusal(2001, "CODE_MISMATCH");
        }
        validations.remove(validateKey);
        User user = userByPhone(v.phone);
        if (user == null) {
            user = newUser(v.phone, "用户" + v.phone.substring(Math.max(0, v.phone.length() - 4)));
        }
        user.deviceId = deviceId;
        Session session = newSession(user);
        return new JSONObject().fluentPut("access_key", session.key).fluentPut("access_token", session.token)
                .fluentPut("status", user.status).fluentPut("user", userJson(user));
    }

    public synchronized void logout(String token) {
        sessions.remove(token);
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    synchronized User newUser(String phone, String username) {
        User user = new User();
        user.id = nextId();
        user.phone = phone;
        user.username = username;
        users.put(user.id, user);
        return user;
    }

    public synchronized Session newSession(User user) {
        Session s = new Session();
        s.token = randomHex(16);
        s.key = randomHex(16);
        s.uid = user.id;
        sessions.put(s.token, s);
        return s;
    }

    /** The chat password of a user: md5 of one of the user's session tokens, first 16 digits. */
    public synchronized boolean chatPasswordMatches(long uid, String password) {
        for (Session s : sessions.values()) {
            if (s.uid == uid && md5(s.token).substring(0, 16).equals(password)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ users

    static JSONObject userJson(User u) {
        return new JSONObject().fluentPut("id", u.id).fluentPut("username", u.username)
                .fluentPut("gender", u.gender).fluentPut("personality", u.personality)
                .fluentPut("birthday", u.birthday).fluentPut("status", u.status);
    }

    public synchronized JSONObject username(String uid) throws Refusal {
        return userJson(user(uid));
    }

    User user(String uid) throws Refusal {
        User u = uid == null ? null : users.get(Long.parseLong(uid));
        if (u == null) {
            throw new Refusal(2004, "USER_NOT_FOUND");
        }
        return u;
    }

    public synchronized JSONObject profile(User me, String username, String gender, String personality,
            String birthday) {
        if (username != null) {
            me.username = username;
        }
        if (gender != null) {
            me.gender = Integer.parseInt(gender);
        }
        if (personality != null) {
            me.personality = personality;
        }
        if (birthday != null) {
            me.birthday = birthday;
        }
        return new JSONObject().fluentPut("user", userJson(me));
    }

    public synchronized void report(User me, String type, String entityId) {
        reports.add(new JSONObject().fluentPut("uid", me.id).fluentPut("type", type)
                .fluentPut("entity_id", entityId).fluentPut("created_at", now()));
    }

    public synchronized void feedback(User me, String content, String contact) throws Refusal {
        if (content == null || content.trim().isEmpty()) {
            throw new Refusal(1004, "CONTENT_EMPTY");
        }
        feedbacks.add(new JSONObject().fluentPut("uid", me.id).fluentPut("content", content)
                .fluentPut("contact", contact).fluentPut("created_at", now()));
    }

    // ------------------------------------------------------------------ files

    /** Issues a Qiniu-style upload token (accessKey:signature:policy) for a new key. */
    public synchronized JSONObject issueUpload(User me, String extension) {
        Upload up = new Upload();
        up.key = me.id + "_" + nextId() + (extension == null ? "" : extension);
        up.uid = me.id;
        up.deadline = now() + 3600;
        String policy = java.util.Base64.getUrlEncoder().encodeToString(new JSONObject()
                .fluentPut("scope", "houlai:" + up.key).fluentPut("deadline", up.deadline).toJSONString()
                .getBytes());
        // Unlike a Qiniu upload token, the middle part is not an HMAC-SHA1 of the policy under a
        // secret key. It is the hex MD5 of random bytes and the policy, so only a lookup in
        // uploads can accept it.
        up.token = "houlai:" + md5(randomHex(16) + policy) + ":" + policy;
        uploads.put(up.token, up);
        return new JSONObject().fluentPut("key", up.key).fluentPut("token", up.token);
    }

    /** Stores an upload made with a token this server issued, for the key it was issued for. */
    public synchronized StoredFile store(String token, String key, byte[] bytes) throws Refusal {
        Upload up = token == null ? null : uploads.get(token);
        if (up == null || up.deadline < now()) {
            throw new Refusal(401, "bad token");
        }
        if (key != null && !key.equals(up.key)) {
            throw new Refusal(403, "key doesn't match with scope");
        }
        StoredFile f = new StoredFile();
        f.key = up.key;
        f.bytes = bytes;
        f.uid = up.uid;
        files.put(f.key, f);
        return f;
    }

    // ------------------------------------------------------------------ emotions

    JSONObject emotionJson(Emotion e, boolean withExchange) {
        JSONObject o = new JSONObject().fluentPut("id", e.id).fluentPut("uid", e.uid).fluentPut("type", e.type)
                .fluentPut("created_at", e.createdAt).fluentPut("image", e.image).fluentPut("keyword", e.keyword)
                .fluentPut("locked", e.locked ? 1 : 0).fluentPut("content", e.content)
                .fluentPut("status", e.exchange == null ? 0 : 1);
        Emotion partner = e.exchange == null ? null : emotions.get(e.exchange);
        if (withExchange && partner != null) {
            o.put("exchange", new JSONObject().fluentPut("emotion", emotionJson(partner, false))
                    .fluentPut("user", userJson(users.get(partner.uid))));
        }
        return o;
    }

    Emotion ownEmotion(User me, String id) throws Refusal {
        Emotion e = id == null ? null : emotions.get(Long.parseLong(id));
        if (e == null || e.deleted || e.uid != me.id) {
            throw new Refusal(4004, "EMOTION_NOT_FOUND");
        }
        return e;
    }

    /** Creates an emotion, or updates the user's own one when id names it. */
    public synchronized JSONObject postEmotion(User me, Map<String, String> p) {
        String id = p.get("id");
        Emotion e = id == null ? null : emotions.get(Long.parseLong(id));
        if (e == null || e.deleted || e.uid != me.id) {
            e = new Emotion();
            e.id = nextId();
            e.uid = me.id;
            e.createdAt = now();
            emotions.put(e.id, e);
        }
        if (p.get("type") != null) {
            e.type = Integer.parseInt(p.get("type"));
        }
        if (p.get("created_at") != null) {
            e.createdAt = Long.parseLong(p.get("created_at"));
        }
        e.image = p.containsKey("image") ? p.get("image") : e.image;
        e.keyword = p.containsKey("keyword") ? p.get("keyword") : e.keyword;
        e.content = p.containsKey("content") ? p.get("content") : e.content;
        e.locked = "1".equals(p.get("locked"));
        return emotionJson(e, true);
    }

    /**
     * Pairs the user's emotion with the oldest other user's emotion that waits for an exchange; with
     * none waiting, this one waits. The waiting side is told by a feed notice and a notification.
     */
    public synchronized JSONObject exchange(User me, String id) throws Refusal {
        Emotion e = ownEmotion(me, id);
        if (e.exchange == null) {
            Emotion partner = null;
            for (Emotion c : emotions.values()) {
                if (c.waiting && !c.deleted && c.exchange == null && c.uid != me.id) {
                    partner = c;
                    break;
                }
            }
            if (partner == null) {
                e.waiting = true;
            } else {
                e.exchange = partner.id;
                partner.exchange = e.id;
                e.waiting = partner.waiting = false;
                e.dialogAt = partner.dialogAt = now();
                User other = users.get(partner.uid);
                Feed f = addFeed(other.id, 4, me.username + "和你交换了情绪", me.id, partner.id);
                push(other, new JSONObject().fluentPut("kind", "notification").fluentPut("title", "情绪交换")
                        .fluentPut("text", f.content).fluentPut("activity", CHAT_ACTIVITY)
                        .fluentPut("extra", new JSONObject().fluentPut("type", 4).fluentPut("pushType", 4).fluentPut("pushEmotionId", partner.id)));
            }
        }
        return emotionJson(e, true);
    }

    public synchronized void readEmotion(User me, String id) throws Refusal {
        Emotion e = id == null ? null : emotions.get(Long.parseLong(id));
        if (e == null || e.deleted) {
            throw new Refusal(4004, "EMOTION_NOT_FOUND");
        }
        e.readBy.add(me.id);
    }

    public synchronized void deleteEmotion(User me, String id) throws Refusal {
        Emotion e = ownEmotion(me, id);
        e.deleted = true;
        e.waiting = false;
    }

    /** One emotion (id), or a page of uid's emotions created after created_at (the newest the list shows), newest first. */
    public synchronized JSONObject search(Map<String, String> p) {
        long uid = Long.parseLong(p.get("uid"));
        List<Emotion> found = new ArrayList<Emotion>();
        for (Emotion e : emotions.values()) {
            if (!e.deleted && e.uid == uid && (p.get("id") == null || e.id == Long.parseLong(p.get("id")))
                    && (p.get("created_at") == null || e.createdAt > Long.parseLong(p.get("created_at")))) {
                found.add(e);
            }
        }
        final int sign = "1".equals(p.get("order")) ? 1 : -1;
        java.util.Collections.sort(found, new java.util.Comparator<Emotion>() {
            @Override
            public int compare(Emotion a, Emotion b) {
                int c = Long.compare(a.createdAt, b.createdAt);
                return sign * (c != 0 ? c : Long.compare(a.id, b.id));
            }
        });
        JSONArray data = new JSONArray();
        for (Emotion e : page(found, p)) {
            data.add(emotionJson(e, true));
        }
        return new JSONObject().fluentPut("count", found.size()).fluentPut("data", data);
    }

    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int offset = p.get("offset") == null ? 0 : Integer.parseInt(p.get("offset"));
        int limit = p.get("limit") == null ? all.size() : Integer.parseInt(p.get("limit"));
        return all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit));
    }

    /** Keywords of the live emotions with how often each is used, most used first. */
    synchronized List<Map.Entry<String, Integer>> keywordCounts() {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Emotion e : emotions.values()) {
            if (!e.deleted && e.keyword != null && !e.keyword.isEmpty()) {
                counts.put(e.keyword, counts.containsKey(e.keyword) ? counts.get(e.keyword) + 1 : 1);
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        java.util.Collections.sort(list, new java.util.Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        return list;
    }

    public synchronized JSONArray topKeywords(Map<String, String> p) {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> k : page(keywordCounts(), p)) {
            data.add(new JSONObject().fluentPut("name", k.getKey()).fluentPut("count", k.getValue()));
        }
        return data;
    }

    public synchronized JSONArray searchKeywords(Map<String, String> p) {
        List<String> hits = new ArrayList<String>();
        String key = p.get("key") == null ? "" : p.get("key");
        for (Map.Entry<String, Integer> k : keywordCounts()) {
            if (k.getKey().contains(key)) {
                hits.add(k.getKey());
            }
        }
        return new JSONArray(new ArrayList<Object>(page(hits, p)));
    }

    // ------------------------------------------------------------------ dialogs

    /** A dialog is active while its exchange stands and it was used in the window, or the two are friends. */
    public synchronized JSONObject dialog(User me, String id, boolean update) throws Refusal {
        Emotion e = id == null ? null : emotions.get(Long.parseLong(id));
        Emotion partner = e == null || e.exchange == null ? null : emotions.get(e.exchange);
        boolean stands = partner != null && !e.deleted && !partner.deleted && (e.uid == me.id || partner.uid == me.id);
        if (update) {
            if (!stands) {
                throw new Refusal(4004, "EMOTION_NOT_FOUND");
            }
            e.dialogAt = partner.dialogAt = now();
        }
        return new JSONObject().fluentPut("active", stands && (areFriends(e.uid, partner.uid)
                || now() - Math.max(e.dialogAt, partner.dialogAt) <= DIALOG_WINDOW_SECONDS));
    }

    // ------------------------------------------------------------------ friends and feeds

    public synchronized boolean areFriends(long a, long b) {
        return friends.contains(a + ":" + b);
    }

    synchronized Feed addFeed(long uid, int type, String content, long senderId, long dataId) {
        Feed f = new Feed();
        f.id = nextId();
        f.uid = uid;
        f.type = type;
        f.content = content;
        f.senderId = senderId;
        f.dataId = dataId;
        f.createdAt = now();
        feeds.put(f.id, f);
        return f;
    }

    /** The feed notice as the app's MyMessageInfo. */
    JSONObject feedJson(Feed f) {
        User sender = users.get(f.senderId);
        return new JSONObject().fluentPut("id", f.id).fluentPut("type", f.type).fluentPut("uid", f.uid)
                .fluentPut("content", f.content).fluentPut("status", f.status).fluentPut("created_at", f.createdAt)
                .fluentPut("sender", new JSONObject().fluentPut("id", f.senderId)
                        .fluentPut("username", sender == null ? "" : sender.username))
                .fluentPut("data", new JSONObject().fluentPut("id", f.dataId));
    }

    /** Queues a push for the user's device. */
    public synchronized void push(User to, JSONObject push) {
        if (to.deviceId != null) {
            queue(pushQueues, to.deviceId, push);
        }
    }

    static void queue(Map<String, List<JSONObject>> queues, String key, JSONObject item) {
        List<JSONObject> q = queues.get(key);
        if (q == null) {
            queues.put(key, q = new ArrayList<JSONObject>());
        }
        q.add(item);
    }

    void pushFeed(Feed f) {
        push(users.get(f.uid), new JSONObject().fluentPut("kind", "custom").fluentPut("title", "")
                .fluentPut("text", f.content).fluentPut("custom", feedJson(f).toJSONString()));
        push(users.get(f.uid), new JSONObject().fluentPut("kind", "notification").fluentPut("title", "消息").fluentPut("text", f.content));
    }

    /** Asks uid, the owner of emotion eid, for friendship; the notice carries that emotion's id. */
    public synchronized JSONObject requestFriend(User me, String uid, String eid) throws Refusal {
        Emotion e = eid == null ? null : emotions.get(Long.parseLong(eid));
        if (e == null || e.deleted || uid == null || e.uid != Long.parseLong(uid)) {
            throw new Refusal(3000, "NO_FOUND_EMOTION_ON_FRIEND_REQUEST");
        }
        Feed f = addFeed(e.uid, 1, me.username + "请求添加你为好友", me.id, e.id);
        pushFeed(f);
        return feedJson(f);
    }

    /** Answers a friend request; action 1 accepts it and tells the asker. */
    public synchronized JSONObject confirmFriend(User me, String feedId, String action) throws Refusal {
        Feed request = feedId == null ? null : feeds.get(Long.parseLong(feedId));
        if (request == null || request.deleted || request.uid != me.id || request.type != 1) {
            throw new Refusal(4004, "FEED_NOT_FOUND");
        }
        request.status = 1;
        if ("1".equals(action)) {
            friends.add(me.id + ":" + request.senderId);
            friends.add(request.senderId + ":" + me.id);
            Emotion mine = emotions.get(request.dataId);
            Emotion theirs = mine == null || mine.exchange == null ? null : emotions.get(mine.exchange);
            long theirEmotion = theirs != null && theirs.uid == request.senderId ? theirs.id : 0;
            Feed f = addFeed(request.senderId, 5, me.username + "同意了你的好友申请", me.id, theirEmotion);
            pushFeed(f);
            return feedJson(f);
        }
        return feedJson(request);
    }

    public synchronized void deleteFriend(User me, String uid) throws Refusal {
        User other = user(uid);
        friends.remove(me.id + ":" + other.id);
        friends.remove(other.id + ":" + me.id);
    }

    /** The user's friends, each with the friend's newest emotion and whether the user has read it. */
    public synchronized JSONArray latestFriends(User me) {
        JSONArray data = new JSONArray();
        for (User u : users.values()) {
            if (!areFriends(me.id, u.id)) {
                continue;
            }
            Emotion latest = null;
            for (Emotion e : emotions.values()) {
                if (e.uid == u.id && !e.deleted && (latest == null || e.createdAt >= latest.createdAt)) {
                    latest = e;
                }
            }
            JSONObject latestJson = latest == null ? new JSONObject().fluentPut("read", true).fluentPut("image", "")
                    : emotionJson(latest, false).fluentPut("read", latest.readBy.contains(me.id));
            data.add(new JSONObject().fluentPut("uid", u.id).fluentPut("user", userJson(u)).fluentPut("latest", latestJson));
        }
        return data;
    }

    /** The user's feed notices, newest first; unRead=true keeps the unread ones only. */
    public synchronized JSONArray latestFeeds(User me, Map<String, String> p) {
        List<Feed> mine = new ArrayList<Feed>();
        for (Feed f : feeds.values()) {
            if (f.uid == me.id && !f.deleted && !("true".equals(p.get("unRead")) && f.status != 0)) {
                mine.add(0, f);
            }
        }
        JSONArray data = new JSONArray();
        for (Feed f : page(mine, p)) {
            data.add(feedJson(f));
        }
        return data;
    }

    public synchronized void feed(User me, String id, boolean delete) throws Refusal {
        Feed f = id == null ? null : feeds.get(Long.parseLong(id));
        if (f == null || f.deleted || f.uid != me.id) {
            throw new Refusal(4004, "FEED_NOT_FOUND");
        }
        if (delete) {
            f.deleted = true;
        } else {
            f.status = 1;
        }
    }

    // ------------------------------------------------------------------ relays

    public synchronized String register(String device) {
        String id = registrations.get(device);
        if (id == null) {
            registrations.put(device, id = "reg-" + randomHex(8));
        }
        return id;
    }

    /** Keeps a chat message and queues it for its receiver; false when the receiver is no user. */
    public synchronized boolean sendChat(JSONObject message) {
        String to = message.getString("to");
        if (to == null || !to.matches("\\d+") || !users.containsKey(Long.parseLong(to))) {
            return false;
        }
        messages.add(message);
        queue(chatQueues, to, message);
        return true;
    }

    public synchronized void ack(JSONObject ack) {
        queue(chatQueues, ack.getString("to"), ack);
    }

    static JSONArray drain(Map<String, List<JSONObject>> queues, String key) {
        List<JSONObject> q = queues.remove(key);
        return q == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(q));
    }
}
