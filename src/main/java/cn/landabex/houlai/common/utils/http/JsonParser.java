package cn.landabex.houlai.common.utils.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every exception is swallowed, so callers receive null on failure.
 */
public class JsonParser {

    public static final String success = "success";   // 请求成功
    public static final String fail = "fail";        // 请求失败
    public static final String netTime = "net_time";
    private static SerializeConfig serializeConfig = new SerializeConfig();
    private static String dateFormat = "yyyy-MM-dd HH:mm:ss";
    /** A quoted string (kept as it is, escapes included), or a null outside one. */
    private static final Pattern NULL_OUTSIDE_STRINGS = Pattern.compile("(\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\")|null");

    static {
        serializeConfig.put(Date.class, new SimpleDateFormatSerializer(dateFormat));
    }

    /**
     * Strings pass through unquoted. Every null outside a quoted string is replaced, so
     * {"a":null} becomes {"a":""} while {"a":"null"} stays as it is.
     */
    public static String toJson(Object object) {
        String json = null;
        try {
            json = object instanceof String ? object.toString() : JSON.toJSONString(object, serializeConfig, new SerializerFeature[0]);
            Matcher matcher = NULL_OUTSIDE_STRINGS.matcher(json);
            StringBuffer replaced = new StringBuffer();
            while (matcher.find()) {
                matcher.appendReplacement(replaced, matcher.group(1) != null ? "$1" : "\"\"");
            }
            json = matcher.appendTail(replaced).toString();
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
