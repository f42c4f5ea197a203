/*
 * Holds the share image paths, copied from AppConfig on load and overwritten by each
 * AppConfig.init.
 */
package cn.landabex.houlai.config;

/**
 * The pictures a share sends: the card the preview saves (the small copy for QQ zone).
 */
public class ShareConfig {
    public static String SHARE_IMAGE_PATH = AppConfig.SHARE_IMAGE_PATH;
    public static String QZONE_IMAGE_PATH = AppConfig.SHARE_THUMB_PATH;
}
