/*
 * Checks the app's HTTP, upload and download code against a server that is started once for the
 * class. Recorder replaces the Initializer's callback and keeps what it receives; get() installs a
 * fresh one and sends a tagged GET. One test signs requests with a session's token and key, then
 * with a wrong key and then an unknown token. It uploads bytes with the key and token the server
 * answered and reads them back through the app's image downloader. A second test checks how the
 * JSON helper writes null values.
 */
package cn.landabex.houlai.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.http.Initializer;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.http.ServerImageDownloader;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.entity.json.ReturnObject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInServerTest {

    /**
     * Assigned in a static block because shared() throws a checked exception, which a static
     * initializer must wrap.
     */
    static final StandInServer server;

    static {
        try {
            server = StandInServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the app's Initializer hands its callback. */
    static class Recorder implements Initializer.RequestCallback {
        /**
         * logout is set to String.valueOf(tip), so even a null tip leaves the text "null" and
         * makes logout non-null.
         */
        String result, tag, logout;

        public void onRequestComplete(String result, String tag, Object obj) {
            this.result = result;
            this.tag = tag;
        }

        public void showLogout(String tip) {
            logout = String.valueOf(tip);
        }

        public void showErrorInfo(String tip) {
        }

        public void showExtraInfo(String tip, ReturnObject ret) {
        }

        /**
         * Any network error fails the test at once instead of leaving result null.
         */
        public void onNetWorkError(String tip) {
            throw new AssertionError("network error: " + tip);
        }
    }

    /**
     * Initializer is a singleton whose callback is replaced per call; the test reads the recorder
     * straight after this returns, so it relies on the request finishing inside getWithTag.
     */
    Recorder get(String url, RequestParams params, String tag) {
        Recorder r = new Recorder();
        Initializer init = Initializer.getInstance();
        init.setCallback(r);
        init.getWithTag(url, params, RuntimeEnvironment.getApplication(), tag);
        return r;
    }

    @Test
    public void initializerReachesServerOverPinnedTlsRefusesBadSignaturesAndQiniuUploadsAreServedBack() throws Exception {
        ServerState.User user = server.addUser("13800000042", "甲");
        ServerState.Session session = server.state.newSession(user);
        // The session token goes into UserSession's phone field and the key into sessionKey, which
        // is what the Initializer signs requests with.
        UserSession.getInstance().phone = session.token;
        UserSession.getInstance().sessionKey = session.key;

        RequestParams params = new RequestParams();
        params.put("type", 2);
        params.put("extension", ".png");
        Recorder ok = get("https://api.service.example/v1/file/upload", params, "uploadFile");
        assertEquals("uploadFile", ok.tag);
        JSONObject upload = JSON.parseObject(ok.result);
        // The request log records the path and the id of the user the session belongs to.
        assertTrue(server.state.requests.contains("GET /v1/file/upload " + user.id));

        // With a wrong key the request is expected to be refused before the server logs it: no
        // result, the same log size and the session still in place.
        UserSession.getInstance().sessionKey = "not the session key";
        int before = server.state.requests.size();
        Recorder refused = get("https://api.service.example/v1/account/logout", null, "out");
        assertNull(refused.result);
        assertEquals(before, server.state.requests.size());
        assertTrue(server.state.sessions.containsKey(session.token));

        UserSession.getInstance().phone = "an unknown session";
        // An unknown token is expected to reach showLogout rather than onRequestComplete.
        assertTrue(get("https://api.app.example/v1/friend/latest", null, "refriendList").logout != null);

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        final ResponseInfo[] done = new ResponseInfo[1];
        // Both upload hosts are the server's host and the port is the app's file port; the key and
        // token come from the upload answer above.
        new UploadManager(new Configuration.Builder().zone(new Zone(AppConfig.serverHost(), AppConfig.serverHost(), null))
                .upPort(AppConfig.filePort()).build())
                .put(png, upload.getString("key"), upload.getString("token"), new UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                        done[0] = info;
                    }
                }, null);
        // The completion handler runs on the main looper, so the loop idles it every 20 ms for up
        // to 10 s until done[0] is set.
        for (long end = System.currentTimeMillis() + 10000; done[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On failure the message shows the ResponseInfo, or "null" if the upload never completed.
        assertTrue(String.valueOf(done[0]), done[0].isOK());
        // The server is expected to store exactly the bytes sent, under the key it issued.
        assertArrayEquals(png, server.state.files.get(upload.getString("key")).bytes);

        InputStream in = new ServerImageDownloader(RuntimeEnvironment.getApplication())
                .getStream("http://img.cdn.example/" + upload.getString("key"), null);
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Reads one byte at a time until read() returns -1 at the end of the stream.
        for (int b; (b = in.read()) >= 0; ) {
            served.write(b);
        }
        assertArrayEquals(png, served.toByteArray());
    }

    @Test
    public void toJsonEmptiesNullValuesButNotTheWordInsideText() {
        // A LinkedHashMap keeps the keys in order, so the output can be compared with one fixed
        // string.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("content", "annulled \"null\"");
        body.put("tags", Arrays.asList("rain", null));
        // The null list element is expected to become "", while the quoted word null inside the
        // content text stays as written, with its quotes escaped.
        assertEquals("{\"content\":\"annulled \\\"null\\\"\",\"tags\":[\"rain\",\"\"]}", JsonParser.toJson(body));
    }
}
