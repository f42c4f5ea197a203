// Stand-in for the Umeng push SDK's UMessage (stubs/android), read from one item of the stand-in
// server's push relay: custom payload, activity to open, title, text, ticker, and getRaw() = the
// whole item (with its "extra" object).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public final String custom;
    public final String activity;
    public final String title;
    public final String text;
    public final String ticker;
    /**
     * Unlike Umeng's UMessage, which has an extra map, extras stay inside getRaw() here.
     */
    private final JSONObject raw;

    public UMessage(JSONObject item) {
        raw = item;
        custom = item.optString("custom", null);
        activity = item.optString("activity", null);
        title = item.optString("title", null);
        text = item.optString("text", null);
        ticker = item.optString("ticker", title);
    }

    public JSONObject getRaw() {
        return raw;
    }

}
