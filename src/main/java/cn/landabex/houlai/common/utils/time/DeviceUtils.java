package cn.landabex.houlai.common.utils.time;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Random;

public class DeviceUtils {
	
	@SuppressLint("NewApi")
	/** 
	 * <uses-permission android:name="android.permission.READ_PHONE_STATE" />
	 * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
	 * */
	public static String getDeviceId(Context context) {
		// The result is "a" plus the tag and value of the first non-empty source: wifi MAC, then
		// IMEI, then SIM serial, then uuid. From Android 6 the platform gives every app the same
		// placeholder MAC and refuses IMEI and SIM serial without a runtime grant, so there the
		// uuid is taken.
		boolean hardwareIds = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
		StringBuilder deviceId = new StringBuilder();
		deviceId.append("a");
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String mac = hardwareIds ? wifiManager.getConnectionInfo().getMacAddress() : null;
		if (!TextUtils.isEmpty(mac)) {
			deviceId.append("wifi").append(mac);
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = hardwareIds ? telephonyManager.getDeviceId() : null;
			if (!TextUtils.isEmpty(imei)) {
				deviceId.append("imei").append(imei);
			} else {
				String sn = hardwareIds ? telephonyManager.getSimSerialNumber() : null;
				if (!TextUtils.isEmpty(sn)) {
					deviceId.append("sn").append(sn);
				} else {
					String uuid = getOrCreateUuid(context);
					if (!uuid.isEmpty()) {
						deviceId.append("uuid").append(uuid);
					}
				}
			}
		}
		
		return deviceId.toString();
	}
	
	/**
	 * Stores a new my_uuid only when none is stored yet, then reads it back.
	 */
	public static String getOrCreateUuid(Context context) {
		final String PREFS_NAME = "uuid";
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (!prefs.contains("my_uuid"))
		editor.putString("my_uuid", generateRandomId());
		// commit() writes synchronously, so the read below sees the new value.
		editor.commit();
		
		return prefs.getString("my_uuid", null);
	}
	
	/**
	 * 15 characters drawn from a-z and 0-9.
	 */
	public static String generateRandomId() {
		Random rand = new Random();
		String strSource = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuffer strResult = new StringBuffer();
		for (int i=0; i<15; i++) {
			int randomNo = rand.nextInt(strSource.length());
			char charNew = strSource.charAt(randomNo);
			strResult.append(charNew);
		}
		
		return strResult.toString();
	}
	
	public static String getAndroidVersion() {
		return "Android" + Build.VERSION.RELEASE;
	}
	
	public static String getAppVersionName(Context context) {
		// Returned when the package lookup throws.
		String versionName = "v1.1";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
