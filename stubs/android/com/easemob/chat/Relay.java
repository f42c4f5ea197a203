// Part of the stand-in for the Easemob chat SDK (stubs/android): plain HTTP to the stand-in server's chat
// relay (/relay/chat/...), at the address that config.AppConfig gives.
package com.easemob.chat;

import cn.landabex.houlai.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class Relay {
    /** The answer's status code and body. */
    static class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET, or POST when body is not null. Throws when there is no server or it can't be reached. */
    static Reply call(String path, String body) throws IOException {
        if (AppConfig.SERVER == null) {
            throw new IOException("no chat server configured");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.relayUrl(path)).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            return new Reply(code, bytes.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
