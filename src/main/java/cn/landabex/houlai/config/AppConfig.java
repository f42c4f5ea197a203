package cn.landabex.houlai.config;

public class AppConfig {

    /** "host:port" of the stand-in server, from the system property houlai.server; null keeps the code's own hosts. */
    public static final String SERVER = System.getProperty("houlai.server");

    public static String serverHost() {
        return SERVER.substring(0, SERVER.lastIndexOf(':'));
    }

    /** The server's plain HTTP port (files, uploads, relays): one above its HTTPS port. */
    public static int filePort() {
        return Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1)) + 1;
    }

    public static String apiUrl(String url) {
        return SERVER == null || url == null ? url : url.replaceFirst("^https://api\\.[^/]*\\.example", "https://" + SERVER);
    }

    public static String fileUrl(String url) {
        return SERVER == null || url == null ? url
                : url.replaceFirst("^http://img(\\.[^/]*)?\\.example", "http://" + serverHost() + ":" + filePort() + "/files");
    }

    public static String relayUrl(String path) {
        return "http://" + serverHost() + ":" + filePort() + path;
    }
}
