/*
 * Builds each request url by appending the emotion id as a decimal id query parameter. The
 * exchange, read and delete urls share one host, and the dialog url uses another.
 */
package cn.landabex.houlai.api;

/**
 * Urls of the emotion and dialog requests that carry an emotion id.
 */
public class ApiUrls {

    public static String getExchangeUrl(long emotionId) {
        return "https://api.service.example/v1/emotion/exchange?id=" + emotionId;
    }

    public static String getReadUrl(long emotionId) {
        return "https://api.service.example/v1/emotion/read?id=" + emotionId;
    }

    public static String getDeleteUrl(long emotionId) {
        return "https://api.service.example/v1/emotion/delete?id=" + emotionId;
    }

    public static String getDialogUrl(long emotionId) {
        return "https://api.app.example/v1/dialog?id=" + emotionId;
    }
}
