/* Stand-in for StarrySky's ImageLoaderStrategy (com.lzx.starrysky.notification.imageloader): loads the notification cover. */
package com.lzx.starrysky.notification.imageloader;

import android.content.Context;

public interface ImageLoaderStrategy {
    void loadImage(Context context, String url, ImageLoaderCallBack callBack);
}
