/* Stand-in for StarrySky's ImageLoaderCallBack (com.lzx.starrysky.notification.imageloader): result of a cover load. */
package com.lzx.starrysky.notification.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageLoaderCallBack {
    void onBitmapLoaded(Bitmap bitmap);
    void onBitmapFailed(Drawable errorDrawable);
}
