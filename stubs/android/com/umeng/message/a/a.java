// Stand-in for the Umeng push SDK's message (UMessage) under its obfuscated name (stubs/android), read
// from one item of the stand-in server's push relay: s = custom payload, x = activity to open,
// l = title, m = text, k = ticker, a() = the whole item (with its "extra" object).
package com.umeng.message.a;

import org.json.JSONObject;

public class a {
    public final String s;
    public final String x;
    public final String l;
    public final String m;
    public final String k;
    private final JSONObject raw;

    public a(JSONObject item) {
        raw = item;
        s = item.optString("custom", null);
        x = item.optString("activity", null);
        l = item.optString("title", null);
        m = item.optString("text", null);
        k = item.optString("ticker", l);
    }

    public JSONObject a() {
        return raw;
    }

}
