// Stand-in for ShareSDK's Platform (stubs/android): a place to share to. share() checks that the image
// to share exists, then answers the listener on the main thread: onComplete with what was shared,
// or onError when the image file is missing.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {
    /** The action code given to the listener for a share. */
    static final int ACTION_SHARE = 9;

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }
    }

    final String name;
    final HashMap<String, Object> devInfo = new HashMap<String, Object>();
    private volatile PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    /** The stand-in is its own client: valid once the SDK is initialised. */
    public boolean isClientValid() {
        // Answers true for every platform once initSDK has run; ShareSDK's own isClientValid tells
        // whether that platform's client app is installed on the device.
        return ShareSDK.context != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final HashMap<String, Object> shared = new HashMap<String, Object>(params.values);
        final Object path = shared.get("imagePath");
        final PlatformActionListener actionListener = listener;
        if (ShareSDK.debug) {
            Log.d("ShareSDK", name + " share " + shared);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (actionListener == null) {
                    return;
                }
                if (path != null && new File(path.toString()).isFile()) {
                    actionListener.onComplete(Platform.this, ACTION_SHARE, shared);
                } else {
                    actionListener.onError(Platform.this, ACTION_SHARE, new FileNotFoundException("no image to share: " + path));
                }
            }
        });
    }
}
