package com.wq.photo;

import cn.landabex.houlai.R;

/**
 * The photo widgets' resources, taken from the app's R.
 */
public final class PhotoResources {

    public static final class drawable {
        public static final int point = R.drawable.crop_point;
    }
}
