/*
 * Posts Handler messages whose what is the given key and whose data Bundle is filled from a
 * String-keyed map, either at once or after a delay. Each value is stored under its key by runtime
 * type, with toString as the fallback.
 */
package cn.landabex.houlai.common.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class MessageUtil {

    public static final String RET_KEY = "ret";
    public static final String MSG_KEY = "msg";

    /**
     * 投递消息
     *
     * @param h   消息投递地
     * @param key 消息键
     * @param ht  消息内容
     */
    public static void sendMessage(Handler h, int key, Map<String, Object> ht) {
        // A null handler drops the message; a null map sends a message with only what set.
        if (h == null) {
            return;
        }
        if (ht == null) {
            h.sendEmptyMessage(key);
            return;
        }
        Message m = new Message();
        m.what = key;
        m.setTarget(h);
        Bundle bd = new Bundle();
        bd.clear();
        if (ht != null) {
            Iterator<String> keys = ht.keySet().iterator();
            while (keys.hasNext()) {
                Object obj_key = keys.next();
                Object obj_val = ht.get(obj_key);
                // String and Boolean are tested before Serializable, which both also match, so
                // they get their typed Bundle entries. A null value matches no test, and its
                // toString call in the last branch throws NullPointerException.
                if (String.class.isInstance(obj_val)) {
                    bd.putString(obj_key.toString(), obj_val.toString());
                } else if (Boolean.class.isInstance(obj_val)) {
                    bd.putBoolean(obj_key.toString(), (Boolean) obj_val);
                } else if (Integer.class.isInstance(obj_val)) {
                    // Integers are stored as int here and read back with getInt.
                    bd.putInt(obj_key.toString(),
                            Integer.valueOf(obj_val.toString()));
                } else if (Serializable.class.isInstance(obj_val)) {
                    bd.putSerializable(obj_key.toString(),
                            (Serializable) obj_val);
                } else {
                    bd.putString(obj_key.toString(), obj_val.toString());
                }
            }
        }
        m.setData(bd);
        h.sendMessage(m);
    }

    public static void sendMessageDelayed(Handler h, int key,
                                          Map<String, Object> ht, int dt) {
        // There is no null-handler check here, so a null h throws NullPointerException.
        if (ht == null) {
            h.sendEmptyMessageDelayed(key, dt);
            return;
        }
        Message m = new Message();
        m.what = key;
        Bundle bd = new Bundle();
        bd.clear();
        if (ht != null) {
            Iterator<String> keys = ht.keySet().iterator();
            while (keys.hasNext()) {
                Object obj_key = keys.next();
                Object obj_val = ht.get(obj_key);
                if (String.class.isInstance(obj_val)) {
                    bd.putString(obj_key.toString(), obj_val.toString());
                } else if (Boolean.class.isInstance(obj_val)) {
                    bd.putBoolean(obj_key.toString(), (Boolean) obj_val);
                } else if (Integer.class.isInstance(obj_val)) {
                    // Integers go in as strings here, so a receiver must read them with getString,
                    // unlike messages from sendMessage.
                    bd.putString(obj_key.toString(), obj_val.toString());
                } else if (Serializable.class.isInstance(obj_val)) {
                    bd.putSerializable(obj_key.toString(),
                            (Serializable) obj_val);
                } else {
                    bd.putString(obj_key.toString(), obj_val.toString());
                }
            }
        }
        m.setData(bd);
        // dt is the delay in milliseconds before the handler receives the message.
        h.sendMessageDelayed(m, dt);
    }
}
