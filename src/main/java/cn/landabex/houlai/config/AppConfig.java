/*
 * Derives every storage path from one root folder and rewrites server addresses when the
 * houlai.server property is set. A static block calls init(null) so the paths exist before any
 * context does; a later init with a context moves them under the app's external files folder and
 * copies the share paths into ShareConfig. When the property is absent, the URL helpers return
 * their input unchanged.
 */
package cn.landabex.houlai.config;

import android.content.Context;
import android.os.Environment;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;

import java.io.File;

public class AppConfig {

    /** A constant stand-in device id that UserSession holds. */
    public static final String DEVICE_ID = "android";
    public static final String MAIN_SUB_DIR = "houlai/";
    public static final String EXTRA_SUB_DIR = "houlai/extra/";

    /** The app's external files folder, with a trailing slash; init sets it as the application starts. */
    public static String ROOT_DIR;
    /** Where pictures are kept: picked and cropped photos, emotion images, the share card. */
    public static String IMAGE_DIR;
    public static String imageDir;
    public static String LOCAL_IMAGE_DIR;
    public static String EMOTION_IMAGE_DIR;
    public static String storageDir;
    /** The folder that holds the ".nomedia" marker. */
    public static String NO_MEDIA_DIR;
    /** The image loader's disk cache. */
    public static String imageCacheDir;
    /** The share card the preview saves, and its small copy. */
    public static String SHARE_IMAGE_PATH;
    public static String SHARE_THUMB_PATH;

    static {
        // This runs before SERVER is assigned, which is harmless because init never reads SERVER.
        init(null);
    }

    /** Points the paths at the context's external files folder (the external storage without one). */
    public static void init(Context context) {
        File root = context == null ? null : context.getExternalFilesDir(null);
        if (root == null) {
            root = Environment.getExternalStorageDirectory();
        }
        ROOT_DIR = root.getPath() + "/";
        IMAGE_DIR = ROOT_DIR + MAIN_SUB_DIR;
        imageDir = IMAGE_DIR;
        LOCAL_IMAGE_DIR = IMAGE_DIR;
        EMOTION_IMAGE_DIR = IMAGE_DIR;
        storageDir = IMAGE_DIR;
        NO_MEDIA_DIR = IMAGE_DIR;
        imageCacheDir = ROOT_DIR + "houlai/downloadCache/";
        SHARE_IMAGE_PATH = IMAGE_DIR + "share.jpg";
        SHARE_THUMB_PATH = IMAGE_DIR + "share_thumb.jpg";
        // ShareConfig copied the earlier paths when it loaded, so they are pushed to it again on
        // every init.
        ShareConfig.SHARE_IMAGE_PATH = SHARE_IMAGE_PATH;
        ShareConfig.QZONE_IMAGE_PATH = SHARE_THUMB_PATH;
    }

    /** "host:port" of the stand-in server, from the system property houlai.server; null keeps the code's own hosts. */
    public static final String SERVER = System.getProperty("houlai.server");

    public static String serverHost() {
        // Splits at the last colon, so "box:8443" gives host "box", and filePort gives 8444; both
        // methods need SERVER to be set.
        return SERVER.substring(0, SERVER.lastIndexOf(':'));
    }

    /** The server's plain HTTP port (files, uploads, relays): one above its HTTPS port. */
    public static int filePort() {
        return Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1)) + 1;
    }

    public static String apiUrl(String url) {
        // Only the scheme and an api host ending in .example at the very start are replaced; the
        // path after them is kept, so the same /v1/x path is requested from the configured server.
        return SERVER == null || url == null ? url : url.replaceFirst("^https://api\\.[^/]*\\.example", "https://" + SERVER);
    }

    public static String fileUrl(String url) {
        // An img host, with or without a middle part, becomes the file port plus a /files prefix;
        // with SERVER "box:8443", the path /a.jpg ends up at box:8444/files/a.jpg.
        return SERVER == null || url == null ? url
                : url.replaceFirst("^http://img(\\.[^/]*)?\\.example", "http://" + serverHost() + ":" + filePort() + "/files");
    }

    public static String relayUrl(String path) {
        // SERVER is not checked here, so this needs the property to be set.
        return "http://" + serverHost() + ":" + filePort() + path;
    }

    /** Qiniu's upload manager; with the setting, uploads go to the stand-in server's plain HTTP port. */
    public static UploadManager uploadManager() {
        // The server host fills both host arguments of the Zone, and uploads use the file port.
        return SERVER == null ? new UploadManager() : new UploadManager(new Configuration.Builder()
                .zone(new Zone(serverHost(), serverHost(), null)).upPort(filePort()).build());
    }
}
