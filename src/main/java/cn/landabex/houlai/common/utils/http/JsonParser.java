package cn.landabex.houlai.common.utils.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.util.Date;

/**
 * Every exception is swallowed, so callers receive null on failure.
 */
public class JsonParser {

    public static final String success = "success";   // 请求成功
    public static final String fail = "fail";        // 请求失败
    public static final String netTime = "net_time";
    private static SerializeConfig serializeConfig = new SerializeConfig();
    private static String dateFormat = "yyyy-MM-dd HH:mm:ss";

    static {
        serializeConfig.put(Date.class, new SimpleDateFormatSerializer(dateFormat));
    }

    /**
     * Strings pass through unquoted. Every "null" substring is replaced, so {"a":null} becomes
     * {"a":""}.
     */
    public static String toJson(Object object) {
        String json = null;
        try {
            json = object instanceof String ? object.toString() : JSON.toJSONString(object, serializeConfig, new SerializerFeature[0]);
            json = json.replace("null", "\"\"");
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Returns null when parsing fails; callers cast the result.
     */
    public static <T> Object fromJson(String json, Class<T> clazz) {
        Object object = null;
        try {
            object = JSON.parseObject(json, clazz);
        } catch (Exception e) {

        }
        return object;
    }

    /**
     * fromJson typed for the caller: null when parsing fails.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        return clazz.cast(fromJson(json, clazz));
    }

}
