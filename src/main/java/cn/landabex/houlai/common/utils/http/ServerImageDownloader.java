/*
 * Lets the image loader fetch through AppConfig.fileUrl: each uri goes through it, and the parent
 * downloader opens the result.
 */
package cn.landabex.houlai.common.utils.http;

import android.content.Context;

import cn.landabex.houlai.config.AppConfig;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image downloader that sends the image hosts' urls where the houlai.server setting points them.
 */
public class ServerImageDownloader extends BaseImageDownloader {

    public ServerImageDownloader(Context context) {
        super(context);
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        // The extra object and any IOException pass through unchanged, and only the uri differs.
        return super.getStream(AppConfig.fileUrl(imageUri), extra);
    }
}
