package cn.landabex.houlai.common.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Random;

/**
 * 设备信息相关工具
 */
public class DeviceUtils {

    /**
     * 获取MD5
     */
    public static String md5(String key) {
        // On failure the result is an empty string.
        String result = new String();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // charset.
            md5.update(key.getBytes());
            byte[] md = md5.digest();
            StringBuffer buf = new StringBuffer("");
            for (int i = 0; i < md.length; i++) {
                int ch = md[i];
                // Bytes are signed; adding 256 maps -1 to 255, written "ff". Values below 16 get a
                // leading zero, so the result is always 32 uppercase hex digits.
                if (ch < 0) {
                    ch += 256;
                }
                if (ch < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(ch));
            }
            result = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toUpperCase();
    }

    /**
     * 获取设备ID
     */
    @SuppressLint("NewApi")
    public static String getDeviceId(Context context) {
        // The result is "a", a source tag and its value, from the first non-empty of Wi-Fi MAC,
        // device id, SIM serial and a random id. From Android 6 the platform gives every app the
        // same placeholder MAC and refuses device id and SIM serial without a runtime grant, so
        // there the random id is taken.
        boolean hardwareIds = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        StringBuilder devIDShort = new StringBuilder();
        devIDShort.append("a");

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = hardwareIds ? wifi.getConnectionInfo() : null;
        String wifiMac = hardwareIds ? info.getMacAddress() : null;
        // A null or empty source moves on to the next one.
        if (!TextUtils.isEmpty(wifiMac)) {
            devIDShort.append("wifi").append(wifiMac);
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = hardwareIds ? tm.getDeviceId() : null;
            if (!TextUtils.isEmpty(imei)) {
                devIDShort.append("imei").append(imei);
            } else {
                String simSerialNumber = hardwareIds ? tm.getSimSerialNumber() : null;
                if (!TextUtils.isEmpty(simSerialNumber)) {
                    devIDShort.append("sn").append(simSerialNumber);
                } else {
                    String uuid = getOrCreateUuid(context);
                    if (!uuid.isEmpty()) {
                        devIDShort.append("uuid").append(uuid);
                    }
                }
            }
        }
        return devIDShort.toString();
    }

    /**
     * 生成新的随机UUID并保存，返回保存后的值
     */
    public static String getOrCreateUuid(Context context) {
        // Writes a new randomId only when none is stored yet, then returns the stored value.
        SharedPreferences mShare = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mShare.edit();
        if (!mShare.contains("my_uuid"))
        editor.putString("my_uuid", DeviceUtils.randomId());
        editor.commit();
        return mShare.getString("my_uuid", null);
    }

    /**
     * 获取随机ID
     */
    public static String randomId() {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        // 15 characters drawn from 26 lowercase letters and 10 digits.
        int len = 15;
        for (int i = 0; i < len; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * 获取操作系统版本号
     */
    public static String getOsVersion() {
        return "Android" + Build.VERSION.RELEASE;
    }

    /**
     * 获取时间标签
     */
    public static long getTimeToken() {
        // The negated current time plus 10, e.g. 1000 ms gives -990; negative for any time past 10
        // ms.
        return -System.currentTimeMillis() + 10;
    }

    /**
     * 是否为负值
     */
    public static boolean isNegative(long lVal) {
        return lVal < 0;
    }
}
